/*
 * Matches a group of songs against MusicBrainz as one pipeline task and, when no release matches,
 * hands the group to a follow-up task chosen by folder shape and the user's preferences. Every
 * instance shares one static PipelineCount. Construction adds to its queued and file counts, and
 * call adds to its call and completed counts; the static getters report them until
 * resetPipelineCount clears them. call checks for stop or cancel, delegates to the superclass, and
 * always records completion and releases the work slot. doTask loads the songs in the task's
 * session and, when matchSongs returns no score, commits and closes that session before
 * processUnmatched submits the next task.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.List;

public class MusicBrainzSongGroupMatcher3 extends MusicBrainzSongGroupMatcher
    {
        /**
         * Static, so the counts cover every instance of this class in the process, not one task.
         */
        private static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }
    public static int getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }
    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }
    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }

    /**
    * Constructor
    */
    public MusicBrainzSongGroupMatcher3(SongGroup songGroup)
    {
        super(songGroup);
        // Queued and file counts grow when a task is built, not when it runs; a group of 12 song
        // ids adds 1 to queued and 12 to files.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    @Override
    protected boolean doTask() throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());
        List<Song> songs = songGroup.getSongs(session);
        // No songs could be read for the group, so the matching steps below are skipped. The
        // session is committed and closed here, every song id is counted as already matched, and
        // the ids are passed to a SongSaver.
        if(songs.size() == 0)
        {
            Errors.addError("Unable to retrieve songs from database for " + songGroup.getKey());
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            // Uses the number of song ids, since the loaded list is empty.
            Counters.getAlreadyMatched().getCounter().addAndGet(songGroup.getSongIds().size());
            SongKong.refreshProgress(3);
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds(), true, false));
            return true;
        }

        //This is where we do the real work
        AnalysisStats stats = new AnalysisStats();
        Score score = matchSongs(session, songGroup, songs, stats, true);

        //Matched
        if (score != null)
        {
            processMatched(score, songGroup, songs, stats);
            return true;
        }

        // Reached only when matchSongs returned null. The session is finished here so
        // processUnmatched runs without it open, whereas the matched path above returns without
        // doing so in this method.
        SessionUtil.commitAndClose(session, songGroup);

        //Allow unmatched processing with different song as a new thread
        processUnmatched(songGroup, songs, stats);
        return true;
    }

    @Override
    public Boolean call()
    {
        try
        {
            // Returning here skips the call count, but the finally block still adds to the
            // completed count and calls workDone, so completed can exceed calls.
            if(SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();
            Boolean result = super.call();
            return result;
        }
        catch (Throwable t)
        {
            // Catching Throwable means errors as well as exceptions are recorded and turned into a
            // false result instead of being thrown from call.
            Errors.addError(t.getMessage(), t);
            return false;
        }
        finally
        {
            //Record completion and release the work slot
            pipelineCount.incCompletedCount();
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats)
    {

        MainWindow.logger.warning(songGroup.getKey() + ":MusicBrainzSongGroupMatcher3:Unmatched:" + songGroup.getSongIds().size());

        // Folder shape is tested before any preference, so a folder of one artist's several
        // releases, or a random folder, is split per release even when match-by-folder-only is
        // set.
        if (isOneArtistMultipleReleasesFolder(songGroup, songs))
        {
            submitArtistFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        else if (isRandomFolder(songs))
        {
            submitRandomFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        //User can configured to prevent metadata matching or single song matching being performed
        else if (UserPreferences.getInstance().isMatchByFolderOnly())
        {
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);

            // When Discogs is in use and the unmatched-to-Discogs group has no song ids, one
            // DiscogsUpdateSongGroup is submitted for each group returned for the matched songs.
            if(UserPreferences.getInstance().isUseDiscogs() && (unmatchedToDiscogsReleaseGroup.getSongIds().size()==0))
            {
                //Create groups for Discogs of matched songs and submit these as a DiscogsUpdateSongGroup
                List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
                for(SongGroup next:matchedGroup)
                {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                }
            }
            else if(UserPreferences.getInstance().isSearchDiscogs() && (songGroup.getSongIds().size() > 1))
            {
                // Only groups of two or more songs reach this branch; a one-song group with
                // Discogs search on falls to the single-song check below.
                MainWindow.logger.warning(songGroup.getKey() + ":MusicBrainzSongGroupMatcher3:SubmitDiscogs:" + songGroup.getSongIds().size());

                //Submit entire group to Discogs matcher at once
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            else if(!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly() && (songGroup.getSongIds().size() == 1))
            {
                // Example: a one-song group with match-all-songs-on-release-only off goes to the
                // single-song matcher with its only id, while a two-song group with Discogs search
                // off goes straight to SongSaver.
                MainWindow.logger.warning(songGroup.getKey() + ":MusicBrainzSongGroupMatcher3:SongMatcher:" + songGroup.getSongIds().size());
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":MusicBrainzSongGroupMatcher3:SaveOnly:" + songGroup.getSongIds().size());
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
        }
        //User has chosen to do metadata matching too
        else
        {
            // With match-by-folder-only off, the whole group goes to the metadata matcher whatever
            // its size.
            MainWindow.logger.warning(songGroup.getKey() + ":MusicBrainzSongGroupMatcher3:MetadataMatcher:" + songGroup.getSongIds().size());
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
    }
}
