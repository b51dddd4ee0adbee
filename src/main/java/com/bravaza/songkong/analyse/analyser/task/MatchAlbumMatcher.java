package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.albunack.AlbunackIdMatcher;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.musicbrainz.FindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.analyse.toplevelanalyzer.MatchType;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.SongHelper;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzEntityConverter;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzGetQuerys;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Matches a song group against a release, either the one the user specified by MusicBrainz or Discogs id, or
 * the ones found by searching MusicBrainz and Discogs.
 */
public class MatchAlbumMatcher extends MusicBrainzSongGroupMatcher
{

    /**
     * Upper bound on the number of entries kept in scores.
     */
    public static final int MAX_MATCHES = 15;

    /**
     * Minimum valid score to be considered a possible match
     */
    public static final int MIN_VALID_SCORE = 30;
    /**
     * Threshold on the number of scores so far, below which the AcoustID database search is also
     * run.
     */
    public static final int MIN_MATCHES_TO_DO_DIRECT_ACOUSTID_ALBUMS = 5;
    /**
     * Per instance, this holds every score found, including several for the same release.
     * Duplicates are resolved in removeDuplicatesAndSortScores.
     */
    private List<Score> allScores = new ArrayList<Score>();

    //Contains matches for every album analysed, ordered by score
    public static List<Score> scores = new ArrayList<Score>();

    //Error message describing why we couldnt process album
    public static String failedToMatchErrorMessage = null;


    /**
     * Static, so one count covers every MatchAlbumMatcher.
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
     * Create MatchAlbumMatcher.
     *
     * @param songGroup
     */
    public MatchAlbumMatcher(SongGroup songGroup)
    {
        super(songGroup);

        // Every constructed matcher counts as queued and adds its song count to the file count
        // before call() ever runs.
        pipelineCount.incQueuedCount();

        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * Override call as we need to monitor these tasks
     *
     * @return
     */
    public Boolean call()
    {
        try
        {
            // A stopped or cancelled task returns before checkIn and incCallCount. The finally
            // block still counts it as completed and reports workDone.
            if(SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            SongKong.checkIn();

            pipelineCount.incCallCount();
            final Boolean aBoolean = super.call();

            return aBoolean;
        }
        catch (Throwable t)
        {
            // Catching Throwable means errors as well as exceptions are recorded and turned into
            // false, so nothing propagates to the caller.
            Errors.addError(t.getMessage(),t);
            return false;
        }
        finally
        {
            pipelineCount.incCompletedCount();
            // In finally so the service is told once per call whatever the outcome, and the
            // completed count keeps pace with the queued count.
            MainAnalyserService.getInstanceOf().workDone(this);

        }

    }



    /**
     * Resubmit unmatched songs for Discogs matching or single song matching
     *
     * @param songGroup
     * @param songs
     * @param stats
     */
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats)
    {

        //Either we did Musicbrainz search but no match, but we did find songs for discogs
        MainWindow.logger.warning(songGroup.getKey() + ":isMatchByFolderOnly");

        SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
        // When Discogs is in use and every song matched a Discogs release, submit an update task
        // per matched Discogs group instead of searching.
        if(UserOption.IS_USE_DISCOGS.getBooleanValue() && unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0)
        {
            List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
            for (SongGroup next : matchedGroup)
            {
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
            }
        }
        //Otherwise lets try DiscogsSongGroupMatcher
        else if(UserOption.IS_SEARCH_DISCOGS.getBooleanValue() && songGroup.getSongIds().size() > 1)
        {
            // Discogs search is resubmitted only for groups of more than one song.
            MainWindow.logger.warning(songGroup.getKey() + ":DiscogsSongGroupMatcher");
            //There could be a mixture of matched and unmatched songs so retry against all songs
            MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
        }
        else
        {
            //Possibility of single song match
            if(!UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue() && songGroup.getSongIds().size() == 1 && !songGroup.isMultiDisc())
            {
                // Single song matching applies only to a one-song group that is not multi disc,
                // and only when matching by all songs on a release is not required. Other groups
                // are not resubmitted.
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher");
                //Match individually
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            }
        }
    }



    /**
     * This is a multi disc album so let limit searches to checking whether AlbunackDiscId matches in all sub groups
     *
     * @param songs
     * @return false if couldnt find a match
     */
    private boolean checkMultiDiscAlbunackRelease(List<Song> songs) throws FileNotFoundException, AcoustidException, NetworkRetriesExceededException
    {
        //Quick lookup for song
        Map<Integer,Song> songById = new LinkedHashMap<Integer, Song>();
        for (Song song : songs)
        {
            // Keyed by rec no, because sub group song ids are looked up against this key.
            songById.put(song.getRecNo(),song);
        }


        List<Release> releasesToCheck = new ArrayList<Release>();
        Multiset<String> releaseCount = HashMultiset.create();
        Map<String,Release> releasesById = new HashMap<String, Release>();
        for(SongGroup next:songGroup.getSubSongGroups())
        {
            List<Song> subSongs = new ArrayList<Song>();
            for(Integer songId:next.getSongIds())
            {
                subSongs.add(songById.get(songId));
            }
            AlbunackIdMatcher am = new AlbunackIdMatcher(session,this,next,subSongs);
            List<Release> releases = am.findMatches();
            for(Release release:releases)
            {
                releaseCount.add(release.getId());
                releasesById.put(release.getId(),release);
            }
        }

        for(Multiset.Entry<String> entry:releaseCount.entrySet())
        {
            // A release survives only when its id was counted as many times as there are sub
            // groups. With three discs it needs a count of three, so a release found for only two
            // of them is dropped.
            if(entry.getCount() == songGroup.getSubSongGroups().size())
            {
                releasesToCheck.add(releasesById.get(entry.getElement()));
            }
        }
        if(releasesToCheck.size() > 0)
        {
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Checking Albunack Ids against Multi Disc release" );

            AnalysisStats stats = new AnalysisStats();

            Score releaseScore = MusicBrainzScorer.getInstance().calculateBestReleaseScore(songGroup, songs, new HashSet<Release>(releasesToCheck), false, false, false, stats, this, true);
            if (releaseScore == null)
            {
                MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
                return false;
            }
            else
            {
                MainWindow.logger.severe(songGroup.getKey() + ":Best AlbunackDiscId Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
                // By default the average track score must be at least 35 and the mode score for
                // matching tracks at least 26. Both drop to 25 below when the songs carry little
                // scoring metadata.
                int avgTrackScore = 35;
                int modeTrackScore = 26;

                //Not much metadata available
                if (SongHelper.isNoScoringMetadata(songs))
                {
                    avgTrackScore = 25;
                    modeTrackScore = 25;
                }

                // intValue truncates, so an average of 34.9 becomes 34 and is rejected against the
                // default threshold of 35.
                if (releaseScore.getAverageTrackLevelScore().intValue() < avgTrackScore)
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match because low average track score:" + releaseScore.getAverageTrackLevelScore() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                    return false;
                }

                if (releaseScore.getModeTrackLevelScoreForMatchingTracks().intValue() < modeTrackScore)
                {
                    MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                    return false;
                }

                //Obtain fingerprints if asked to
                if(UserOption.IS_CREATE_FINGERPRINTS.getBooleanValue())
                {
                    new AcoustIdGroupMatcher(this).generateFingerprints(songs);
                }
                allScores.add(releaseScore);
                return true;
            }
        }
        MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
        return false;
    }

    private boolean albunackDiscIdMatch(List<Song> songs) throws Exception
    {
        // Albunack matching is tried only for groups of at least four songs. Smaller groups go
        // straight to the other searches.
        if (songs.size() >= 4)
        {
            // A single sub group adds all its Albunack matches but still returns false. Only a
            // multi disc release that passes the score checks returns true.
            if(songGroup.getSubSongGroups().size() == 1)
            {
                AlbunackIdMatcher am = new AlbunackIdMatcher(session,this,songGroup,songs);
                allScores.addAll(am.findAllMatches());
            }
            else
            {
                if(checkMultiDiscAlbunackRelease(songs))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Search for matching releases by Albunack ids, existing ids, acoustids and metadata
     *
     * @param songs
     * @param releasesPreviouslyCheckedIds
     * @param stats
     * @throws Exception
     */
    private void bravazaMusicBrainzSearch(List<Song> songs, Set releasesPreviouslyCheckedIds, AnalysisStats stats) throws Exception
    {
        //Check Albunack for exact match before any other approach
        albunackDiscIdMatch(songs);


        // Ids of releases already scored by the Albunack step, passed to every search below.
        Set<String> releasesPreviouslyChecked = new HashSet<String>();
        for(Score next:allScores)
        {
            releasesPreviouslyChecked.add(next.getRelease().getId());
        }


        //Search for release by existing ids or Albunack acoustids
        allScores.addAll(findAndScoreReleaseByExistingIdOrAlbunackAcoustids(session, stats, songGroup, releasesPreviouslyChecked, songs,false, false));

        //Search for release by metadata
        allScores.addAll(findAndScoreReleaseByMetadata(session, stats, songGroup, releasesPreviouslyChecked, songs, false, false));

        // The AcoustID database search runs only while fewer than 5 scores exist: with 4 it runs,
        // with 5 it is skipped.
        if (allScores.size() < MIN_MATCHES_TO_DO_DIRECT_ACOUSTID_ALBUMS)
        {
            allScores.addAll(findAndScoreReleaseByAcoustidDb(session, stats, songGroup, releasesPreviouslyChecked, songs,false, false));
        }

        //If we still havent got a match search again
        if (allScores.size() == 0)
        {
            // Second pass, repeating the same three searches with the last flag set to true, only
            // when the first pass produced no scores at all.
            allScores.addAll(findAndScoreReleaseByExistingIdOrAlbunackAcoustids(session, stats, songGroup, releasesPreviouslyChecked, songs, false, true));

            //Search for release by metadata
            allScores.addAll(findAndScoreReleaseByMetadata(session, stats, songGroup, releasesPreviouslyChecked, songs, false, true));

            if (allScores.size() < MIN_MATCHES_TO_DO_DIRECT_ACOUSTID_ALBUMS)
            {
                allScores.addAll(findAndScoreReleaseByAcoustidDb(session, stats, songGroup, releasesPreviouslyChecked, songs, false, true));
            }
        }

        // Copied out for the caller, which hands the set to directMusicBrainzSearch.
        for(String next:releasesPreviouslyChecked)
        {
            releasesPreviouslyCheckedIds.add(next);
        }
    }

    /**
     * Search MusicBrainz directly by artist and album name, or by album name and track count if that finds nothing
     *
     * @param songs
     * @param stats
     */
    private void directMusicBrainzSearch(List<Song> songs, Set releasesPreviouslyCheckedIds, AnalysisStats stats) throws Exception
    {
        FindReleaseCandidateNames findNames = MusicbrainzFindReleaseCandidateNames.getInstance();
        HashSet<String> artistNames = findNames.queryForCandidateArtists(songGroup, songs, songGroup.isMetadataOnly());
        HashSet<String> releaseNames = new HashSet<String>();

        for (Song next : songs)
        {
            String album = next.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
            if (!album.isEmpty())
            {
                releaseNames.add(album);
            }
        }
        MainWindow.logger.severe(String.format(songGroup.getKey()+"MusicBrainz Search artistNames:%d releaseNames:%d ", artistNames.size(), releaseNames.size()));
        //Restrict to a single artist and one or two different album names otherwise way too many matches will be found
        if (releaseNames.size() <= 2 && artistNames.size() == 1)
        {
            //Direct Search
            for (String releaseName : releaseNames)
            {
                //Direct search for release by title by artist
                List<org.musicbrainz.mmd2.Release> mbReleases = MusicBrainzGetQuerys.findMusicBrainzAlbumByArtistAndAlbum(artistNames.iterator().next(), releaseName, releasesPreviouslyCheckedIds);
                MainWindow.logger.severe("FoundDirectMusicBrainzRelease1:" + mbReleases.size());
                if(mbReleases.size() == 0)
                {
                    // Fallback when artist and album find nothing: album name plus the group's
                    // song count as track count.
                    mbReleases = MusicBrainzGetQuerys.findMusicBrainzAlbumByAlbumAndTrackCount(releaseName, songs.size(),releasesPreviouslyCheckedIds);
                    MainWindow.logger.severe("FoundDirectMusicBrainzRelease2:" + mbReleases.size());
                }
                List<Release> releases = new ArrayList<Release>();
                for(org.musicbrainz.mmd2.Release mbRelease:mbReleases)
                {
                    //Can we retrieve from cache
                    if(MusicBrainzReleaseCache.getInstanceOf().isInCache(mbRelease.getId()))
                    {
                        MainWindow.logger.severe("AlreadyInDb:"+mbRelease.getId()+":"+mbRelease.getTitle());

                        releases.add(MusicBrainzReleaseCache.getInstanceOf().get(mbRelease.getId()));
                    }
                    else
                    {
                        MainWindow.logger.severe("NotInDb:"+mbRelease.getId()+":"+mbRelease.getTitle());
                        //Not in cache so convert and add to cache
                        Release release = new MusicBrainzEntityConverter().convertRelease(mbRelease);
                        releases.add(release);
                        // Converted once and cached, so later lookups of the same id take the
                        // cached branch.
                        MusicBrainzReleaseCache.getInstanceOf().add(release);
                    }
                }



                if (releases != null && !releases.isEmpty())
                {
                    MainWindow.logger.severe(String.format(songGroup.getKey()+"MusicBrainz Search found %d new potential matches", releases.size()));
                    //Score against the potential matches
                    List<Score> releaseScores = scoreOnly(session, songGroup, releases, songs, stats, false, true, MatchType.METADATA,false,false);
                    if (releaseScores != null)
                    {
                        allScores.addAll(releaseScores);
                    }
                }
            }
        }
    }
    /**
     * Find candidate releases for the song group, either from the MusicBrainz or Discogs id set by the user or by
     * searching, and store the best scores.
     *
     * @throws Exception
     */
    @Override
    protected boolean doTask() throws Exception
    {
        String musicBrainzGuid = null;
        String discogsId = null;
        try
        {
            MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());

            List<Song> songs = songGroup.getSongs(session);
            if (songs == null || songs.size() == 0)
            {
                // The return inside try skips removeDuplicatesAndSortScores, so an empty group
                // adds nothing to scores. The finally block still runs.
                Errors.addError("Unable to retrieve songs from database for " + songGroup.getKey());
                session.getTransaction().commit();
                return true;
            }

            try
            {
                // A fingerprint failure is recorded but does not stop matching.
                new AcoustIdGroupMatcher(this).generateFingerprints(songs);
            }
            catch (Exception ex)
            {
                Errors.addError(ex.getMessage(), ex);
            }

            AnalysisStats stats = new AnalysisStats();


            //Check if matchbymusicbrainz or discogs option is set
            if(!Strings.isNullOrEmpty(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue()))
            {
                // Accepted forms: a bare UUID is a MusicBrainz id. A value containing '/' is cut
                // to the part after the last '/'. That part is either a UUID, or a segment such as
                // 1234-Some-Title, whose digits before the first '-' become the Discogs id. Any
                // other value must parse as an int to be a Discogs id.
                String url = UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue();
                //Look for MB id in the string
                if(UUIDCheck.isUUID(url))
                {
                    musicBrainzGuid = url;
                }
                //If a URL
                else if(url.contains("/"))
                {
                    //Take part after /
                    url =  url.substring(url.lastIndexOf("/")+1);
                    //Look for MB id in the string
                    if(UUIDCheck.isUUID(url))
                    {
                        musicBrainzGuid = url;
                    }
                    //Look for discogs id in the string
                    else if(url.contains("-"))
                    {
                        //Take part just before -
                        url = url.substring(0, url.indexOf("-"));

                        //Must be a discogs id
                        try
                        {
                            // parseInt only validates and the string itself is kept. Non-numeric
                            // text, or a number beyond int range, leaves both ids null, so the
                            // normal searches run as if no id was given.
                            Integer.parseInt(url);
                            discogsId = url;
                        }
                        catch(NumberFormatException nfe)
                        {
                            //Will have to search instead
                        }

                    }
                }
                else
                {
                    //Must be a discogs id
                    try
                    {
                        // Same check for a value without '/'. A value that fails it falls through
                        // to the searches.
                        Integer.parseInt(url);
                        discogsId = url;
                    }
                    catch(NumberFormatException nfe)
                    {
                        //Will have to search instead
                    }
                }
            }

            //If options set we do not do any of the searches, we just use the option value to build the release
            //If MusicBrainz is set
            if(!Strings.isNullOrEmpty(musicBrainzGuid))
            {
                Set<Release> releasesSet = new HashSet<Release>();
                Release release = null;

                //If we are force using live only retrieve from live musicbrainz
                if(UserOption.IS_FORCE_USE_LIVE_MUSICBRAINZ.getBooleanValue())
                {
                    org.musicbrainz.mmd2.Release musicbrainzRelease = MusicBrainzGetQuerys.getMusicBrainzAlbumByIdWithTracks(musicBrainzGuid);
                    if(musicbrainzRelease!=null)
                    {
                        release = new MusicBrainzEntityConverter().convertRelease(musicbrainzRelease);
                        MusicBrainzReleaseCache.getInstanceOf().add(release);
                    }
                }
                //Otherwise use BravaZa search first and if no success then try Musicbrainz.
                else
                {
                    MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
                    release = dsr.queryByReleaseId(musicBrainzGuid, musicBrainzGuid);
                    if (release != null)
                    {
                        MusicBrainzReleaseCache.getInstanceOf().add(release);
                    }
                    else
                    {
                        org.musicbrainz.mmd2.Release musicbrainzRelease = MusicBrainzGetQuerys.getMusicBrainzAlbumByIdWithTracks(musicBrainzGuid);
                        if(musicbrainzRelease!=null)
                        {
                            release = new MusicBrainzEntityConverter().convertRelease(musicbrainzRelease);
                            MusicBrainzReleaseCache.getInstanceOf().add(release);
                        }
                    }
                }

                //Check not too few tracks on the release
                if (release != null)
                {
                    int tracksOnReleaseCount = ReleaseHelper.countTracksInRelease(release);
                    // A release with fewer tracks than the group has songs is not scored. For
                    // example, 10 tracks against 12 songs gives a warning and sets
                    // failedToMatchErrorMessage. Equal counts are accepted.
                    if (tracksOnReleaseCount < songs.size())
                    {
                        String msgTxt = String.format(InfoMessage.MSG_MATCH_NOT_ENOUGH_TRACKS.getMsg(), songGroup.getParent(), release.getId(), release.getTitle(), tracksOnReleaseCount, songs.size());
                        SongKongError.addWarningMessage(songGroup, msgTxt);

                        failedToMatchErrorMessage = msgTxt;
                    }
                    else
                    {
                        releasesSet.add(release);
                        if (releasesSet != null && !releasesSet.isEmpty())
                        {
                            List<Score> releaseScores = scoreOnly(session, songGroup, new ArrayList<Release>(releasesSet), songs, stats, false, true, MatchType.METADATA,true,true);
                            if (releaseScores != null)
                            {
                                allScores.addAll(releaseScores);
                            }
                        }

                        // If nothing scored, report the first message recorded on the song group
                        // if there is one, otherwise a generic no-mapping message with the id.
                        if (allScores.size() == 0)
                        {
                            if (songGroup.getMessages().size() > 0)
                            {
                                failedToMatchErrorMessage = songGroup.getMessages().iterator().next().getMsgs().get(0);
                            }
                            else
                            {
                                failedToMatchErrorMessage = String.format(InfoMessage.MSG_MATCH_ALBUM_NO_MAPPING.getMsg(), musicBrainzGuid);
                            }
                        }
                    }
                }
                else
                {
                    failedToMatchErrorMessage = InfoMessage.MSG_CANNOT_RETRIEVE_MUSICBRAINZ.getMsg() + musicBrainzGuid;
                }

            }

            //If Discogs is set
            else if(!Strings.isNullOrEmpty(discogsId))
            {
                Set<Release> releasesSet = new HashSet<Release>();
                Release release = DiscogsReleaseCache.getInstanceOf().getOrAdd(discogsId);
                if (release != null)
                {
                    int tracksOnReleaseCount = ReleaseHelper.countTracksInRelease(release);
                    if (tracksOnReleaseCount < songs.size())
                    {
                        String msgTxt = String.format(InfoMessage.MSG_MATCH_NOT_ENOUGH_TRACKS.getMsg(), songGroup.getParent(), release.getId(), release.getTitle(), tracksOnReleaseCount, songs.size());
                        SongKongError.addWarningMessage(songGroup, msgTxt);
                        failedToMatchErrorMessage = msgTxt;
                    }
                    else
                    {
                        releasesSet.add(release);
                        if(releasesSet!=null && !releasesSet.isEmpty())
                        {
                            DiscogsMatchAlbumMatcher dsgm = new DiscogsMatchAlbumMatcher(songGroup, allScores, Integer.parseInt(discogsId));
                            // call() runs the Discogs matcher on this thread, so it has finished
                            // before allScores is checked below.
                            dsgm.call();
                        }

                        if (allScores.size() == 0)
                        {
                            if (songGroup.getMessages().size() > 0)
                            {
                                failedToMatchErrorMessage = songGroup.getMessages().iterator().next().getMsgs().get(0);
                            }
                            else
                            {
                                failedToMatchErrorMessage = String.format(InfoMessage.MSG_MATCH_ALBUM_NO_MAPPING.getMsg(), discogsId);
                            }
                        }
                    }
                }
                else
                {
                    failedToMatchErrorMessage = InfoMessage.MSG_CANNOT_RETRIEVE_DISCOGS.getMsg() + discogsId;
                }
            }
            else
            {
                if(UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue())
                {
                    //Release ids checked by the first search so the direct search does not request them again
                    Set releasesPreviouslyCheckedIds = new HashSet<String>();

                    bravazaMusicBrainzSearch(songs, releasesPreviouslyCheckedIds, stats);

                    directMusicBrainzSearch(songs, releasesPreviouslyCheckedIds, stats);
                }
            }

            // Discogs search runs whenever no id was given, whether or not the MusicBrainz
            // searches found anything.
            if((Strings.isNullOrEmpty(musicBrainzGuid) && Strings.isNullOrEmpty(discogsId)) && UserOption.IS_SEARCH_DISCOGS.getBooleanValue())
            {
                DiscogsMatchAlbumMatcher dsgm = new DiscogsMatchAlbumMatcher(songGroup, allScores);
                // Runs on this thread as well, so any scores it adds are present before
                // removeDuplicatesAndSortScores.
                dsgm.call();
            }
        }
        finally
        {
            // Commits and closes the session even when a step above throws. An exception then
            // skips removeDuplicatesAndSortScores.
            SessionUtil.commitAndClose(session,songGroup);

        }
        // When the user supplied an id the MIN_VALID_SCORE filter is bypassed, so that release is
        // kept even with a low score.
        removeDuplicatesAndSortScores(!Strings.isNullOrEmpty(discogsId) || !Strings.isNullOrEmpty(musicBrainzGuid));
        return true;
    }


    /**
     * Resort the scores by taking the highest score for each distinct release
     *
     */
    private void removeDuplicatesAndSortScores(boolean isPreselectedRelease)
    {
        // TreeSet orders by Score's compareTo and keeps only one of any scores that compare equal,
        // even when they belong to different releases.
        Set<Score> sortedScores = new TreeSet<Score>();

        Multimap<String, Score> filteredScores = ArrayListMultimap.create();
        for(Score score: allScores)
        {
            filteredScores.put(score.getRelease().getId(), score);
        }

        for(String releaseId:filteredScores.keySet())
        {
            // ArrayListMultimap returns a List, so the cast holds. Sorting then reversing puts the
            // best score for that release at index 0.
            List<Score> matches = (List<Score>)filteredScores.get(releaseId);
            Collections.sort(matches);
            Collections.reverse(matches);

            //If preselected release add the best, note we do this even if score is lower than MIN_VALID_SCORE
            if(isPreselectedRelease)
            {
                sortedScores.add(matches.get(0));
            }
            //Otherwise reject scores below MIN_VALID_SCORE
            else
            {
                if (matches.get(0).getScore() >= MIN_VALID_SCORE)
                {
                    sortedScores.add(matches.get(0));
                }
            }
        }
        // The static list is appended to, not replaced. The TreeSet iterates in ascending order,
        // and the sort afterwards puts the higher scores first across everything in the list.
        scores.addAll(sortedScores);
        Collections.sort(scores, Collections.reverseOrder());
        if(scores.size() > MAX_MATCHES)
        {
           // Keeps at most MAX_MATCHES (15) entries, so with 20 scores entries 15 to 19 are
           // dropped. subList returns a view backed by the previous list.
           scores = scores.subList(0, MAX_MATCHES);
        }

    }
}
