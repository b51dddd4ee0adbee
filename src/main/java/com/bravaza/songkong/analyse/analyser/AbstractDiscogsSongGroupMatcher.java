package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
import com.bravaza.songkong.analyse.albunack.DiscogsAlbunackIdMatcher;
import com.bravaza.songkong.analyse.discogs.DiscogsFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.discogs.DiscogsScorer;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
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
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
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

/**
 * This is the base for matching one SongGroup to a Discogs release. It tries the Albunack disc id
 * first, then a metadata search, and then a retry using acoustid data. Subclasses supply call().
 */
public abstract class AbstractDiscogsSongGroupMatcher extends CancelableTask implements Callable<Boolean>
{
    /**
     * Restrict the no of tracks that can be searched for in one query if using query based searches
     */
    private static final int MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY=20;

    /**
     * Restrict the no of artists that can be searched for in one release query
     */
    public static final int MAX_ARTISTS_TO_SEARCH_FOR_IN_ONE_RELEASE_QUERY =10;

    /**
     * Limit length of releases required to possibly not try to match all tracks to one release
     *
     * This is only to save wasted effort, if we were to try to match all tracks in a long list
     */
    public static final int MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE =10;

    /**
     * Limit length of file list required to possibly not try to match all tracks to one release
     *
     * This is only to save wasted effort, if we were to try to match all tracks in a long list
     */
    public static final int MIN_SONGS_IN_FOLDER_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE =130;

    /**
     * Is a folder is tagged as itunes unknown artist/unknown album and has greater than this number, we
     * don't treat as one release
     */
    public static final int MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER =20;

    /*
     * Maximum number of releases returned by the relaxed release/artist search
     */
    protected static final int MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES = 3;


    /**
     * This counter is static, so every matcher adds to the same counts until resetPipelineCount is
     * called.
     */
    protected static PipelineCount pipelineCount = new PipelineCount();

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

    /*********************************************************************/
    /*  Matching Thresholds when actual metadata
    /*
    /*  For an item to qualify as a match the score must be at least this level
    /*********************************************************************/
    private static final int MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH = 40;
    /**
     * These thresholds apply when songs have scoring metadata. The pair below replaces them when
     * they have none.
     */
    private static final int MINIMUM_DISCOGS_TRACK_MODE_SCORE = 50;

    /*********************************************************************/
    /*  Matching Thresholds when NO actual metadata
    /*********************************************************************/
    protected static final int MINIMUM_DISCOGS_TRACK_MODE_SCORE_WHEN_NO_METADATA = 20;
    protected static final int MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA = 25;

    /**
     *  Maximum number of release to search and grab back from Discogs for potential matches.
     *
     *  Note that the actual number of releases to be scored can be greater than this because releases
     *  already linked to the songs are also added.
     */
    private static final int MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE = 20;

    /**
     * If we already have more than this number of matches found by the release search do not do
     * an additional track search.
     */
    private static final int MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH = 2;

    protected SongGroup songGroup;

    /**
     * Hibernatesession used to get connections to database
     */
    protected Session session;


    /**
     * Set once a match attempt on the songs has completed
     */
    protected boolean isMatchSongsComplete = false;

    /**
     * Each matcher built with a group adds one queued entry and that group's song count to the
     * shared counter.
     */
    public AbstractDiscogsSongGroupMatcher(SongGroup songGroup)
    {
        this.songGroup = songGroup;
        this.pipelineCount.incQueuedCount();
        this.pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * This constructor leaves songGroup unset and does not touch the pipeline counts.
     */
    public AbstractDiscogsSongGroupMatcher()
    {
    }

    public SongGroup getSongGroup()
    {
        return this.songGroup;
    }

    @Override
    public abstract Boolean call();


    /**
     * Do the match on the song group, first by Albunack disc id and then by metadata
     *
     * @return the identification score (or null if no match was possible)
     */
    private Score doMatch(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs)
        throws Exception
    {
        // A stop or cancel returns null, which callers treat the same as no match.
        if( SongKong.isStopTask() ||
            isCancelTask()
            )
        {
            return null;
        }

        //Try matching by Albunack Disc Id
        Score score = matchByAlbunackDiscId(songGroup,songs,satcs);

        //Not possible to match by Albunack Disc Id, so try matching by metadata
        if(score==null)
        {
            return matchByMetadata(songGroup, songs, satcs);
        }
        else
        {
            return score;
        }
    }

    /**
     * Match songGroup based on metadata
     *
     * @param songGroup
     * @param songs
     * @param satcs
     * @return
     * @throws Exception
     */
    private Score matchByMetadata(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs) throws Exception
    {
        if(SongKong.isStopTask() ||
            isCancelTask()
            )
        {
            return null;
        }

        // This TreeSet dedupes candidates with ReleaseComparator, not equals. The list built from
        // it below therefore follows the comparator's order.
        Set<Release> releasesAsSet =
            new TreeSet<Release>(new ReleaseComparator());
        releasesAsSet.addAll(queryForCandidateReleases(this.songGroup, songs));

        //Ensure matchTo ReleaseId if exists are scored
        ensureMatchToExistingIds(songs, releasesAsSet);

        // Releases are scored in the order of the set.
        List<Release> releases = new ArrayList<Release>(releasesAsSet);
        MainWindow.userInfoLogger.log(Level.SEVERE,"----" + songGroup.getShortKey() + "DiscogsNumberOfReleasesToCheck:" + releases.size() );
        Score score = scoreMatches(releases,songs, satcs);
        if(score!=null)
        {
            UserLogMatches.logMatchedToDiscogsRelease(songGroup,score);
        }
        return score;
    }

    /**
     * Match songGroup based on Albunack disc id
     *
     * @param songGroup
     * @param songs
     * @param satcs
     * @return
     * @throws Exception
     */
    private Score matchByAlbunackDiscId(SongGroup songGroup, List<Song> songs, List<SongAcoustIdTempCache> satcs)
        throws Exception
    {
        // The disc id match is only tried for groups of 4 or more songs. Smaller groups get null
        // here, so matching falls through to metadata.
        if(songs.size()>=4)
        {
            DiscogsAlbunackIdMatcher am = new DiscogsAlbunackIdMatcher(session, this, songGroup, songs);
            Score score= am.match();
            if(score!=null)
            {
                UserLogMatches.logMatchedToDiscogsReleaseByAlbunackDiscId(songGroup, score);
            }
            return score;
        }
        return null;
    }


    /**
     * Match the songs to a Discogs release, if that fails retry using metadata derived from acoustids
     *
     * @return whether the songs were matched (true) or not (false)
     * @throws Exception
     */
    protected Boolean matchSongs(SongGroup songGroup, List<Song> songs) throws Exception
    {
        try
        {
            if(SongKong.isStopTask() ||
                isCancelTask()
                )
            {
                return false;
            }
            else
            {

                // Groups of at most one song go to DiscogsSingleSongMatcher with a fresh
                // AnalysisStats. The completion flag is set whatever the outcome.
                if (songs.size() <=1)
                {
                    DiscogsSingleSongMatcher ssm = new DiscogsSingleSongMatcher(songGroup);
                    AnalysisStats analysisStats = new AnalysisStats();
                    Score score = ssm.matchSingleSongToRelease(session, songs.get(0), analysisStats, this);
                    this.isMatchSongsComplete = true;
                    return score!=null;
                }
                else
                {
                    // The first attempt passes null satcs, so scoreMatches reverts nothing.
                    Score score = doMatch(songGroup, songs, null);
                    if (score != null)
                    {
                        this.isMatchSongsComplete = true;
                        return true;
                    } else
                    {
                        // The retry runs only when acoustid data exists and at least one song was
                        // actually changed by it. Otherwise the method returns false.
                        List<SongAcoustIdTempCache> satcs = new ArrayList<SongAcoustIdTempCache>();
                        List<UserSubmittedAcoustidDatas> usads = UserSubmittedAcoustidDatas.findMissingUsadsForSongs(songGroup, songs, true);
                        boolean isAtLeastOneSongUpdated = false;
                        Map<String,UserSubmittedAcoustidDatas> acoustidMap = new HashMap<String,UserSubmittedAcoustidDatas>();

                        //Create a map of all the acoustids (so we can quickly do lookups for each song).
                        for(UserSubmittedAcoustidDatas next:usads)
                        {
                            // If two entries share an acoustid, the later one replaces the earlier
                            // one in the map.
                            acoustidMap.put(next.getAcoustId(),next);
                        }

                        if(usads.size()>0)
                        {
                            for(Song song:songs)
                            {
                                //Skip songs that already have artist, album and title
                                if( !Strings.isNullOrEmpty(song.getArtist()) &&
                                    !Strings.isNullOrEmpty(song.getAlbum()) &&
                                    !Strings.isNullOrEmpty(song.getTitle()))
                                {
                                    continue;
                                }

                                 //Song is missing some basic metadata, so worth trying to update from its acoustid data
                                 UserSubmittedAcoustidDatas usadsForSong = acoustidMap.get(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID));
                                 if(usadsForSong!=null)
                                 {
                                     //Update in memory
                                     SongAcoustIdTempCache satc = new SongAcoustIdTempCache(song,usadsForSong.getUsadList());
                                     // Only songs updated from their filename count towards a
                                     // retry, but every song with acoustid data is added to satcs,
                                     // so all of them are reverted later.
                                     if(satc.isUpdatedSongFromFilename())
                                     {
                                         isAtLeastOneSongUpdated=true;
                                     }
                                     satcs.add(satc);
                                 }
                            }

                            //At least one of the songs has been updated so has the potential of leading to a better match, lets try again.
                            if(isAtLeastOneSongUpdated)
                            {
                                Score score1 = doMatch(songGroup, songs, satcs);
                                // This flag is set whether or not the retry matched. When the
                                // first attempt fails and no retry happens, the flag stays false.
                                this.isMatchSongsComplete = true;
                                if(score1!=null)
                                {
                                    return true;
                                }
                                //Not matched, so revert
                                else
                                {
                                    // This revert covers the paths where doMatch returned before
                                    // scoreMatches ran. When scoreMatches did run it has already
                                    // reverted these songs, so revertSong can be called a second
                                    // time for the same entry.
                                    for(SongAcoustIdTempCache satc:satcs)
                                    {
                                        satc.revertSong();
                                    }
                                    return false;
                                }
                            }
                            //No songs within this group have been updated
                            else
                            {
                                return false;
                            }
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
            }
        }
        catch (NetworkRetriesExceededException ne)
        {
            //No point bubbling up, just handle as error
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch (UnknownHostException une)
        {
            //No point bubbling up, just handle as error
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            // An unknown host is handled the same way as exhausted network retries. Both return
            // false instead of propagating.
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch (Exception ex)
        {
            //Record Error and let process move on
            MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
            // getMessage can be null, so it is converted to an empty string for the log call.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    /**
     * Ensure our match to Release, if exists are included in the set to be scored
     *
     * @param songs
     * @param releases
     * @throws NetworkRetriesExceededException
     */
    private void ensureMatchToExistingIds(List<Song> songs, Set<Release> releases) throws NetworkRetriesExceededException
    {
        DiscogsSearchRelease dsr = new DiscogsSearchRelease();
        // A HashSet, so a release id shared by several songs is looked up only once.
        Set<String> discogsReleaseIds= new HashSet<String>();

        for(Song song:songs)
        {
            String releaseUrl = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            if (!Strings.isNullOrEmpty(releaseUrl))
            {
                String releaseId=DiscogsUpdate.parseReleaseId(releaseUrl);
                if(!Strings.isNullOrEmpty(releaseId))
                {
                    discogsReleaseIds.add(releaseId);
                }
            }
        }

        List<Integer> discogsReleaseIdsRequired = new ArrayList<Integer>();
        for(String discogsReleaseId:discogsReleaseIds)
        {
            Release release = new Release();
            release.setId(discogsReleaseId);
            // TreeSet.contains uses the set's comparator. The probe Release holds only an id, so
            // the result depends on how ReleaseComparator treats the other fields.
            if (!releases.contains(release))
            {
                //Do we have already in Cache
                Release r = DiscogsReleaseCache.getInstanceOf().get(discogsReleaseId);
                if(r!=null)
                {
                    int trackCount = ReleaseHelper.countTracksInRelease(r);
                    // With match-all-only set, the release must have exactly as many tracks as
                    // there are songs. Otherwise it only needs at least as many. For example, 10
                    // songs and a 12-track release is added only when the preference is off.
                    if(UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
                    {
                        if(trackCount==songs.size())
                        {
                            MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + discogsReleaseId);
                            releases.add(r);
                        }
                    }
                    else
                    {
                        if(trackCount>=songs.size())
                        {
                            MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + discogsReleaseId);
                            releases.add(r);
                        }
                    }

                }
                else
                {
                    //Not in cache so lookup
                    try
                    {
                        // Ids that are not numeric are logged and dropped instead of being
                        // queried.
                        discogsReleaseIdsRequired.add(Integer.parseInt(discogsReleaseId));
                    }
                    catch(NumberFormatException nfe)
                    {
                        MainWindow.logger.warning(nfe.getMessage());
                    }
                }
            }
        }
        if(discogsReleaseIdsRequired.size()>0)
        {
            // All uncached ids are fetched in one query. The same track-count rule applies to them
            // as to cached releases.
            List<Release> moreReleases = dsr.queryByReleaseId(songGroup.getKey(), discogsReleaseIdsRequired);
            for(Release next:moreReleases)
            {
                int trackCount = ReleaseHelper.countTracksInRelease(next);
                if(UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
                {
                    if(trackCount==songs.size())
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + next.getId());
                        releases.add(next);
                    }
                }
                else
                {
                    if(trackCount>=songs.size())
                    {
                        MainWindow.logger.warning(songGroup.getKey() + ":Added DiscogsId:" + next.getId());
                        releases.add(next);
                    }
                }
            }
        }
    }

    /**
     * Get the set of possible Discogs releases that could match these tracks by first searching just on artist
     * and release and then by artist and tracktitle
     *
     * @param songGroup
     * @param songs
     * @return List of releases
     * @throws NetworkRetriesExceededException
     */
    public List<Release> queryForCandidateReleases(SongGroup songGroup, List<Song> songs) throws NetworkRetriesExceededException
    {
        // An empty list is returned here and from the early exits below, so callers never get
        // null.
        if(SongKong.isStopTask() || isCancelTask())
        {
            return new com.bravaza.musicschema.ObjectFactory().createReleaseList().getRelease();
        }

        /** Find initial set of candidate releases and artists    */
        SongKong.checkIn();

        FindReleaseCandidateNames findNames = DiscogsFindReleaseCandidateNames.getInstance();
        HashSet<String> releaseNames = findNames.queryForCandidateReleases(songGroup, songs, false);
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, false);


        // All three limits must be exceeded before matching is skipped. For example, 131 songs
        // with 11 artist names and 11 release names returns an empty list, but 131 songs with 10
        // artist names carries on. The artist count is checked against the releases constant.
        if (songs.size() > MIN_SONGS_IN_FOLDER_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE &&
                artistNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE &&
                releaseNames.size() > MIN_RELEASES_TO_POSSIBLY_NOT_MATCH_ALL_IN_FOLDER_TO_RELEASE
                )
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Not trying to do Discogs Match files to one release too much variation");
            return new com.bravaza.musicschema.ObjectFactory().createReleaseList().getRelease();
        }



        boolean isUnknownUnknown = DiscogsFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(this.songGroup);
        //Only check on larger sets, album might legitimately only have 1/2 tracks
        if(isUnknownUnknown && songs.size()>MIN_SONGS_IN_FOLDER_TO_IGNORE_ITUNES_UNKNOWN_ARTIST_ALBUM_FOLDER)
        {
            int count = 0;
            for(Song song:songs)
            {
                if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)))
                {
                    count++;
                }
            }
            // Integer division means that with 25 songs the test is 12 > count. So 11 songs with
            // an artist skips matching, while 12 carries on.
            if(songs.size()/2>count)
            {
                // Only the first song's folder is used, and only for the log message.
                String subFolderPath = new File(songs.get(0).getFilename()).getParentFile().getAbsolutePath();
                MainWindow.logger.warning("Not trying to Discogs match Itunes Unknown Artist/Unknown Album to one release:" + subFolderPath);
                return new com.bravaza.musicschema.ObjectFactory().createReleaseList().getRelease();
            }
        }



        DiscogsSearchRelease dsr = new DiscogsSearchRelease();

        Set<Release> releasesAsSet = new TreeSet<Release>(new ReleaseComparator());

        /** Search on release and artist names **/
        //If few releases found by the release search then also do a track title search
        if(UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
        {
            // The two branches differ only in the final boolean passed to each query.
            releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE, true, songs.size(), false).getRelease());
            // The track search runs only when the release search found at most 2 releases. The
            // limit passed is the remainder of 20, so with 2 already found up to 18 more are
            // requested.
            if (releasesAsSet.size() <= MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH)
            {
                MetadataGatherer mg = new MetadataGatherer(songs);
                if (mg.isTracksEnoughQualityForTrackSearch(songs))
                {
                    Set<String> tracksToSearch = restrictNumberOfTracks(mg.getTracks().keySet());
                    // With exactly one artist name, the search pairs the track titles with that
                    // artist. Otherwise it searches on titles alone.
                    if (artistNames.size() == 1)
                    {
                        releasesAsSet.addAll(dsr.queryByTracksAndArtist(songGroup.getKey(), artistNames.iterator().next(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(),false,100).getRelease());
                    }
                    else
                    {
                        releasesAsSet.addAll(dsr.queryByTrackTitles(songGroup.getKey(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(),false,null).getRelease());
                    }
                }
            }
        }
        else
        {
            releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE, true, songs.size(), true).getRelease());
            if (releasesAsSet.size() <= MAX_RELEASES_FOUND_BY_RELEASE_SEARCH_TO_DO_TRACK_SEARCH)
            {
                MetadataGatherer mg = new MetadataGatherer(songs);
                if (mg.isTracksEnoughQualityForTrackSearch(songs))
                {
                    Set<String> tracksToSearch = restrictNumberOfTracks(mg.getTracks().keySet());
                    if (artistNames.size() == 1)
                    {
                        releasesAsSet.addAll(dsr.queryByTracksAndArtist(songGroup.getKey(), artistNames.iterator().next(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(),true,100).getRelease());
                    }
                    else
                    {
                        releasesAsSet.addAll(dsr.queryByTrackTitles(songGroup.getKey(), tracksToSearch, MAX_DISCOGS_RELEASES_TO_SCORE_FOR_ONE_RELEASE - releasesAsSet.size(), true, songs.size(),true,null).getRelease());
                    }
                }
            }
        }

        // The relaxed search runs only when nothing was found, and only when both artist and
        // release names exist. It returns at most 3 releases. If that still finds nothing, it
        // retries with an empty artist set.
        if(releasesAsSet.size()==0)
        {
            //Didn't work so lets do a more relaxed search
            if(artistNames.size()>0 && releaseNames.size()>0)
            {
                // These builders are used only in the log lines below, and each name keeps a
                // trailing comma.
                StringBuilder sbArtists = new StringBuilder();
                for (String next : artistNames)
                {
                    sbArtists.append(next + ",");
                }
                StringBuilder sbReleases = new StringBuilder();
                for (String next : releaseNames)
                {
                    sbReleases.append(next + ",");
                }

                releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), artistNames, releaseNames, MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES, true, songs.size(), false, songs.size(), false).getRelease());
                if(releasesAsSet.size()>0)
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":DISCOGS_FOUND_RELEASES_BY_OR_ARTIST_RELEASE:noOfReleases:" + releaseNames.size() + ":noOfArtistNames:" + artistNames.size()+":" + sbArtists + ":" + sbReleases);
                }
                else
                {
                    //Try again without any artists
                    releasesAsSet.addAll(dsr.queryByReleasesAndArtists(songGroup.getKey(), new HashSet(), releaseNames, MAX_NO_OF_POSSIBLE_LOW_QUALITY_RELEASE_ARTIST_MATCHES, true, songs.size(), false, songs.size(), false).getRelease());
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

        return new ArrayList<Release>(releasesAsSet);
    }


    /**
     * Restrict the number of tracks used when doing a track search from a release match
     *
     * @param trackKeySet
     * @return
     */
    private Set<String> restrictNumberOfTracks(Set<String> trackKeySet)
    {
        //Dont include all tracks in names, just include enough to get a match
        Set<String> tracksToSearch;
        // Above 20 titles, this takes the first 20 in the given set's iteration order. At 20 or
        // fewer, the same set instance is returned rather than a copy.
        if(trackKeySet.size()>MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY)
        {
            tracksToSearch=new HashSet<String>();
            int count=0;
            for(String next:trackKeySet)
            {
                if(count>=MAX_NO_OF_TRACK_TITLES_TO_SEARCH_FOR_IN_ONE_QUERY)
                {
                    break;
                }
                tracksToSearch.add(next);
                count++;
            }
        }
        else
        {
            tracksToSearch=trackKeySet;
        }
        return tracksToSearch;
    }

    /**
     * Get Best Release by scoring all items
     *
     * @param releaseList
     * @param songs
     * @param satcs
     * @return
     * @throws Exception
     */
    private Score scoreMatches(List<Release> releaseList, List<Song> songs, List<SongAcoustIdTempCache> satcs)
            throws Exception
    {
        // The list is copied into a HashSet here, so duplicates are dropped by equals and hashCode
        // rather than by ReleaseComparator. Any acoustid changes in satcs are reverted straight
        // after scoring, so they are undone before the threshold checks and before any update is
        // written.
        Score releaseScore = DiscogsScorer.getInstance().calculateBestReleaseScore(songGroup, songs, new HashSet<Release>(releaseList), false,false, new AnalysisStats(1), this);

        if(satcs!=null)
        {
            for(SongAcoustIdTempCache satc:satcs)
            {
               satc.revertSong();
            }
        }
        if (releaseScore != null)
        {
            MainWindow.logger.warning("Best Release score is:" + releaseScore.getRelease().getId()+":"+releaseScore.getRelease().getTitle() + ":" + releaseScore);
            // With metadata, a release needs an average track score of at least 40 and a mode of
            // at least 50. Without scoring metadata, it needs at least 25 and 20. For example, an
            // average of 30 passes only when there is no metadata.
            int avgTrackScore=MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH;
            int modeTrackScore=MINIMUM_DISCOGS_TRACK_MODE_SCORE;

            //We don't have any metadata
            if(SongHelper.isNoScoringMetadata(songs))
            {
                avgTrackScore=MINIMUM_DISCOGS_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA;
                modeTrackScore=MINIMUM_DISCOGS_TRACK_MODE_SCORE_WHEN_NO_METADATA;

                if(releaseScore.getAverageTrackLevelScore()<avgTrackScore)
                {
                     MainWindow.logger.warning("Rejecting no metadata match for because low avg track score:" + releaseScore.getAverageTrackLevelScore()+" for release:"+ releaseScore.getRelease().getId()+":"+releaseScore.getRelease().getTitle());
                     return null;
                }
                if(releaseScore.getModeTrackLevelScoreForMatchingTracks()<modeTrackScore)
                {
                     MainWindow.logger.warning("Rejecting no metadata match for:" + releaseScore.getRelease().getTitle() + " because low track mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:"+ releaseScore.getRelease().getId()+":"+releaseScore.getRelease().getTitle());
                     return null;
                }
            }
            else
            {
                if(releaseScore.getAverageTrackLevelScore()<avgTrackScore)
                {
                     MainWindow.logger.warning("Rejecting match for because low avg track score:" + releaseScore.getAverageTrackLevelScore()+" for release:"+ releaseScore.getRelease().getId()+":"+releaseScore.getRelease().getTitle());
                     return null;
                }

                if(releaseScore.getModeTrackLevelScoreForMatchingTracks()<modeTrackScore)
                {
                     MainWindow.logger.warning("Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low track mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:"+ releaseScore.getRelease().getId()+":"+releaseScore.getRelease().getTitle());
                     return null;
                }
            }

            // This is the last stop check. Past it, the matched songs are written by
            // DiscogsUpdate.
            if(SongKong.isStopTask() || isCancelTask())
            {
                return null;
            }

            Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();
            MainWindow.logger.warning("Updating "+songTracks.keySet().size() + " songs from Discogs Release:"+ releaseScore.getRelease().getId()+":"+releaseScore.getRelease().getTitle());
            // Only songs present in the matched position map are updated.
            new DiscogsUpdate(session).updateSongsFromRelease(songTracks, releaseScore);
            return releaseScore;
        }
        return null;
    }
}
