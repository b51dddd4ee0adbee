package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
import com.bravaza.songkong.analyse.albunack.DiscogsAlbunackIdMatcher;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.comparator.ReleaseComparator;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.discogs.DiscogsFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.discogs.DiscogsScorer;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.SongAcoustIdTempCache;
import com.bravaza.songkong.match.SongHelper;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;

public abstract class AbstractDiscogsSongGroupMatcher extends CancelableTask implements Callable<Boolean>
{
    //Limit on the number of track titles sent in one query
    private static final int MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY = 20;

    public static final int MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY = 10;

    //If number of songs and release matches respectively exceeds these they may not all match
    public static final int MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE = 10;
    public static final int MIN_SONGS_IN_FOLDER_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE = 130;

    //if this condition satisfied not a good idea try one release even if user coded option set
    public static final int MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER = 20;

    protected static final int MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES = 3;

    /**
     * Static, so the counts are shared by every matcher in the process until resetPipelineCount is
     * called.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();

    //Tracks level when only have metadata available to help identify
    private static final int MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH = 40;
    private static final int MINIMUM_DISCOGS_TRACK_MODE_SCORE = 50;

    //Thresholds used instead when the songs have no scoring metadata
    protected static final int MINIMUM_DISCOGS_TRACK_MODE_SCORE_WHEN_NO_METADATA = 20;
    protected static final int MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA = 25;

    //Maximum number of releases requested from the queries
    private static final int MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE = 20;
 
    private static final int MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH = 2;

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

    public SongGroup songGroup;

    protected Session        session;

    protected boolean isMatchSongsComplete = false;

    /**
     * Every group built this way adds one to the shared queued count and its number of song ids to
     * the file count. The no-argument constructor counts nothing and leaves songGroup null.
     */
    public AbstractDiscogsSongGroupMatcher(SongGroup songGroup)
    {
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    public AbstractDiscogsSongGroupMatcher()
    {
        
    }

    public SongGroup getSongGroup()
    {
        return songGroup;
    }

    @Override
    public abstract Boolean call();

    /**
     * Disc id matching is tried first and metadata search only when it returns null. A null result
     * always means no match, including when the task was stopped.
     */
    private Score doMatch(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs) throws Exception
    {
        if(SongKong.isStopTask() || isCancelTask())
        {
            return null;
        }

       Score score = matchByAlbunackDiscId(songGroup, songs, satcs);
       if(score == null)
       {
           return matchByMetadata(songGroup, songs, satcs);
       }
       else
       {
           return score;
       }
   }

    protected Score matchByMetadata(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs) throws Exception
    {
        if(SongKong.isStopTask() || isCancelTask())
        {
            return null;
        }
        //Query Discogs using the Metadata obtained from the Acoustid webservice and our own stored songs. Candidate queries are generated from all
        //songs in folder so more query options

        //TreeSet so we execute the queries in the same order everytime, i.e if duplicates are found with same score the best one will always be
        //found despite dynamic changes to name fields from acoustid searches etc.
        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());
        // The candidates come from querying with this.songGroup, not the songGroup parameter.
        releasesAsSet.addAll(queryForCandidateReleases(this.songGroup, songs));

        //If the song are already linked to an ID make sure we add that to the potential list
        ensureMatchToExistingIds(songs, releasesAsSet);

        //Matched so score
        List<Release> releases = new ArrayList<Release>(releasesAsSet);
        MainWindow.userInfoLogger.log(Level.SEVERE,"----"+songGroup.getShortKey()+"DiscogsNumberOfReleasesToCheck:"+releases.size());

        Score score = scoreMatches(releases, songs, satcs);
        if(score!=null)
        {
            ActivityLogMessages.logDiscogsMatch(songGroup, score);
            UserLogMatches.logMatchedToDiscogsRelease(songGroup, score);
        }
        return score;
    }

    /**
     * Returns every release score with no average or mode threshold applied, and this method
     * writes no tags itself.
     */
    protected List<Score> findAndScoreOnlyByMetadata(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs) throws Exception
    {
        if(SongKong.isStopTask() || isCancelTask())
        {
            return null;
        }
        //Query Discogs using the Metadata obtained from the Acoustid webservice and our own stored songs. Candidate queries are generated from all
        //songs in folder so more query options

        //TreeSet so we execute the queries in the same order everytime, i.e if duplicates are found with same score the best one will always be
        //found despite dynamic changes to name fields from acoustid searches etc.
        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());
        releasesAsSet.addAll(queryForCandidateReleases(this.songGroup, songs));

        //If the song are already linked to an ID make sure we add that to the potential list
        ensureMatchToExistingIds(songs, releasesAsSet);

        //Matched so score
        List<Release> releases = new ArrayList<Release>(releasesAsSet);
        MainWindow.userInfoLogger.log(Level.SEVERE, "----" + songGroup.getShortKey() + "DiscogsNumberOfReleasesToCheck:" + releases.size());

        // The candidates are handed over as a HashSet, so the scorer does not receive them in
        // TreeSet order.
        List<Score>
                scores = DiscogsScorer.getInstance().calculateReleaseScores(songGroup, songs, new HashSet<Release>(releases), false , false, new AnalysisStats(1), this, false);
        return scores;
  }

    /**
     * Below 4 songs this returns null without calling the disc id matcher, so small groups go
     * straight to metadata matching.
     */
    protected Score matchByAlbunackDiscId(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs) throws Exception
    {
        //Only try disc id matching when there are at least 4 songs
        if(songs.size() >=4)
        {
            //Albumack DiscId Matcher
            DiscogsAlbunackIdMatcher am = new DiscogsAlbunackIdMatcher(session,this,songGroup, songs);
            Score score = am.match();
            if(score !=null)
            {
                ActivityLogMessages.logDiscogsMatch(songGroup, score);
                UserLogMatches.logMatchedToDiscogsReleaseByAlbunackDiscId(songGroup, score);
            }
            return score;
        }
        else
        {
            return null;
        }
    }

    protected Boolean matchSongs(SongGroup songGroup, List<Song> songs) throws Exception
    {
        //Generally these takes only a few seconds so we only check as we exit at certain points
        if(SongKong.isStopTask() || isCancelTask())
        {
            return false;
        }

        try
        {
            //Use helper method to do the matching
            if(songs.size() <= 1  && !songGroup.isMultiDisc())
            {
                DiscogsSingleSongMatcher ssm = new DiscogsSingleSongMatcher(songGroup);
                Score score = ssm.matchSingleSongToRelease(session,songs.get(0),new AnalysisStats(),this);
                // A single song, not part of a multi disc group, goes to the single song matcher
                // and never reaches the release queries below.
                isMatchSongsComplete = true;
                return (score != null);
            }

            Score score = doMatch(songGroup, songs, null);

            //Matched so return true
            if (score != null)
            {
                isMatchSongsComplete = true;
                return true;
            }

            //For Acoustid tracks match that failed, if the file names provide extra hints (which was not used during AcoustId matching) then we try again
            //using this potentially improved metadata for further match attempts. So for each song that fulfils the criteria we recreate the tags
            //based on the filename plus what hints have been matched already.
            List<SongAcoustIdTempCache> satcs = new ArrayList<SongAcoustIdTempCache>();
            // The second attempt only happens when earlier AcoustID submissions exist for the
            // songs and at least one song's tags actually changed from its filename.
            List<UserSubmittedAcoustidDatas> usads = UserSubmittedAcoustidDatas.findMissingUsadsForSongs(songGroup, songs, true);
            boolean isAtLeastOneSongUpdated = false;

            //Create a hashtable mapping acoustid to usad
            Map<String,UserSubmittedAcoustidDatas> acoustidMap = new HashMap<String, UserSubmittedAcoustidDatas>();
            for(UserSubmittedAcoustidDatas next : usads)
            {
                // If two entries share an AcoustID, the later one replaces the earlier in the map.
                acoustidMap.put(next.getAcoustId(),next);
            }
            //If some useable information got from previous submission to Acoustid
            if(usads.size()>0)
            {
                for (Song song : songs)
                {
                    // Only songs missing artist, album or title get a temporary cache, so complete
                    // songs are never retagged from their filename.
                    if (Strings.isNullOrEmpty(song.getArtist())
                            || Strings.isNullOrEmpty(song.getAlbum())
                            || Strings.isNullOrEmpty(song.getTitle()))
                    {
                        UserSubmittedAcoustidDatas usadsForSong=acoustidMap.get(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
                        if(usadsForSong!=null)
                        {
                            SongAcoustIdTempCache satc = new SongAcoustIdTempCache(song, usadsForSong.getUsadList());
                            if(satc.isUpdatedSongFromFilename())
                            {
                                isAtLeastOneSongUpdated = true;
                            }
                            satcs.add(satc);
                        }
                    }
                }

                //If we have got some useful additional information from the filename match again.
                if(isAtLeastOneSongUpdated)
                {
                    Score score1 = doMatch(songGroup, songs, satcs);

                    // Marked complete after the second attempt whether it matched or not. It stays
                    // false when no second attempt was made or an exception was thrown.
                    isMatchSongsComplete = true;

                    //Matched so return true
                    if (score1 != null)
                    {
                        return true;
                    }

                    //Revert to original
                    for(SongAcoustIdTempCache satc: satcs)
                    {
                        // Puts back the filename-derived changes so a failed match leaves the
                        // songs as they were found.
                        satc.revertSong();
                    }
                }
            }
            return false;


        }
        //Have exceeded number of retry count for AlbUnack
        catch (NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            //Display error and stop processing
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch(UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            //Display error and stop processing
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        //Bug so just allow to continue
        catch(Exception ex)
        {
            MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE,Strings.nullToEmpty(ex.getMessage()),ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();

            //Refresh Progress bar
            SongKong.refreshProgress(12);
            return false;
        }
    }

    /**
     * Sometimes user has already linked some of the tracks to a Discogs release
     *
     * If so we do our best to get a match to that id if valid
     *
     * @param songs
     * @param releases
     * @throws NetworkRetriesExceededException
     */
    private void ensureMatchToExistingIds(List<Song> songs, Set<Release> releases) throws NetworkRetriesExceededException
    {
        DiscogsSearchRelease dsr = new DiscogsSearchRelease();

        //Set of discogsrelease ids on any of the songs
        Set<String> discogsReleaseIds = new HashSet<String>();
        for (Song song : songs)
        {
            String releaseUrl = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            if(!Strings.isNullOrEmpty(releaseUrl))
            {
                String releaseId = DiscogsUpdate.parseReleaseId(releaseUrl);
                if(!Strings.isNullOrEmpty(releaseId))
                {
                    discogsReleaseIds.add(releaseId);
                }
            }
        }

        //Check we dont already have the release just calculated by metadata
        List<Integer> discogsReleaseIdsRequired = new ArrayList<Integer>();
        for (String discogsReleaseId : discogsReleaseIds)
        {
            Release release = new Release();
            release.setId(discogsReleaseId);
            // TreeSet.contains goes by ReleaseComparator, not equals. A Release carrying only the
            // id is enough for this lookup only as far as that comparator compares on id.
            if(!releases.contains(release))
            {
                Release r = DiscogsReleaseCache.getInstanceOf().get(discogsReleaseId);
                if(r!=null)
                {
                    //Does it have track sensible number of tracks, can't check titles because files may be corrupt, and we only do this check if required
                    int trackCount = ReleaseHelper.countTracksInRelease(r);
                    // With the all-songs-on-release option the cached release must have exactly as
                    // many tracks as there are songs, otherwise at least as many. For example, 10
                    // songs match a 12 track release only when the option is off.
                    if(UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
                    {
                        if(trackCount == songs.size())
                        {
                            MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + discogsReleaseId);
                            releases.add(r);
                        }
                    }
                    else if(trackCount >= songs.size())
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + discogsReleaseId);
                        releases.add(r);
                    }
                }
                else
                {
                    // Only ids missing from the cache are collected here, to be fetched together
                    // in one search below. An id that is not a number is logged and dropped.
                    try
                    {
                        discogsReleaseIdsRequired.add(Integer.parseInt(discogsReleaseId));
                    }
                    catch (NumberFormatException nfe)
                    {
                        MainWindow.logger.warning(nfe.getMessage());
                    }
                }

            }

        }

        //Some how ended up in the unlucky remainder we havent already resolved ids so do the search
        if(discogsReleaseIdsRequired.size()>0)
        {
            List<Release> moreReleases  = dsr.queryByReleaseId(songGroup.getKey(), discogsReleaseIdsRequired);
            for(Release next : moreReleases)
            {
                //Does it have track sensible number of tracks, can't check titles because files may be corrupt, and we only do this check if required
                int trackCount = ReleaseHelper.countTracksInRelease(next);
                // Same track count rule as for cached releases, applied to the releases fetched by
                // id.
                if(UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
                {
                    if(trackCount == songs.size())
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + next.getId());
                        releases.add(next);
                    }
                }
                else if(trackCount >= songs.size())
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + next.getId());
                    releases.add(next);
                }
            }
        }
    }


    /**
     * Attempt Query Aggregations
     *
     *
     * @return
     * @throws NetworkRetriesExceededException
     */
    public List<Release> queryForCandidateReleases(SongGroup songGroup, List<Song> songs) throws NetworkRetriesExceededException
    {
        if(SongKong.isStopTask() || isCancelTask())
        {
            return new ObjectFactory().createReleaseList().getRelease();
        }

        SongKong.checkIn();

        //Query for artist names and release names matching metadata in folder
        //For example if four songs in the folder and two similar or dissimilar artists and album names then the possible combinations are:
        //Album 1 Artist 1
        //Album 1 Artist 2
        //Album 2 Artist 1
        //Album 2 Artist 2
        FindReleaseCandidateNames findNames = DiscogsFindReleaseCandidateNames.getInstance();
        // Candidate release and artist names are gathered across all songs in the group, so the
        // searches below combine names from different songs.
        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, false, false);
        HashSet<String> artistNames  = findNames.queryForCandidateArtists(songGroup, songs, false);

        //For large collections of songs with many different album and artist names don't try to match them all to one release
        if(songs.size() > MIN_SONGS_IN_FOLDER_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE
                && artistNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE
                && releaseNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE)
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Not trying to do Discogs Match files to one release too much variation");
            return new ObjectFactory().createReleaseList().getRelease();
        }

        //If we have a Itunes album where some files have unknown artist and others the correct artist then only match what we can
        //Not always best to do this especially if the majority in the same subfolder have the artist.
        if (DiscogsFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(this.songGroup)  && songs.size() > MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER)
        {
            int count = 0;

            for (Song song : songs)
            {
                if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)))
                {
                    count++;
                }
            }
            // Integer division, so with 25 songs the half is 12. If 11 or fewer songs have an
            // artist, the folder is not matched to one release.
            if(songs.size()/2 > count)
            {
                // The log names the folder of the first song only.
                String subFolderPath = (new File((songs.get(0).getFilename()))).getParentFile().getAbsolutePath();

                MainWindow.logger.warning("Not trying to Discogs match Itunes Unknown Artist/Unknown Album to one " + "" +
                        "" + "" + "release:" + subFolderPath);
                return new ObjectFactory().createReleaseList().getRelease();
            }
        }

        //Search potential release names (by default search by exact match but if not matches method calls again
        //with more flexible search)
        DiscogsSearchRelease dsr = new DiscogsSearchRelease();

        //TreeSet so we dont allow duplicate releases
        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());
        // With the all-songs-on-release option only one release and artist search is made before
        // the track search, and all searches pass false as their last flag.
        if(UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
        {
            releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE, true, songs.size(), false).getRelease());

            //If didnt find many lets try the tracks, if doesn't find anything for release names it is unlikely to find any for tracks
            if (releasesAsSet.size() <= MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH)
            {
                MetadataGatherer mg = new MetadataGatherer(songs);
                if (mg.isTracksEnoughQualityForTrackSearch(songs))
                {
                    Set<String> tracksToSearch =  restrictNumberOfTracks(mg.getTracks().keySet());

                    if (artistNames.size() == 1)
                    {
                        // The request limit shrinks by what has already been found. The search is
                        // only reached with at most 2 releases, so it asks for at least 18 more.
                        releasesAsSet.addAll(dsr.queryByTracksAndArtist(songGroup.getKey(), artistNames.iterator().next(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(), false, 100).getRelease());
                    } else
                    {
                        releasesAsSet.addAll(dsr.queryByTrackTitles(songGroup.getKey(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(), false, null).getRelease());
                    }
                }
            }
        }
        else
        {

            // Search widens in steps, each tried only while few releases have been found: artists
            // with release names, then release names alone if nothing at all, then the same search
            // with the last flag set, then track titles.
            releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE, true, songs.size(), false).getRelease());
            MainWindow.logger.warning(songGroup.getKey() + ":ArtistAndReleaseSearchWithMatchingNoTracks:" + releasesAsSet.size());

            // Drops the artist names and searches by release names alone, but only when the first
            // search found nothing at all.
            if (releasesAsSet.size() == 0)
            {
                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), new HashSet<String>(), releaseNames, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE, true, songs.size(), false).getRelease());
                MainWindow.logger.warning(songGroup.getKey() + ":ReleaseSearchWithMatchingNoTracks:" + releasesAsSet.size());

            }
            if (releasesAsSet.size() <= MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH)
            {
                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE, true, songs.size(), true).getRelease());
                MainWindow.logger.warning(songGroup.getKey() + ":ArtistReleaseSearchWithMoreTracks:" + releasesAsSet.size());
            }


            //If didnt find many lets try the tracks, if doesn't find anything for release names it is unlikely to find any for tracks
            if (releasesAsSet.size() <= MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH)
            {
                MetadataGatherer mg = new MetadataGatherer(songs);
                if (mg.isTracksEnoughQualityForTrackSearch(songs))
                {
                    Set<String> tracksToSearch =  restrictNumberOfTracks(mg.getTracks().keySet());

                    if (artistNames.size() == 1)
                    {
                        releasesAsSet.addAll(dsr.queryByTracksAndArtist(songGroup.getKey(), artistNames.iterator().next(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(), true, 100).getRelease());
                        MainWindow.logger.warning(songGroup.getKey() + ":ArtistAndTrackTitleSearch:" + releasesAsSet.size());
                    } else
                    {
                        releasesAsSet.addAll(dsr.queryByTrackTitles(songGroup.getKey(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(), true, null).getRelease());
                    }
                }
            }
        }
        // Last resort when every search above came back empty. It uses a limit of 3 releases,
        // tries artist plus release names, then release names alone.
        if (releasesAsSet.size() == 0)
        {
            if(artistNames.size()> 0 && releaseNames.size()>0)
            {
                // These lists are only used in the log lines below. Each name is followed by a
                // comma, including the last.
                StringBuilder sbArtists = new StringBuilder();
                for(String next: artistNames)
                {
                    sbArtists.append(next + ",");
                }
                StringBuilder sbReleases = new StringBuilder();
                for(String next: releaseNames)
                {
                    sbReleases.append(next + ",");
                }


                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES, true, songs.size(), false, songs.size(), false).getRelease());
                if(releasesAsSet.size()>0)
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":DISCOGS_FOUND_RELEASES_BY_OR_ARTIST_RELEASE:noOfReleases:" + releaseNames.size() + ":noOfArtistNames:" + artistNames.size() + ":" + sbArtists + ":" + sbReleases);
                }
                else
                {
                    releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), new HashSet<String>(), releaseNames, MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES, true, songs.size(), false, songs.size(), false).getRelease());
                    if(releasesAsSet.size()>0)
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":DISCOGS FOUND_RELEASES_BY_OR_RELEASE:noOfReleases:" + releaseNames.size() + ":" + sbArtists + ":" + sbReleases);
                    }
                    else
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":DISCOGS NO_RELEASES_FOUND:noOfReleasesNames:" + releaseNames.size() + ":" + sbArtists + ":" + sbReleases);
                    }
                }
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":DISCOGS_NO_MATCHES_FOUND");
            }

        }
        return  new ArrayList<Release>(releasesAsSet);
    }

    private Set<String> restrictNumberOfTracks(Set<String> trackKeySet)
    {
        Set<String> tracksToSearch = null;
        // Keeps the first 20 keys in the set's iteration order, so which titles survive depends on
        // the set type passed in. With 20 or fewer keys the same set instance is returned, not a
        // copy.
        if(trackKeySet.size() > MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY)
        {
            tracksToSearch = new HashSet<String>();
            int count = 0;
            for(String next:trackKeySet)
            {
                if(count>=MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY)
                {
                    break;
                }
                tracksToSearch.add(next);
                count ++;
            }

        }
        else
        {
            tracksToSearch =  trackKeySet;
        }
        return tracksToSearch;
    }

    /**
     * Score All Results
     *
     * @param releaseList
     * @param songs
     */
    private Score scoreMatches(List<Release> releaseList, List<Song> songs, List<SongAcoustIdTempCache> satcs) throws Exception
    {
        // Scoring runs on the songs while they still carry any filename-derived tags. The
        // temporary caches are reverted straight after, whether or not a release scored, so the
        // thresholds below and DiscogsUpdate both see the songs with their original tags.
        Score releaseScore = DiscogsScorer.getInstance().calculateBestReleaseScore(songGroup, songs, new HashSet<Release>(releaseList) , false, false, new AnalysisStats(1), this);

        //Revert to original
        if(satcs != null)
        {
            for (SongAcoustIdTempCache satc : satcs)
            {
                satc.revertSong();
            }
        }

        // A null best score means nothing scored, and nothing is updated.
        if (releaseScore != null)
        {
            MainWindow.logger.warning("Best Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);

            // Both checks are strict less-than, so a score equal to a threshold passes. With
            // metadata, an average of 39 or a mode of 49 is rejected; without scoring metadata the
            // limits fall to 25 and 20.
            int avgTrackScore  = MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH;
            int modeTrackScore = MINIMUM_DISCOGS_TRACK_MODE_SCORE;

            //Use the no metadata thresholds when songs have no scoring metadata
            if(SongHelper.isNoScoringMetadata(songs))
            {
                avgTrackScore = MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA;
                modeTrackScore = MINIMUM_DISCOGS_TRACK_MODE_SCORE_WHEN_NO_METADATA;
                if (releaseScore.getAverageTrackLevelScore() < avgTrackScore)
                {
                    MainWindow.logger.warning("Rejecting no metadata match for because low avg track score:"
                            + releaseScore.getAverageTrackLevelScore()
                            + " for release:" + releaseScore.getRelease().getId() + ":"
                            + releaseScore.getRelease().getTitle());
                    return null;
                }
                if (releaseScore.getModeTrackLevelScoreForMatchingTracks() < modeTrackScore)
                {
                    MainWindow.logger.warning("Rejecting no metadata match for:" + releaseScore.getRelease()
                            .getTitle() + " because low track mode score:"
                            + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:"
                            + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                    return null;
                }
            }
            else   //The score is not really good enough if the average is below certain value or if the mode of the track scores is below certain value
            {
                if (releaseScore.getAverageTrackLevelScore() < avgTrackScore)
                {
                    MainWindow.logger.warning("Rejecting match for because low avg track score:"
                            + releaseScore.getAverageTrackLevelScore()
                            + " for release:" + releaseScore.getRelease().getId() + ":"
                            + releaseScore.getRelease().getTitle());
                    return null;
                }
                if (releaseScore.getModeTrackLevelScoreForMatchingTracks() < modeTrackScore)
                {
                    MainWindow.logger.warning("Rejecting match for:" + releaseScore.getRelease()
                            .getTitle() + " because low track mode score:"
                            + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:"
                            + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                    return null;
                }
            }

            //Dont update if been cancelled
            if(SongKong.isStopTask() || isCancelTask())
            {
                return null;
            }

            //Matched so update the songs from the release
            Map<Song,Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();

            MainWindow.logger.warning("Updating " + songTracks.keySet().size() + " songs from Discogs Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            // Tags are written through this matcher's session, after all thresholds and the stop
            // check have passed.
            new DiscogsUpdate(session).updateSongsFromRelease(songTracks, releaseScore.getRelease());

            return releaseScore;

            }
        return null;
    }



}
