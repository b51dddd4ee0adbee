/*
 * Runs one pipeline step that tries to match a song group to a MusicBrainz release using only the
 * group's first song, then routes the whole group onward. The constructor records the task in a
 * counter shared by all instances. call() opens a Hibernate transaction, loads the song and calls
 * matchSong, which asks MusicBrainzSingleSongMatcher (through match) for a Score and records a
 * successful match in the match caches. Based on that result, any Discogs release URL already on
 * the song and the Discogs user options, call() submits a Discogs updater, a Discogs matcher or a
 * saver task. Every call, including an early stop or a failure, ends by counting completion,
 * committing and closing the session, and reporting the work as done to MainAnalyserService.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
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
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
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

/**
 * Matches a song group to MusicBrainz using the first song in the group, then passes the group on to Discogs
 * or to saving.
 */
public class MusicBrainzSongMatcher extends CancelableTask implements Callable<Boolean> {

    // This is a static (class) field so that the counts are shared by all instances
    private static PipelineCount pipelineCount = new PipelineCount();

    //First song in the group
    private Integer songId;

    /**
     * The group that is routed onward as a whole; only its first song id is used for matching.
     */
    private SongGroup songGroup;

    //Hibernate Session
    private Session session;


    /**
     * These static accessors read and reset the counter shared by every instance, so the figures
     * describe all tasks of this class rather than this one task.
     */
    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    public static void resetPipelineCount() {
        pipelineCount.resetCounts();
    }

    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();

    }
    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }

    /**
     * Counts one queued task and exactly one file whatever the group's size, unlike
     * MusicBrainzUpdateSongAlreadyMatched, which counts one file per song id. get(0) throws
     * IndexOutOfBoundsException if the group has no song ids, so the group must hold at least one.
     */
    public MusicBrainzSongMatcher(SongGroup songGroup) {
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(1);
        this.songGroup       = songGroup;
        this.songId     = songGroup.getSongIds().get(0);


        SongKong.logger.info("Queue:"+songId);
    }

    @Override
    public Boolean call() {
        Song song = null;
        try {

            // Checked before anything is counted or opened; returning here still runs the finally
            // block, so the task is still counted as completed and reported as done.
            if (SongKong.isStopTask() || isCancelTask()) {
                return false;
            }
            SongKong.logger.warning("Start:" +songGroup.getKey()+":"+songId);
            SongKong.checkIn();
            pipelineCount.incCallCount();

            // The session is kept in a field because matchSong and match read it from there rather
            // than taking it as a parameter.
            session = HibernateUtil.beginTransaction();

            song = SongCache.getSongFromDatabase(session, songId);


            //Attempt to match to Musicbrainz in session
            if (matchSong(song) == true) {
                // Discogs matching is attempted only when the song has no Discogs release URL yet
                // and Discogs searching is on; otherwise the matched group goes straight to
                // saving.
                if (song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() == 0
                        && UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {
                    SongKong.logger.warning("MatchedSubmitToDiscogs:" +songGroup.getKey()+":"+songId);
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup));
                }
                else {
                    SongKong.logger.warning("MatchedSubmitToSave:" +songGroup.getKey()+":"+songId);
                    SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(song.getFilename(), songGroup));
                }
            }
            //Not matched to MusicBrainz
            else {
                //Try Discogs Update Next
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                // Without a MusicBrainz match, an existing Discogs link comes first: if Discogs
                // use is on and the URL yields a release id, the group is updated from that
                // release instead of being searched for. A null id from parseReleaseId falls
                // through to searching or saving.
                if (UserOption.IS_USE_DISCOGS.getBooleanValue() && DiscogsUpdate.parseReleaseId(releaseOrMaster) != null) {
                    SongKong.logger.warning("UnableToMatchUpdateFromDiscogs:" + songGroup.getKey()+":"+songId);
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(songGroup));
                }

                //Try Discogs Match next
                else if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {
                    SongKong.logger.warning("UnableToMatchSubmitToDiscogs:" + songGroup.getKey()+":"+songId);
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup));
                }

                //No More Choices
                else
                {
                    SongKong.logger.warning("UnableToMatchSubmitToSave:" + songGroup.getKey()+":"+songId);
                    SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(song.getFilename(), songGroup));
                }
            }
            // Returns true for any routed result, matched or not; false comes only from a stop or
            // an exception.
            return true;
        } catch (Exception e) {
            // Any exception while loading or routing is logged together with the open connection
            // count, rolled back and counted as an error, and the group is then still routed
            // onward to Discogs matching or saving.
            MainWindow.logger.severe("DbConnectionsOpen:"+
                    HibernateUtil.getOpenConnectionCount());
            MainWindow.userInfoLogger.log(Level.SEVERE,  songGroup.getShortKey()+":MusicBrainzSongMatcher:" +Strings.nullToEmpty(e.getMessage()), e);
            MainWindow.logger.log(Level.SEVERE,  songGroup.getShortKey()+":MusicBrainzSongMatcher:" +Strings.nullToEmpty(e.getMessage()), e);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match song to MusicBrainz:" + (song != null ? song.getFilename() : songId) + ":" + Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

            if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {
                SongKong.logger.warning("UnableToMatchSubmitToDiscogs:" + songGroup.getKey()+":"+songId);
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup));
            }
            else {
                SongKong.logger.warning("UnableToMatchSubmitToSave:" + songGroup.getKey()+":"+songId);
                // song is null if loading failed, so the group's short key is passed to the saver
                // instead of a file name.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(song != null ? song.getFilename() : songGroup.getShortKey(), songGroup));
            }
        }
        finally {
            // Runs on every exit from call(), so the completed count keeps pace with the call
            // count even for stopped or failed tasks.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        return false;
    }


    /**
     * Attempts to match the File to release on Musicbrainz
     *
     *
     * @param song the song to match
     * @return true if successfully matched.
     */
    private Boolean matchSong(Song song) {
        ListMultimap<String, String> mbidAcoustIdMap = ArrayListMultimap.create();
        try {
            // Both the matched and the unmatched path commit the transaction before returning.
            if (match(song, mbidAcoustIdMap) == true) {
                //Song already has a Discogs link so record the Discogs match too
                if (song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() > 0) {
                    // The song is wrapped in a one-element list and a one-element set because the
                    // Discogs cache saves match info from a list but updates counts from a set.
                    List<Song> songsAsList = new ArrayList<Song>();
                    songsAsList.add(song);
                    HashSet<Song> songs = new HashSet<Song>();
                    songs.add(song);
                    MatchedToDiscogsCache.saveMatchInfoForRelease(session, songsAsList);
                    MatchedToDiscogsCache.updateProgressAndCounts(songs);
                }

                // Records the MusicBrainz match against the current report id, read through the
                // same session.
                MatchedToMusicBrainzCache.saveMatchedToRelease(session, song, ReportCache.getCurrentReportId(session));

                //Commit any changes to database
                session.getTransaction().commit();
                return true;
            }


            //Commit any changes to database
            session.getTransaction().commit();
            return false;
        }
        catch(NetworkRetriesExceededException ne)
        {
            // Network retry failures from the fingerprint service and from the search client are
            // passed to ExceptionHandling and reported as no match, so call() routes the group
            // onward as unmatched.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch(com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch(UnknownHostException une)
        {
            // An unknown host is handled on the same path as a search-client retry failure.
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch (OutOfMemoryError ome) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own handler; the
            // group is passed along to the out-of-memory handling.
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Exception e) {
            // Any other failure is logged, rolled back and counted as an error, and returns false
            // so call() treats the song as unmatched.
            MainWindow.logger.log(Level.SEVERE, "----MusicBrainzSongMatcher:" + e.getMessage(), e);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match song to MusicBrainz:" + song.getFilename() + ":" + Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        finally {
            // Runs on every exit from matchSong, after the commit or rollback above.
            SessionUtil.commitAndClose(session);
        }
    }


    /**
     * Matches the song to a MusicBrainz release using MusicBrainzSingleSongMatcher
     *
     * @param song the song to match
     * @param mbidAcoustIdMap
     * @return true if a match was found
     * @throws Exception
     */
    private boolean match(Song song, ListMultimap<String, String> mbidAcoustIdMap) throws Exception {

        MainWindow.logger.warning(songGroup.getKey());
        //Prepare scores
        MusicBrainzSingleSongMatcher  ssm = new MusicBrainzSingleSongMatcher(songGroup);
        // match succeeds exactly when MusicBrainzSingleSongMatcher returns a non-null Score; this
        // task is passed in along with the session and song.
        Score score = ssm.match(session, song, true, new AnalysisStats(), this);

        if (score != null) {
            // The Score's release supplies the title, id and credited artist for the log line;
            // nullToEmpty keeps a missing title or id from printing as "null".
            MainWindow.userInfoLogger.severe(
                    songGroup.getKey() + ":Matched Single Song to MB: to " + Strings.nullToEmpty(score.getRelease().getTitle())
                            + ":" + Strings.nullToEmpty(score.getRelease().getId()) + " by " +
                            ArtistCreditHelper.getArtistNameFromArtistCredit(score.getRelease().getArtistCredit()));
        }
        else
        {
            MainWindow.userInfoLogger.severe(songGroup.getKey() + ":Matched Single Song to MB");
        }
        // The result depends only on the Score, not on what was logged.
        return score != null;
    }

    /**
     * Unboxes the first song id taken from the group in the constructor.
     */
    public int getSongId() {
        return songId;
    }

    public SongGroup getSongGroup() {
        return songGroup;
    }

}
