/*
 * Writes metadata from a parsed cddbinfo.txt (CddbInfo) onto a group of songs, passing every field
 * write through DoUpdate. updateSongsFromMetadata is the entry point. It rejects an "Unknown"
 * album artist, then writes album artist, album, year and genre for every song. Next it requires
 * the cddb track count to equal the song count, and uses CddbScorer to map each song to a track
 * position before writing title, artist, track number, orchestra/choir and track total. Artwork is
 * applied only once that mapping succeeds. Album artist is finally derived from the track artists
 * if cddb gave none. Failures are reported by logging, adding a warning, counting an error and
 * returning false or returning early.
 */
package com.bravaza.songkong.analyse.naim;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.analyser.task.UpdateSong;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.OrchestraMatcher;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Capitalizer;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class used to Update songs with cddbinfo.txt metadata
 */
public class CddbUpdateSong extends UpdateSong
{
    /**
     * cleanArtist rewrites exactly this value to VARIOUS_ARTISTS.
     */
    public static final String VARIOUS = "Various";

    public static final String VARIOUS_ARTISTS = "Various Artists";

    private static final int MINIMUM_AMG_TRACK_SCORE_FOR_AUTO_MATCH = 40;

    public static final String UNKNOWN_TRACK = "Unknown Track";
    public static final String UNKNOWN_ARTIST = "Unknown";

    /**
     * updateAlbumArtist rewrites this value on the CddbInfo itself, so the later steps also see
     * VARIOUS_ARTISTS.
     */
    public static final String MISC_ARTIST = "misc";

    /**
     * Passed to CddbScorer.calculateReleaseScore when matching songs to tracks.
     */
    private CancelableTask ct;

    public CddbUpdateSong(CancelableTask ct)
    {
        this.ct = ct;
    }

    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzUpdateSong");

    @Override
    public boolean doUpdate(Song song, SongFieldName songField)
    {
        // Every field write in this class is gated through DoUpdate.doUpdateField with the flag
        // false, either here or by calling it directly.
        return DoUpdate.doUpdateField(song, songField, false);
    }

    private void updateAlbumArtist(SongGroup songGroup, List<Song> songs, CddbInfo cddb)
    {
        // An "Unknown" artist leaves the album artist fields untouched. updateSongsFromMetadata
        // has already returned before calling this in that case.
        if (UNKNOWN_ARTIST.equals(cddb.getArtist()))
        {
            return;
        }
        if (!Strings.isNullOrEmpty(cddb.getArtist()))
        {
            if (cddb.getArtist().equals(MISC_ARTIST))
            {
                // This mutates the shared CddbInfo, so updateTrackArtist and
                // updateOrchestraOrChoir later fall back to "Various Artists". updateTrackArtist
                // then skips writing any track artist.
                cddb.setArtist(VARIOUS_ARTISTS);
            }

            // The check uses the raw cddb value, so a plain "Various" does not match here. It
            // takes the else branch and is written as "Various Artists" through cleanArtist.
            if (BooleanUserPreference.SAVE_ITUNES.getValue() && cddb.getArtist().equals(VARIOUS_ARTISTS))
            {
                for (Song song : songs)
                {
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
                    {
                        song.deleteField(SongFieldKey.ALBUM_ARTIST);
                    }

                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS, false))
                    {
                        song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                    }
                }
            }
            else
            {
                for (Song song : songs)
                {
                    // Computed inside the loop, but the value is the same for every song.
                    String albumArtist = Apostrophier.replace(cleanArtist(cddb.getArtist()));
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, albumArtist);
                    }

                    if (doUpdate(song, SongFieldName.ALBUM_ARTISTS))
                    {
                        // The value is split on commas and ampersands and each piece is trimmed,
                        // so "Simon & Garfunkel" gives two ALBUM_ARTISTS values, "Simon" and
                        // "Garfunkel". The old values are deleted first so pieces are not appended
                        // to stale entries.
                        String[] artists = albumArtist.split("[,&]");
                        song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                        for (String next : artists)
                        {
                            song.addField(SongFieldKey.ALBUM_ARTISTS, next.trim());
                        }
                    }
                }
            }
        }
    }

    /**
     * If album artist not present in cddb info set to most popular track artist
     *
     * @param songGroup
     * @param songs
     * @param cddb
     */
    private void updateAlbumArtistFromTrackArtist(SongGroup songGroup, List<Song> songs, CddbInfo cddb)
    {
        // This runs only when cddb has no album artist. It is called after
        // updateTracksFromMetadataFile, so it counts the ARTIST values that step has just written.
        if (Strings.isNullOrEmpty(cddb.getArtist()))
        {
            MainWindow.logger.warning("No albumArtist defined in cddbinfo.txt for:" + songGroup.getKey());

            //To get the required info we have to use the most popular track artist in this case
            Multiset<String> mostPopularArtist = HashMultiset.create();
            for (Song song : songs)
            {
                mostPopularArtist.add(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST));
            }
            // Songs with no artist are counted under the empty string. The most frequent value is
            // used only if it appears at least three times: with 10 songs where 4 have "X", "X"
            // wins; if no value reaches 3, "Various Artists" is written.
            final Multiset<String> inOrderSet = Multisets.copyHighestCountFirst(mostPopularArtist);

            //If at least 3 of same artist, use that
            if (inOrderSet.size() > 0 && inOrderSet.count(inOrderSet.elementSet().iterator().next()) > 2)
            {
                final String bestAlbumArtist = inOrderSet.elementSet().iterator().next();
                for (Song song : songs)
                {
                    if (doUpdate(song, SongFieldName.ALBUM_ARTIST))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, Apostrophier.replace(bestAlbumArtist));
                    }
                }
            }
            //otherwise just set as various artists
            else
            {
                for (Song song : songs)
                {
                    if (doUpdate(song, SongFieldName.ALBUM_ARTIST))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, VARIOUS_ARTISTS);
                    }
                }
            }
        }
    }

    /**
     * Normalise an artist of "Various" to "Various Artists"
     *
     * @param artist
     * @return
     */
    private String cleanArtist(String artist)
    {
        // A null artist is passed back as null, which lets callers fall back to another source.
        if (artist == null)
        {
            return artist;
        }
        if (artist.equals(VARIOUS))
        {
            return VARIOUS_ARTISTS;
        }
        return artist;
    }

    private void updateAlbum(List<Song> songs, CddbInfo cddb)
    {
        // Empty or null album text is skipped, so no song loses an existing album value.
        if (!Strings.isNullOrEmpty(cddb.getAlbum()))
        {
            for (Song song : songs)
            {
                if (doUpdate(song, SongFieldName.ALBUM))
                {
                    song.setField(SongFieldKey.ALBUM, Apostrophier.replace(cddb.getAlbum().trim()));
                }
            }
        }
    }

    private void updateYear(List<Song> songs, CddbInfo cddb)
    {
        if (!Strings.isNullOrEmpty(cddb.getYear()))
        {
            for (Song song : songs)
            {
                // Spaces become hyphens, so "1999 05 01" becomes "1999-05-01". With the year-only
                // option on, any value longer than 4 characters is cut to its first 4, giving
                // "1999".
                String year = Apostrophier.replace(cddb.getYear().replace(' ', '-'));
                if(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue() && year.length()>4)
                {
                    year = year.substring(0,4);
                }
                if (doUpdate(song, SongFieldName.YEAR))
                {
                    song.setField(SongFieldKey.YEAR, year);
                }

                if (doUpdate(song, SongFieldName.ALBUM_YEAR))
                {
                    song.setField(SongFieldKey.ALBUM_YEAR, year);
                }
            }
        }
    }

    private void updateGenre(List<Song> songs, CddbInfo cddb)
    {
        if (!Strings.isNullOrEmpty(cddb.getGenre()))
        {
            for (Song song : songs)
            {
                if (doUpdate(song, SongFieldName.GENRE))
                {
                    // The genre is title-cased before writing, but the raw cddb value is still
                    // used by CddbInfo.isClassicalGenre.
                    song.setField(SongFieldKey.GENRE, Capitalizer.getTitleCaseInstance().formatValue(cddb.getGenre()));
                }
            }
        }
    }

    public boolean updateSongsFromMetadata(SongGroup songGroup, List<SongWrapper> songWrappers, CddbInfo cddb)
    {
        // Plain Song list for the album-level helpers; the wrappers are still needed for the
        // track-level updates.
        List<Song> songs = new ArrayList<>();
        //Extract Songs for easier  handling
        for (SongWrapper songWrapper : songWrappers)
        {
            songs.add(songWrapper.getSong());
        }

        //Check we have basic required data to ensure we dont do more damage than good
        if (Strings.nullToEmpty(cddb.getArtist()).equals(UNKNOWN_ARTIST))
        {
            // Returning false means no field has been written, since this check comes before any
            // update.
            MainWindow.logger.warning(songGroup.getKey() + ":cddbinfo.txt file ignored because no artist metadata");
            MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "cddbinfo.txt file ignored because no artist metadata");
            Errors.addWarning(InfoMessage.MSG_CDDB_INFO_NO_ARTIST.getMsg(songGroup.getParent()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        //AlbumArtist is a higher level concept so lets set this first
        updateAlbumArtist(songGroup, songs, cddb);
        // The album-level fields are written before the track count check, so they remain even
        // when that check rejects the track data and the method returns false.
        updateAlbum(songs, cddb);
        updateYear(songs, cddb);
        updateGenre(songs, cddb);

        //Only use track metadata if the track count matches the number of songs
        if (cddb.getTrackCount() != songs.size())
        {
            // For example, 12 songs against a cddb with 13 tracks logs ":12:13" and skips all
            // track-level data, including artwork and the album artist fallback.
            MainWindow.logger.warning(songGroup.getKey() + ":TrackCountDoesntMatch:" + songs.size() + ":" + cddb.getTrackCount());
            MainWindow.userInfoLogger.warning("----" + songGroup.getShortKey() + "Track Count doesnt match No Of Songs so ignoring track metadata:" + songs.size() + ":" + cddb.getTrackCount());
            Errors.addWarning(InfoMessage.MSG_CDDB_INFO_TRACK_COUNT_MISMATCH.getMsg(songGroup.getParent(), songs.size(), cddb.getTrackCount()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        //Update tracks
        updateTracksFromMetadataFile(songGroup, songWrappers, cddb);

        //Set album artist from track artists if none in cddbinfo
        updateAlbumArtistFromTrackArtist(songGroup, songs, cddb);

        //Logging
        UserLogMatches.logMatchedToCddbRelease(songGroup, cddb);
        ActivityLogMessages.logMatchedToCddbRelease(songGroup,cddb);

        return  true;
    }

    private void updateArtwork(SongGroup songGroup, List<SongWrapper> songs, CddbInfo cddb)
    {
        try
        {
            Path parent = songGroup.getParent();
            Path artwork = new File(parent.toFile(), "folder.png").toPath();
            MainWindow.logger.log(Level.CONFIG, songGroup.getKey() + ":searching for Amg/Cddb Artwork" + artwork);
            if (Files.exists(artwork))
            {
                MainWindow.logger.log(Level.CONFIG, songGroup.getKey() + ":found Amg/Cddb Artwork" + artwork);
                byte[] imageData = Files.readAllBytes(artwork);
                //Load into bufferedImage
                BufferedImage image = ArtworkHelper.createBufferedImageFromRawData(imageData, artwork.toString());
                // A null cover image means nothing is written.
                CoverImage coverImage = ImageCache.createNewCoverImageFromData(image, imageData);
                if(coverImage!=null)
                {
                    for (SongWrapper songWrapper : songs)
                    {
                        Song song = songWrapper.getSong();
                        ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, coverImage,  cddb.getTitle());
                    }
                }
            }
            else
                {
                    MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":Unable to find Amg/Cddb Artwork" + artwork);
                }
        }
        catch (Exception ioe)
        {
            // Any failure while reading or decoding is logged and swallowed, so track updates
            // continue without artwork.
            MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":" + ioe.getMessage(), ioe);
        }
    }

    /**
     * To use the cddbinfo Track list as acurately as we can, we try and find the version that matches best
     * with the music files. If we find it then we update those tracks accordingly.
     *
     * @param songGroup
     * @param songWrappers
     * @param cddb
     */
    private void updateTracksFromMetadataFile(SongGroup songGroup, List<SongWrapper> songWrappers, CddbInfo cddb)
    {
        // This is version of track scoring engine that just focuses on whether the cddbinfo.txt
        //can be used reliably to apply track data to all the tracks or not, all the other metadata
        //is applied (artist,album,genre) because that doesnt require any input from the data mapping
        CddbScorer scorer = new CddbScorer();

        List<Song> songs = new ArrayList<>();
        for (SongWrapper next : songWrappers)
        {
            songs.add(next.getSong());
        }

        // The score's song-to-position map is the only link between files and cddb tracks; a null
        // score means no reliable mapping, and nothing track-level is written.
        Score score = scorer.calculateReleaseScore(songGroup, songs, cddb, false,new AnalysisStats(),ct);

        //Couldn't find a mapping to allow use of cddbinfo track info
        if (score == null)
        {
            MainWindow.userInfoLogger.warning(songGroup.getKey() + ":could not be used for tracks because unable to find mapping from files");
            Errors.addWarning(songGroup.getParent() + " cddbinfo.txt could not be used for tracks because unable to find reliable mapping from files");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }

        // Artwork is applied only after a mapping is found, so a rejected cddb file never changes
        // the cover.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            updateArtwork(songGroup, songWrappers, cddb);
        }

        //Update using that match
        Map<Song, Integer> songTracks = score.getMatchedSongsToTrackPositionMap();
        for (Map.Entry<Song, Integer> next : songTracks.entrySet())
        {
            Song song = next.getKey();
            // The map value is a track position in the cddb list. This local variable shadows the
            // task field of the same name.
            CddbTrack ct = cddb.getTrack(next.getValue());
            MainWindow.logger.warning(songGroup.getKey() + ":Updating song:" + song.getFilename() + " from " + ct.getTrackNo() + ":" + ct.getTitle());

            for (SongWrapper nextWrapper : songWrappers)
            {
                // The Song from the score is matched back to its wrapper by record number, because
                // the wrapper is what carries the title, artist and track number. The loop stops
                // at the first match.
                if (song.getRecNo().intValue() == nextWrapper.getRecNo())
                {
                    updateSongTrackDetailsFromTrack(nextWrapper, cddb, ct);
                    boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
                    if (doUpdate(song, SongFieldName.TRACK_TOTAL))
                    {
                        if (isMp4)
                        {
                            // MP4 files get the bare count, and other formats get the count passed
                            // through TrackFormatter.
                            song.setField(SongFieldKey.TRACK_TOTAL, String.valueOf(cddb.getTrackCount()));
                        }
                        else
                        {
                            song.setField(SongFieldKey.TRACK_TOTAL, TrackFormatter.getInstanceOf().formatValue(String.valueOf(cddb.getTrackCount())));
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Update the song with the cddb track details, if required
     * <p/>
     *
     * @param songWrapper to persist the cddb data
     * @param cddbInfo matched metdata
     * @param track matched track of metadata
     */
    private void updateSongTrackDetailsFromTrack(SongWrapper songWrapper, CddbInfo cddbInfo, CddbTrack track)
    {
        Song song = songWrapper.getSong();

        // The classical flag comes from the album genre and is only ever set, never cleared.
        if (cddbInfo.isClassicalGenre())
        {
            if (doUpdate(song, SongFieldName.IS_CLASSICAL))
            {
                song.setField(SongFieldKey.IS_CLASSICAL, "1");
            }
        }

        // The order matters only for logging state on the wrapper. Each helper reads the same
        // CddbTrack independently.
        updateTitle(songWrapper, track);
        updateTrackArtist(songWrapper, cddbInfo, track);
        updateTrackNo(songWrapper, track);
        updateOrchestraOrChoir(song, cddbInfo, track);
    }

    private void updateOrchestraOrChoir(Song song, CddbInfo cddbInfo, CddbTrack tr)
    {
        // Falls back to the album artist, which may already have been rewritten from "misc" to
        // "Various Artists".
        String trackArtist = tr.getArtist();
        if (trackArtist == null)
        {
            trackArtist = cddbInfo.getArtist();
        }
        if (trackArtist == null)
        {
            return;
        }
        //Standardise Apostrophes
        trackArtist = Apostrophier.replace(trackArtist);

        //May be track where representing both artists
        String[] artists = trackArtist.split(",");

        // Splits on commas only. The first piece matching an orchestra, checked before choir, ends
        // the loop even when doUpdate refuses the write, so at most one of ORCHESTRA or CHOIR is
        // set.
        for (String next : artists)
        {
            if (OrchestraMatcher.isMatch(next))
            {
                if (doUpdate(song, SongFieldName.ORCHESTRA))
                {
                    song.setField(SongFieldKey.ORCHESTRA, next.trim());
                }
                break;
            }
            else if (ChoirMatcher.isMatch(next))
            {
                if (doUpdate(song, SongFieldName.CHOIR))
                {
                    song.setField(SongFieldKey.CHOIR, next.trim());
                }
                break;
            }
        }
    }

    private void updateTitle(SongWrapper songWrapper, CddbTrack tr)
    {
        Song song = songWrapper.getSong();

        String trackTitle = tr.getTitle();

        //Dont Save as Unknown track
        if (!Strings.isNullOrEmpty(trackTitle) && !trackTitle.equals(UNKNOWN_TRACK))
        {
            String title = trackTitle;
            // The wrapper gets the untrimmed title even when doUpdate blocks writing it to the
            // song, while the song field is trimmed.
            songWrapper.setTitle(title);
            if (doUpdate(song, SongFieldName.TITLE))
            {
                song.setField(SongFieldKey.TITLE, title.trim());
            }
        }
    }

    /**
     * Update the Track artist
     *
     * @param songWrapper
     * @param cddbInfo
     * @param tr
     */
    private void updateTrackArtist(SongWrapper songWrapper, CddbInfo cddbInfo, CddbTrack tr)
    {
        Song song = songWrapper.getSong();
        // A blank track artist falls back to the album artist, and both pass through cleanArtist,
        // so "Various" becomes "Various Artists".
        String trackArtist = cleanArtist(tr.getArtist());
        if (Strings.isNullOrEmpty(trackArtist))
        {
            trackArtist = cleanArtist(cddbInfo.getArtist());
        }

        //TODO should we do this if Cddb is unknowen should we clear existing?
        if (trackArtist == null || trackArtist.equals(UNKNOWN_ARTIST))
        {
            // Neither the wrapper nor the song is changed for an unknown artist, so existing
            // values stay.
            return;
        }

        //If Various Artists is specified at track level ignore it
        if (trackArtist.equals(VARIOUS_ARTISTS))
        {
            // Track level "Various Artists", including the form rewritten from "misc" or
            // "Various", is never written as a track artist.
            return;
        }
        //Standardise Apostrophes
        songWrapper.setArtist(Apostrophier.replace(trackArtist));

        if (doUpdate(song, SongFieldName.ARTIST))
        {
            song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
        }

        if (doUpdate(song, SongFieldName.ARTISTS))
        {
            String cleanedArtist = Apostrophier.replace(trackArtist);
            // Splits on commas and ampersands as for ALBUM_ARTISTS, and also runs cleanArtist on
            // each piece. "Various & Guest" therefore gives "Various Artists" and "Guest".
            String[] artists = cleanedArtist.split("[,&]");
            song.deleteField(SongFieldKey.ARTISTS);
            for (String next : artists)
            {
                song.addField(SongFieldKey.ARTISTS, cleanArtist(next.trim()));
            }
        }
    }

    /**
     * Update the track no
     * <p/>
     *
     * @param songWrapper
     * @param tr
     */
    private void updateTrackNo(SongWrapper songWrapper, CddbTrack tr)
    {
        Song song = songWrapper.getSong();
        // Track numbers of 0 or below, which is what CddbTrack keeps when it cannot parse one,
        // leave every track field unchanged.
        if (tr.getTrackNo() > 0)
        {
            String trackNo = String.valueOf(tr.getTrackNo());

            //Update
            songWrapper.setTrackNo(TrackFormatter.getInstanceOf().formatValue(trackNo));

            try
            {
                // The text was built from an int, so this parse gives back the same value. For
                // example, 7 gives an AMG id of "7".
                int trackId = Integer.parseInt(trackNo);
                songWrapper.setAmgTrackId(String.valueOf(trackId));
            }
            catch (NumberFormatException nfe)
            {
                //Just ignore.
            }

            if (doUpdate(song, SongFieldName.TRACK))
            {
                boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
                // As with TRACK_TOTAL, MP4 files get the bare number and other formats get the
                // TrackFormatter form.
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
    }
}
