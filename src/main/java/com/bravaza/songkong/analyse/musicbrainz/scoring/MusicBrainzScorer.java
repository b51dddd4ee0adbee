package com.bravaza.songkong.analyse.musicbrainz.scoring;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multiset;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.jthinksearch.client.schema.MusicBrainzReleaseDateComparator;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.acoustid.AcoustIdPair;
import com.bravaza.songkong.analyse.acoustid.AcoustIdPairs;
import com.bravaza.songkong.analyse.acoustid.AcoustidHelper;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.ReleaseWrap;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.classical.ClassicalMusicArtistCreditChecker;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.match.LargeMultiDiscReleaseScore;
import com.bravaza.songkong.match.ReleaseScoreWeighting;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.SongHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * MusicBrainz scoring built on Scorer. It filters candidate releases, scores them at track and
 * release level, then double checks survivors against acoustids and tag metadata.
 */
public class MusicBrainzScorer extends Scorer
{
    /**
     * We must score significantly above this
     */
    protected final static int MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH = 35;
    /**
     * Minimum mode track score for a medium, checked together with the average in
     * checkTrackScores.
     */
    protected final static int MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE = 26;

    /**
     * If tags are garbage use less stringent checks
     */
    protected static final int MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE_WHEN_NO_METADATA  = 25;
    /**
     * With no scoring metadata both the average and the mode minimums become 25.
     */
    protected final static int MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA = 25;

    /**
     * Tracks on release will not be matched if different then max we match against
     */
    public static int MAX_NO_OF_TRACKS_ON_DISC_TO_CALC_SCORE = 100;

    private static MusicBrainzScorer scorer;

    /**
     * Most songs out of duration a release may have when no release without any is found
     */
    private static final int MAX_OUT_OF_DURATION_SONGS_WE_CAN_ACCEPT = 1;

    /**
     * Any less than this and Song in group is out of duration
     */
    private static final int MIN_DURATION_LENGTH_FOR_OUT_OF_LENGTH_SONG = 160;


    /**
     * Returns true when the AcoustId recordings for a fingerprint do not contradict the matched
     * track. It accepts on a title plus artist match, then on a title match alone, and also when
     * nothing can be judged (no recordings, or none with a title). A stopping task returns false,
     * so stopping rejects the release being checked.
     */
    private boolean checkAcoustid(SongGroup songGroup, String acoustId, Medium.TrackList.Track matchTrack, Release release, List<AcoustIdPair> recordings)
    {

        if(SongKong.isStopTask())
        {
            return false;
        }

        boolean atLeastOneRecordingHasTitle = false;

        //Sometimes acoustid can return no recording
        if(recordings.size()==0)
        {
            // Nothing to compare against, so the track is not rejected.
            return true;
        }

        //Ideally the Recording in AcoustId should be close to the track
        for(AcoustIdPair pair : recordings)
        {
            boolean isTitleMatch = false;
            String title =pair.getTitle();

            if(!Strings.isNullOrEmpty(title))
            {
                atLeastOneRecordingHasTitle = true;
                if (compareValues(1, title, matchTrack.getRecording().getTitle()) > 0.5)
                {
                    isTitleMatch = true;
                }
                if(isTitleMatch)
                {
                    String artist = pair.getArtist();
                    // The early accept needs both the title and the artist to score above 0.5
                    // against the track.
                    if (compareValues(1, artist, ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getSongArtistCredit(matchTrack, release))) > 0.5)
                    {
                        return true;
                    }
                }
            }
        }

        //Search through acoustid recordings trying to find text match with track
        for(AcoustIdPair pair : recordings)
        {
           String title =pair.getTitle();

            if(title==null || title.isEmpty())
            {
                continue;
            }

            // Title alone is enough in this pass, scored above 0.5; no artist check is made.
            float score= compareValues(SongFieldKey.TITLE.ordinal(), matchTrack.getRecording().getTitle(), title);

            if(score>0.5F)
            {
                MainWindow.logger.info("Found match between:" + matchTrack.getRecording().getTitle()+":"+title+":score:"+score);
                return true;
            }
        }

        //If no recordings have titles, we cant make assessment so return true
        if(!atLeastOneRecordingHasTitle)
        {
            // Reached only when every recording's title is null or empty, so no comparison was
            // possible.
            return true;
        }

        //We've looked at all recordings from acoustid, none are a good match, so assume song and fingerprint are for entirely different tracks
        MainWindow.logger.severe(String.format("%sRelease %s rejected for acoustid %s no textual match between track %s and any recordings",songGroup.getKey(),release.getId(),acoustId,matchTrack.getRecording().getTitle()));
        MainWindow.userInfoLogger.severe(String.format("%sRelease %s rejected for acoustid %s no textual match between track %s and any recordings",songGroup.getShortKey(),release.getId(),acoustId,matchTrack.getRecording().getTitle()));
        for(AcoustIdPair recording : recordings)
        {
            MainWindow.logger.severe(String.format("%sRelease %s rejected for acoustid %s no textual match between track %s and recording %s",songGroup.getKey(),release.getId(),acoustId,matchTrack.getRecording().getTitle(),recording.getTitle()));
            MainWindow.userInfoLogger.severe(String.format("%sRelease %s rejected for acoustid %s no textual match between track %s and recording %s",songGroup.getShortKey(),release.getId(),acoustId,matchTrack.getRecording().getTitle(),recording.getTitle()));
        }
        return false;
    }
    /**
     * @return the best scoring release score or null if decides nothing is good enough
     */
    public Score calculateBestReleaseScore(SongGroup songGroup, List<Song> songs, Set<Release> releases, boolean isAllowShortAlbums, boolean isAllowLongAlbums, boolean isAllowTrackDurationsOutOfRange,AnalysisStats stats,CancelableTask cancelableTask, boolean isDiagonalMatrixOnly)
    {
        //First we find list of potential releases, includes direct matches, and a few close ones
        if(SongKong.isStopTask()
                || cancelableTask.isCancelTask()
                )
        {
            return null;
        }

        // This gives null on stop, cancel, no releases, or every release filtered, and an empty
        // list when the duration filter leaves nothing. Both cases end in null here.
        List<Score> releaseScores = calculateReleaseScores(songGroup, songs, releases, isAllowShortAlbums, isAllowLongAlbums, isAllowTrackDurationsOutOfRange ,stats, cancelableTask, isDiagonalMatrixOnly);
        if ((releaseScores != null) && (!releaseScores.isEmpty()))
        {


            for(Score releaseScore:releaseScores)
            {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey()+"Candidate scores:"+releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle()+":"+releaseScore);
            }

            // Now we need to do some more expensive checks, trying each release in turn until one passes
            Map<String,AcoustIdPairs> acoustIdRecordingMap = new LinkedHashMap<>();
            // Candidates are tried in the order calculateReleaseScores returns them. The first one
            // passing the expensive checks is returned, which need not be the highest score.
            for(Score releaseScore:releaseScores)
            {
                // The same acoustIdRecordingMap is passed for every candidate;
                // calculateReleaseScores2 adds only acoustids it does not yet hold.
                Score next = getInstance().calculateReleaseScores2(releaseScore,songGroup,releaseScore.getRelease(), stats, cancelableTask, acoustIdRecordingMap);
                if(next!=null)
                {
                    return next;
                }
            }
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()+":AllReleasesFailedReleaseScore2:"+releaseScores.size());
            MainWindow.logger.severe(songGroup.getKey()+":AllReleasesFailedReleaseScore2:"+releaseScores.size());
        }


        return null;
    }
    /**
     * Useful if we want to return all releases that meets minimal criteria to present user with a choice of what to match against
     */
    public List<Score> calculateAllReleaseScores(SongGroup songGroup, List<Song> songs, Set<Release> releases, boolean isAllowShortAlbums, boolean isAllowLongAlbums, boolean isAllowTrackDurationsOutOfRange,AnalysisStats stats,CancelableTask cancelableTask, boolean isDiagonalMatrixOnly, boolean isForceAllowPoorMatches)
    {
        // Returns null only on stop or cancel, otherwise a list that is empty when no release
        // survives.
        List<Score> validReleaseScores = new ArrayList<>();
        //First we find list of potential releases, includes direct matches, and a few close ones
        if(SongKong.isStopTask()
                || cancelableTask.isCancelTask()
                )
        {
            return null;
        }

        List<Score> releaseScores = calculateReleaseScores(songGroup, songs, releases, isAllowShortAlbums, isAllowLongAlbums,isAllowTrackDurationsOutOfRange,stats, cancelableTask, isDiagonalMatrixOnly);
        if ((releaseScores != null) && (!releaseScores.isEmpty()))
        {

            for(Score releaseScore:releaseScores)
            {
                MainWindow.userInfoLogger.severe(songGroup.getShortKey()+"Candidate scores:"+releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle()+":"+releaseScore);
            }

            Map<String,AcoustIdPairs> acoustIdRecordingMap = new LinkedHashMap<>();

            // Forcing poor matches skips the acoustid and metadata double check and returns every
            // candidate as scored.
            if(isForceAllowPoorMatches)
            {
                validReleaseScores.addAll(releaseScores);
            }
            else
            {
                // Now we need to do some more expensive checks, but lets try just with all releases
                for (Score releaseScore : releaseScores)
                {
                    Score next = getInstance().calculateReleaseScores2(releaseScore, songGroup, releaseScore.getRelease(), stats, cancelableTask, acoustIdRecordingMap);
                    if (next != null)
                    {
                        validReleaseScores.add(next);
                    }
                }
            }
        }
        return validReleaseScores;
    }

    /**
     * Do more expensive checks such as checking all songs against their acoustids
     *
     * @param releaseScore
     * @param songGroup
     * @param release
     * @return the release score if it passes the checks, otherwise null
     */
    public Score calculateReleaseScores2(Score releaseScore, SongGroup songGroup, Release release, AnalysisStats stats, CancelableTask cancelableTask, Map<String,AcoustIdPairs> acoustIdRecordingMap)
    {
        if(SongKong.isStopTask()
                || cancelableTask.isCancelTask()
                )
        {
            return null;
        }

        Set<Song> songsWithGoodMetadataMatch = new HashSet<>();
        Set<Song> songsWithoutGoodMetadataMatch = new HashSet<>();

        //Create List of tracks in Release
        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);

        //Build Collection of Song Acoustids for tracks where there is not a good metadata match
        ListMultimap<String,Medium.TrackList.Track> acoustIdsTrackMap  = ArrayListMultimap.create();

        //Decide if whether dealing with classical so we can optimise the metadata checks
        ClassicalChecker classicalChecker = new ClassicalChecker();
        boolean isClassical = classicalChecker.isClassical(tracksOnRelease,release);

        for ( Map.Entry<Song, Integer> next : releaseScore.getMatchedSongsToTrackPositionMap().entrySet())
        {
            //The song
            Song song = next.getKey();

            //The track in the candidate release that matches this song
            int trackOffset = next.getValue();
            // Values of the matched position map are used as indexes into this list of tracks
            // flattened across all media.
            Medium.TrackList.Track track = tracksOnRelease.get(trackOffset);

            List<String> acoustIdsForThisRecording = new ArrayList<>();
            // A track with no acoustid list is treated as having none, which sends songs with
            // acoustids to the metadata check.
            if (track.getRecording().getAcoustidList() != null)
            {
                acoustIdsForThisRecording = track.getRecording().getAcoustidList().getAcoustid();
            }

            // A song counts as having an acoustid only if the field is non-empty and in a valid
            // format. Otherwise it is judged on artist and title alone.
            String songAcoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);

            //We have acoustid
            if(!songAcoustId.isEmpty() && AcoustIdQuery.isPuidValidFormat(songAcoustId))
            {
                //Set to true if song matches track
                boolean isGoodMatch = false;

                //If MusicBrainz also has Acoustids for this track then we can check
                if (acoustIdsForThisRecording.size() > 0)
                {
                    // When MusicBrainz lists acoustids for the track, only an exact string match
                    // counts as good. No metadata check is made, so a mismatch is judged solely by
                    // the AcoustId lookup below.
                    for (String nextAcoustId: acoustIdsForThisRecording)
                    {
                        if (nextAcoustId.equals(songAcoustId))
                        {
                            isGoodMatch = true;
                            songsWithGoodMetadataMatch.add(song);
                            break;
                        }
                    }
                }
                //Is Good Artist and Title match
                //We use this in place of acoustid when MusicBrainz has no Acoustids for the release
                else
                {
                    if (isGoodArtistAndTitleMatch(songGroup,releaseScore,song,track,release,isClassical))
                    {
                        isGoodMatch = true;
                        songsWithGoodMetadataMatch.add(song);
                    }
                    else
                    {
                        songsWithoutGoodMetadataMatch.add(song);
                    }
                }
                //We don't have a good match
                if(!isGoodMatch)
                {
                    // Two kinds of song are queued here for an AcoustId lookup. The first has an
                    // acoustid that is not listed on the MusicBrainz track and is in neither the
                    // good nor the bad set. The second failed the metadata check where the track
                    // lists no acoustids and is also counted as bad. The multimap keeps every
                    // track sharing one acoustid, so each is checked.
                    acoustIdsTrackMap.put(songAcoustId,track);
                }
            }
            //No acoustid for song so we can test metadata, if its a good match we can accept otherwise we reject
            else
            {
                if (isGoodArtistAndTitleMatch(songGroup,releaseScore,song,track,release,isClassical))
                {
                    songsWithGoodMetadataMatch.add(song);
                }
                else
                {
                    songsWithoutGoodMetadataMatch.add(song);
                }
            }
        }

        //If some songs don't have a good metadata match (including those where we are just using Acoustids because theres no MusicBrainz Acoustid for the track)
        if (acoustIdsTrackMap.size() > 0)
        {
            // Only acoustids not already in the map are looked up, so results fetched for an
            // earlier release in the run are reused. An acoustid with no lookup result is passed
            // over below as having no recordings.
            Set<String> missingAcoustIds = new HashSet<>(acoustIdsTrackMap.keySet());
            missingAcoustIds.removeAll(acoustIdRecordingMap.keySet());
            if(missingAcoustIds.size()>0)
            {
                //Lookup recordings for acoustids from AcoustId
                Map<String, Result> newlyRetrievedAcoustIdResults =
                        AcoustId.lookupRecordingsForAcoustIds(missingAcoustIds);

                //Add results to cache
                if (newlyRetrievedAcoustIdResults.size() > 0)
                {
                    AcoustIdResultCache.getInstanceOf().addToCache(newlyRetrievedAcoustIdResults.values());
                }

                //Convert to our structure
                for (Map.Entry<String, Result> entry : newlyRetrievedAcoustIdResults.entrySet())
                {
                    acoustIdRecordingMap.put(entry.getKey(), AcoustidHelper.convertResultToAcoustIdPairs(entry.getValue()));
                }
            }

            for(String acoustId:acoustIdsTrackMap.keySet())
            {
                List<Medium.TrackList.Track> tracks = acoustIdsTrackMap.get(acoustId);
                for(Medium.TrackList.Track track:tracks)
                {
                    AcoustIdPairs aps = acoustIdRecordingMap.get(acoustId);
                    // With no lookup result or no recordings the acoustid cannot be disproved, so
                    // the track is let through.
                    if (aps == null || aps.getAcoustidPairs().size()==0)
                    {
                        //No recordings for this acoustid so lets ignore
                        continue;
                    }
                    //If any good, just one recording returned by AcoustId is a good match for MusicBrainz title, we accept
                    if (!checkAcoustid(songGroup, acoustId, track, release, aps.getAcoustidPairs()))
                    {
                        ActivityLogMessages.logRejectMusicBrainzFailedAcoustidMatch(songGroup,releaseScore, track,aps);

                        CmdLogger.writeToBothLogs(songGroup,":ReId:"+release.getId() + ":" + release.getTitle()+":AcoustId:"+ acoustId + ":Track:" + track.getRecording().getTitle() + ":Song:" + aps.getAcoustidPairs().get(0).getTitle() + ":" + "Match Rejected because no match between Track and Acoustid");
                        String msgTxt = String.format(InfoMessage.MSG_TRACK_ACOUSTID_NO_MATCH.getMsg(), songGroup.getParent(),release.getId(),release.getTitle(),track.getRecording().getTitle(),acoustId);
                        SongKongError.addWarningMessage(songGroup,msgTxt);
                        return null;
                    }
                }
            }
        }

        //If have Metadata matches that are poor, then we reject unless more good than bad
        if(songsWithoutGoodMetadataMatch.size()>0)
        {
            MainWindow.logger.severe(String.format("%s:%s:%s:good %d:bad %d",songGroup.getKey(),release.getId(),release.getTitle(), songsWithGoodMetadataMatch.size(),songsWithoutGoodMetadataMatch.size()));//print the account
            MainWindow.userInfoLogger.severe(String.format("%s:%s:%s:good %d:bad %d",songGroup.getShortKey(), release.getId(),release.getTitle(), songsWithGoodMetadataMatch.size(),songsWithoutGoodMetadataMatch.size()));//print the account
            // Ties reject: 2 good and 2 bad fails, 3 good and 2 bad passes. Songs left only to the
            // acoustid check are in neither set, so they count neither way.
            if(songsWithoutGoodMetadataMatch.size()>=songsWithGoodMetadataMatch.size())
            {
                ActivityLogMessages.logRejectMusicBrainzTooManyPoorMetadataMatches(songGroup,releaseScore, songsWithGoodMetadataMatch.size(),songsWithoutGoodMetadataMatch.size());
                String msgTxt = String.format(InfoMessage.MSG_MORE_BAD_THEN_GOOD.getMsg(), songGroup.getParent(),release.getId(),release.getTitle(),songsWithGoodMetadataMatch.size(),songsWithoutGoodMetadataMatch.size());
                SongKongError.addWarningMessage(songGroup,msgTxt);
                MainWindow.logger.warning(songGroup.getKey()+":"+release.getId() + ":+" + release.getTitle() + "Match Rejected because more metadata only matches failing doublecheck then passing:" + songsWithoutGoodMetadataMatch.size() + ":" +songsWithGoodMetadataMatch.size());
                return null;
            }
        }

        // Passed all tests
        if (releaseScore.getResults() != null && !releaseScore.getResults().isEmpty())
        {
            return releaseScore;
        }
        else
        {
            MainWindow.logger.warning(songGroup.getKey() + ":"+release.getId() + ":" + release.getTitle() + ":No Score");
            MainWindow.userInfoLogger.warning(songGroup.getShortKey() + ":"+release.getId() + ":" + release.getTitle() + ":No Score");
            return null;
        }
    }


    
    /**
     * Rejected releases are removed from the caller's set in place, and calculateReleaseScores
     * relies on that. On stop the set is left unchanged.
     */
    public void precheckReleases(List<Song> songs, Set<Release> releases, boolean isAllowShortAlbums, boolean isAllowTrackDurationsOutOfRange, AnalysisStats stats)
    {

        if(SongKong.isStopTask())
        {
            return ;
        }

        // Removal goes through the iterator; removing through the set while looping would throw
        // ConcurrentModificationException.
        Iterator<Release> i = releases.iterator();
        while (i.hasNext())
        {
            Release release = i.next();
            if (!precheckReleases(songs, release, isAllowShortAlbums, isAllowTrackDurationsOutOfRange, stats))
            {
                MainWindow.logger.warning("Rejecting release " + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle());
                i.remove();
            }
        }
    }

    /**
     * Check we should even bother calculating a score so we dont waste time
     * @param songs
     * @param release
     * @param isAllowShortAlbums
     * @param isAllowTrackDurationsOutOfRange
     * @param stats
     * @return false if the release should be rejected
     */
    public boolean precheckReleases(List<Song> songs, Release release, boolean isAllowShortAlbums, boolean isAllowTrackDurationsOutOfRange, AnalysisStats stats)
    {
        // Stopping rejects the release.
        if(SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();

        int trackCount = ReleaseHelper.countTracksInRelease(release);
        MainWindow.logger.info("Checking release " + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) +":"+ release.getId() + ":" + release.getTitle()+":"+trackCount);
        // Unless short albums are allowed, a release with fewer tracks than songs is rejected,
        // e.g. 12 songs against a 10-track release.
        if (!isAllowShortAlbums && (trackCount < songs.size()))
        {
            MainWindow.logger.info("Release:" + release.getId() +":"+ release.getTitle() +  ":"  + "Not enough tracks");
            return false;
        }

        // The compilation check runs only for more than one song.
        if (!isAllowShortAlbums && songs.size() >1)
        {
            String artist = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()).toLowerCase(Locale.UK);
            // Only a release credited exactly to "Various Artists", compared case-insensitively
            // under Locale.UK, gets this check.
            if(artist.equals("Various Artists".toLowerCase(Locale.UK)))
            {
                HashSet<String> distinctArtists = new HashSet<>();
                boolean isVarious = false;
                for (Song tag : songs)
                {
                    String nextArtist = tag.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
                    if (nextArtist.length() > 0)
                    {
                        // Song artists are tested case-insensitively for "various", which ends
                        // the scan. Every other non-empty artist is collected as an exact string.
                        if (nextArtist.toLowerCase(Locale.UK).contains("various"))
                        {
                            isVarious = true;
                            break;
                        } else
                        {
                            distinctArtists.add(nextArtist);
                        }
                    }
                }
                // Rejects when all songs that carry an artist name the same one, such as songs by
                // one act matched to a various artists compilation. Songs with no artist are
                // ignored, and if none has an artist the release passes.
                if (distinctArtists.size() == 1 && !isVarious)
                {
                    MainWindow.logger.info(release.getId() + ":Incorrect match to compilation");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Calculate Score for all Releases
     *
     * @param songs
     * @param releases
     * @param isAllowShortAlbums     if the album has less tracks than song we still try to match if set to true, helpful when
     *                               just want to match against a couple of songs on an album that have been retagged to a new title
     * @param isAllowLongAlbums      if set album with more tracks than song we still try and match
     * @param isDiagonalMatrixOnly   used when songs have already been represented onto tracks, User is manually inspecting other possibilies
     * @param isAllowTrackDurationsOutOfRange if set releases with songs out of duration are not filtered out
     */
    public List<Score> calculateReleaseScores(SongGroup songGroup, List<Song> songs, Set<Release> releases, boolean isAllowShortAlbums, boolean isAllowLongAlbums, boolean isAllowTrackDurationsOutOfRange, AnalysisStats stats, CancelableTask cancelableTask, boolean isDiagonalMatrixOnly)
    {
        //First we calculate the track level scores which is quicker
        CmdLogger.writeToBothLogs(songGroup,String.format("ReleasesToCheckBeforeFiltered:%d,IsAllowShort:%s,IsAllowLong:%s,IsAllowTrackOutOfDuration:%s",releases.size(),isAllowShortAlbums,isAllowLongAlbums,isAllowTrackDurationsOutOfRange));
        // Returns null on stop, cancel, an empty set, or when prechecks remove every release.
        // Returns an empty list when the duration filter leaves nothing.
        if(SongKong.isStopTask()
                || cancelableTask.isCancelTask()
                )
        {
            return null;
        }

        List<Score> releaseScoresZeroPass       = new ArrayList<>();
        List<Score> releaseScoresFirstPass      = new ArrayList<>();
        List<Score> releaseScoresFinalPass      = new ArrayList<>();

        //No Valid Releases Set
        if (releases.isEmpty())
        {
            return null;
        }

        CmdLogger.writeToBothLogs(songGroup,"ReleasesToCheckBeforeFiltered:"+releases.size());
        //Weeds out some obviously unproductive releases
        precheckReleases(songs, releases, isAllowShortAlbums, isAllowTrackDurationsOutOfRange,  stats);
        // The set has been shrunk by precheckReleases, so this and the later messages report the
        // filtered count.
        CmdLogger.writeToBothLogs(songGroup,"ReleasesToCheckAfterFiltered:"+releases.size());

        //No Valid Releases Set
        if (releases.size()==0)
        {
            return null;
        }

        //Generate a basic score for each release
        for(Release release:releases)
        {
            Score releaseScore = MusicBrainzScorer.getInstance().calculateReleaseScore(songGroup, songs, release,isAllowShortAlbums,isAllowLongAlbums,isAllowTrackDurationsOutOfRange,stats,cancelableTask, isDiagonalMatrixOnly);

            // A null score drops the release from every later pass.
            if(releaseScore!=null)
            {
                CmdLogger.writeToBothLogs(songGroup,release.getId() + ":" + release.getTitle()+":AvgTrackScore:"+releaseScore.getAverageTrackLevelScore());
                releaseScoresZeroPass.add(releaseScore);
            }
            else
            {
                CmdLogger.writeToBothLogs(songGroup,release.getId() + ":" + release.getTitle()+":NoScore");
            }
        }

        //Minimum return type Must match on every track of disc where whole disc present and disc(s) contributing to match c
        //ontains all tracks mentioned in tag
        if (isAllowLongAlbums )
        {
            // With long albums allowed every scored release goes on, however few of its tracks
            // were matched.
            releaseScoresFirstPass.addAll(releaseScoresZeroPass);
        }
        else
        {
            for (Score releaseScore : releaseScoresZeroPass)
            {
                // Accepts outright when every track on the release was matched, e.g. 12 songs
                // against a 12-track release.
                if (releaseScore.getMatchedSongs().size() == ReleaseHelper.countTracksInRelease(releaseScore.getRelease()))
                {
                    releaseScoresFirstPass.add(releaseScore);
                }
                else
                {
                    // No point in doing this check if only one disc
                    if(releaseScore.getRelease().getMediumList().getMedium().size()>1)
                    {
                        // A partial match on a multi-disc release passes only if every disc that
                        // received a song was matched on all its tracks. Example: with discs of 12
                        // and 10 tracks, 10 songs all on the second disc pass, while 9 on the
                        // second and 1 on the first fail. A partly matched single-disc release is
                        // dropped, since there is no branch for it.
                        Multiset<Integer> discsMatchedTo = HashMultiset.create();
                        Map<Integer, Integer> trackToDiscMap = groupTracksRelease(releaseScore.getRelease());
                        for (Integer nextTrackPos : releaseScore.getMatchedSongsToTrackPositionMap().values())
                        {
                            discsMatchedTo.add(trackToDiscMap.get(nextTrackPos));
                        }

                        //check same number of songs matches as songs on disc
                        boolean allOfDiscMatched = true;
                        for (Integer discPos : discsMatchedTo.elementSet())
                        {
                            Release release = releaseScore.getRelease();
                            // Disc positions are 0-based indexes into the medium list. Disc size
                            // counts getDefTrack entries, the same measure groupTracksRelease uses
                            // to assign positions to discs.
                            if (discsMatchedTo.count(discPos) != release.getMediumList().getMedium().get(discPos).getTrackList().getDefTrack().size())
                            {
                                allOfDiscMatched = false;
                                CmdLogger.writeToBothLogs(songGroup,release.getId()+":RejectedBecauseIncompleteDiscMatch:DiscPos:"+discPos+":DiscSize:"+
                                        release.getMediumList().getMedium().get(discPos).getTrackList().getDefTrack().size()+":Matched:"+discsMatchedTo.count(discPos));
                            }
                        }
                        if (allOfDiscMatched)
                        {
                            releaseScoresFirstPass.add(releaseScore);
                        }
                    }
                }
            }
        }

        CmdLogger.writeToBothLogs(songGroup,"ReleasesToCheckAfterFirstPass:"+releaseScoresFirstPass.size());
        // First pass is strict: only releases with no song out of duration are kept.
        if (!isAllowTrackDurationsOutOfRange)
        {
            //Filter out releases with songs out of duration
            for (Score releaseScore : releaseScoresFirstPass)
            {
                if (releaseScore.getSongsOutOfDuration().size() == 0)
                {
                    releaseScoresFinalPass.add(releaseScore);
                }
                else
                {
                    CmdLogger.writeToBothLogs(songGroup,releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":SongsOutOfDuration:" + releaseScore.getSongsOutOfDuration().size());
                }
            }

            //We cant find any without out of duration songs, so we'll lower our standards
            if (releaseScoresFinalPass.isEmpty())
            {
                // Fallback runs only when no release was free of out-of-duration songs. It allows
                // at most MAX_OUT_OF_DURATION_SONGS_WE_CAN_ACCEPT such songs and never applies to
                // a single song.
                for (Score releaseScore : releaseScoresFirstPass)
                {
                    if (releaseScore.getSongsOutOfDuration().size() <= MAX_OUT_OF_DURATION_SONGS_WE_CAN_ACCEPT
                        && songs.size() >1)  //Dont do this for single songs
                    {
                        releaseScoresFinalPass.add(releaseScore);
                    }
                    else
                    {
                        ActivityLogMessages.logRejectMusicBrainzBecauseSongOutOfDuration(songGroup,releaseScore);
                    }
                }
                if(!releaseScoresFinalPass.isEmpty())
                {
                    CmdLogger.writeToBothLogs(songGroup,"Unable to find any match for " + songs.size() + " songs from " + releases.size() + " releases so allowing releases with one songs out of duration");
                }
            }

            if (releaseScoresFinalPass.isEmpty())
            {
                CmdLogger.writeToBothLogs(songGroup,"Unable to find any match for " + songs.size() + " songs from " + releases.size() + " releases");
                // Returns an empty list, not null, and release-level scoring is skipped.
                return releaseScoresFinalPass;
            }
        }
        else
        {
            releaseScoresFinalPass.addAll(releaseScoresFirstPass);
        }

        //Catalog no should help with release Level Score
        Set<String> catNos = new HashSet<>();
        // Only distinct non-empty catalog numbers are collected; an empty set yields no catalog
        // number score.
        for(Song song:songs)
        {
            String catNo = song.getFieldValueOrEmptyString(SongFieldKey.CATALOG_NO);
            if(catNo.length()>0)
            {
                catNos.add(catNo);
            }
        }
        // Release-level scores are computed only for releases that survived every pass.
        calcReleaseLevelScores(songs.size(), releaseScoresFinalPass, catNos);
        CmdLogger.writeToBothLogs(songGroup,"ReleasesWithValidReleaseScore:"+releaseScoresFinalPass.size());

        return releaseScoresFinalPass;
    }



    /**
     * Singleton for Convenience
     *
     * @return the instance of this class
     */
    public static MusicBrainzScorer getInstance()
    {
        // Created lazily on first call and reused afterwards.
        if (scorer == null)
        {
            scorer = new MusicBrainzScorer();
        }
        return scorer;
    }

    /**
     * Bonus point if total of this song and others equals number of tracks
     * @param  release
     * @param noOfTracks
     * @param totalScore
     * @return totalScore if awarded, otherwise 0
     */
    private int calculateOtherSongsHaveBeenMatchedToRelease(Release release, int noOfTracks, int totalScore)
    {
        // Awards the full weight in two cases: the release has exactly as many tracks as songs
        // being matched, or some song in the current report is already matched to this release.
        // Otherwise it gives 0. Example: a 12-track release scored for 12 songs gets it; scored
        // for 3 songs it gets it only once another song in the report has matched it.
        int tracksInRelease = ReleaseHelper.countTracksInRelease(release);
        int diff = tracksInRelease - noOfTracks;
        if(diff == 0)
        {
            return totalScore;
        }

        int tracksAlreadyMatched = MatchedToMusicBrainzCache.findReportByReportIdAndMusicbrainzReleaseId(ReportCache.getCurrentReportId(),release.getId()).size();
        if(tracksAlreadyMatched == 0)
        {
            return 0;
        }
        else
        {
            return totalScore;
        }
    }

    /**
     * @param song
     * @param releases
     * @return the best scoring release score or null if none found
     */
    public Score calculateBestReleaseScoreForSingleSong(SongGroup songGroup, Song song, Set<ReleaseWrap> releases,  boolean isAllowShortAlbums, boolean isAllowLongAlbums, boolean isAllowTrackDurationsOutOfRange,AnalysisStats stats,CancelableTask cancelableTask)
    {
        //First we find list of potential releases, includes direct matches, and a few close ones
        if(SongKong.isStopTask()
                || cancelableTask.isCancelTask()
                )
        {
            return null;
        }

        List<Score> releaseScores = calculateReleaseScoresForSingleSong(songGroup,song, releases,  isAllowShortAlbums, isAllowLongAlbums,isAllowTrackDurationsOutOfRange,stats,cancelableTask);
        if ((releaseScores != null) && (!releaseScores.isEmpty()))
        {
            // Sorting and then reversing leaves index 0 holding the greatest score by Score's own
            // ordering.
            Collections.sort(releaseScores);
            Collections.reverse(releaseScores);

            return releaseScores.get(0);
        }
        return null;
    }

    /**
     * Returns null on stop or when no releases were given, and an empty list when none scores.
     */
    public List<Score> calculateReleaseScoresForSingleSong(SongGroup songGroup, Song song, Set<ReleaseWrap> releases, boolean isAllowShortAlbums, boolean isAllowLongAlbums, boolean isAllowTrackDurationsOutOfRange,AnalysisStats stats,CancelableTask cancelableTask)
    {
        if(SongKong.isStopTask())
        {
            return null;
        }

        List<Score> releaseScores                  = new ArrayList<>();

        //No releases retrieved from Musicbrainz, this could be for various reasons
        if(releases.isEmpty())
        {
            return null;
        }

        //Recordings already found to be bad or good acoustid matches
        Set<String> recordingsThatAreBadAcoustIdMatches = new HashSet<>();
        // Both sets are shared by every release in the loop, so outcomes recorded while scoring
        // one release are visible when scoring the next.
        Set<String> recordingsThatAreGoodAcoustIdMatches = new HashSet<>();

        //Generate a basic score for each release
        for(ReleaseWrap release:releases)
        {
            Score releaseScore = MusicBrainzScorer.getInstance().calculateReleaseScoreForSingleSong(songGroup,song,release,isAllowShortAlbums,isAllowLongAlbums,isAllowTrackDurationsOutOfRange,stats,cancelableTask, recordingsThatAreBadAcoustIdMatches, recordingsThatAreGoodAcoustIdMatches);
            if(releaseScore !=null)
            {
                releaseScores.add(releaseScore);
            }
        }

        if(releaseScores.isEmpty())
        {
            MainWindow.logger.warning(songGroup.getKey()+":"+song.getRecNo()+"Unable to find any match for the song"+song.getRecNo()+":"+song.getFilename()+" from "+ releases.size()+" releases");
            return releaseScores;
        }

        List<Release> candidateReleases = new ArrayList<>();
        for(Score releaseScore:releaseScores)
        {
            if(releaseScore.getRelease()!=null)
            {
                candidateReleases.add(releaseScore.getRelease());
            }
        }
        // This date-ordered list of all scored candidates is what the earliest release date score
        // compares against.
        Collections.sort(candidateReleases, new MusicBrainzReleaseDateComparator());

        Set<String> catNos = new HashSet<>();
        String catNo = song.getFieldValueOrEmptyString(SongFieldKey.CATALOG_NO);
        if(catNo.length()>0)
        {
            catNos.add(catNo);
        }

        //Now need to refine the scores based on factors at a release level now were compare between different releases
        for(Score releaseScore : releaseScores)
        {
            // noOfSongs is 1, so the track-count bonus goes only to single-track releases or to
            // releases already matched in this report.
            releaseScore.setReleaseLevelScore(calculateReleaseLevelScore(releaseScore.getRelease(),candidateReleases,1,catNos));
        }

        Collections.sort(releaseScores);
        Collections.reverse(releaseScores);

        for(Score releaseScore : releaseScores)
        {
            MainWindow.logger.severe(songGroup.getKey()+":"+song.getRecNo()+"Score for "+releaseScore.getRelease().getId()+":"+ releaseScore.getRelease().getTitle()+" was:"+releaseScore.toString());
        }

        return releaseScores;
    }

    /**
     * Calculate score at a release level
     *
     * @param release
     * @param releases
     * @param noOfSongs
     * @return the release level score
     */
    @Override
    protected Integer calculateReleaseLevelScore(Release release, List<Release> releases, int noOfSongs, Set<String> catNos)
    {
        // Stopping yields 0 rather than null.
        if(SongKong.isStopTask())
        {
            return 0;
        }

        // The result is the plain sum of each factor. Every factor is weighted through
        // ReleaseScoreWeighting except the decent metadata check, which is given a fixed 7.
        int result;
        int score = 0;

        result = calculateCountryScore(release, ReleaseScoreWeighting.getReleaseCountryScore());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Country Score:" + result);
        score = score + result;

        result = calculateEarliestReleaseDateScore(release, releases, ReleaseScoreWeighting.getReleaseDateScore());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Release Date Score:" + result);
        score = score + result;

        result = calculateMatchingFormat(release, ReleaseScoreWeighting.getReleaseFormatScore());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Release Format Score:" + result);
        score = score + result;

        result  = calculateOriginalAlbumsScore(release, ReleaseScoreWeighting.getReleaseOriginal());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Original Album Score:" + result);
        score = score + result;

        result  = calculateIsNotSaCompilation(release, ReleaseScoreWeighting.getReleaseNotSa());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Not Sa Score:" + result);
        score = score + result;

        result  = calculateIsNotVaCompilation(release, ReleaseScoreWeighting.getReleaseNotVa());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Not Va Score:" + result);
        score = score + result;

        result  = calculateOfficialAlbumsScore(release, ReleaseScoreWeighting.getReleaseOfficial());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Official Album Score:" + result);
        score = score + result;

        result  = calculateOtherSongsHaveBeenMatchedToRelease(release, noOfSongs, ReleaseScoreWeighting.getSongsAlreadyMatchedToThisRelease());
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Release already matched by another song or TotalMatch:" + result);
        score = score + result;

        //Metadata determines how good a final match we need
        result  =  calculateHasDecentMetadata(release,7);
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Decent Metadata:" + result);
        score = score + result;

        //Catalog no should help with release Level Score
        result  = calculateMatchingCatNo(release, ReleaseScoreWeighting.getReleaseCatNoScore(),catNos);
        MainWindow.logger.fine("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Matching CatNos:" + result);
        score = score + result;

        MainWindow.logger.config("Release:" + release.getId() +":"+ release.getTitle() + ":"  + "Score:" + score);

        return score;
    }

    /**
     * Gives the full weight if any song catalog number equals any label's catalog number ignoring
     * case, and 0 otherwise; there is no partial credit. No catalog numbers, or a release with no
     * label info, also gives 0.
     */
    protected int calculateMatchingCatNo(Release release, int totalScore, Set<String> catNos)
    {
        if(catNos.size()==0)
        {
            return 0;
        }

        if (release.getLabelInfoList() == null
                || release.getLabelInfoList().getLabelInfo() == null
                || release.getLabelInfoList().getLabelInfo().size() <= 0)
        {
           return 0;
        }
        else
        {
            for (LabelInfo labelInfo : release.getLabelInfoList().getLabelInfo())
            {
                if (labelInfo.getCatalogNumber() != null)
                {
                    for(String catno:catNos)
                    {
                        if (catno.equalsIgnoreCase(labelInfo.getCatalogNumber()))
                        {
                            return totalScore;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Calculate Score for a specific Release
     *
     * @param songs
     * @param release
     * @param isAllowShortAlbums              if the album has less tracks than song we still try to match
     * @param isAllowLongAlbums               if the album has more tracks than song we still try and match
     * @param isDiagonalMatrixOnly
     * @return the release score, or null if stopped or cancelled
     */
    @Override
    public Score calculateReleaseScore(SongGroup songGroup, List<Song> songs, Release release, boolean isAllowShortAlbums, boolean isAllowLongAlbums, boolean isAllowTrackDurationsOutOfRange, AnalysisStats stats, CancelableTask cancelableTask, boolean isDiagonalMatrixOnly)
    {
        // A stopped or cancelled task returns null before any superclass scoring starts.
        if(SongKong.isStopTask()
            || cancelableTask.isCancelTask()
            )
        {
            return null;
        }
        return super.calculateReleaseScore(songGroup, songs, release, isAllowShortAlbums, isAllowLongAlbums, isAllowTrackDurationsOutOfRange, stats, cancelableTask, isDiagonalMatrixOnly);
    }

    /**
     * Check the average and mode track scores for the medium are good enough
     *
     * @param songGroup
     * @param releaseScore
     * @param mediumPos
     * @return false if the track scores are too low
     */
    @Override
    protected boolean checkTrackScores(SongGroup songGroup, LargeMultiDiscReleaseScore releaseScore, Integer mediumPos)
    {
        // Thresholds apply per medium. The tests are strict less-than, so a score equal to the
        // minimum passes, e.g. an average of exactly 35.
        int avgTrackScore = MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH;
        int modeTrackScore = MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE;

        //Reduce requirements if no matadata
        List<Song> matchedSongs = releaseScore.getSongs(mediumPos);
        // When the medium's matched songs have no scoring metadata, both minimums drop to 25.
        if(SongHelper.isNoScoringMetadata(matchedSongs))
        {
            avgTrackScore = MINIMUM_MUSICBRAINZ_TRACK_SCORE_FOR_AUTO_MATCH_WHEN_NO_METADATA;
            modeTrackScore = MINIMUM_MUSICBRAINZ_TRACK_MODE_SCORE_WHEN_NO_METADATA;
        }

        if(releaseScore.getAverageTrackLevelScore(mediumPos) < avgTrackScore)
        {
            MainWindow.logger.warning(songGroup.getKey()+":Rejecting match because low average track score:" + releaseScore.getAverageTrackLevelScore()+ " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            return false;
        }

        if(releaseScore.getModeTrackLevelScoreForMatchingTracks(mediumPos) < modeTrackScore)
        {
            MainWindow.logger.warning(songGroup.getKey()+":Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:"+releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            return false;
        }
        return true;
    }

    /**
     * This method checks artist but provides helper functionality.
     *
     * @param matchTrack
     * @param song
     * @param release
     * @param isClassical
     * @param overrideRating cant query User preferences from here
     * @return  score
     */
    @Override
    protected int calculateArtistCredit(Medium.TrackList.Track matchTrack, Song song, Release release, boolean isClassical, Integer overrideRating)
    {
        // A non-null override replaces the configured track artist weighting.
        int ratingMultiplier = ReleaseScoreWeighting.getTrackArtistScore();
        if(overrideRating!=null)
        {
            ratingMultiplier = overrideRating;
        }

        // Songs without an artist score 0, whatever the track credit is.
        if (!song.isFieldHasValue(SongFieldKey.ARTIST))
        {
            return 0;
        }

        if (isClassical)
        {
            float score = ClassicalMusicArtistCreditChecker.scoreArtistCredit(null, matchTrack, song, release);
            // The float similarity is scaled by the weighting and truncated, e.g. 0.87 with a
            // weight of 10 gives 8.
            int result  =(int) (score * ratingMultiplier);
            MainWindow.logger.finer(song.getRecNo()+":ClassicalArtistScore:"+result);
            return result;
        }

        String artistCredit = ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getSongArtistCredit(matchTrack, release));
        if (artistCredit == null)
        {
            return 0;
        }

        // Both sides are lowercased with Locale.UK before comparing, so case differences do not
        // lower the score.
        String original = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST).toLowerCase(Locale.UK);
        String matched = artistCredit.toLowerCase(Locale.UK);
        float score =  Scorer.compareValues(SongFieldKey.ARTIST.ordinal(), original, matched);
        int result  = (int)(score  * ratingMultiplier);
        MainWindow.logger.finer(song.getRecNo()+":ArtistScore:"+result);
        return result;
    }
    /**
     * <p>Used to map the tracks on a release to the discs of the release</p>
     *
     * @param release
     * @return map of track position to disc position
     */
    public static Map<Integer, Integer> groupTracksRelease(Release release)
    {
        // <track, disc>
        int trackNo = 0;
        // Keys are 0-based track positions across all media in order, and values are 0-based
        // medium indexes. Media of 3 and 2 tracks give {0=0, 1=0, 2=0, 3=1, 4=1}.
        Map<Integer, Integer> trackToDisc = new LinkedHashMap<>();
        for (int m = 0; m < release.getMediumList().getMedium().size(); m++)
        {
            Medium medium = release.getMediumList().getMedium().get(m);
            for (int i = 0; i < medium.getTrackList().getDefTrack().size(); i++)
            {
                trackToDisc.put(trackNo, m);
                trackNo++;
            }
        }
        return trackToDisc;
    }

}
