/*
 * Applies user-edited album metadata to the songs of one group: album name, genre, album artist
 * and artists, then track titles. updateSongsFromAlbum runs these steps in that order, and every
 * field write is first checked through doUpdate, which passes to DoUpdate.doUpdateField. Titles
 * need each album track matched to a song, chosen by the two flags set at construction: by the AMG
 * track id held in each SongWrapper, or, if no AMG data is present, by treating the track
 * identifier as a 1-based position in the song list. When matching fails the problem is logged,
 * added to Errors and counted, and no titles are changed.
 */
package com.bravaza.songkong.analyse.naim;

import com.google.common.base.Strings;
import com.bravaza.amguseredits.Album;
import com.bravaza.amguseredits.Track;
import com.bravaza.songkong.analyse.analyser.CancelableTask;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.UpdateSong;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.Capitalizer;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Update metadata with user edits
 */
public class NaimUpdateUserEdits extends UpdateSong {

    private CancelableTask ct;
    /**
     * Chooses the track matching in updateTracks; when true it is used even if isCddbFound is also
     * true.
     */
    private boolean isAmgFound = false;
    /**
     * Only consulted when isAmgFound is false; it matches on the same AMG track id field as the
     * AMG branch.
     */
    private boolean isCddbFound = false;

    public NaimUpdateUserEdits(CancelableTask ct, boolean isAmgFound, boolean isCddbFound) {
        this.ct = ct;
        this.isAmgFound = isAmgFound;
        this.isCddbFound = isCddbFound;
    }

    //Logger
    private static Logger logger = Logger.getLogger("com.bravaza.songkong.analyse.naim.NaimUpdateUserEdits");

    @Override
    public boolean doUpdate(Song song, SongFieldName songKey) {
        return DoUpdate.doUpdateField(song, songKey, false);
    }


    /**
     * Update songs with data from album
     */
    public boolean updateSongsFromAlbum(SongGroup songGroup, List<SongWrapper> songWrappers, Album album) {
        updateAlbum(songWrappers, album);
        updateGenre(songWrappers, album);
        updateAlbumArtist(songWrappers, album);
        updateTracks(songGroup, songWrappers, album);
        // Always returns true; track matching problems are reported through the loggers, Errors
        // and the error counter instead.
        return true;
    }

    /**
     * Update genre on songs with genre from album
     */
    private void updateGenre(List<SongWrapper> songs, Album album) {
        // Genre changes only when the user allows genre edits and the album has a non-empty genre;
        // the value is title-cased before being written.
        if (UserPreferences.getInstance().isModifyGenres() && album.getGenre() != null && !Strings.isNullOrEmpty(album.getGenre().getValue())) {
            String text = album.getGenre().getValue();
            for (SongWrapper songWrapper : songs) {
                Song song = songWrapper.getSong();
                if (doUpdate(song, SongFieldName.GENRE)) {
                    song.setField(SongFieldKey.GENRE, Capitalizer.getTitleCaseInstance().formatValue(text));
                }
            }
        }
    }

    /**
     * Update Album on songs
     */
    private void updateAlbum(List<SongWrapper> songs, Album album) {
        if (album.getName() != null && !Strings.isNullOrEmpty(album.getName().getContent())) {
            String text = album.getName().getContent();
            for (SongWrapper songWrapper : songs) {
                Song song = songWrapper.getSong();
                if (doUpdate(song, SongFieldName.ALBUM)) {
                    // The album name passes through Apostrophier before being written, unlike
                    // track titles, which are written as given.
                    song.setField(SongFieldKey.ALBUM, Apostrophier.replace(text));
                }
            }
        }
    }

    /**
     * Update Album Artist on songs
     */
    private void updateAlbumArtist(List<SongWrapper> songs, Album album) {
        if (album.getArtist() != null && !Strings.isNullOrEmpty(album.getArtist().getContent())) {
            String albumArtist = album.getArtist().getContent();
            // For example "A, B" keeps the single ALBUM_ARTIST as "A, B" while the multi-value
            // fields get "A" and "B", since each part is trimmed when added.
            String[] albumArtists = albumArtist.split(",");

            for (SongWrapper songWrapper : songs) {
                Song song = songWrapper.getSong();

                //If song artist currently equals album artist then make track artist the same as the album artist
                //after the user edits have been applied
                boolean isTrackArtistSame = false;
                // Read before ALBUM_ARTIST is overwritten below, so the comparison reflects the
                // song's values before the edits.
                String currentArtist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
                String currentAlbumArtist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
                if (currentArtist.equals(currentAlbumArtist)) {
                    isTrackArtistSame = true;
                }

                if (doUpdate(song, SongFieldName.ALBUM_ARTIST)) {
                    song.setField(SongFieldKey.ALBUM_ARTIST, albumArtist);
                }
                if (doUpdate(song, SongFieldName.ALBUM_ARTISTS)) {
                    if (albumArtists.length > 0) {
                        // Old values are deleted first so the edited list replaces them instead of
                        // being merged with them.
                        song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                        for(String next:albumArtists){
                            song.addField(SongFieldKey.ALBUM_ARTISTS, next.trim());
                        }
                    }
                }
                // Track artist follows the album artist only if the two matched before the edit,
                // so a song with its own track artist keeps it.
                if (isTrackArtistSame) {
                    if (doUpdate(song, SongFieldName.ARTIST)) {
                        song.setField(SongFieldKey.ARTIST, albumArtist);
                    }
                    if (doUpdate(song, SongFieldName.ARTISTS)) {
                        if (albumArtists.length > 0) {
                            song.deleteField(SongFieldKey.ARTISTS);
                            for(String next:albumArtists){
                                song.addField(SongFieldKey.ARTISTS, next.trim());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Update Track Information on individual songs
     */
    private void updateTrack(SongWrapper songWrapper, Track track) {
        if (track.getName() != null && !Strings.isNullOrEmpty(track.getName().getContent())) {
            String text = track.getName().getContent();
            if(doUpdate(songWrapper.getSong(), SongFieldName.TITLE)) {
                songWrapper.getSong().setField(SongFieldKey.TITLE, text);
            }
        }
    }

    /**
     * Update Track Information on individual songs
     */
    private void updateTracks(SongGroup songGroup, List<SongWrapper> songWrappers, Album album) {
        // Nothing is done when the album has no tracks element or an empty track list.
        if (album.getTracks() != null && album.getTracks().getTrack().size() > 0) {
            if(isAmgFound) {
                //Map each Amg Trackid to SongWrapper so can match to return
                Map<String, SongWrapper> trackIdsSongWrapper = new HashMap<String, SongWrapper>();
                for (SongWrapper songWrapper : songWrappers) {
                    if (!Strings.isNullOrEmpty(songWrapper.getAmgTrackId())) {
                        trackIdsSongWrapper.put(songWrapper.getAmgTrackId(), songWrapper);
                    }
                }

                // With no song carrying an id, no track can be matched, so titles are left alone.
                if(trackIdsSongWrapper.size()>0) {
                    for (Track track : album.getTracks().getTrack()) {
                        if (track.getOriginalIdentifier() != null) {
                            // A track whose identifier matches no song is skipped; the other
                            // matched songs are still updated.
                            SongWrapper sw = trackIdsSongWrapper.get(track.getOriginalIdentifier());
                            if (sw != null) {
                                updateTrack(sw, track);
                            }
                        }
                    }
                }
                //If unable to map then do not process because we dont want tracks updated in wrong order
                else {
                    // Reported to both loggers, the user-visible warning list and the shared error
                    // counter; song titles stay as they were.
                    MainWindow.logger.warning(songGroup.getKey() + ":UserEditsTrackCountInvalid:BecauseAmgCouldNotBeProcessed");
                    MainWindow.userInfoLogger.warning(songGroup.getGCounter() + ":UserEditsTrackCountInvalid:BecauseAmgCouldNotBeProcessed");
                    Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent()) + ":Because Amg Could Not Be Processed");
                    Counters.getErrors().getCounter().incrementAndGet();
                    SongKong.refreshProgress(12);
                }
            }
            else {
                //If cddb is what we are having to map against
                if(isCddbFound) {
                    //Map each Track Identifier to SongWrapper so can match to return
                    Map<String, SongWrapper> trackIdsSongWrapper = new HashMap<String, SongWrapper>();
                    // Keys and lookups are the same as in the AMG branch: each song's AMG track id
                    // against the track's original identifier.
                    for (SongWrapper songWrapper : songWrappers) {
                        if (!Strings.isNullOrEmpty(songWrapper.getAmgTrackId())) {
                            trackIdsSongWrapper.put(songWrapper.getAmgTrackId(), songWrapper);
                        }
                    }

                    if (trackIdsSongWrapper.size() > 0) {
                        for (Track track : album.getTracks().getTrack()) {
                            if (track.getOriginalIdentifier() != null) {
                                SongWrapper sw = trackIdsSongWrapper.get(track.getOriginalIdentifier());
                                if (sw != null) {
                                    updateTrack(sw, track);
                                }
                            }
                        }
                    }
                    //If unable to map then do not process because we dont want tracks updated in wrong order
                    else {
                        MainWindow.logger.warning(songGroup.getKey() + ":UserEditsTrackCountInvalid:BecauseCddbInfoCouldNotBeProcessed");
                        MainWindow.userInfoLogger.warning(songGroup.getGCounter() + ":UserEditsTrackCountInvalid:BecauseCddbInfoCouldNotBeProcessed");
                        Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent()) + ":Because CddbInfo Could Not Be Processed");
                        Counters.getErrors().getCounter().incrementAndGet();
                        SongKong.refreshProgress(12);
                    }
                }
                else {
                    // Falls back to positional matching, which depends on the tracks being
                    // numbered in the same order as songWrappers.
                    MainWindow.logger.warning(songGroup.getKey() + ":NoAmgTrackMappingForuserEdits");
                    MainWindow.userInfoLogger.warning(songGroup.getKey() + ":NoAmgTrackMappingForUserEdits");

                    //This approach works on the basis that albums tracks are provided to us in correct order.
                    //So for safety we first check that all track numbers in the list are <= the number of songs we have
                    //in the songgroup. If can not do this we abort and log error
                    boolean isTrackCountValid = true;
                    // Validation pass over every track before any title changes. With 10 songs,
                    // identifiers 1 to 10 are accepted, while 0, 11 or a non-number rejects the
                    // whole album; the first bad identifier ends the loop.
                    for (Track track : album.getTracks().getTrack()) {
                        if (track.getOriginalIdentifier() != null) {
                            try {
                                int songIndex = Integer.parseInt(track.getOriginalIdentifier());
                                if (songIndex > songWrappers.size() || songIndex < 1) {
                                    isTrackCountValid = false;
                                    MainWindow.logger.warning(songGroup.getKey() + ":UserEditsTrackCountInvalid" + songIndex + ":" + songWrappers.size());
                                    MainWindow.userInfoLogger.warning(songGroup.getGCounter() + ":UserEditsTrackCountInvalid" + songIndex + ":" + songWrappers.size());
                                    Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent()) + ":" + songIndex + ":" + songWrappers.size());
                                    Counters.getErrors().getCounter().incrementAndGet();
                                    SongKong.refreshProgress(12);
                                    break;
                                }
                            }
                            catch (NumberFormatException nfe) {
                                isTrackCountValid = false;
                                MainWindow.logger.severe(songGroup.getKey() + ":Unable to getAcousticBrainzDataForTheseRecordings trackid:" + track.getOriginalIdentifier());
                                MainWindow.userInfoLogger.warning(songGroup.getKey() + ":Unable to getAcousticBrainzDataForTheseRecordings trackid:" + track.getOriginalIdentifier());
                                Errors.addWarning(InfoMessage.MSG_USEREDITS_TRACK_MAPPING.getMsg(songGroup.getParent()) + ":" + track.getOriginalIdentifier());
                                Counters.getErrors().getCounter().incrementAndGet();
                                SongKong.refreshProgress(12);
                                break;
                            }
                        }
                    }

                    // Only runs if every numbered track passed; tracks with a null identifier are
                    // skipped in both passes.
                    if (isTrackCountValid) {
                        for (Track track : album.getTracks().getTrack()) {
                            if (track.getOriginalIdentifier() != null) {
                                try {
                                    // Identifier 3 becomes index 2, the third song in
                                    // songWrappers.
                                    int songIndex = Integer.parseInt(track.getOriginalIdentifier()) - 1;
                                    SongWrapper sw = songWrappers.get(songIndex);
                                    updateTrack(sw ,track);
                                }
                                //Should not happen, identifiers already checked above
                                catch (NumberFormatException nfe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
