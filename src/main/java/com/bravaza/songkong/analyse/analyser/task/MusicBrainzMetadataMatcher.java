package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.analyse.toplevelanalyzer.MatchType;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

public class MusicBrainzMetadataMatcher extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean>
{
    /**
     * Groups of unmatched songs larger than this are submitted to Discogs group matching (when Discogs search is enabled)
     */
    public static final int MIN_SONGS_TODO_SONGGROUP_MATCHING = 3;

    /**
     * The maximum number of releases (according to acoustid) to score against
     */
    public static final int MAX_NO_OF_RELEASES_TO_SCORE_AGAINST_FOR_MATCHES_BASED_ON_SONGS_ACOUSTID = 10;
    /**
     * Static, so the counts cover all matcher tasks, not one instance.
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
     * The songgroup this group of tasks refers to, it can be a single song
     */
    public SongGroup songGroup;

    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    /**
     * The Session to use as part of reading in Song data
     */
    private Session session;

    public MusicBrainzMetadataMatcher(SongGroup songGroup)
    {
        SongKong.logger.severe("Queue:"+songGroup.getKey());
        this.songGroup = songGroup;
        // Counted when queued, not when called, so the queued count minus the call count gives the
        // tasks still waiting.
        pipelineCount.incQueuedCount();
        // Adds this group's song count to the shared file total.
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * Submits follow-up tasks for the songs that could not be matched by metadata.
     */
    private void processMetadataFailedToMatch(SongGroup songGroup)
    {
        MainWindow.logger.warning(songGroup.getKey() + ":processMetadataFailedToMatch");
        //Try Discogs for larger groups if the user has enabled Discogs searching
        if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() && songGroup.getSongIds().size() > MIN_SONGS_TODO_SONGGROUP_MATCHING)
        {
            MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
        }
        //Process each song individually
        else if ((!UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue() && !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue()))
        {
            SongGroup sg;
            MainWindow.logger.warning(songGroup.getKey() + ":processMetadataFailedToMatch:SubmitSong_1");
            // An empty group submits nothing in this branch.
            for (Integer songId : songGroup.getSongIds())
            {
                sg = SongGroup.createSongGroupForSongId(songGroup, songId);
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg));
            }
        }
        //a song group with just one song
        else if (!UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue() && songGroup.getSongIds().size() == 1 && songGroup.isMultiDisc() == false)
        {
            MainWindow.logger.warning(songGroup.getKey() + ":processMetadataFailedToMatch:SubmitSong_2");
            SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, songGroup.getSongIds().get(0));
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg));
        }
        //Song group that cannot be matched against release
        else
        {
            // Groups that reach here are saved under their short key, not their full key.
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
        }
    }

    /**
     * Take a group of songs and see that they are grouped by album, therefore they may actually not be one group at all and it maybe easier
     * to process each album individually.
     *
     * @return true if grouped by metadata
     */
    private boolean matchMetadataGroups(Set<SongSongGroupStats> successfulMatches, SongGroup songGroup, List<Song> songs) throws Exception
    {

        MetadataGatherer mg = new MetadataGatherer(songs);

        //Only split when the songs span more than one album, or one album plus songs with no release
        if (mg.getAlbums().keySet().size() > 1 || (mg.getAlbums().keySet().size() == 1 && mg.getSongsWithNoRelease().size() > 0))
        {
            SongGroup sg;
            List<Song> songsInGrouping;
            for (String album : mg.getAlbums().keySet())
            {
                songsInGrouping = mg.getAlbums().get(album);
                MainWindow.logger.warning(songGroup.getKey() + ":Checking albumKey:" + album + ":Size:" + songsInGrouping.size());
                sg = SongGroup.createSongGroupForSongs(songGroup, songsInGrouping);
                AnalysisStats stats = new AnalysisStats();
                try
                {
                    Score score = matchSongs(session, sg, songsInGrouping, stats,false);
                    if (score != null)
                    {
                        // The new group holds only the songs the score matched, not the whole
                        // album, so unmatched album songs stay unmatched.
                        sg = SongGroup.createSongGroupForSongs(songGroup, score.getMatchedSongs());
                        successfulMatches.add(new SongSongGroupStats(sg, score.getMatchedSongs(), stats, score));
                    }
                }
                catch (Exception ex)
                {
                    Errors.addError(ex.getMessage(), ex);
                    Counters.getErrors().increment();
                    SongKong.refreshProgress(12);
                }
            }
            // Returns true whenever a split was attempted, even if no album matched, so the caller
            // can tell a split that matched nothing from no split at all.
            return true;
        }
        return false;
    }

    private void matchAcoustidGrouping(Set<SongSongGroupStats> successfulMatches, Set<Song> songsToMatchSet)
    {
        // This copy lets songs be removed through the iterator without changing the caller's set.
        List<Song> songsToMatch = new ArrayList<Song>(songsToMatchSet);

        Map<String, Result> results = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(songsToMatch);
        List<AcoustIdSkeleton> acoustIdSkeletons = AcoustidHelper.convertResultsToAcoustIdSkeletons(results, false);
        MainWindow.logger.warning(songGroup.getKey() + ":" + songsToMatch.size() + ":AcoustIdSkeletons:Count:" + acoustIdSkeletons.size());
        Set<Song> songsAlreadyMatched = new HashSet<Song>();
        Set<String> acoustidsAlreadyMatched = new HashSet<String>();
        int acoustIdCounter = 0;
        //Score each candidate release against the songs still unmatched, up to the maximum number of releases
        for (AcoustIdSkeleton nextSkeleton : acoustIdSkeletons)
        {
            if (acoustIdCounter >= MAX_NO_OF_RELEASES_TO_SCORE_AGAINST_FOR_MATCHES_BASED_ON_SONGS_ACOUSTID)
            {
                break;
            }

            //Make sure only try for songs not matched previously
            Iterator<Song> i;
            for (i = songsToMatch.iterator(); i.hasNext(); )
            {
                Song nextSong = i.next();
                // Songs matched by an earlier release are dropped, so each later release only
                // scores what is still unmatched.
                if (songsAlreadyMatched.contains(nextSong))
                {
                    i.remove();
                }
            }

            if (songsToMatch.size() == 0)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + songsToMatch.size() + ":All songs in metadata group already matched:" + nextSkeleton.getReleaseId());
                break;

            }

            //Make sure only try for acoustids not matched previously
            List<String> acoustidsInSkeleton = new ArrayList<String>(nextSkeleton.getAcoustIds());
            for (Iterator<String> acoustidsInterator = acoustidsInSkeleton.iterator(); acoustidsInterator.hasNext(); )
            {
                String nextSong = acoustidsInterator.next();
                if (acoustidsAlreadyMatched.contains(nextSong))
                {
                    acoustidsInterator.remove();
                }
            }

            //Stop when there are no acoustids in this release and only one song is left
            if(!(acoustidsInSkeleton.size() == 0 && songsToMatch.size()==1))
            {
            //All songs in this group already matched
            if (acoustidsInSkeleton.size() == 0)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + acoustidsInSkeleton.size() + ":All songs in this group already matched:" + nextSkeleton.getReleaseId());
                continue;
            }

            //When required, only match if the songs cover every track on the release
            else if ((UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue()) &&
                    (acoustidsInSkeleton.size() < nextSkeleton.getTrackCount()))
            {
                MainWindow.logger.info(songGroup.getKey() + ":" + acoustidsInSkeleton.size() + ":Matched to:" + nextSkeleton.getReleaseId() + " but need at least:" + nextSkeleton.getTrackCount());
                continue;
            }
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + acoustidsInSkeleton.size() + ":All songs already matched:" + nextSkeleton.getReleaseId());
                break;
            }

            //Retrieve release with this ID and score the songs against it
            try
            {
                SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsToMatch);
                AnalysisStats stats = new AnalysisStats();
                List<Release> releaseList = new ArrayList<Release>();
                Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(nextSkeleton.getReleaseId());
                if (release != null)
                {
                    // The counter only advances when the release was found, so a release id
                    // missing from the cache does not use up one of the ten scoring attempts.
                    acoustIdCounter++;
                    releaseList.add(release);
                    MainWindow.userInfoLogger.severe("--" + songGroup.getKey() + ":" + acoustidsInSkeleton.size() + ":MetadataAcoustidScoringAgainstReleaseId:" + nextSkeleton.getReleaseId());
                    // Passes the inverse of the all-songs-on-release option.
                    Score score = scoreAndUpdateWithBestMatch(session, sg, releaseList, songsToMatch, stats, true, !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue(), MatchType.METADATA);
                    if (score != null)
                    {
                        sg = SongGroup.createSongGroupForSongs(songGroup, score.getMatchedSongs());
                        successfulMatches.add(new SongSongGroupStats(sg, score.getMatchedSongs(), stats, score));
                        songsAlreadyMatched.addAll(score.getMatchedSongs());
                        for (Song matchedSong : score.getMatchedSongs())
                        {
                            acoustidsAlreadyMatched.add(matchedSong.getAcoustidId());
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Errors.addError(ex.getMessage(), ex);
                Counters.getErrors().increment();
                SongKong.refreshProgress(12);
            }
        }
    }

    private Set<SongSongGroupStats> processAsMetadataGroups(SongGroup songGroup, List<Song> songs) throws Exception
    {
        Set<SongSongGroupStats> successfulMatches = new HashSet<SongSongGroupStats>();
        if (matchMetadataGroups(successfulMatches, songGroup, songs))
        {
            //Try acoustid matching for the remaining songs only if some songs were matched by metadata
            Set<Song> songsToMatch = getSongsNotMatched(successfulMatches, songs);
            if (songsToMatch.size() == 0)
            {
                return successfulMatches;
            }
            else if(songsToMatch.size() != songs.size())
            {
                matchAcoustidGrouping(successfulMatches,songsToMatch);
            }
        }
        else
        {
            // No split happened here, so the set is empty and all songs, including those with no
            // release, go to acoustid matching.
            Set<Song> songsToMatch = getSongsNotMatched(successfulMatches, songs);
            matchAcoustidGrouping(successfulMatches,songsToMatch);
        }
        return successfulMatches;
    }

    /**
     * This relies on Song equality. Duplicates in the list appear once in the result.
     */
    public Set<Song> getSongsNotMatched(Set<SongSongGroupStats> successfulMatches, List<Song> songs)
    {
        Set<Song> songsAlreadyMatched = new HashSet<Song>();
        Set<Song> songsToMatch = new HashSet<Song>();
        for (SongSongGroupStats next : successfulMatches)
        {
            songsAlreadyMatched.addAll(next.getSongs());
        }
        for (Song next : songs)
        {
            if (!songsAlreadyMatched.contains(next))
            {
                songsToMatch.add(next);
            }
        }
        MainWindow.logger.warning(songGroup.getKey() + ":albumMetadataMatchingCounts"+ songs.size()+":AlreadyMatched:"+songsAlreadyMatched.size()+":ToMatch:"+songsToMatch.size());
        return songsToMatch;
    }

    /**
     * Matches the song group by metadata, then submits follow-up tasks for matched and unmatched songs.
     */
    @Override
    public Boolean call()
    {
        try
        {
            SongKong.logger.severe("Start:" + songGroup.getKey());
            // Checked before the call count is incremented, so cancelled tasks are not counted as
            // called.
            if (SongKong.isStopTask() || this.isCancelTask())
            {
                SongKong.logger.severe("Cancelled:" + songGroup.getKey());
                return false;
            }
            pipelineCount.incCallCount();
            SongKong.checkIn();

            MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());
            session = HibernateUtil.beginTransaction();

            //Load songs into list
            List<Song> songs = songGroup.getSongs(session);

            //Match by metadata groups, falling back to acoustid results
            Set<SongSongGroupStats> songSongGroupStats = processAsMetadataGroups(songGroup, songs);

            //Housekeeping for the matched releases
            for (SongSongGroupStats next : songSongGroupStats)
            {
                // This must run while the session is still open, because it writes cache and
                // acoustid data through it.
                processFullMatchedReleaseStart(session, next);
            }

            Set<Song> songsNotMatched = getSongsNotMatched(songSongGroupStats, songs);

            //Now need to process the remainder , first build up a subgroup
            SongGroup sg = new SongGroup(songGroup.getParent(), true, false, false, false,songGroup.isMultiDisc(),songGroup.getSubDiscGroupSize());
            for (Song song : songsNotMatched)
            {
                sg.addSongId(song.getRecNo());
            }
            SongGroup.createIdenticalSubGroupInParent(sg);
            // The commit comes before any follow-up task is submitted, so those tasks run only
            // after this transaction's match info is written.
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);

            //Submit follow-up tasks for the unmatched songs
            processMetadataFailedToMatch(sg);

            //Submit matched groups for further matching or saving
            for (SongSongGroupStats next : songSongGroupStats)
            {
                processFullMatchedReleaseFinish(next);
            }

            // Only reached on success. Every catch returns before this.
            pipelineCount.incCompletedCount();

            SongKong.logger.severe("Finish:" + songGroup.getKey());
        }
        catch (NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch (com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch (UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch (GenericJDBCException jde)
        {
            //Rollback changes made during this iteration before continuing
            SessionUtil.rollback(session);

            MainWindow.logger.severe("Failed");
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch (Exception e)
        {
            SongKong.logger.severe("FinishFail:" + songGroup.getKey());
            MainWindow.logger.log(Level.SEVERE, "MusicBrainzMetadataMatcher:" + Strings.nullToEmpty(e.getMessage()), e);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Error e)
        {
            SongKong.logger.severe("FinishFail:" + songGroup.getKey());
            MainWindow.logger.log(Level.SEVERE, "MusicBrainzMetadataMatcher:" + Strings.nullToEmpty(e.getMessage()), e);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Throwable t)
        {
            SongKong.logger.severe("FinishFail:" + songGroup.getKey());
            MainWindow.logger.log(Level.SEVERE, "MusicBrainzMetadataMatcher:" + Strings.nullToEmpty(t.getMessage()), t);
            SessionUtil.rollback(session);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(session);
            // This runs for every exit, including a cancelled task, so the service is told this
            // task has finished.
            MainAnalyserService.getInstanceOf().workDone(this);

        }
        return true;
    }

    /**
     * Housekeeping for a matched release that is done while the session is still open.
     */
    protected void processFullMatchedReleaseStart(Session session,SongSongGroupStats ssgs)
    {
        //Submit acoustids to acoustid.org if the files form the full release and the release is not a compilation.
        if ((ReleaseHelper.countTracksInRelease(ssgs.getScore().getRelease()) == ssgs.getScore().getResults().keySet().size())
                && !CompilationHelper.isCompilation((ssgs.getScore().getRelease())))
        {
            AcoustidSubmitter.submitSongsToAcoustId(session, ssgs.getSongs());
        }

        //Always update musicbrainzcache
        MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, ssgs.getSongs());

        //If all songs have a link to a discogs release then we add them to the discogscache here
        if (isAllSongsHaveDiscogsLink(ssgs.getSongs()))
        {
            MatchedToDiscogsCache.saveMatchInfoForRelease(session, ssgs.getSongs());
            MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(ssgs.getSongs()));
        }
    }

    /**
     * We create discogs task depending on whether All songs have the required information for a direct search on discogs
     */
    protected void processFullMatchedReleaseFinish(SongSongGroupStats ssgs)
    {
        //Songs without Discogs links get a Discogs task if Discogs searching is enabled, otherwise go to the song saver
        if(!isAllSongsHaveDiscogsLink(ssgs.getSongs()))
        {
            //Additional Tasks
            if(UserOption.IS_SEARCH_DISCOGS.getBooleanValue())
            {
                // A single song group gets the song matcher, and anything larger gets the group
                // matcher.
                if (ssgs.getSg().getSongIds().size() == 1)
                {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(ssgs.getSg()));
                }
                else
                {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(ssgs.getSg()));
                }
            }
            else
            {
                // Saved under the full key. The failure path uses the short key.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(ssgs.getSg().getKey(), ssgs.getSg()));
            }
        }
        //No additional work required
        else
        {
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(ssgs.getSg().getKey(), ssgs.getSg()));
        }
    }

    /**
     * Inner class, so each instance keeps a reference to its matcher. No equals or hashCode is
     * defined, so the sets holding these use identity and never merge two entries for the same
     * songs.
     */
    class SongSongGroupStats
    {
        private SongGroup sg;
        private List<Song> songs;
        private AnalysisStats stats;
        /**
         * The score supplies the release and results used to decide on acoustid submission.
         */
        private Score score;

        public SongSongGroupStats(SongGroup sg, List<Song> songs, AnalysisStats stats, Score score)
        {
            this.sg = sg;
            this.songs = songs;
            this.stats = stats;
            this.setScore(score);
        }

        public SongGroup getSg()
        {
            return sg;
        }

        public void setSg(SongGroup sg)
        {
            this.sg = sg;
        }

        public List<Song> getSongs()
        {
            return songs;
        }

        public void setSongs(List<Song> songs)
        {
            this.songs = songs;
        }

        public AnalysisStats getStats()
        {
            return stats;
        }

        public void setStats(AnalysisStats stats)
        {
            this.stats = stats;
        }

        public Score getScore()
        {
            return score;
        }

        public void setScore(Score score)
        {
            this.score = score;
        }
    }
}
