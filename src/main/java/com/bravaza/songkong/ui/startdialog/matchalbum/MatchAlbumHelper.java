/*
 * Applies an album match held in a Score to the songs it covers and stores the result. The score's
 * song-index to track-index results become a map of freshly loaded Song objects to track numbers.
 * The songs are then updated from a MusicBrainz or a Discogs release, chosen by the form of the
 * release id, and new filenames are planned when renaming or moving is enabled.
 * updateFromMatchAndSaveToDatabase does this in one committed transaction, while updateFromMatch
 * leaves the changes uncommitted and returns the map for a later saveSongsToDatabase call.
 * Exceptions from these steps are caught and reported through Errors.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.musicbrainz.UpdateTrackFromMusicbrainzRelease;
import com.bravaza.songkong.analyse.rename.SongRenamePlan;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

/**
 * Helper methods for updating songs from a matched album
 */
public class MatchAlbumHelper
{
    /**
     * The match being applied. Every update method reads it, and it is only assigned in the
     * constructor.
     */
    private Score score;

    public MatchAlbumHelper(Score score)
    {
        this.score = score;
    }

    /**
     * Create song save wrappers for the songs and song files from database
     */
    protected List<SongSaveWrapper> createSongSaveWrappers(List<Song> songs, List<SongFile> songFiles, Session session)
    {
        // Songs and song files are paired by list position, so both lists must come in the same
        // order. The result is all or nothing: it is empty on a size mismatch or at the first file
        // that cannot be read.
        List<SongSaveWrapper> songSaveWrappers = new ArrayList<SongSaveWrapper>();

        if (songs.size() != songFiles.size())
        {
            Errors.addError("Size Mismatch:" + songs.size() + ":" + songFiles.size());
            return songSaveWrappers;
        }

        for(int i = 0; i<songs.size();i++)
        {
            Song song = songs.get(i);
            SongFile songFile = songFiles.get(i);


            SongSaveWrapper ssw = new SongSaveWrapper();
            ssw.setSong(song);
            ssw.setSongFile(songFile);

            //We need the Audiofile (derived from Song.Filename)
            AudioFile audioFile = readAudioFile(song);
            // Wrappers already built are discarded, so the caller gets an empty list rather than a
            // partial set.
            if(audioFile==null)
            {
                Errors.addError("Unable to find audio file for:"+song.getFilename());
                songSaveWrappers.clear();
                return songSaveWrappers;
            }
            ssw.setAudioFile(audioFile);


            songSaveWrappers.add(ssw);
        }
        return songSaveWrappers;

    }



    /**
     * Some option require updated song.newfilename even though the user only requested their tags to be update
     *
     * @param songTracks map contain Song to track index mappings
     */
    private void updateSongsFilenameIfRenameOrMoveEnabled(Map<Song, Integer> songTracks) throws Exception
    {
        // Runs when the rename option is anything other than NO or either move option is on. For
        // example, with renaming off but moving to a folder enabled, new filenames are still
        // computed.
        if (UserPreferences.getInstance().getRenameFile() != RenameFileOptions.NO.ordinal()
                || (UserOption.IS_MOVE_FOLDER.getBooleanValue())
                || (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue()))
        {
            Session session=null;
            try
            {
                // Opens a transaction separate from the caller's session. The finally block
                // commits and closes it whether or not the planning succeeds.
                session = HibernateUtil.beginTransaction();

                List<Song> songs = new ArrayList<Song>(songTracks.keySet());

                //Reload song files from the database
                List<Integer> songIds = new ArrayList<Integer>();
                for (Song next : songs)
                {
                    songIds.add(next.getRecNo());
                }
                // Song files are reloaded by record number so that each wrapper pairs a song with
                // its database file record.
                List<SongFile> songFiles = SongFileCache.getSongFilesWithCoverArtFromDatabase(session, songIds);

                List<SongSaveWrapper> songSaveWrappers = createSongSaveWrappers(songs,songFiles, session);

                //Calculate new filename(s)
                new SongRenamePlan().setNewFilenameForSongs(songSaveWrappers);

                //Ensure the song filename is set correctly
                for (SongSaveWrapper sw : songSaveWrappers)
                {
                    // When the plan leaves no new filename, the current filename is copied in, so
                    // later move or rename steps find a value instead of null or empty.
                    if (Strings.isNullOrEmpty(sw.getSong().getNewFilename()))
                    {
                        sw.getSong().setNewFilename(sw.getSong().getFilename());
                    }
                }
                //Report any problems
                SongRenamePlan.isUnableToShortenFilenameSufficiently(songs);
            } finally
            {
                SessionUtil.commitAndClose(session);
            }
        }
    }

    /**
     * @return Song to track index mapping
     */
    public static Map<Song,Integer> getSongsTrackMappingFromSongIndexTrackIndexMapping(Session session, Score score)
    {
        // A LinkedHashMap keeps the order of the score's results. This matters because
        // updateSongsFromMatch uses the first key as the representative song.
        Map<Song,Integer> songTracks = new LinkedHashMap();
        // Each result maps a position in score.getSongs() to a track index. For example, an entry
        // 2→5 reloads the third song by its record number and maps it to track index 5.
        for (Map.Entry<Integer, Integer> next : score.getResults().entrySet())
        {
            //Song index
            List<Integer> wrapped = Lists.newArrayList();
            wrapped.add(score.getSongs().get(next.getKey()).getRecNo());
            List<Song> songs = SongCache.getSongsWithCoverArtFromDatabase(session, wrapped);
            //Add the song if it was found
            if (songs.size() > 0)
            {
                // Songs no longer found in the database are skipped, so the map can hold fewer
                // entries than the score has results.
                Song song = songs.get(0);
                songTracks.put(song, next.getValue());
            }
        }
        return songTracks;
    }

    /**
     * Use the Match(Score) to update the Songs
     *
     * @param songTracks map contain Song to track index mappings
     */
    private void updateSongsFromMatch(Session session, Map<Song,Integer> songTracks)throws Exception
    {
        //Group based on the path of the first song
        SongGroup songGroup = new SongGroup(Paths.get(songTracks.keySet().iterator().next().getFilename()));

        // Both the grouping above and the lookup of the first song below take the first key of
        // songTracks. An empty map therefore throws NoSuchElementException, which the public
        // callers catch and report.
        MainWindow.logger.warning(songGroup.getKey()+":" + "Updating " + songTracks.keySet().size() + " songs from Release:" + score.getRelease().getId() + ":" + score.getRelease().getTitle());
        // A release id in UUID form selects the MusicBrainz path; any other id is treated as a
        // Discogs release.
        if (UUIDCheck.isUUID(score.getRelease().getId()))
        {
            new UpdateTrackFromMusicbrainzRelease(session).updateSongsFromRelease(songTracks, score.getRelease());
            MatchedToMusicBrainzCache.updateProgressAndCounts(songTracks.keySet());
            UserLogMatches.logMatchedByAlbunackDiscId(songGroup, score);
            //Also update from linked Discogs release if one exists
            Song song = songTracks.keySet().iterator().next();
            // The linked Discogs URL is read from the first song only, after the MusicBrainz
            // update has run.
            String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
            // A parsed release id triggers a Discogs update only when the use-Discogs option is
            // on. When parsing returns null, the URL is logged as a warning instead.
            if(releaseId!=null)
            {
                if (UserOption.IS_USE_DISCOGS.getBooleanValue())
                {
                    UserLogMatches.logMatchedToLinkedDiscogsRelease(songGroup, score, releaseId);
                    ActivityLogMessages.logLinkedDiscogsMatch(songGroup, score, releaseId);
                    new DiscogsUpdate(session).updateFromDiscogs(songTracks.keySet(), releaseId, score.getRelease());
                }
            }
            else
            {
                MainWindow.logger.log(Level.WARNING,"MusicBrainzToDiscogsMasterLink:"+score.getRelease().getId() + ":" +releaseOrMaster);
            }


        } else
        {
            new DiscogsUpdate(session).updateSongsFromRelease(songTracks, score.getRelease());
            MatchedToDiscogsCache.updateProgressAndCounts(songTracks.keySet());
            ActivityLogMessages.logDiscogsMatch(songGroup, score);
            UserLogMatches.logMatchedToDiscogsRelease(songGroup, score);
        }

    }



    /**
     * Update the songs from the matched release and commit the changes
     */
    public void updateFromMatchAndSaveToDatabase()
    {
        Session session = null;
        Map<Song,Integer> songTracks  = null;

        try
        {

            // Building the mapping and updating the songs share this transaction, while filename
            // planning opens its own. A later failure therefore rolls back only the work done
            // through this session.
            session = HibernateUtil.beginTransaction();
            songTracks = getSongsTrackMappingFromSongIndexTrackIndexMapping(session, score);
            updateSongsFromMatch(session, songTracks);
            updateSongsFilenameIfRenameOrMoveEnabled(songTracks);
        }
        catch (Exception ex)
        {
            Errors.addError(ex.getMessage(), ex);
            //Rollback transaction
            SessionUtil.rollback(session);
        }
        finally
        {
            // commitAndClose is called in every case; after an exception the transaction has
            // already been rolled back.
            SessionUtil.commitAndClose(session);
        }
    }

    /**
     * Update the songs from the matched release without committing, returning the Song to track index mapping
     */
    public Map<Song,Integer> updateFromMatch()
    {
        Session session = null;
        Map<Song,Integer> songTracks  = null;
        try
        {
            // Begins a transaction but ends by closing the session rather than committing. The
            // updated Song objects in the returned map carry the changes on to
            // saveSongsToDatabase.
            session = HibernateUtil.beginTransaction();
            songTracks = getSongsTrackMappingFromSongIndexTrackIndexMapping(session, score);
            updateSongsFromMatch(session, songTracks);
            updateSongsFilenameIfRenameOrMoveEnabled(songTracks);
        }
        catch (Exception ex)
        {
            Errors.addError(ex.getMessage(), ex);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        // Returns null if the failure happened before the map was built. Otherwise it can return
        // an empty map or one whose songs are only partly updated.
        return songTracks;
    }

    /**
     * Actually save the songs to the database.
     *
     * @param songTracks map of songs to trackNos
     */
    public static void saveSongsToDatabase(Map<Song,Integer> songTracks)
    {
        Session sessionForSongUpdate = null;

        try
        {
            sessionForSongUpdate = HibernateUtil.beginTransaction();
            for(Song song:songTracks.keySet())
            {
                // Session.update reattaches each song, so songs loaded in an already closed
                // session can be written through this new one.
                sessionForSongUpdate.update(song);
            }
        }
        catch (HibernateException he)
        {
            //Rollback transaction
            SessionUtil.rollback(sessionForSongUpdate);
            // Only HibernateException is caught here; any other exception reaches the caller once
            // the finally block has run.
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
        finally
        {
            SessionUtil.commitAndClose(sessionForSongUpdate);
        }
    }




    /**
     * Useful utility method to read this song in
     *
     * @return song file, or null if couldn't be read
     */
    protected AudioFile readAudioFile(Song song)
    {
        String originalSongFilePath = song.getFilename();
        // A missing filename is reported and counted as an error, and null is returned without
        // touching the filesystem.
        if (originalSongFilePath == null)
        {
            MainWindow.logger.warning(song.getRecNo() + ":Songname is set to null");
            Errors.addError(song.getRecNo() + ":Songname is set to null");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }

        AudioFile audioFile = null;
        try
        {
            // ClosedByInterruptException is a subclass of IOException, so its catch must come
            // first. That case is only logged, not counted as an error, and still returns null.
            audioFile = AudioFileIO.read(new File(song.getFilename()));
        } catch (ClosedByInterruptException ex)
        {
            MainWindow.logger.log(Level.SEVERE, "ClosedByInterruptException:" + song.getFilename() + " " + Strings.nullToEmpty(ex.getMessage()));
        } catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename() + " " + Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            // An IOException is also passed to ExceptionHandling, which the general Exception case
            // below does not do.
            ExceptionHandling.handleIOException(ex);
        } catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename() + " " + Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " " + Strings.nullToEmpty(ex.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        // Null here means one of the catches ran. createSongSaveWrappers treats null as a failure
        // that cancels the whole batch.
        return audioFile;
    }
}
