package com.bravaza.songkong.analyse.analyser;

import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Runs once per SongGroup and decides whether its songs are rematched, ignored, updated or
 * matched, then hands the real work to MainAnalyserService. The pipeline counters are static, so
 * they total across every instance until resetPipelineCount is called.
 */
public class StartMatcher extends CancelableTask implements Callable<Boolean> {
    /**
     * Queued and file counts rise in the constructor, the call count in call(), and the completed
     * count once this stage has handed its work on, not when the matching itself finishes.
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

    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }

    //Which songs we are checking for
    private SongGroup songGroup;

    //Hibernate session used while processing the group
    private Session session;

    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    /**
     * Counted at construction, so a task that is later cancelled still shows as queued and its
     * files still count.
     */
    public StartMatcher(SongGroup songGroup) {
        SongKong.logger.severe(songGroup.getKey());
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
        this.songGroup = songGroup;
    }


    /**
     * We have already found a match and want to rematch, so submit the group for matching again
     *
     * @param allSongs songs return by database that match all songids we have passed
     * @return result of submitting the group
     */
    private Boolean rematch(List<Song> allSongs) {
        // Marked completed before the follow-up task is submitted; the result is that of the
        // submission, which is always true.
        pipelineCount.incCompletedCount();
        if (songGroup.isRandomFolderNoMetadata()) {
            return processFolderWithPoorMetadata(songGroup);
        }else {
            return processStandardSongGroup(allSongs, songGroup);
        }
    }


    /**
     * We have already been matched and just want to ignore us, advance counter and return
     *
     * @param songGroup identifies the songs that should be ignored
     * @return always true
     */
    private Boolean ignore(SongGroup songGroup) {
        processIgnored(songGroup);
        pipelineCount.incCompletedCount();
        return true;
    }

    /**
     * Just needs updating
     *
     * @param songs     the songs including all songs that should just be updated
     * @param songGroup identifies the songs that should be updated
     * @return always true
     */
    private Boolean update(List<Song> songs, SongGroup songGroup) {
        processUpdate(songGroup, songs);
        pipelineCount.incCompletedCount();
        return true;
    }


    /**
     * Update or Match the songs
     *
     * @param allSongs       all songs in the group
     * @param unmatchedGroup songs not yet matched to a MusicBrainz release
     * @return always true
     */
    private Boolean matchOrUpdate(List<Song> allSongs, SongGroup unmatchedGroup) {
        // Built from the whole original group, so together with unmatchedGroup it covers every
        // loaded song.
        SongGroup matchedGroup = SongGroup.createSongGroupForMatchedMusicBrainzSongsOnly(songGroup, allSongs);

        MainWindow.userInfoLogger.severe(">>StartMatcher:MatchOrUpdate:Unmatched:" + unmatchedGroup.getShortKey() + unmatchedGroup.getSongIds().size() + ":Matched:" + matchedGroup.getShortKey() + matchedGroup.getSongIds().size());

        //use the unmatchedGroup to match
        if (unmatchedGroup.isRandomFolderNoMetadata()) {
            processFolderWithPoorMetadata(unmatchedGroup);
        } else {
            // With nothing matched yet the whole group takes the full path, including the Naim
            // option; otherwise only the unmatched songs are matched, and that path never uses
            // Naim.
            if (matchedGroup.getSongIds().size() == 0) {
                processStandardSongGroup(allSongs, songGroup);
            } else {
                processPartiallyMatchedStandardSongGroup(allSongs, unmatchedGroup);
            }
        }

        // Any preference other than IGNORE or UPDATE submits nothing for the songs that are
        // already matched.
        if (matchedGroup.getSongIds().size() > 0) {
            if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.IGNORE.ordinal()) {
                processIgnored(matchedGroup);
            } else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()) {
                processUpdate(matchedGroup, allSongs);
            }
        }
        pipelineCount.incCompletedCount();
        return true;
    }


    /**
     * This is the start point for all processing, we need to work out which detailed process to perform
     *
     * @return indicates success or failure
     */
    @Override
    public Boolean call() throws AcoustidException, FileNotFoundException {
        SessionUtil.log(getClass().getName(), true);
        SongKong.logger.severe(songGroup.getKey());
        // Returning here skips the finally block, so workDone is not reported and the call count
        // does not rise for a cancelled task.
        if (SongKong.isStopTask() || isCancelTask()) {
            SongKong.logger.severe("Cancelled:" + songGroup.getKey());
            return false;
        }

        SongKong.checkIn();
        pipelineCount.incCallCount();
        try {
            // Every successful branch below commits before submitting follow-up work; the finally
            // block closes the session on every path.
            session = HibernateUtil.beginTransaction();
            List<Song> songs = SongCache.getSongsFromDatabase(session, songGroup.getSongIds());

            //Ensure we are processing fromStart
            MatchedHelper.reset(session, songs);

            //Must have been deleted
            if (songs.size() == 0) {
                // None of the requested ids exist any more, so all of them are counted as done.
                Counters.getDone().getCounter().addAndGet(songGroup.getSongIds().size());
                SongKong.refreshProgress(11);
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:IgnoringEmpty:"+songGroup.getSongIds().size());
                session.getTransaction().commit();
                return true;
            }


            // songGroup is replaced below, so later steps and getSongGroup see only songs not
            // previously checked and failed.
            if (UserPreferences.getInstance().isIgnorePreviouslyCheckedFiles()) {
                SongGroup songGroupToProcess = SongGroup.createSongGroupForNotPreviouslyCheckedAndFailedSongsOnly(songGroup, songs);
                //Number of songs previously checked without a match
                int ignored = songs.size() - songGroupToProcess.getSongIds().size();
                //Some songs had been checked previously without a match so we need special treatment
                if (ignored > 0) {
                    // For example, 10 songs loaded and 7 left to process gives 3 ignored, and
                    // these are saved as already matched.
                    SongGroup songGroupToIgnore = SongGroup.createSongGroupPreviouslyCheckedAndFailedSongsOnly(songGroup, songs);
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:IgnoringPreviouslyCheckedButNotMatched:"+ignored);
                    processIgnored(songGroupToIgnore);
                }
                //We only want to process songs that were not previously checked
                songGroup = songGroupToProcess;
                //All these songs had been checked previously so nothing more to do
                if (songGroup.getSongIds().size() == 0) {
                    Counters.getDone().getCounter().addAndGet(songGroup.getSongIds().size());
                    SongKong.refreshProgress(11);
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:IgnoringNowEmpty:"+songGroup.getSongIds().size());
                    session.getTransaction().commit();
                    return true;
                }
            }

            //Try a re-match
            if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.REMATCH.ordinal()) {
                SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:Rematch");
                //Lookup any songs not already matched to MusicBrainz Release records
                SongGroup unmatchedToMBReleaseGroup = SongGroup.createSongGroupForUnmatchedMusicBrainzSongsOnly(songGroup, songs);
                // Artists are validated only when at least one song lacks a MusicBrainz release
                // match.
                if (unmatchedToMBReleaseGroup.getSongIds().size() > 0) {
                    validateArtists(songs, unmatchedToMBReleaseGroup);
                }
                session.getTransaction().commit();
                return rematch(songs);
            }

            //Default Processing
            else {
                //Lookup any songs not already matched to MusicBrainz Release records
                SongGroup unmatchedToMBReleaseGroup = SongGroup.createSongGroupForUnmatchedMusicBrainzSongsOnly(songGroup, songs);
                if (unmatchedToMBReleaseGroup.getSongIds().size() > 0) {
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:MatchOrUpdate");
                    //Not already matched, validate the artists of all unmatched songs in the grouping in one go
                    validateArtists(songs, unmatchedToMBReleaseGroup);
                    session.getTransaction().commit();
                    return matchOrUpdate(songs, unmatchedToMBReleaseGroup);
                }
                //Everything has been matched so if Update selected , perform update
                else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.UPDATE.ordinal()) {
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:Update");
                    session.getTransaction().commit();
                    return update(songs, songGroup);
                } else if (UserPreferences.getInstance().getActionIfSongAlreadyMatched() == ActionIfSongAlreadyMatched.IGNORE.ordinal()) {
                    SongKong.logger.severe(songGroup.getKey()+":STARTMATCH:Ignore");
                    session.getTransaction().commit();
                    return ignore(songGroup);
                }
            }
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, "----StartMatcher:" + e.getMessage(), e);
            // The transaction is rolled back, the error is recorded and counted, and the group
            // reports false.
            SessionUtil.rollback(session);
            Errors.addError("Problem with Start matcher for grouping:" + songGroup.getParent() + ":" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);

            return false;
        } finally {
            // Runs on every path that entered the try, success or failure, so the service always
            // learns this task is finished.
            MainAnalyserService.getInstanceOf().workDone(this);
            HibernateUtil.closeSession(session);
            SessionUtil.log(getClass().getName(), false);
        }
        // Reached only when every song is already matched and the preference is neither REMATCH,
        // UPDATE nor IGNORE.
        return false;
    }

    /**
     * Validate the artists of the songs not yet matched to a MusicBrainz release
     *
     * @param songs
     * @param unmatchedToMBReleaseGroup
     */
    private void validateArtists(List<Song> songs, SongGroup unmatchedToMBReleaseGroup) {
        // A set gives constant-time lookups by record number when filtering the loaded songs.
        Set<Integer> unmatchedSongIds = new HashSet<Integer>();
        unmatchedSongIds.addAll(unmatchedToMBReleaseGroup.getSongIds());

        //Only interested in processing the unmatched metadata
        List<Song> unmatchedSongs  = new ArrayList<Song>();
        for(Song song: songs)   {
            if(unmatchedSongIds.contains(song.getRecNo())){
                unmatchedSongs.add(song);
            }
        }
        ArtistPreMatcher artistPrematcher = new ArtistPreMatcher(unmatchedToMBReleaseGroup, unmatchedSongs);
        artistPrematcher.validate();
    }


    /**
     * Process group as standard song track or album group by invoking either Naim, standard MusicBrainz or Discogs
     *
     * @return always true
     */
    private boolean processStandardSongGroup(List<Song> allSongs, SongGroup sg) {
        // Naim matching is used only with a Melco or Lite license and the parseAmg preference set;
        // otherwise MusicBrainz, or Discogs if MusicBrainz search is off.
        if((LicenseType.isMelco() || LicenseType.isLite()) && UserPreferences.getInstance().isParseAmg()) {
            MainAnalyserService.getInstanceOf().submit(this, new NaimMatcher(sg));
        }
        else {
            if ((UserPreferences.getInstance().isSearchMusicBrainz())) {
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher1(sg));
            } else {
                ProcessAsDiscogsOrSave.processDiscogsOnly(this, allSongs, sg);
            }
        }
        return true;
    }

    /**
     * Process group as standard song track or album group by invoking either standard MusicBrainz or Discogs
     *
     * @return always true
     */
    private boolean processPartiallyMatchedStandardSongGroup(List<Song> allSongs, SongGroup sg) {
        if ((UserPreferences.getInstance().isSearchMusicBrainz())) {
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongGroupMatcher1(sg));
        } else {
            ProcessAsDiscogsOrSave.processDiscogsOnly(this, allSongs, sg);
        }
        return true;
    }

    /**
     * Process group as matched ignore
     */
    private void processIgnored(SongGroup songGroup) {
        // Ignored songs still count as already matched and are passed to SongSaver so they
        // complete the pipeline.
        Counters.getAlreadyMatched().getCounter().addAndGet(songGroup.getSongIds().size());
        SongKong.refreshProgress(3);
        MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds(), true, false));
    }

    /**
     * Process group as matched update, one group per release
     */
    private void processUpdate(SongGroup songGroup, List<Song> songs) {
        // One update task is submitted per release id, so a group spanning several releases yields
        // several tasks.
        List<SongGroup> songGroups = SongGroup.createSongGroupForEachReleaseIdForMatchedMusicBrainzSongsOnly(songGroup, songs);
        for (SongGroup next : songGroups) {
            MainWindow.userInfoLogger.severe(">>StartMatcher:ProcessUpdate:" + next.getShortKeyPlusSongCount());
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzUpdateSongAlreadyMatched(next));
        }
    }

    /**
     * Process group as a Random Folder based on poor metadata
     *
     * @return always true
     */
    private boolean processFolderWithPoorMetadata(SongGroup songGroup) {
        MainAnalyserService.getInstanceOf().submit(this, new SongPrematcherMatcher(songGroup));
        return true;
    }


}
