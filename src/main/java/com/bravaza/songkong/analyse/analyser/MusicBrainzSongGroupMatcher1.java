package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.jthinksearch.client.AcoustidSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.songkong.analyse.albunack.AlbunackIdMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.MusicbrainzFindReleaseCandidateNames;
import com.bravaza.songkong.analyse.musicbrainz.UpdateTrackFromMusicbrainzRelease;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.SongHelper;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Attempts to match a group of songs to a single MusicBrainz release, first by Albunack disc ids, then by
 * fingerprints and searches, and passes the songs on to other matchers if no release match can be found.
 */
public class MusicBrainzSongGroupMatcher1 extends MusicBrainzSongGroupMatcher
{
    /**
     * Shared by every instance, so it counts across all tasks. Queued and file counts grow in the
     * constructor, and call and completed counts grow in call().
     */
    private static PipelineCount pipelineCount = new PipelineCount();
    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }
    public static  int getPipelineCallCount()
    {
       return pipelineCount.getCallCount();
    }
    public static int getPipelineCompletedCount(){
        return pipelineCount.getCompletedCount();
    }
    public static void resetPipelineCount(){
        pipelineCount.resetCounts();
    }
    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    public MusicBrainzSongGroupMatcher1(SongGroup songGroup)
    {
        super(songGroup);
        pipelineCount.incQueuedCount();
        // Counts song ids when the task is built, before any songs are loaded, so it includes
        // songs that later fail to load.
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * @return true if successful
     */
    @Override
    public Boolean call()
    {
        try
        {
            // Returning here still runs the finally block, so the completed count and workDone are
            // updated even though no work was done. Only the call count is skipped.
            if(SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            SongKong.checkIn();
            // Counted only after the stop check, so the call count can be lower than the completed
            // count.
            pipelineCount.incCallCount();
            Boolean result = super.call();
            return result;
        }
        //Have to catch all otherwise could cause threadpool task that has created this task never to be marked as finished,
        //Because the calling method is checking for task completion, the error could cause whole process to get stuck
        catch (Throwable t)
        {
            // getMessage() can be null for some Throwables, so the Throwable itself is passed as
            // well.
            Errors.addError(t.getMessage(), t);
            return false;
        }
        finally
        {
            // Runs on every path, including an early stop and any Throwable, so the submitting
            // side always sees this task as finished.
            pipelineCount.incCompletedCount();
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }    

    /**
     * Have failed to find full match, so best thing to do now is look for a match using artist/release/track data
     * <p/>
     * If more than one track then could match against artist/release/track data
     * If only one track could try metadata matching against larger group (but bear in mind wrong artist may heave been defined)
     * If lookups have already been done then content should be exactly same
     * @param songGroup
     * @param songs  The list of songs should contain only the ones we havent matched
     * @param stats
     */
    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats)
    {

        // Branches are tried in order and the first that applies wins. A single song never reaches
        // the duplicate check.
        if (songs.size() > 1 && processFoldersContainingDuplicateSongs(songGroup, songs))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":DuplicatesWereFound");
            MainWindow.userInfoLogger.severe("--" + songGroup.getShortKey() + ":DuplicatesWereFound");            
        }
        else if (MusicbrainzFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(songGroup)
                && isItunesSongsNowMatched(songs))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":SubmitUnmatchedSongsToMetadataMatcher");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
        //Need to check singles and compilations
        else if (isOneArtistMultipleReleasesFolder(songGroup, songs))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":isOneArtistMultipleReleases");
            submitArtistFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        //Does song group only contain randomly names files
        else if (isRandomFolder(songs))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":isRandomFolder");
            submitRandomFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        else if(UserPreferences.getInstance().isMatchByFolderOnly())
        {
            MainWindow.logger.warning(songGroup.getKey() + ":isMatchByFolderOnly");
            //If we did a discogs search but couldn't find any matches and now there are no matches at all so we could just process
            //the songs that couldn't be matched to discogs release, because we are turning off musicbrainz search any tracks already
            //matched will have been saved.
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, songs);
            // The Discogs update only runs when every song was already matched to a Discogs
            // release. Each matched release group is submitted as its own task.
            if(UserPreferences.getInstance().isUseDiscogs() && unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0)
            {
                List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, songs);
                for(SongGroup next:matchedGroup)
                {
                    MainAnalyserService.getInstanceOf().submit(this,new DiscogsUpdateSongGroup(next));
                }
            }
            else if(UserPreferences.getInstance().isSearchDiscogs() && songGroup.getSongIds().size() > 1)
            {
                //Unlike Musicbrainz there is nothing in discogs to stop us from always performing a search with this processing method
                //and matching at least some tracks even if tracks have totally unknown metadata
                MainWindow.logger.warning(songGroup.getKey() + ":DiscogsSongGroupMatcher");            
                // The Discogs search is only tried for groups of more than one song id.
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            else if(!UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly() && songGroup.getSongIds().size() == 1)
            {                
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher");
                // A lone song goes to the single song matcher unless all songs must match on a
                // release.
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            }
            else
            {
                //No matches found anywhere - it will be possible to run delete match process or group matching process
                MainAnalyserService.getInstanceOf().submit(this,new SongSaver(songGroup.getShortKey(),songGroup.getSongIds()));
            }
        }            
        else
        {                   
            // This uses the group's full id count, not the size of songs, which holds only the
            // unmatched songs.
            if (songGroup.getSongIds().size() == 1)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitSingleSongMatcher(2)");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":SubmitUnmatchedSongsToMetadataMatcher(2)");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
            }

        }
    }

   

    /**
     * How many of these songs are matched to a MusicBrainz RecordingId
     * @return
     */
    private int countSongsMatchedToMusicBrainzSong(List<Song> songs)
    {
        int count = 0;
        for(Song song:songs)
        {
            if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID)))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Return how many has artist,track or album metadata
     * @param songs
     * @return
     */
    private int countSongsWithSomeArtistMetadata(List<Song> songs)
    {
        int count = 0;
        for(Song song:songs)
        {
            if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)))
            {
                count ++;
             }
            if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.TITLE)))
            {
                count ++;
            }
            if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)))
            {
               count ++;
            }
        }
        return count;
    }

     /**
     * Check to see if This subset of songs is a sub release of another multi-disc release because most sub groups
     * would be unscorable because of the tracks count
     * @param songs
     * @return
     * @throws FileNotFoundException
     * @throws AcoustidException
     * @throws NetworkRetriesExceededException
     */
    private boolean checkMultiDiscAlbunackRelease(List<Song> songs) throws FileNotFoundException, AcoustidException, NetworkRetriesExceededException
    {
        Map<Integer,Song> songById = new LinkedHashMap<Integer,Song>();
        for(Song song:songs)
        {
            // Sub group song ids are looked up by record number, so each sub group holds recNo
            // values of songs in this list.
            songById.put(song.getRecNo(),song);
        }

        List<Release>releasesToCheck = new ArrayList<Release>();
        Multiset<String>releaseCount = HashMultiset.create();
        Map<String,Release> releasesById = new HashMap<String,Release>();
        for(SongGroup next:songGroup.getSubSongGroups())
        {
            List<Song>subSongs = new ArrayList<Song>();
            for(Integer songId:next.getSongIds())
            {
                subSongs.add(songById.get(songId));
            }
            // One Albunack lookup per sub group, which means one per disc.
            AlbunackIdMatcher am = new AlbunackIdMatcher(session, this, next, subSongs);
            List<Release> releases = am.findMatches();
            for(Release release:releases)
            {
                releaseCount.add(release.getId());
                // When a release id comes back more than once, the last Release object is kept.
                releasesById.put(release.getId(),release);
            }
        }

        for(Multiset.Entry<String> entry:releaseCount.entrySet())
        {
            // Keep only releases returned for every sub group, so each disc must have matched
            // them. With 3 sub groups, a release found for all 3 discs has count 3 and is kept;
            // one found for only 2 discs has count 2 and is dropped.
            if (entry.getCount() == songGroup.getSubSongGroups().size())
            {
               releasesToCheck.add(releasesById.get(entry.getElement()));
            }
        }

        if(releasesToCheck.size() > 0)
        {
            //Lookup on Albunack did return one or more releases that the discid(s) possible match to
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Checking Albunack Ids against Multi Disc release");
            AnalysisStats stats = new AnalysisStats();
            // A fresh stats object is used here and is passed on to processMatchedByAlbunackDiscId
            // below.
            Score releaseScore = MusicBrainzScorer.getInstance().calculateBestReleaseScore(songGroup,songs,new HashSet<Release>(releasesToCheck),
                    false,false,false,stats,this,true);

            if (releaseScore == null)
            {
                MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
                 return false;
            }
            else
            {
                MainWindow.logger.severe(songGroup.getKey() + ":Best AlbunackDiscId Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            }

            //Don't accept a match for these discid disc matches unless the average/mode track score is high otherwise can cause big mismatches due
            //to the tracks being split across disc because the disc positions will not match the songs(discids would instead need to match).
            //For example if the average track score is only 20 it means on average the tracks didnt match against the tracks by that release, they could
            // for example match against completely different tracks on completely different releases. So best to just reject them if the length
            // is lower than usual.
            // If theres no metadata just have to take a chance
            int avgTrackScore = 35;
            int modeTrackScore = 26;
            // With no scoring metadata both thresholds drop to 25, so an unlabelled group can
            // still be accepted on its disc ids.
            if(SongHelper.isNoScoringMetadata(songs))
            {
                avgTrackScore = 25;
                modeTrackScore = 25;
            }
            // Scores are compared as ints, so any fraction is dropped first: an average of 34.9
            // becomes 34 and is rejected against 35. Both this check and the mode check must pass
            // before any tag is written.
            if(releaseScore.getAverageTrackLevelScore().intValue() < avgTrackScore)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match because low average track score:" + releaseScore.getAverageTrackLevelScore() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                return false;
            }

            if (releaseScore.getModeTrackLevelScoreForMatchingTracks().intValue() < modeTrackScore)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                return false;
            }

            //Matched Songs to Track, update the tags on the songs
            Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();
            MainWindow.logger.warning(songGroup.getKey() + ":Updating " + songTracks.keySet().size() + " songs from Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            // Tags are written first, and only then are the matched songs recorded in the cache
            // and user log.
            new UpdateTrackFromMusicbrainzRelease(session).updateSongsFromRelease(songTracks, releaseScore);

            //Set Matched to Musicbrainz Cache Object Progress Field
            MatchedToMusicBrainzCache.updateProgressAndCounts(songTracks.keySet());

            UserLogMatches.logMatchedByAlbunackDiscId(songGroup,releaseScore);

            //TODO can we go from master to a release
            //Getting Master Release id from Music release and write it out to tag
            //TODO this looks wrong it would be better to get from linked discogs release
            try
            {
                // The first matched song's Discogs link is used for the whole group. If no songs
                // were matched, next() throws and the catch below only logs it, so the MusicBrainz
                // match above still stands.
                Song song =songTracks.keySet().iterator().next();
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                if(releaseId != null)
                {
                    if(UserPreferences.getInstance().isUseDiscogs())
                    {
                        UserLogMatches.logMatchedToLinkedDiscogsRelease(songGroup,releaseScore, releaseId);
                        new DiscogsUpdate(session).updateMatchedToMusicBrainzSongsFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                    }
                }
                else
                {
                    MainWindow.logger.log(Level.WARNING, "MusicBrainzToDiscogsMasterLink:" + releaseScore.getRelease().getId() + ":" + releaseOrMaster);
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
            }

            if(UserPreferences.getInstance().isAcousticFingperprint())
            {
                new AcoustIdGroupMatcher(this).generateFingerprints(songs);
            }
            // Returning true tells doTask the whole group is done.
            processMatchedByAlbunackDiscId(releaseScore, songs, stats);
            return true;
        }
        else
        {
            MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
            return false;
        }
    }

    /**
     * Try to match the group using Albunack disc ids, if one matched then we can just use the match for the whole group
     * @param songs *
     * @return true if matched    *
     */
    private boolean albunackDiscIdMatch(List<Song> songs) throws Exception
    {
        AnalysisStats stats = new AnalysisStats();
        Score score = null;

        // Groups of fewer than four songs skip disc id matching entirely.
        if(songs.size()>=4)
        {
            //Only one subsetgroup means all songs belong on same disc so makes more sense to use discid matching than search
            //matches. This is because submitting the songs to acoustid and search to see if matching to a release is slower and
            //less reliable than simple one disc discid match
            if(songGroup.getSubSongGroups().size() == 1)
            {
                AlbunackIdMatcher am = new AlbunackIdMatcher(session,this,songGroup,songs);
                score = am.match();
                if ( score != null)
                {
                    if(UserPreferences.getInstance().isAcousticFingperprint())
                    {
                        new AcoustIdGroupMatcher(this).generateFingerprints(songs);
                    }
                    processMatchedByAlbunackDiscId(score, songs, stats);
                    return true;
                }
            }
            //More than one Disc Discid associated so treat as a multi disc album, we run a Discid lookup for each subset
            //then use the common release between all of the subsets
            else
            {
                if(checkMultiDiscAlbunackRelease(songs))
                    return true;
            }
        }
        return false;
    }


    /**
     * Match all songs to the same single release and force tracks to match in the order given
     * @param session
     * @param songGroup
     * @param songs
     * @param stats
     * @return
     * @throws Exception
     */
    protected Score matchSongsForcingMatchToAlbumOfSameSize(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats) throws Exception
    {
        try
        {
            boolean isAllowShortAlbums = false;
            boolean isAllowLongAlbums = false;
            if (songs.size() > 1)
            {
                //Forcing it so we force application of existing tracknumbers as well as track length
                Score score = matchSongsToRelease(session, songGroup, songs, stats, isAllowShortAlbums,isAllowLongAlbums);
                if (score != null)
                {
                    isMatchSongsComplete = true;
                    return score;
                }
                else
                {
                    isMatchSongsComplete = false;
                    return null;
                }
            }
            else if (songs.size() == 1)
            {
                MusicBrainzSingleSongMatcher ssm = new MusicBrainzSingleSongMatcher(songGroup);
                //Match the single track and forcing match where only one track on release
                Score score = ssm.match(session, songs.get(0), isAllowLongAlbums, stats,this);
                // Marked complete even when the single song matcher returns null, unlike the multi
                // song branch.
                isMatchSongsComplete = true;
                return score;
            }
            else
            {
                // An empty list never matches and is never marked complete.
                isMatchSongsComplete = false;
                return null;
            }
        }
        catch (NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return null;
        }
        catch (UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return null;
        }
        //All exceptions cause everything failing so ensure logged and rethrown
        catch (Exception ex)
        {
            MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }


    /**
     * Songs with an empty acoustid are skipped and duplicates are kept, so the list size is the
     * number of songs that have an acoustid.
     */
    private List<String> getAllAcoustids(List<Song>songs)
    {
        List<String> acoustIds = new ArrayList<String>();
        for(Song song:songs)
        {
            String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            if(!Strings.isNullOrEmpty(acoustId))
            {
                acoustIds.add(acoustId);
            }
        }
        return acoustIds;

    }
    private void updateMatchedToAcoustidAlbumCounters(Song song)
    {
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        // The bit is checked first, so a song already flagged is not counted or saved twice.
        // Calling this again for the same song does nothing.
        if(!matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo()))
        {
            Counters.getSongMatchedAcoustidAlbum().getCounter().incrementAndGet();
            // The matched flags are held as an int, so the bit is set through BigInteger and
            // converted back with intValue.
            song.setMatched(matched.setBit(Matched.ACOUSTID_RELEASE.getBitNo()).intValue());
            SongKong.refreshProgress(14);
            MatchedToMusicBrainzCache.saveMatchedToAcoustIdAlbum(session, song, ReportCache.getCurrentReportId(session));
        }

    }

    /**
     * If acoustids set for every song, see if can match the releases that the acoustids
     * belong to on the Albunack search
     * @param session
     * @param songGroup
     * @param songs
     * @param stats
     * @return
     * @throws Exception
     */
    protected boolean matchAlbunackAlbums(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats) throws Exception
    {
        try
        {
            if(SongKong.isStopTask() || isCancelTask())
            {
                return false;
            }
            SongKong.checkIn();
            AcoustidSearchRelease asr = new AcoustidSearchRelease();
            List<String> acoustIds = getAllAcoustids(songs);
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "--albunackalbums:Checking:" + acoustIds.size() + ":" + songs.size());
            
            //Does every song within the group have an acoustid, if not album matching is hopeless
            if(acoustIds.size() != songs.size())
            {
                return false;
            }
            else
            {
                List<Release>releases = asr.queryByAllAcoustId(songGroup.getKey(),acoustIds,null,0).getRelease();
                if (releases.size()==0)
                {
                    return false;
                }
                // Only the first release after sorting is used, so the comparator order decides
                // which album the tags come from.
                Collections.sort(releases, new AcoustidAlbumReleaseComparator());
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":AlbunackAcoustIdMatches:Album Count:" + releases.size() + ":songsToMatch:" + songs.size());
                updateFromAlbunackAlbum(songs, (releases.iterator().next()));
            }

            // True means the tags were updated, not that the group matched. doTask then reruns the
            // forced match on the updated tags.
            return true;
        }
        //All exceptions cause everything failing so ensure logged and rethrown
        catch (Exception ex)
        {
            MainWindow.logger.severe("DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }

    }

    /**
     * @param songs
     * @param release - the release that should match the song
     */
    private void updateFromAlbunackAlbum(List<Song> songs, Release release)
    {
        LinkedHashMap<String, Medium.TrackList.Track> acoustidTrackMap = new LinkedHashMap<String, Medium.TrackList.Track>();
        //We only want normal tracks, not hidden or data
        for(Medium medium: release.getMediumList().getMedium())
        {
            for(Medium.TrackList.Track track: medium.getTrackList().getDefTrack())
            {
                // Keyed by every acoustid of each recording on every medium. If two tracks share an
                // acoustid, the later track replaces the earlier one.
                for(String acoustid: track.getRecording().getAcoustidList().getAcoustid())
                {
                    acoustidTrackMap.put(acoustid, track);
                }
            }
        }

        //We update metadata all tracks from this acoustid release
        for (Song song :songs)
        {
            Medium.TrackList.Track track = acoustidTrackMap.get(song.getAcoustidId());
            if (track == null)
            {
                continue;
            }
            Recording recording = track.getRecording();

            //ALBUM
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM, false))
            {
                song.setFieldIfNotEmpty(SongFieldKey.ALBUM, release.getTitle());
            }

            //ALBUM TYPE
            //Musicbrainzdocs say primary type should always be specified
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASE_TYPE, false))
            {
                song.setFieldIfNotEmpty(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, release.getReleaseGroup().getPrimaryType());
            }

            //ALBUM ARTIST ID
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID, false))
            {
                //We should only have one artist
                song.setFieldIfNotEmpty(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, release.getArtistCredit().getNameCredit().get(0).getArtist().getId());
            }

            //ALBUM ARTIST
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
            {
                song.setFieldIfNotEmpty(SongFieldKey.ALBUM_ARTIST, ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));
            }
            //ALBUM ARTIST SORT
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST_SORT, false))
            {
                song.setFieldIfNotEmpty(SongFieldKey.ALBUM_ARTIST_SORT, ArtistCreditHelper.getSortArtistNameFromArtistCredit(release.getArtistCredit()));
            }

            //ALBUM YEAR
            if (release.getReleaseEventList() != null && release.getReleaseEventList().getReleaseEvent() != null
                    && release.getReleaseEventList().getReleaseEvent().size() > 0)
            {
                ReleaseEvent re = release.getReleaseEventList().getReleaseEvent().get(0);
                if (re.getDate() != null && re.getDate().length() > 0)
                {
                    String year = re.getDate();
                    //Possible to store only the 4 digit year in Date fields
                    if (UserPreferences.getInstance().isStoreYearOnlyInDateFields() && re.getDate().length() > 4)
                    {
                        // Keeps the first four characters, so YYYY-MM-DD becomes YYYY. Dates of
                        // four characters or fewer are stored unchanged.
                        year = re.getDate().substring(0, 4);
                    }
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_YEAR, false))
                    {
                        song.setField(SongFieldKey.ALBUM_YEAR, year);
                    }
                    //To keep in Synch
                    if (DoUpdate.doUpdateField(song, SongFieldName.YEAR, false))
                    {
                        song.setField(SongFieldKey.YEAR, year);
                     }
                }
            }

            //ARTIST ID
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_ARTIST_ID, false))
            {
                song.setFieldIfNotEmpty(SongFieldKey.MUSICBRAINZ_ARTIST_ID, recording.getArtistCredit().getNameCredit().get(0).getArtist().getId());

                // Composer and conductor are only filled when artist id may be updated and the
                // first credited artist has an id.
                if (!Strings.isNullOrEmpty(recording.getArtistCredit().getNameCredit().get(0).getArtist().getId()))
                {
                    if (ClassicalComposerMatcher.isMatch(recording.getArtistCredit()))
                    {
                        song.setFieldIfNotEmpty(SongFieldKey.COMPOSER, recording.getArtistCredit().getNameCredit().get(0).getArtist().getName());
                        song.setFieldIfNotEmpty(SongFieldKey.COMPOSER_SORT, recording.getArtistCredit().getNameCredit().get(0).getArtist().getSortName());
                    }
                   if (ClassicalConductorMatcher.isMatch(recording.getArtistCredit()))
                    {
                        song.setFieldIfNotEmpty(SongFieldKey.CONDUCTOR, recording.getArtistCredit().getNameCredit().get(0).getArtist().getName());
                        song.setFieldIfNotEmpty(SongFieldKey.CONDUCTOR_SORT, recording.getArtistCredit().getNameCredit().get(0).getArtist().getSortName());
                    }
                }
            }

           //ARTIST only set if not VA
            //TODO what about if for example half singer half composer, maybe musicbrainz supports single recording on mutiple albums
            //i.e would be nice if we can set recording id and artist id from one album and then set the album id and artist from different album
            //but need album name to be that of the album we got the artist from. This set up unlikely to be a problem for classical but normal
            //releases have track artist the same so no worries.
            if (!recording.getArtistCredit().getNameCredit().get(0).getArtist().getName().equals("VARIOUS"))
            {
                if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false))
                {
                    song.setFieldIfNotEmpty(SongFieldKey.ARTIST, ArtistCreditHelper.getArtistNameFromArtistCredit(recording.getArtistCredit()));
                }
                if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST_SORT, false))
                {
                    song.setFieldIfNotEmpty(SongFieldKey.ARTIST_SORT, ArtistCreditHelper.getSortArtistNameFromArtistCredit(recording.getArtistCredit()));
                }
            }

            //TRACK
            if (DoUpdate.doUpdateField(song, SongFieldName.TRACK, false))
            {
                boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
                if (isMp4)
                {
                    // MP4 files get the bare position number, and every other format goes through
                    // TrackFormatter first.
                    song.setField(SongFieldKey.TRACK, String.valueOf(track.getPosition()));
                }
                else
                {
                    song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getPosition())));
                }
            }

            //TOTAL TRACK
            if (DoUpdate.doUpdateField(song, SongFieldName.TRACK_TOTAL, false))
            {
                //Warning for MKA files we dont know the format (as opposed to mp4 which always uses a/b) and we cant
                //dont always know whether this is an mp4
                //We just used raw value,  won't matter because we won't be able to write to
                //file anyway
                boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
                if (isMp4)
                {
                    // The total comes from the release's whole medium list, not only the
                    // medium that holds this song's track.
                    String trackTotal = String.valueOf(release.getMediumList().getTrackCount());
                    song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);
                }
                else
                {
                    String trackTotal = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(release.getMediumList().getTrackCount()));
                    song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);
                }
            }

            //TITLE ID (only set if we already havent got content)
           if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, false))
            {
                song.setFieldIfNotEmpty(SongFieldKey.TITLE, recording.getTitle());
            }
        }

        //Set MatchedToMusicBrainz bit flag and save info to MatchedToMusicBrainz object and update counters
        for (Song song :songs)
        {
            updateMatchedToAcoustidAlbumCounters(song);
        }
    }

    /**
     * Attempts to identify the release that the songs in this subgroup belong on and update accordingly
     *
     * @return true if successful
     */
    @Override
    protected boolean doTask() throws Exception
    {
        MainWindow.logger.warning(songGroup.getKey() + ":start:" + songGroup.getSongIds().size());
        List<Song> songs = songGroup.getSongs(session);
        // When no songs load, the session is committed and closed and every id is counted as
        // already matched. Returning true ends the task without any matching.
        if (songs.size() == 0)
        {
            //May mean session has been closed or some other serious error, mark all as finished without any error then
            Errors.addError("Unable to retrieve songs from database for " + songGroup.getKey());
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);
            Counters.getAlreadyMatched().getCounter().addAndGet(songGroup.getSongIds().size());
            SongKong.refreshProgress(3);
            MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds(),true,false));
            return true;
        }

        //Try matching by Albunack disc ids
        boolean result = albunackDiscIdMatch(songs);
        if (result)
        {
            return result;
        }

        //Generate fingerprints for the songs
        new AcoustIdGroupMatcher(this).generateFingerprints(songs);

        AnalysisStats stats = new AnalysisStats();
        //Try and match on whole album, this is safe-ish approach unlike selecting single song from across the group which may not
        //really belong on the same album even though they share same folder and so if not right could make naming worse
        //Expecting number of song tracks on musicbrainz/acoustid to be same as number of songs to be matched
        //If successful then this will update all the songs in this group. It Will only update if must get exact match
        Score score = matchSongsForcingMatchToAlbumOfSameSize(session, songGroup, songs, stats);
        if (score != null)
        {
            processMatched(score, songGroup, songs, stats);
            return true;
        }
        //Look up the acoustids on Albunack to see if there is already a match for the album
        else if (matchAlbunackAlbums(session, songGroup, songs, stats))
        {
            // This second attempt uses the tags just written from the acoustid album. If it still
            // fails, control falls through to the recording search.
            score = matchSongsForcingMatchToAlbumOfSameSize(session, songGroup, songs, stats);
            if (score != null)
            {
                processMatched(score, songGroup, songs, stats);
                return true;
            }
        }

        //Now attempt a match/search on musicbrainz by recording but using algorithm that suits songs in a folder (allow short albums)
        if (!UserPreferences.getInstance().isMatchByFolderOnly() || !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
        {
            MainWindow.logger.warning(songGroup.getKey() + ":RematchingWithRecordingOnlyData:" + songGroup.getSongIds().size());
            score = matchSongs(session, songGroup, songs, stats, true);    //TODO what is this checking?
            if (score != null)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":RematchedWorked:" + songGroup.getSongIds().size());
                processMatched(score, songGroup, songs, stats);
                return true;
            }
        }

        //Do appropiate action we havent been able to find a match
        if(songGroup.getSubSongGroups().size() > 1)
        {
            // The session is committed and closed before the work is handed over to other tasks,
            // so this task no longer holds it.
            SessionUtil.commitAndClose(session, songGroup);
            processMultiFolderGroupingInDiscogs(songGroup, songs);
            return true;
        }

        //Process in musicbrainz metadata matcher
        SessionUtil.commitAndClose(session, songGroup);
        processUnmatched(songGroup, songs, stats);
        return true;
       
    }

}
