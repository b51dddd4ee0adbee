package com.bravaza.songkong.analyse.naim;

import com.google.common.base.Strings;
import com.bravaza.amguseredits.Album;
import com.bravaza.amguseredits.Track;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.analyser.task.UpdateSong;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.Capitalizer;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Updates songs from a user edited album record
 */
public class UserEditsUpdateSong extends UpdateSong
{
    //Task thread that is executing
    private CancelableTask ct;

    /**
     * These flags choose the track mapping strategy in updateTracks. If both are set, the Amg
     * mapping wins.
     */
    private boolean isAmgFound = false;
    private boolean isCddbFound = false;

    public UserEditsUpdateSong(CancelableTask ct,boolean isAmgFound,boolean isCddbFound)
    {
        this.ct              = ct;
        this.isAmgFound      = isAmgFound;
        this.isCddbFound     = isCddbFound;
    }

    private static Logger logger = Logger.getLogger("com.bravaza.songkong.analyse.naim.NaimUpdateUserEdits");

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doUpdate(Song song, SongFieldName songKey)
    {
        // Every field write in this class is gated by this per-song, per-field check.
        return DoUpdate.doUpdateField(song, songKey,false);
    }

    /**
     * Update one or more songs with info from music database
     *
     * @param songGroup
     * @param songWrappers
     * @param album
     * @return
     */
    public boolean updateSongsFromAlbum(SongGroup songGroup, List<SongWrapper> songWrappers, Album album)
    {
        // This always returns true, even when the track mapping fails and only a warning is
        // recorded.
        updateAlbum(songWrappers,album);
        updateGenre(songWrappers,album);
        updateAlbumArtist(songWrappers, album);
        updateTracks(songGroup,songWrappers,album);
        return true;
    }

    /**
     * Update Genre
     *
     * @param songs
     * @param album
     */
    private void updateGenre(List<SongWrapper>songs, Album album)
    {
        if (album.getGenre()== null || Strings.isNullOrEmpty(album.getGenre().getValue()))
        {
            return;
        }

        String text = album.getGenre().getValue();
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            if (doUpdate(song, SongFieldName.GENRE))
            {
                // The genre is stored in title case.
                song.setField(SongFieldKey.GENRE, Capitalizer.getTitleCaseInstance().formatValue(text));
            }
        }
    }

    /**
     * Update album using Amg record
     *
     * @param songs
     * @param album
     */
    private void updateAlbum(List<SongWrapper>songs, Album album)
    {
        if (album.getName() == null ||  Strings.isNullOrEmpty(album.getName().getContent()) )
        {
            return;
        }

        String text = album.getName().getContent();
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
             if (doUpdate(song, SongFieldName.ALBUM))
             {
                // The album name is passed through Apostrophier before it is stored.
                song.setField(SongFieldKey.ALBUM, Apostrophier.replace(text));
             }
        }
    }

    /**
     * Album artist is much simpler if user can edit it
     *
     * @param songs
     * @param album
     */
    private void updateAlbumArtist(List<SongWrapper> songs, Album album)
    {
        if (album.getArtist()==null || Strings.isNullOrEmpty(album.getArtist().getContent()))
        {
            return;
        }

        String             albumArtist        = album.getArtist().getContent();
        // Each comma-separated part becomes a separate multi-value entry, trimmed. For example,
        // "A, B" gives ALBUM_ARTISTS "A" and "B", while ALBUM_ARTIST keeps "A, B". A value of only
        // commas splits to a zero-length array, so the multi-value fields are left untouched.
        String[]           albumArtists       = albumArtist.split(",");

        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            boolean      isTrackArtistSame = false;

            // This comparison must happen before ALBUM_ARTIST is overwritten below. If both fields
            // are missing, both read as empty and count as the same, so the track artist is also
            // updated.
            String currentArtist      = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
            String currentAlbumArtist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
            if(currentArtist.equals(currentAlbumArtist))
            {
                isTrackArtistSame = true;
            }

            if(doUpdate(song, SongFieldName.ALBUM_ARTIST))
            {
                song.setField(SongFieldKey.ALBUM_ARTIST, albumArtist);
            }

            if(doUpdate(song, SongFieldName.ALBUM_ARTISTS))
            {
                if(albumArtists.length>0)
                {
                    // The old values are deleted first so the new list replaces them rather than
                    // appending to them.
                    song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                    for(String next:albumArtists)
                    {
                        song.addField(SongFieldKey.ALBUM_ARTISTS, next.trim());
                    }
                }
            }


            //Update Track Artist if Same and the User has chosen to use this data
            if(isTrackArtistSame)
            {
                // The wrapper artist is set even when the ARTIST field itself is not written.
                songWrapper.setArtist(albumArtist);
                if(doUpdate(song, SongFieldName.ARTIST))
                {
                    song.setField(SongFieldKey.ARTIST, albumArtist);
                }

                if(doUpdate(song, SongFieldName.ARTISTS))
                {
                    if(albumArtists.length>0)
                    {
                        song.deleteField(SongFieldKey.ARTISTS);
                        for(String next:albumArtists)
                        {
                            song.addField(SongFieldKey.ARTISTS, next.trim());
                        }
                    }
                }
            }
        }
    }

    /**
     * Update Track using AMgTrack info
     *
     * @param songWrapper
     * @param track
     */
    private void updateTrack(SongWrapper songWrapper, Track track)
    {
        if (track.getName()== null || Strings.isNullOrEmpty(track.getName().getContent()) )
        {
            return;
        }

        String text = track.getName().getContent();
        // The wrapper title is set even when the TITLE field is not written.
        songWrapper.setTitle(text);
        if (doUpdate(songWrapper.getSong(), SongFieldName.TITLE))
        {
            songWrapper.getSong().setField(SongFieldKey.TITLE, text);
        }
    }

    /**
     * Use CDDb details to map update tracks
     * 
     * @param songGroup
     * @param songWrappers
     * @param album
     */
    private void updateTracksUsingCddbMapping(SongGroup songGroup, List<SongWrapper>songWrappers, Album album)
    {
        //Map the track ids held by the songs
        Map<String,SongWrapper>trackIdsSongWrapper = new HashMap<String,SongWrapper>();
        // Songs are keyed by their Amg track id. If two songs share an id, the later one wins.
        // Songs without an id keep their title.
        for(SongWrapper songWrapper:songWrappers)
        {
            if(!Strings.isNullOrEmpty(songWrapper.getAmgTrackId()))
            {
                trackIdsSongWrapper.put(songWrapper.getAmgTrackId(),songWrapper);
            }
        }

        //Use this mapping to copy the info from the album to the file
        if(trackIdsSongWrapper.size()>0)
        {
            // Only titles are updated on this path; track number and total are not written.
            for(Track track:album.getTracks().getTrack())
            {
                if(track.getOriginalIdentifier() != null)
                {
                    SongWrapper sw = trackIdsSongWrapper.get(track.getOriginalIdentifier());
                    if(sw!=null)
                    {
                        updateTrack(sw,track);
                    }
                }
            }
        }
        else
        {
            // No song carries an id, so nothing is mapped and an error is counted instead.
            MainWindow.logger.warning(songGroup.getKey()+":UserEditsTrackCountInvalid:BecauseCddbInfoCouldNotBeProcessed");
            MainWindow.userInfoLogger.warning(songGroup.getGCounter()+":" + "UserEditsTrackCountInvalid:BecauseCddbInfoCouldNotBeProcessed");
            Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent())+":Because CddbInfo Could Not Be Processed");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Use AMG details to map update tracks
     * 
     * @param songGroup
     * @param songWrappers
     * @param album
     */
    private void updateTracksUsingAmgInfoMapping(SongGroup songGroup, List<SongWrapper>songWrappers, Album album)
    {
        //Is there any Amg info in the Tracks
        Map<String,SongWrapper>amgTrackIdsSongWrapper = new HashMap<String,SongWrapper>();
        for(SongWrapper songWrapper:songWrappers)
        {
            if(!Strings.isNullOrEmpty(songWrapper.getAmgTrackId()))
            {
                amgTrackIdsSongWrapper.put(songWrapper.getAmgTrackId(),songWrapper);
            }
        }

        //Use this mapping to copy the info from the album to the file
        if(amgTrackIdsSongWrapper.size()>0)
        {
            for(Track track:album.getTracks().getTrack())
            {
                if(track.getOriginalIdentifier() != null)
                {
                    SongWrapper sw = amgTrackIdsSongWrapper.get(track.getOriginalIdentifier());
                    if(sw!=null)
                    {
                        updateTrack(sw,track);
                    }
                }
            }
        }
        else
        {
            MainWindow.logger.warning(songGroup.getKey()+":UserEditsTrackCountInvalid:BecauseAmgCouldNotBeProcessed");
            MainWindow.userInfoLogger.warning(songGroup.getGCounter()+":" + "UserEditsTrackCountInvalid:BecauseAmgCouldNotBeProcessed");
            Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent())+":Because Amg Could Not Be Processed");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Score the album as if it is a release to attempt to match up songs with the tracks
     *
     * @param songGroup
     * @param songWrappers
     * @param album
     */
    private void updateTracksUsingUserEditsMapping(SongGroup songGroup, List<SongWrapper>songWrappers, Album album)
    {
        //Score as usual
        Score score = new UserEditsScorer().calculateReleaseScore(songGroup, songWrappers, album, false, new AnalysisStats(), ct);
        if (score == null)
        {
            MainWindow.logger.warning(songGroup.getKey()+":UnableToFindAmgTrackMappingForUserEdits");
            MainWindow.userInfoLogger.warning(songGroup.getKey()+"UnableToFindAmgTrackMappingForUserEdits");
            Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent())+":"+songWrappers.size());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }
        //We dont allow partial matches here, we have to be pretty certain we have mapped an Amg track to a file
        if (score.getAverageTrackLevelScore().intValue() < 100)
        {
            MainWindow.logger.warning(songGroup.getKey()+":Unable to map all tracks to UserEdits file:"+score.getAverageTrackLevelScore());
            MainWindow.userInfoLogger.warning(songGroup.getKey()+":Unable to map all tracks to UserEdits file:"+score.getAverageTrackLevelScore());
            Errors.addWarning("Unable to map all tracks to UserEdits file"+songGroup.getParent()+":"+songWrappers.size());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }

        Map<Song, Integer> songTracks = score.getMatchedSongsToTrackPositionMap();
        for (Map.Entry<Song, Integer> next : songTracks.entrySet())
        {
            Song song = next.getKey();
            // The map value is an index into the album's track list.
            Track track = album.getTracks().getTrack().get(next.getValue());
            MainWindow.logger.config(songGroup.getKey()+":Updating song:" + song.getFilename() + " from UserEdits" + track.getOriginalIdentifier()+":"+(track.getName() == null ? null : track.getName().getContent()));

            //Find the songwrapper for the track
            for(SongWrapper songWrapper:songWrappers)
            {
                // Wrappers are matched by record number, and only the first match is updated.
                if((song.getRecNo().intValue()==songWrapper.getRecNo()))
                {
                    updateTrack(songWrapper, track);
                    updateTrackNoFromTrackIdentifier(songWrapper,track);
                    // The track total is only written when the track count equals the song count.
                    updateTrackTotal(songWrapper,album,songWrappers);
                    break;
                }
            }
        }
    }

    /**
     * Update the tracks, but but will determine if they match to the songs.
     * <p>
     * If we were using naim to lookup and recognise the song then we can traverse the tracks and update the
     * songs knowing the tracks match with the all the songs.
     * <p>
     * However if we allowed the user to select an album and tracks then we need to rescore the tracks against
     * songWrappers to find the best way of mapping songs to tracks, and then update them.
     * <p>
     * We also don't sort he tracks on position as this does not tell us necessarily which track on the CD is which.
     *
     * @param songGroup
     * @param songWrappers
     * @param album
     */
    private void updateTracks(SongGroup songGroup, List<SongWrapper>songWrappers, Album album)
    {
        //Update tracks (if we have any for this release)
        if ((album.getTracks() != null) && (album.getTracks().getTrack().size() > 0))
        {
            //If we used Amg Info to obtain this album then use that to map to the tracks
            if(isAmgFound)
            {
                // Amg mapping is checked before Cddb mapping, so it takes priority when both flags
                // are set.
                updateTracksUsingAmgInfoMapping(songGroup, songWrappers, album);
            }
            //If we used CddbInfo to obtain this album then use that to map to the tracks
            else if(isCddbFound)
            {
                updateTracksUsingCddbMapping(songGroup, songWrappers, album);
            }
            //If we are not using Amg or Cddb Info we still might be able to map the track
            else
            {
                updateTracksUsingUserEditsMapping(songGroup,songWrappers,album);
            }
        }


    }

    /**
     * Put the track number from the track identifier in the file if the identifier is numeric
     *
     * @param songWrapper
     * @param track
     */
    private void updateTrackNoFromTrackIdentifier(SongWrapper songWrapper, Track track)
    {
        Song song = songWrapper.getSong();

        if(track.getOriginalIdentifier()!=null)
        {
            String trackNo = String.valueOf(track.getOriginalIdentifier());
            try
            {
                //Only numeric identifiers can be used as a track number
                Integer.parseInt(trackNo);

                // The wrapper always gets the formatted value, whatever the file format.
                songWrapper.setTrackNo(TrackFormatter.getInstanceOf().formatValue(trackNo));

                if (doUpdate(song, SongFieldName.TRACK))
                {
                    // MP4 files get the raw number; all other formats get the formatted value.
                    boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
                    if (isMp4)
                    {
                        song.setField(SongFieldKey.TRACK, trackNo);
                    }
                    else
                    {
                        song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(trackNo));
                    }
                }
            }
            catch(NumberFormatException nfe)
            {
                // A non-numeric identifier leaves the track number of the song and the wrapper
                // unchanged.
                MainWindow.userInfoLogger.severe("Unable to parse Useredits.xml "+trackNo+"as trackNo for "+songWrapper.getSong().getFilename());
            }
        }
    }

    /**
     * Put the track total in the file if the album has as many tracks as there are songs
     *
     * @param songWrapper
     * @param album
     * @param songWrappers
     */
    private void updateTrackTotal(SongWrapper songWrapper, Album album, List<SongWrapper> songWrappers)
    {
        Song song = songWrapper.getSong();

        // For example, 12 tracks and 12 songs write a total of 12. With 12 tracks and 10 songs,
        // nothing is written.
        if(album.getTracks().getTrack().size() == songWrappers.size())
        {
            if(doUpdate(song,SongFieldName.TRACK_TOTAL))
            {
                boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();

                if(isMp4)
                {
                    song.setField(SongFieldKey.TRACK_TOTAL, String.valueOf(album.getTracks().getTrack().size()));
                }
                else
                {
                    song.setField(SongFieldKey.TRACK_TOTAL, TrackFormatter.getInstanceOf().formatValue(String.valueOf(album.getTracks().getTrack().size())));
                }
            }
        }
    }
}
