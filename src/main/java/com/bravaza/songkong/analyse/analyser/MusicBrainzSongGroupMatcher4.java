/*
 * Matches a group of songs against MusicBrainz as a pipeline task, overriding only call and
 * processUnmatched. A static PipelineCount shared by every instance counts queued tasks and their
 * songs at construction, and calls and completions in call. The static getters read it and
 * resetPipelineCount clears it. call returns false on stop or cancel, otherwise delegates to the
 * superclass, and in all cases records completion and calls workDone. processUnmatched picks one
 * follow-up task from the user's preferences and the group's size, with no folder-shape checks.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.List;

public class MusicBrainzSongGroupMatcher4 extends MusicBrainzSongGroupMatcher
    {
    /**
     * One counter for all instances of this class, separate from the counters declared by the
     * other matcher classes.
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
    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }
    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    /**
    * Constructor
    */
    public MusicBrainzSongGroupMatcher4(SongGroup songGroup)
    {
        super(songGroup);
        // Counted at construction, so tasks still waiting to run are included; the file count
        // grows by the group's song id count.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    @Override
    public Boolean call()
    {
        try
        {
            // An early return here still runs the finally block, so the completed count and
            // workDone also cover tasks that never started matching.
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
            // Any Throwable is recorded in Errors and reported as false rather than thrown.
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
        //User can configured to prevent metadata matching or single song matching being performed
        if (UserPreferences.getInstance().isMatchByFolderOnly())
        {
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);

            // With Discogs in use and an empty unmatched-to-Discogs group, each group of
            // Discogs-matched songs is submitted separately for a Discogs update.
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
                //Submit entire group to Discogs matcher at once
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            else if(!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly() && (songGroup.getSongIds().size() == 1))
            {
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher");
                // Reached for a single song id when match-all-songs-on-release-only is off; a
                // larger group with Discogs search off falls through to saving.
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            }
            else
            {
                // No further matching is tried: the group's song ids are passed straight to
                // SongSaver.
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
        }
        //User has chosen to do metadata matching too
        else
        {
            // With metadata matching allowed, size decides the route: one song id goes to the
            // single-song matcher, two or more to the metadata matcher.
            if (songGroup.getSongIds().size() == 1)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitUnmatchedSongsToMetadataMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
            }
        }
    }
}
