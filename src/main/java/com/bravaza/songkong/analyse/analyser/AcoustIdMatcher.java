/*
 * Fingerprints each song in a song group and asks AcoustId for ids for songs that have a
 * fingerprint but no id. It then commits and routes the group onward according to the user's
 * already-matched preference: to a MusicBrainz metadata, group or per-song matcher, to SongSaver,
 * or to update-only tasks. Static pipeline counters are shared by every instance: construction
 * bumps the queued and file counts, call() bumps the call count, and its non-exception paths bump
 * the completed count. Each call() opens its own Hibernate session, which the private fingerprint
 * helper relies on, and closes it in finally.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.general.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import org.hibernate.Session;

public class AcoustIdMatcher extends CancelableTask implements Callable<Boolean>
{


    /**
     * One counter set for all instances, so the getters report totals across every group queued
     * since the last resetPipelineCount().
     */
    private static PipelineCount pipelineCount   = new PipelineCount();

    /**
     * One static service shared by all instances; callers submit new matchers through getService()
     * or getExecutorService().
     */
    private static AnalyserService analyserService = new AnalyserServiceWithTimeout("CreateAcousticIdWorker");

    public static int getPipelineQueuedCount() { return pipelineCount.getQueuedCount(); }
    public static int getPipelineCallCount()   { return pipelineCount.getCallCount();   }
    public static int getPipelineCompletedCount() {return pipelineCount.getCompletedCount();}
    public static int getPipelineFileCount()   { return pipelineCount.getFileCount();   }
    public static void resetPipelineCount()    {        pipelineCount.resetCounts();     }


    /** SongGroup to process */
    private SongGroup songGroup;
    /**
     * Assigned only inside call() before the songs are processed; acoustidFingerprintMatch uses
     * it, so that helper works only when reached from call().
     */
    private Session session;
    /**
     * When set, this flag takes precedence over isNoGrouping in every routing branch; with neither
     * flag set, groups go to MusicBrainzSongGroupMatcher1.
     */
    private boolean isMetadataGroup;
    private boolean isNoGrouping;


    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    public AcoustIdMatcher(SongGroup songGroup, boolean isMetadataGroup, boolean isNoGrouping)
    {
        // Counting happens at construction, so a task that is later cancelled before running still
        // counts as queued, and its songs count as files.
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.songGroup = songGroup;
        this.isMetadataGroup = isMetadataGroup;
        this.isNoGrouping = isNoGrouping;
    }

    /**
     *
     * @return the Acoustid Service
     */
    public static ExecutorService getExecutorService()
    {
        return analyserService.getExecutorService();
    }

    public static AnalyserService getService()
    {
        return analyserService;
    }

    /**
     * Create the fingerprint for the song if it has none, songs that still need an Acoustid lookup are added to songs
     */
    private void acoustidFingerprintMatch(Song song,  List<Song> songs)
            throws AcoustidException, FileNotFoundException {
        // Checked per song, so a stop request aborts partway through a group; skipped songs are
        // never added to the lookup list.
        if (SongKong.isStopTask() || isCancelTask())
        {
            return;
        }
        SongKong.checkIn();
        String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
        String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        // Three cases: with a fingerprint and an id, the song is counted but not looked up; with a
        // fingerprint only, it is queued for lookup; with neither, a fingerprint is computed. If
        // that computation returns empty, the song is neither counted nor looked up.
        if (!Strings.isNullOrEmpty(fingerprint) && !Strings.isNullOrEmpty(acoustid))
        {
            Counters.getSongFingerprint().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
            return; //already exists
        }
        else if (!Strings.isNullOrEmpty(fingerprint) && Strings.isNullOrEmpty(acoustid))
        {
            songs.add(song);
            Counters.getSongFingerprint().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
            return; //already exists
        }
        // A new AcoustId object is created for each song, bound to this task's session.
        fingerprint = new AcoustId(session).createAcousticIdFingerprint(song);
        if (!Strings.isNullOrEmpty(fingerprint))
        {
            song.setField(SongFieldKey.ACOUSTID_FINGERPRINT, fingerprint);
            songs.add(song);
            Counters.getSongFingerprint().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
        }

    }

    /**
     * Create the Fingerprints for Songs in this SongGroup
     *
     * @return true if complete
     */
    @Override
    public Boolean call()
            throws AcoustidException, FileNotFoundException {
        // Returning here, before incCallCount, leaves a stopped task counted as queued but never
        // as called or completed.
        if (SongKong.isStopTask() || isCancelTask())
        {
            return false;
        }
        SongKong.checkIn();
        pipelineCount.incCallCount();
        try
        {
            //Load songs for this group
            session = HibernateUtil.beginTransaction();
            List<Song> songs = SongCache.loadSongsFromDatabase(session, songGroup.getSongIds());
            List<Song> modifiedSongs = new ArrayList<Song>();
            for(Song song:songs)
            {
                // Every loaded song has its matched value reset to 0 before fingerprinting,
                // whatever it was before.
                song.setMatched(0);
                acoustidFingerprintMatch(song, modifiedSongs);
            }

            //Now search Acoustid for ids that match the fingerprints
            AcoustIdQuery.getInstance(1).getAcoustIdsThatMatchFingerprints(modifiedSongs);

            /**
             * Commit any changes to the session
             */
            session.getTransaction().commit();

            /**
             * Now decide what to do next depending on what the user wants done with songs that are already matched
             */

            //Rematch All
            if (UserPreferences.getInstance().getActionIfSongAlreadyMatched()== ActionIfSongAlreadyMatched.REMATCH.ordinal())
            {
                // On REMATCH the group is counted complete before submission. A metadata group
                // goes whole to the metadata matcher, otherwise it goes to the group matcher. Only
                // when grouping is off is each song submitted separately, keyed by getRecNo.
                pipelineCount.incCompletedCount();
                if(isMetadataGroup)
                {
                    MusicBrainzMetadataMatcher.getService().submit(new MusicBrainzMetadataMatcher(songGroup));
                    return true;
                }
                if(!isNoGrouping)
                {
                    MusicBrainzSongGroupMatcher1.getService().submit(new MusicBrainzSongGroupMatcher1(songGroup));
                    return true;
                }
                for(Song song:songs)
                {
                    MusicBrainzSongMatcher.getService().submit(new MusicBrainzSongMatcher(song.getRecNo()));
                }
            }
            //Unmatched only
            else
            {
                //Unmatched Only, Songgroups containing unmatched musicbrainz songs
                 SongGroup songGroupUnmatched = SongGroup.createSongGroupForUnmatchedMusicBrainzSongsOnly(songGroup, songs);

                //All songs in the group are already matched
                if(songGroupUnmatched.getSongIds().size()<=0)
                {
                    //Ignore
                    if(UserPreferences.getInstance().getActionIfSongAlreadyMatched()==ActionIfSongAlreadyMatched.IGNORE.ordinal())
                    {
                        //Ignore these Songs, just save them
                        for (Integer songId : songGroup.getSongIds())
                        {
                             // The unmatched subgroup is empty, so every id in the original group
                             // is already matched. Under IGNORE, each one is counted and sent to
                             // SongSaver with the flag true.
                             Counters.getAlreadyMatched().getCounter().incrementAndGet();
                             SongKong.refreshProgress(3);
                             SongSaver.getService().submit(new SongSaver(songId, true));
                        }
                    }
                    //Update
                    else if(UserPreferences.getInstance().getActionIfSongAlreadyMatched()==ActionIfSongAlreadyMatched.UPDATE.ordinal())
                    {
                        //Update musicbrainz information only
                        List<SongGroup> songGroupsForUpdate = SongGroup.createSongGroupsForMatchedMusicBrainzSongsOnly(songGroup, songs);
                        // Under UPDATE, the matched songs are split into possibly several groups,
                        // and each group gets its own update-only task.
                        for(SongGroup nextSongGroup:songGroupsForUpdate)
                        {
                            MusicBrainzUpdateSongOnly.getService().submit(new MusicBrainzUpdateSongOnly(nextSongGroup));
                        }
                    }
                    // Completed is counted here for the all-matched case under any preference; the
                    // mixed path below increments it after submitting.
                    pipelineCount.incCompletedCount();
                    // Any preference other than IGNORE or UPDATE submits nothing in this branch
                    // but still counts the group complete.
                    return true;
                }

                //Match unmatched songs
                if(isMetadataGroup)
                {
                    // Mixed group: the unmatched subset is routed with the same flag priority as
                    // the REMATCH path. In the per-song case below, it uses the group's song ids
                    // rather than getRecNo.
                    MusicBrainzMetadataMatcher.getService().submit(new MusicBrainzMetadataMatcher(songGroupUnmatched));
                }
                else if(isNoGrouping)
                {
                    for(Integer songId:songGroupUnmatched.getSongIds())
                    {
                        MusicBrainzSongMatcher.getService().submit(new MusicBrainzSongMatcher(songId));
                    }
                }
                else
                {
                    MusicBrainzSongGroupMatcher1.getService().submit(new MusicBrainzSongGroupMatcher1(songGroupUnmatched));
                }

                //Matched Only
                SongGroup songGroupAllMatchedMusicBrainz = SongGroup.createSongGroupForMatchedMusicBrainzSongsOnly(songGroup, songs);
                // The already-matched remainder gets the same IGNORE or UPDATE treatment as the
                // all-matched case. For UPDATE, the groups are rebuilt from the full group and
                // song list.
                if(songGroupAllMatchedMusicBrainz.getSongIds().size()>0)
                {
                    //Ignore
                    if(UserPreferences.getInstance().getActionIfSongAlreadyMatched()==ActionIfSongAlreadyMatched.IGNORE.ordinal())
                    {
                        //Ignore these Songs, just save them
                        for (Integer songId : songGroupAllMatchedMusicBrainz.getSongIds())
                        {
                             Counters.getAlreadyMatched().getCounter().incrementAndGet();
                             SongKong.refreshProgress(3);
                             SongSaver.getService().submit(new SongSaver(songId, true));
                        }
                    }
                    //Update
                    else if(UserPreferences.getInstance().getActionIfSongAlreadyMatched()==ActionIfSongAlreadyMatched.UPDATE.ordinal())
                    {
                        //Update musicbrainz information only
                        List<SongGroup> songGroupsForUpdate = SongGroup.createSongGroupsForMatchedMusicBrainzSongsOnly(songGroup, songs);
                        for(SongGroup nextSongGroup:songGroupsForUpdate)
                        {
                            MusicBrainzUpdateSongOnly.getService().submit(new MusicBrainzUpdateSongOnly(nextSongGroup));
                        }
                    }
                }
                // Counted complete only after all submissions above have been made.
                pipelineCount.incCompletedCount();
            }
        }
        catch (NetworkRetriesExceededException ne)
        {
            // Network retry exhaustion has its own handler and skips the rollback below; the
            // session is still closed in finally, and the group is not counted complete.
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"----AcoustIdMatcher:" + e.getMessage(), e);
            // Rollback is attempted only when a transaction object exists. Nothing submitted
            // before the failure is withdrawn.
            if(session.getTransaction()!=null)
            {
                session.getTransaction().rollback();
            }
            // The error records the group's parent so the failing grouping can be identified.
            Errors.addError("Unable to create Acoustid for grouping:"+songGroup.getParent()+":"+e.getMessage());
            return false;
        }
        finally
        {
           // Runs on every exit, including the early returns after submission, so each call()
           // releases its session.
           HibernateUtil.closeSession(session);
        }
        //All the paths have already submitted files
        return true;
    }
}
