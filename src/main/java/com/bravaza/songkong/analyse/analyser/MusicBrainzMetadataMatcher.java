package com.bravaza.songkong.analyse.analyser;

import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustIdSkeleton;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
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
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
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

/**
 * Attempts to match a group of songs based upon their metadata
 *
 * <p>Albums found in the song metadata are processed first, each album's songs being matched as their own songgroup.
 * <p>Songs not matched that way are then matched against the releases found by AcoustId lookups.
 * <p>Songs still unmatched are passed on for Discogs group matching, single song matching or saving.
 */

public class MusicBrainzMetadataMatcher  extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean> {

	//A failed group must have more than this many songs to be passed on to Discogs group matching
	public static final int MIN_SONGS_TODO_SONGGROUP_MATCHING = 3;

	//Number of musicbrainz releaseids to test we match the songs in the group on
	public static final int MAX_NO_OF_RELEASES_TO_SCORE_AGAINST_FOR_MATCHES_BASED_ON_SONGS_ACOUSTID = 10;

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
	 * @return the songGroup
	 */
	public SongGroup getSongGroup() {
		return songGroup;
	}

	protected SongGroup songGroup;

	private Session session;

	public MusicBrainzMetadataMatcher(SongGroup songGroup)  {
        SongKong.logger.severe("Queue:"+ songGroup.getKey());
		this.songGroup = songGroup;
		// Counted at construction, so the queued and file counts include tasks that have not yet
		// run.
		pipelineCount.incQueuedCount();
		pipelineCount.incFileCount(songGroup.getSongIds().size());
	}

	/**
	 *  This is called when metadata matching failed
	 *
	 * @param songGroup
	 */
	private void processMetadataFailedToMatch(SongGroup songGroup) {
		MainWindow.logger.warning(songGroup.getKey()+":processMetadataFailedToMatch");
		// A group must have at least four songs (more than MIN_SONGS_TODO_SONGGROUP_MATCHING) to
		// go to Discogs group matching, so a group of three falls through to the branches below.
		// An empty group either submits nothing in the loop below or reaches the SongSaver branch
		// with an empty id list.
		if (UserPreferences.getInstance().isSearchDiscogs() && songGroup.getSongIds().size() > MIN_SONGS_TODO_SONGGROUP_MATCHING) {
			MainAnalyserService.getInstanceOf().submit(this,new DiscogsSongGroupMatcher(songGroup));
		}
		else if(!UserPreferences.getInstance().isMatchByFolderOnly() && !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly()) {
			MainWindow.logger.warning(songGroup.getKey()+":processMetadataFailedToMatch:SubmitSong_1");
			for (Integer songId : songGroup.getSongIds()) {
                SongGroup sg = SongGroup.createSongGroupForSongId(songGroup,songId);
				MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg,songId));
			}
		}
		else if(!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly() && songGroup.getSongIds().size()==1)
		{
            MainWindow.logger.warning(songGroup.getKey()+":processMetadataFailedToMatch:SubmitSong_2");
            SongGroup sg = SongGroup.createSongGroupForSongId(songGroup, songGroup.getSongIds().get(0));
			MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg,songGroup.getSongIds().get(0)));
		}
		else
		{
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(),songGroup.getSongIds()));
		}
	}

    //Matches based upon what the metadata tells us there is out there
    private boolean matchMetadataGroups(Set<SongSongGroupStats> successfulMatches, SongGroup songGroup, List<Song> songs) throws Exception {

		MetadataGatherer mg = new MetadataGatherer(songs);
		// Grouping by album runs only when the metadata names more than one album, or one album
		// plus songs with no release. When every song shares one album this returns false and all
		// songs go straight to AcoustId grouping.
		if(mg.getAlbums().keySet().size() >1 ||
                (mg.getAlbums().keySet().size()==1 && mg.getSongsWithNoRelease().size()>0))
		{
			for(String album:mg.getAlbums().keySet())
			{
				List<Song> songsInGrouping = mg.getAlbums().get(album);
                MainWindow.logger.warning(songGroup.getKey()+":Checking albumKey:"+album+":Size:"+ songsInGrouping.size());
				//Scoring is based only upon tracks identified on the song so we could score songs on other discs of the songs, to prevent this
				//we create songgroup just for these songs.
				SongGroup sg = SongGroup.createSongGroupForSongs(songGroup,songsInGrouping);
				AnalysisStats stats = new AnalysisStats();
                try {
                    // A failure on one album is logged and counted, and the remaining albums are
                    // still tried.
                    Score score = matchSongs(session,sg, songsInGrouping, stats, false);
                    if (score != null) {
                        //Rebuild the songgroup from only the songs that were matched
                        sg = SongGroup.createSongGroupForSongs(songGroup,score.getMatchedSongs());
                        successfulMatches.add(new SongSongGroupStats(sg, score.getMatchedSongs(), stats, score));
                    }
                }
                catch(Exception ex)
                {
                    Errors.addError(ex.getMessage(),ex);
                    Counters.getErrors().getCounter().incrementAndGet();
                    SongKong.refreshProgress(12);
                }
			}
            return true;
		}
        return false;
	}

    private void matchAcoustidGrouping(Set<SongSongGroupStats> successfulMatches, Set<Song> songsToMatch) {
        Map<String, Result> results = AcoustidHelper.getMusicBrainzAcoustidResultsFromCacheOrDb(new ArrayList<Song>(songsToMatch));
        List<AcoustIdSkeleton> acoustIdSkeletons = AcoustidHelper.convertResultsToAcoustIdSkeletons(results, false);
        MainWindow.logger.warning(songGroup.getKey()+":"+songsToMatch.size()+":AcoustIdSkeletons:Count:"+acoustIdSkeletons.size());

        //Will track songs that have been added to a success
        Set<Song> songsAlreadyMatched = new HashSet<>();
        // Counts only releases actually fetched, so up to ten releases are scored. Skeletons whose
        // release is not found, or that are skipped, do not count toward the limit.
        int acoustIdCounter = 0;
        for (AcoustIdSkeleton next : acoustIdSkeletons) {
            if(acoustIdCounter>=MAX_NO_OF_RELEASES_TO_SCORE_AGAINST_FOR_MATCHES_BASED_ON_SONGS_ACOUSTID)
            {
                break;
            }
            // This removes matched songs from the caller's set, so songsToMatch shrinks as
            // releases match.
            Iterator<Song> i = songsToMatch.iterator();
            while(i.hasNext())
            {
                Song nextSong = i.next();
                if(songsAlreadyMatched.contains(nextSong))
                {
                    i.remove();
                }
            }

            if(songsToMatch.size()==0)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + songsToMatch.size() + ":All songs in metadata group already matched:" + next.getReleaseId());
                break;
            }
            List<Song> songsInGrouping = new ArrayList<>(next.getSongs());

            //Dont include in this grouping songs already matched
            i = songsInGrouping.iterator();
            while(i.hasNext())
            {
                Song nextSong = i.next();
                if(songsAlreadyMatched.contains(nextSong))
                {
                    i.remove();
                }
            }

            //All songs left in the group have already been matched
            //This is checked in a situation where there is only one song left to match
            if(songsInGrouping.size()==0 && (songsToMatch.size()==1))
            {
                //This group of songs already matched, dont process any more
                MainWindow.logger.warning(songGroup.getKey() + ":" + songsInGrouping.size() + ":All songs already matched:" + next.getReleaseId());
                break;
            }

            //All songs left in the group have already been matched
            if(songsInGrouping.size()==0)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + songsInGrouping.size() + ":All songs in this group already matched:" + next.getReleaseId());
                continue;
            }

            //If all songs on the release must be matched and there are not enough songs to fill the release then skip it
            if(UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly() && songsInGrouping.size()<next.getTrackCount())
            {
                MainWindow.logger.info(songGroup.getKey() + ":" + songsInGrouping.size() + ":Matched to:" + next.getReleaseId()+" but need at least:"+next.getTrackCount());
                continue;
            }


            try {
                //Scoring is based only upon tracks identified on the song so we could score songs on other discs of the songs, to prevent this
                //we create songgroup just for these songs.
                SongGroup sg = SongGroup.createSongGroupForSongs(songGroup, songsInGrouping);
                AnalysisStats stats = new AnalysisStats();
                List<Release> releaseList = new ArrayList<Release>();
                Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(next.getReleaseId());
                if (release != null) {
                    acoustIdCounter++;
                    releaseList.add(release);
                    MainWindow.userInfoLogger.severe("--" + songGroup.getKey() + ":" + songsInGrouping.size() + ":MetadataAcoustidScoringAgainstReleaseId:" + next.getReleaseId());
                    // The flag passed after true is the inverse of the all-songs-on-release-only
                    // preference.
                    Score score = scoreAndUpdateWithBestMatch(session, sg, releaseList, songsInGrouping, stats, true, !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly(), MatchType.METADATA);
                    if (score != null) {
                        //Rebuild the songgroup from only the songs that were matched
                        sg = SongGroup.createSongGroupForSongs(songGroup, score.getMatchedSongs());
                        successfulMatches.add(new SongSongGroupStats(sg, score.getMatchedSongs(), stats, score));
                        // Later releases exclude these songs, so each song joins at most one
                        // successful match in this pass.
                        songsAlreadyMatched.addAll(score.getMatchedSongs());
                    }
                }
            } catch (Exception ex) {
                Errors.addError(ex.getMessage(), ex);
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
            }
        }
    }

    //Matches based upon what the metadata tells us there is out there
    private Set<SongSongGroupStats> processAsMetadataGroups(SongGroup songGroup, List<Song> songs) throws Exception {

        Set<SongSongGroupStats> successfulMatches = new HashSet<>();
        if(matchMetadataGroups(successfulMatches,songGroup,songs))
        {
            //Detect those songs not matched so far and try and match to using AcoustId if not all songs matched by metadata
            Set<Song> songsToMatch = getSongsNotMatched(successfulMatches,songs);
            if(songsToMatch.size()==0)
            {
                return successfulMatches;
            }

            //Only when some songs were matched using metadata
            if(songsToMatch.size() != songs.size())
            {
                matchAcoustidGrouping(successfulMatches,songsToMatch);
            }
        }
        else
        {
            // successfulMatches is still empty here, so every song is returned as unmatched.
            Set<Song> songsToMatch = getSongsNotMatched(successfulMatches,songs);
            matchAcoustidGrouping(successfulMatches,songsToMatch);
        }
        return successfulMatches;

    }

    /**
     * Membership relies on Song equality and hashing. Songs in any successful match are excluded,
     * and the result is a new set.
     */
    public Set<Song> getSongsNotMatched(Set<SongSongGroupStats> successfulMatches, List<Song> songs) {
        Set<Song> songsAlreadyMatched = new HashSet<>();
        Set<Song> songsToMatch = new HashSet<>();
        for(SongSongGroupStats next:successfulMatches)
        {
            songsAlreadyMatched.addAll(next.getSongs());
        }

        for(Song next:songs)
        {
            if(!songsAlreadyMatched.contains(next))
            {
                songsToMatch.add(next);
            }
        }
        MainWindow.logger.warning(songGroup.getKey()+":albumMetadataMatchingCounts"+songs.size()+":AlreadyMatched:"+songsAlreadyMatched.size()+":ToMatch:"+songsToMatch.size());
        return songsToMatch;
    }


    /** {@inheritDoc} */
	@Override
	public Boolean call() {

		try {
            SongKong.logger.severe("Start:"+ songGroup.getKey());
            if(SongKong.isStopTask() || isCancelTask())
            {
                SongKong.logger.severe("Cancelled:"+ songGroup.getKey());
                return false;
            }

            // Counted only after the cancel check, so cancelled tasks appear in the queued count
            // but not the call count.
            pipelineCount.incCallCount();

            SongKong.checkIn();

            MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());

            session = HibernateUtil.beginTransaction();

            List<Song> songs = songGroup.getSongs(session);

			Set<SongSongGroupStats> songSongGroupStats = processAsMetadataGroups(songGroup,songs);

            // Match info for every successful match is saved inside the transaction before the
            // unmatched group is built.
            for(SongSongGroupStats next:songSongGroupStats)
            {
                processFullMatchedReleaseStart(session,next);
            }

            //Unmatched fall to processMetadataFailedToMatch() after this
            Set<Song> songsNotMatched = getSongsNotMatched(songSongGroupStats,songs);
            // Unmatched songs are gathered into a new group under the same parent, which is
            // registered with the parent before being passed on.
            SongGroup sg = new SongGroup(songGroup.getParent(),true,false,false,false);
            for(Song song:songsNotMatched)
            {
                sg.addSongId(song.getRecNo());
            }
            SongGroup.createIdenticalSubGroupInParent(sg);

            // Commit and close before any follow-on task is queued, so the match info saved by
            // processFullMatchedReleaseStart is committed before other matchers are submitted.
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);

            //Pass on the unmatched songs for further matching or saving
            processMetadataFailedToMatch(sg);

            //Pass on the matched groups for Discogs matching or saving
            for(SongSongGroupStats next:songSongGroupStats)
            {
                processFullMatchedReleaseFinish(next);
            }

            // Reached only on the success path. Every catch returns before this.
            pipelineCount.incCompletedCount();
            SongKong.logger.severe("Finish:"+ songGroup.getKey());
		}
		catch (NetworkRetriesExceededException ne) {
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
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
		catch(GenericJDBCException jde)
		{
			MainWindow.logger.severe("Failed");
			ExceptionHandling.handleDatabaseException(jde);
			return false;
		}
        catch (Exception e) {
            SongKong.logger.severe("FinishFail:"+ songGroup.getKey());
            MainWindow.logger.log(Level.SEVERE, "MusicBrainzMetadataMatcher:"+e.getMessage(),e);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Error e) {
            SongKong.logger.severe("FinishFail:"+ songGroup.getKey());
            MainWindow.logger.log(Level.SEVERE, "MusicBrainzMetadataMatcher:"+e.getMessage(),e);
            SessionUtil.rollback(session);
            return false;
        }
        catch (Throwable t) {
            SongKong.logger.severe("FinishFail:"+ songGroup.getKey());
            MainWindow.logger.log(Level.SEVERE, "MusicBrainzMetadataMatcher:"+t.getMessage(),t);
            SessionUtil.rollback(session);
            return false;
        }
        finally {
			HibernateUtil.closeSession(session);

            //Tell manager thread we have finished so others can start
            MainAnalyserService.getInstanceOf().workDone(this);
		}
        return true;
	}

	/*
	 * Saves match info for the matched songs, submitting them to AcoustId if every track of a
	 * non-compilation release was matched
	 */
	protected void processFullMatchedReleaseStart(Session session,SongSongGroupStats ssgs)
	{
        //If all tracks were matched and it is not a compilation then we will need to submit to acoustid
        if(ReleaseHelper.countTracksInRelease(ssgs.getScore().getRelease())==ssgs.getScore().getResults().keySet().size()
                && !CompilationHelper.isCompilation(ssgs.getScore().getRelease()))
        {
            AcoustidSubmitter.submitSongsToAcoustId(session, ssgs.getSongs());
        }
        MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, ssgs.getSongs());
        // Discogs match info is saved here only when every song already has a Discogs link.
        if (isAllSongsHaveDiscogsLink(ssgs.getSongs())) {
            MatchedToDiscogsCache.saveMatchInfoForRelease(session, ssgs.getSongs());
            MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(ssgs.getSongs()));
        }
	}

    //Musicbrainz has finished already need to initiate discogs if possible
    protected void processFullMatchedReleaseFinish(SongSongGroupStats ssgs)
    {
        // Songs already linked to Discogs, or any songs when Discogs searching is off, go straight
        // to saving.
        if (!isAllSongsHaveDiscogsLink(ssgs.getSongs())) {
            if (UserPreferences.getInstance().isSearchDiscogs()) {
                // A single-song group uses the single song matcher rather than group matching.
                if (ssgs.getSg().getSongIds().size() == 1) {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(ssgs.getSg(), ssgs.getSg().getSongIds().get(0)));
                } else {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(ssgs.getSg()));
                }
            }
            else {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(ssgs.getSg().getKey(), ssgs.getSg().getSongIds()));
            }
        }
        //All songs already linked to Discogs
        else
        {
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(ssgs.getSg().getKey(), ssgs.getSg().getSongIds()));
        }
    }

    /**
     * Holds one successful match: the songgroup rebuilt from only the matched songs, those songs,
     * the stats and the score. Both processFullMatchedRelease methods read its score and songs.
     */
    class SongSongGroupStats {
        private  SongGroup sg;
        private List<Song> songs;
        private AnalysisStats stats;
        private Score score;

        public SongSongGroupStats(SongGroup sg, List<Song> songs, AnalysisStats stats, Score score) {
            this.sg = sg;
            this.songs = songs;
            this.stats = stats;
            setScore(score);
        }

        public SongGroup getSg() {
            return sg;
        }

        public void setSg(SongGroup sg) {
            this.sg = sg;
        }

        public List<Song> getSongs() {
            return songs;
        }

        public void setSongs(List<Song> songs) {
            this.songs = songs;
        }

        public AnalysisStats getStats() {
            return stats;
        }

        public void setStats(AnalysisStats stats) {
            this.stats = stats;
        }

        public Score getScore() {
            return score;
        }

        public void setScore(Score score) {
            this.score = score;
        }
    }



}
