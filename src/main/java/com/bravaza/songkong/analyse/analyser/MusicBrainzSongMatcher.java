/*
 * Matches one song, by id, against MusicBrainz as its own pipeline task, then routes it to a
 * Discogs or save task. call opens a transaction into the session field, loads the song, and runs
 * matchSong. matchSong runs match through MusicBrainzSingleSongMatcher; on success it records the
 * match, and also Discogs match info when the song already has a Discogs release URL, then commits
 * and closes the session in its finally. call then picks the next task from that URL field and the
 * preferences; on an exception it logs, rolls back, counts an error, and still submits a Discogs
 * or save task. A static PipelineCount shared across instances counts queued tasks and files at
 * construction, and calls and completions in call. Because the session field is shared, call must
 * run before matchSong and match on the same instance.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

public class MusicBrainzSongMatcher extends CancelableTask implements Callable<Boolean>
{
    /**
     * Id of the one song this task loads and matches; the group is kept for logging and for
     * building follow-up tasks.
     */
    private Integer songId;

    private SongGroup songGroup;

    /**
     * Opened in call and read by matchSong and match from this field rather than passed as a
     * parameter; null until call begins its transaction.
     */
    private Session session;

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


    public MusicBrainzSongMatcher(SongGroup songGroup, Integer songId)
    {
        SongKong.logger.info("Queue:" + songId);

        // Counted when constructed, before it runs, and each task is counted as exactly one file.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(1);
        this.songId = songId;
        this.songGroup = songGroup;
    }

    @Override
    public Boolean call()
    {
        Song song = null;

        try
        {
            // Stopping here leaves session unset by this call, yet the finally block still records
            // completion, calls commitAndClose and releases the work slot.
            if(SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            SongKong.logger.warning("Start:" + songGroup.getKey() + ":" + songId);

            SongKong.checkIn();

            //Keep track of how many are currently running by this thread
            pipelineCount.incCallCount();

            //Read the Song from the database (and always use the same session for a single track throughout the process
            session = HibernateUtil.beginTransaction();

            // The song is loaded in this same session, which matchSong then commits and closes.
            song = SongCache.getSongFromDatabase(session, songId);

            // matchSong returns false both for no match and after it has handled an error, so
            // either case takes the unmatched routes below.
            if(matchSong(song))
            {
                // A matched song with no Discogs release URL is sent to the Discogs matcher when
                // Discogs search is on; one that already has the URL, or any song when search is
                // off, goes straight to saving.
                if((song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() == 0)
                        && UserPreferences.getInstance().isSearchDiscogs())
                {
                    SongKong.logger.warning("MatchedSubmitToDiscogs:" + songGroup.getKey() + ":" + songId);

                    //Attempt to match against Discogs
                    MainAnalyserService.getInstanceOf().submit(this,new DiscogsSongMatcher(songGroup,songId));
                }
                else
                {
                    SongKong.logger.warning("MatchedSubmitToSave:" + songGroup.getKey() + ":" + songId);

                    //Save the changes to files and folders
                    MainAnalyserService.getInstanceOf().submit(this, new SongSaver(song.getFilename(), songId));
                }
            }
            else
            {
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                // If the song's Discogs URL parses to a release id and Discogs is in use, the
                // whole group, not just this song, is submitted for a Discogs update; otherwise
                // Discogs search and then saving are tried, in that order.
                if(UserPreferences.getInstance().isUseDiscogs() && DiscogsUpdate.parseReleaseId(releaseOrMaster) != null)
                {
                    SongKong.logger.warning("UnableToMatchUpdateFromDiscogs:" + songGroup.getKey() + ":" + songId);
                    MainAnalyserService.getInstanceOf().submit(this,new DiscogsUpdateSongGroup(songGroup));
                }
                else if(UserPreferences.getInstance().isSearchDiscogs())
                {
                    SongKong.logger.warning("UnableToMatchSubmitToDiscogs:" + songGroup.getKey() + ":" + songId);
                    //Attempt to match against Discogs
                    MainAnalyserService.getInstanceOf().submit(this,new DiscogsSongMatcher(songGroup,songId));
                }
                else
                {
                    SongKong.logger.warning("UnableToMatchSubmitToSave:" + songGroup.getKey() + ":" + songId);

                    //Save changes to files and folders
                    MainAnalyserService.getInstanceOf().submit(this, new SongSaver(song.getFilename(), songId));
                }
            }
            return true;
        }
        catch (Exception e)
        {
            // Reached for exceptions thrown in the try block above; the open connection count is
            // logged before the failure itself.
            MainWindow.logger.severe("DbConnectionsOpen:"+HibernateUtil.getOpenConnectionCount());
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey()+":MusicBrainzSongMatcher:" + e.getMessage(),e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey()+":MusicBrainzSongMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            // song is still null if the failure came before or during loading, so the id is
            // reported instead.
            Errors.addError("Unable to match song to MusicBrainz:" + (song != null ? song.getFilename() : songId)+":"+e.getMessage(), e);

            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);

            // Even after a failure the song is passed on, to the Discogs matcher or to saving, so
            // it keeps moving through the pipeline before false is returned.
            if(UserPreferences.getInstance().isSearchDiscogs())
            {
                SongKong.logger.warning("UnableToMatchSubmitToDiscogs:" + songGroup.getKey() + ":" + songId);
                //Attempt to match against Discogs single song matcher
                MainAnalyserService.getInstanceOf().submit(this,new DiscogsSongMatcher(songGroup,songId));
            }
            else
            {
                SongKong.logger.warning("UnableToMatchSubmitToSave:" + songGroup.getKey() + ":" + songId);

                //Save changes to files and folders
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(song != null ? song.getFilename() : null, songId));
            }
            return false;
        }
        finally
        {
            //Keep track of concurrent threads
            pipelineCount.incCompletedCount();
            // Runs on every path, including after matchSong has already called commitAndClose on
            // the same session.
            SessionUtil.commitAndClose(session, songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);

        }
    }

    /**
     * Commits and returns true only when match finds a score; a miss commits and returns false.
     * Every caught failure falls through to the final return false after its handler, and the
     * finally block closes the session in all cases.
     */
    private Boolean matchSong(Song song)
    {
        ListMultimap<String, String> mbidAcoustIdMap = ArrayListMultimap.create();
        
        try
        {
            //True if can match to a recording/release 
            if (match(song,mbidAcoustIdMap))
            {
                //If there is an alreadymatched song group for Discogs then also save associate song immediately
                if(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() > 0)
                {
                    // The song is saved with its Discogs match info only when it already has a
                    // Discogs release URL, and is wrapped twice because saveMatchInfoForRelease is
                    // given a list and updateProgressAndCounts a set.
                    List<Song> songsAsList = new ArrayList<Song>();
                    songsAsList.add(song);
                    HashSet<Song> songs = new HashSet<Song>();
                    songs.add(song);
                    MatchedToDiscogsCache.saveMatchInfoForRelease(session,songsAsList);
                    
                    //Update progress bar and counters
                    MatchedToDiscogsCache.updateProgressAndCounts(songs);
                }
                // The MusicBrainz match is recorded under the current report id, which is read in
                // this same session.
                MatchedToMusicBrainzCache.saveMatchedToRelease(session, song, ReportCache.getCurrentReportId(session));
                session.getTransaction().commit();
                return true;
            }
            //not matched
            else
            {
                session.getTransaction().commit();
                return false;
            }
        }
        catch(NetworkRetriesExceededException ne)
        {
            // Network failures from either client, and an unknown host, go to their handlers
            // without a rollback here; false is then returned, so call routes the song as
            // unmatched.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
        }
        catch(com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
        }
        catch (UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
        }
        catch(OutOfMemoryError ome)
        {
            // OutOfMemoryError is not an Exception, so it needs its own catch; the session is
            // rolled back before the handler runs.
            SessionUtil.rollback(session);
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
        }
        catch (Exception e)
        {
            // Any other exception is rolled back, recorded and counted as an error, and the
            // progress display is refreshed.
            MainWindow.logger.log(Level.SEVERE, "----MusicBrainzSongMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match song to MusicBrainz:" + song.getFilename()+":"+e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }
        finally
        {
            // Closes the session on every outcome, including after a return from inside the try.
            SessionUtil.commitAndClose(session);
        }
        return false;
    }

    /**
     * Returns true when MusicBrainzSingleSongMatcher produces a score; a fresh AnalysisStats is
     * built and not kept, and this task is passed to the matcher.
     */
    private boolean match(Song song, ListMultimap<String, String> mbidAcoustIdMap) throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey());
        //Perform match
        MusicBrainzSingleSongMatcher ssm = new MusicBrainzSingleSongMatcher(songGroup);
        Score score = ssm.match(session, song, true, new AnalysisStats(),this);
        if(score != null)
        {
            // Release title and id go through nullToEmpty so that a missing value logs as empty
            // text rather than null.
            MainWindow.userInfoLogger.severe(songGroup.getKey()+":Matched Single Song to MB: to " + Strings.nullToEmpty(score.getRelease().getTitle()) + ":" + Strings.nullToEmpty(score.getRelease().getId()) + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
        }
        else
        {
            MainWindow.userInfoLogger.severe(songGroup.getKey()+":Matched Single Song to MB");
        }
        return score != null;
    }

    /**
     * Unboxes songId, so a task built with a null id throws NullPointerException here.
     */
    public int getSongId()
    {
        return songId;
    }

    public SongGroup getSongGroup()
    {
        return songGroup;
    }
}
