/*
 * Runs one song group through a series of attempts to match all its songs to a single release,
 * falling back step by step and finally handing the group to other matchers or savers. call()
 * wraps the parent's call with stop and cancel checks and pipeline counters, and its finally block
 * always reports the group to MainAnalyserService. doTask tries these in order: an Albunack disc
 * id match (one disc or several sub-groups), fingerprinting, a forced match to a same-size
 * release, two looser rematches around an AcoustID whole-album lookup, and then Discogs or
 * processUnmatched. All instances share the static pipelineCount, and the methods use the
 * inherited session and songGroup.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.jthinksearch.client.AcoustidSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.songkong.analyse.albunack.AlbunackIdMatcher;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.comparator.AcoustidAlbumReleaseComparator;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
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
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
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
 * Attempts to match as many songs from a grouping to the same MB release as possible
 *
 * If all songs are added to the grouping we can match to the same release rather than all songs being matched independently
 */
public class MusicBrainzSongGroupMatcher1 extends MusicBrainzSongGroupMatcher
{
    /**
     * Shared by every instance. The constructor increments the queued and file counts, call()
     * increments the call and completed counts, and resetPipelineCount clears them, so the getters
     * report totals since the last reset.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    /**
     * @return number of groups to be processed
     */
    public static int getPipelineQueuedCount()
    {
        return pipelineCount.getQueuedCount();
    }

    /**
     * @return number of groups that have started running
     */
    public static int getPipelineCallCount()
    {
        return pipelineCount.getCallCount();
    }

    /**
     * Incremented in the finally block of call(), so it also counts groups that failed or returned
     * early because of stop or cancel.
     */
    public static int getPipelineCompletedCount()
    {
        return pipelineCount.getCompletedCount();
    }


    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();
    }


    /**
     * Sum of the song id counts of every group constructed since the last reset.
     */
    public static int getPipelineFileCount()
    {
        return pipelineCount.getFileCount();
    }

    /**
     * The counts are taken at construction time, not when the task runs. For example, a 12-song
     * group adds 1 to the queued count and 12 to the file count.
     */
    public MusicBrainzSongGroupMatcher1(SongGroup songGroup)
    {
        super(songGroup);
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    /**
     * Find Musicbrainz matches and update songs in the Group and then submit for audiofile update when done
     */
    @Override
    public Boolean call()
    {
        try
        {
            // Returning false here still runs the finally block, so the completed count and
            // workDone are still updated for a stopped or cancelled group.
            if ( (SongKong.isStopTask()) || (isCancelTask()))
            {
                return false;
            }
            SongKong.checkIn();

            // Only incremented after the stop and cancel checks pass. The gap between the queued
            // count and the call count is therefore groups that have not started or were skipped.
            pipelineCount.incCallCount();
            Boolean result = super.call();
            return result;
        }
        catch (Throwable t)
        {
            // Catches every Throwable, including Errors, and records it, so call() never throws
            // and reports failure as false.
            Errors.addError(t.getMessage(), t);
            return false;
        }
        finally
        {
            // Runs on every path, including the early return and the error path.
            pipelineCount.incCompletedCount();
            //Tell analyser this group just completed (regardless of success etc)
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }

    /**
     * Do further processing on group when no match found in Musicbrainz
     */
    @Override
    protected void processUnmatched(SongGroup songGroup, List<Song> songs, AnalysisStats stats)
    {
        /* Do checks for Duplicates */
        if (songs.size() > 1 && processFoldersContainingDuplicateSongs(songGroup, songs))
        {
            // The duplicate check runs only for groups of more than one song, because of the
            // short-circuit. When it reports duplicates, this method submits nothing else for the
            // group.
            MainWindow.logger.warning(songGroup.getKey() + ":" + "DuplicatesWereFound");
            MainWindow.userInfoLogger.severe( "--"+songGroup.getShortKey() + ":" + "DuplicatesWereFound");
        }
        else if (MusicbrainzFindReleaseCandidateNames.getInstance().isITunesUnknownArtistUnknownAlbumFolder(songGroup) && isItunesSongsNowMatched(songs))
        {
            // An iTunes unknown-artist/unknown-album folder whose songs are now matched is
            // resubmitted as a whole to the metadata matcher.
            MainWindow.logger.warning(songGroup.getKey() + ":" + "SubmitUnmatchedSongsToMetadataMatcher");
            MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
        }
        else if (isOneArtistMultipleReleasesFolder(songGroup, songs))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":" + "isOneArtistMultipleReleases");
            // A folder judged to hold one artist's several releases is split and resubmitted as
            // one grouping per release.
            submitArtistFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        else if (isRandomFolder(songs))
        {
            MainWindow.logger.warning(songGroup.getKey() + ":" + "isRandomFolder");
            // A folder of unrelated songs is likewise split into one grouping per release.
            submitRandomFolderAsOneGroupingPerRelease(songGroup, songs);
        }
        else if (UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue())
        {
            // In folder-only mode the group is never sent to the metadata matcher. It goes to
            // Discogs, to the single-song matcher, or straight to the saver.
            MainWindow.logger.warning(songGroup.getKey() + ":" + "isMatchByFolderOnly");

            //Some of the files may already have been matched to Discogs because they already had Discogs Ids
            SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup,songs);

            //If every song already has a Discogs match then update each matched group from Discogs
            if(UserOption.IS_USE_DISCOGS.getBooleanValue() && unmatchedToDiscogsReleaseGroup.getSongIds().size()==0)
            {
                // Reached only when the unmatched-to-Discogs group is empty. Each already-matched
                // Discogs subset then gets its own DiscogsUpdateSongGroup.
                List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup,songs);
                for(SongGroup next:matchedGroup)
                {
                    MainAnalyserService.getInstanceOf().submit(this, new DiscogsUpdateSongGroup(next));
                }
            }
            //Do a Discogs Search (but only if more than one song)
            else if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue() && (songGroup.getSongIds().size() > 1))
            {
                // A Discogs search is only tried for groups of two or more songs.
                MainWindow.logger.warning(songGroup.getKey() + ":" + "DiscogsSongGroupMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
            }
            //Give up if set to only match on release but otherwise send for
            //Single Song Matching
            else if (UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
            {
                // When only whole-release matches are allowed, the group is saved unmatched
                // instead of being matched song by song.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            else if (songGroup.getSongIds().size() == 1 && !songGroup.isMultiDisc())
            {
                // A lone song that is not part of a multi-disc group still gets single-song
                // matching.
                MainWindow.logger.warning(songGroup.getKey() + ":" + "SubmitSingleSongMatcher");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            }
            else
            {
                // Anything else, such as a multi-song or multi-disc group with no Discogs search,
                // is saved as it is.
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
        }
        else
        {
            // Outside folder-only mode, a single song goes to the single-song matcher and a larger
            // group goes to the metadata matcher.
            if (songGroup.getSongIds().size() == 1)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + "SubmitSingleSongMatcher(2)");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(songGroup));
            }
            else
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + "SubmitUnmatchedSongsToMetadataMatcher(2)");
                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzMetadataMatcher(songGroup));
            }
        }
    }

    /**
     *
     * @param songs subgroup of songs
     * @return number of songs that have a MusicBrainz recording id
     */
    private int countSongsMatchedToMusicBrainzSong(List<Song> songs)
    {
        // Counts songs with a non-empty MusicBrainz recording id. For example, 3 songs where 2
        // have ids gives 2.
        int count=0;
        for(Song song:songs)
        {
            //Song matched to the immediate subgroup using the normal rules
            //but in fact it may not match the overall grouping if it doesn't have
            //much metadata, we don't know yet, we have to do the matching first
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID)))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * @param songs subgroup of songs
     * @return number of artist, title and album fields that have a value within the group
     */
    private int countSongsWithSomeArtistMetadata(List<Song> songs)
    {
        // Counts filled fields rather than songs, up to 3 per song. For example, one song with
        // artist and title plus one with only album gives 3.
        int count=0;
        for(Song song:songs)
        {
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)))
            {
                count++;
            }
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.TITLE)))
            {
                count++;
            }
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Within the grouping we are trying to match everything to one release, but its more than one disc is involved so
     * its not a good idea to search album name because albums are not identified as multi-disc, they are identified as
     * part of a bigger release
     * @param songs
     * @return
     * @throws java.io.FileNotFoundException
     */
    private boolean checkMultiDiscAlbunackRelease(List<Song> songs) throws FileNotFoundException, AcoustidException, NetworkRetriesExceededException
    {
        // Keyed by record number so that each sub-group's song ids can be resolved to the Song
        // objects already loaded in this session.
        Map<Integer,Song> songById = new LinkedHashMap<Integer,Song>();
        for (Song song: songs)
        {
            songById.put(song.getRecNo(),song);
        }

        List<Release> releasesToCheck = new ArrayList<Release>();
        //Count how many discs each release was found for
        Multiset<String> releaseCount = HashMultiset.create();
        // Keeps the last Release object seen for each id so that kept ids can be turned back into
        // releases.
        Map<String,Release> releasesById = new HashMap<String, Release>();
        // Each sub-group, usually one disc or folder, is looked up separately, because a disc id
        // identifies a single disc rather than the whole multi-disc release.
        for (SongGroup next : songGroup.getSubSongGroups())
        {
            List<Song> subSongs = new ArrayList<Song>();
            for(Integer songId:next.getSongIds())
            {
                subSongs.add(songById.get(songId));
            }
            AlbunackIdMatcher am = new AlbunackIdMatcher(session, this, next, subSongs);
            List<Release> releases = am.findMatches();
            for(Release release:releases)
            {
                releaseCount.add(release.getId());
                releasesById.put(release.getId(),release);
            }
        }
        //Only keep releases found for every disc
        for(Multiset.Entry<String> entry:releaseCount.entrySet())
        {
            // A release is kept only when its count equals the number of sub-groups. For example,
            // with 3 discs, release A found for all 3 is kept and release B found for 2 is
            // dropped.
            if(entry.getCount() == songGroup.getSubSongGroups().size())
            {
                releasesToCheck.add(releasesById.get(entry.getElement()));
            }
        }

        if(releasesToCheck.size()>0)
        {
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Checking Albunack Ids against Multi Disc release");
            AnalysisStats stats = new AnalysisStats();
            // All songs of the group are scored together against only the releases found for every
            // disc, and the best score is kept.
            Score releaseScore =
                    MusicBrainzScorer.getInstance().calculateBestReleaseScore(
                            this.songGroup, songs,new HashSet<Release>(releasesToCheck), false, false, false, stats, this, true);

            if (releaseScore == null)
            {
                MainWindow.logger.severe(songGroup.getKey() + ":" + "No AlbunackDiscId Scored");
                return false;
            }
            else
            {
                MainWindow.logger.severe(songGroup.getKey() + ":" + "Best AlbunackDiscId Release score is:" + releaseScore.getRelease()
                        .getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
            }

            //Check really looks like the release
            int avgTrackScore = 35;
            // Defaults of 35 for the average and 26 for the mode of track scores. Both drop to 25
            // when the songs carry little scoring metadata. For example, an average of 30 is
            // rejected with normal metadata but accepted under the relaxed limit.
            int modeTrackScore = 26;

            if (SongHelper.isNoScoringMetadata(songs))
            {
                //If we have next to no metadata then we have to accept less track matches
                avgTrackScore = 25;
                modeTrackScore = 25;
            }

            // intValue truncates, so an average of 34.9 counts as 34 and fails the default limit
            // of 35.
            if (releaseScore.getAverageTrackLevelScore().intValue() < avgTrackScore)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + "Rejecting match because low average track score:" + releaseScore.getAverageTrackLevelScore() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                return false;
            }

            // The mode covers only the tracks that matched, so a few strong tracks cannot hide a
            // weak mode.
            if (releaseScore.getModeTrackLevelScoreForMatchingTracks().intValue() < modeTrackScore)
            {
                MainWindow.logger.warning(songGroup.getKey() + ":" + "Rejecting match for:" + releaseScore.getRelease().getTitle() + " because low mode score:" + releaseScore.getModeTrackLevelScoreForMatchingTracks() + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
                return false;
            }


            // Only songs in this map are written from the release, although fingerprinting and
            // processMatchedByAlbunackDiscId below receive the whole song list.
            Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();

            MainWindow.logger.warning(songGroup.getKey() + ":" + "Updating " + songTracks.keySet().size() + " songs from Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());

            // Song fields are updated first, then the match cache and progress, then the user log,
            // so the log reflects songs that were already updated.
            new UpdateTrackFromMusicbrainzRelease(session).updateSongsFromRelease(songTracks, releaseScore.getRelease());
            //Update match progress and counts
            MatchedToMusicBrainzCache.updateProgressAndCounts(songTracks.keySet());
            //Log the match
            UserLogMatches.logMatchedByAlbunackDiscId(songGroup, releaseScore);

            //Do Discogs Update
            try
            {
                // The Discogs link is read from the first matched song only, after the release
                // update above. Any exception in this block is logged as a warning and does not
                // undo the MusicBrainz match.
                Song song = songTracks.keySet().iterator().next();
                String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);

                if (releaseId != null)
                {
                    if (UserOption.IS_USE_DISCOGS.getBooleanValue())
                    {
                        UserLogMatches.logMatchedToLinkedDiscogsRelease(songGroup, releaseScore, releaseId);
                        ActivityLogMessages.logLinkedDiscogsMatch(songGroup, releaseScore, releaseId);
                        new DiscogsUpdate(session).updateFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                    }
                }
                else
                {
                    // When no release id can be parsed from the field, only a warning is logged
                    // and no Discogs update is made.
                    MainWindow.logger.log(Level.WARNING, "MusicBrainzToDiscogsMasterLink:" + releaseScore.getRelease().getId() + ":" + releaseOrMaster);
                }
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.WARNING, ex.getMessage(), ex);
            }


            // Fingerprints are generated here only when the user option is on.
            if (UserOption.IS_CREATE_FINGERPRINTS.getBooleanValue())
            {
                new AcoustIdGroupMatcher(this).generateFingerprints(songs);
            }
            // A successful multi-disc match ends the task's matching here; doTask returns without
            // trying the other strategies.
            processMatchedByAlbunackDiscId(releaseScore, songs, stats);
            return true;
        }
        else
        {
            // No release was returned for every disc, so the caller moves on to other matching.
            MainWindow.logger.severe(songGroup.getKey() + ":" + "No AlbunackDiscId Scored");
            return false;
        }
    }



    /**
     * Match using the Albunack Disc ID system
     *
     *
     * @param songs
     * @return
     * @throws Exception
     */
    private boolean albunackDiscIdMatch(List<Song> songs) throws Exception
    {
        // The stats are local, so counts gathered during disc id matching are not passed on to the
        // later matching steps in doTask.
        AnalysisStats stats = new AnalysisStats();
        Score score = null;

        //TO match by disc id we must have minimum of 4 files so that the number of tracks on the disc is large enough,
        //smaller than this and too close to other discs
        if(songs.size()>= 4)
        {
            //Single disc
            if(songGroup.getSubSongGroups().size()==1)
            {
                // A single sub-group is matched directly from the group's own songs.
                AlbunackIdMatcher am = new AlbunackIdMatcher(session, this, songGroup, songs);
                // A null score falls through to return false, so doTask continues with other
                // matching.
                score = am.match();

                if (score != null)
                {
                    if (UserOption.IS_CREATE_FINGERPRINTS.getBooleanValue())
                    {
                        new AcoustIdGroupMatcher(this).generateFingerprints(songs);
                    }
                    processMatchedByAlbunackDiscId(score, songs, stats);
                    return true;
                }
            }
            /**
             * Multi Disc grouping
             */
            else
            {
                // With several sub-groups the result of the multi-disc check is returned as it is,
                // success or not.
                return checkMultiDiscAlbunackRelease(songs);
            }
        }
        // Reached with fewer than 4 songs, or when a single-disc match found nothing.
        return false;
    }

    /**
     * Matches all songs together as if they were all on the same release, which we assume in this grouping so we have higher
     * confidence in match than if they are each matched independently
     *
     * @param session
     * @param songGroup
     * @param songs
     * @return
     */
    protected Score matchSongsForcingMatchToAlbumOfSameSizeUnlessOnlyMatchingOneSong(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats) throws Exception
    {
        try
        {
            // Both flags are false, so only releases with the same number of tracks as the group
            // are accepted, apart from the single-song case below.
            boolean isAllowShortAlbums = false;
            boolean isAllowLongAlbums = false;

            if (songs.size() > 1)
            {
                //Match group using Musicbrainz
                Score score = matchSongsToRelease(session, songGroup, songs, stats, isAllowShortAlbums, isAllowLongAlbums);

                if (score != null)
                {
                    // Records whether the group match finished. The flag is true only when a score
                    // was found.
                    isMatchSongsComplete = true;
                    return score;
                }
                else
                {
                    isMatchSongsComplete = false;
                    return null;
                }
            }
            //Only 1 song
            else if (songs.size() == 1)
            {
                //Allow matching to any release unless only matching by all songs on release
                MusicBrainzSingleSongMatcher ssm = new MusicBrainzSingleSongMatcher(songGroup);
                // Any release is allowed for a lone song unless only whole-release matches are
                // wanted. The match counts as complete even when the returned score is null.
                Score score = ssm.match(session, songs.get(0), !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue(), stats, this);
                isMatchSongsComplete = true;
                return score;
            }
            else
            {
                // An empty song list gives no score and an incomplete match.
                isMatchSongsComplete = false;
                return null;
            }
        }
        catch (NetworkRetriesExceededException ne)
        {
            // Network failures are handled and turned into a null score, so doTask treats them as
            // no match and continues with the next strategy.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return null;
        }
        catch (UnknownHostException une)
        {
            // An unknown host is handled the same way as exhausted network retries.
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);

            return null;
        }
        catch (Exception ex)
        {
            // Any other failure is logged with the open database connection count and then
            // rethrown, so doTask and call() see it.
            MainWindow.logger.severe("DbConnectionsOpen:"+ HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * @param songs
     * @return all acoustids for songs in group
     */
    private List<String> getAllAcoustids(List<Song> songs)
    {
        // Songs without an AcoustID are skipped, so the list is shorter than songs whenever any
        // song lacks one. matchAlbunackAcoustidAlbums relies on this to reject such groups.
        List<String> acoustIds = new ArrayList<String>();
        for (Song song : songs)
        {
            String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            if(!Strings.isNullOrEmpty(acoustId))
            {
                acoustIds.add(acoustId);
            }
        }
        return acoustIds;
    }

    /**
     * Check if audiofile already flagged as matched to Acoustid album, and if not flag it and update the counters
     *
     * @param song
     */
    private void updateMatchedToAcoustidAlbumCounters(Song song)
    {
        // The matched value holds flag bits, and the AcoustID release bit is tested and set. The
        // method only acts the first time, so repeat calls for the same song do not count or save
        // again.
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        if (!matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo()))
        {
            Counters.getSongMatchedAcoustidAlbum().increment();
            // Setting the bit keeps the other flags. For example, if the bit number is n, the
            // value increases by 2 to the power n.
            song.setMatched(matched.setBit(Matched.ACOUSTID_RELEASE.getBitNo()).intValue());
            SongKong.refreshProgress(14);
            MatchedToMusicBrainzCache.saveMatchedToAcoustIdAlbum(session, song, ReportCache.getCurrentReportId(session));
        }
    }

    /**
     * If all songs have acoustids we can match to an album by using all the acoustids together which is more
     * accurate.
     *
     * @param songs
     * @return
     * @throws Exception
     */
    protected boolean matchAlbunackAcoustidAlbums(Session session, SongGroup songGroup, List<Song> songs, AnalysisStats stats) throws Exception
    {
        try
        {
            // The same stop and cancel check as call(), because this lookup can run well after the
            // task started.
            if ((SongKong.isStopTask()) || (isCancelTask()))
            {
                return false;
            }
            SongKong.checkIn();

            AcoustidSearchRelease asr = new AcoustidSearchRelease();
            List<String> acoustIds = getAllAcoustids(songs);
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "--" + "AlbunackAlbums:Checking:" + acoustIds.size() + ":" + songs.size());
            MainWindow.logger.severe(songGroup.getKey() + ":" + "AlbunackAlbums:Checking:" + acoustIds.size() + ":" + songs.size());
            // Every song must have an AcoustID. For example, 10 songs with 9 ids gives false
            // without any query.
            if (acoustIds.size() != songs.size())
            {
                return false;
            }
            // All of the group's AcoustIDs are sent in one query, so the returned releases are
            // those looked up for the whole set together.
            List<Release> releases =
                    asr.queryByAllAcoustId(songGroup.getKey(), acoustIds, null, 0).getRelease();
            if (releases.size() == 0)
            {
                return false;
            }
            else
            {
                //Sort so most likely in front
                Collections.sort(releases, new AcoustidAlbumReleaseComparator());
                // The releases are now sorted by AcoustidAlbumReleaseComparator, and only the
                // first one is used.
                MainWindow.userInfoLogger.severe(songGroup.getShortKey() + ":" + "AlbunackAcoustIdMatches:Album Count:" + releases.size() + ":songsToMatch:" + songs.size());
                MainWindow.logger.severe(songGroup.getShortKey() + ":" + "AlbunackAcoustIdMatches:Album Count:" + releases.size() + ":songsToMatch:" + songs.size());
                for (Release next : releases)
                {
                    MainWindow.logger.severe(songGroup.getShortKey() + ":" + "FoundAlbunackAlbum:" + next.getTitle() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(next.getArtistCredit()));
                }
                //First in the list is the most likely candidate
                updateFromAcoustidAlbum(songs, releases.iterator().next());
                // Returns true once the songs were updated from the top release. doTask then
                // reruns the forced same-size match using the updated tags.
                return true;
            }

        }
        catch (Exception ex)
        {
            MainWindow.logger.severe("DbConnectionsOpen:"+ HibernateUtil.getOpenConnectionCount());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * @param songs
     * @param release
     */
    private void updateFromAcoustidAlbum(List<Song> songs, Release release)
    {

        //TrackList
        LinkedHashMap<String, Medium.TrackList.Track> acoustidTrackMap = new LinkedHashMap<String, Medium.TrackList.Track>();
        // Tracks on every medium are mapped, each keyed by every AcoustID of its recording. A
        // later track with the same AcoustID replaces the earlier one.
        for (Medium medium : release.getMediumList().getMedium())
        {
            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
            {
                for (String acoustid : track.getRecording().getAcoustidList().getAcoustid())
                {
                    // Lookups below use each song's stored AcoustID, so a song whose id is on no
                    // track is left unchanged.
                    acoustidTrackMap.put(acoustid, track);
                }
            }
        }

        for (Song song : songs)
        {
            // Songs whose AcoustID is not on the chosen release are skipped, and none of their
            // fields change.
            Medium.TrackList.Track track = acoustidTrackMap.get(song.getAcoustidId());
            if (track == null)
            {
                continue;
            }
            Recording recording = track.getRecording();

            //Album
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM, false))
            {
                MainWindow.logger.severe("Updating song from AlbunackAlbum:Filename" + song.getFilename() + ":Album:" + release.getTitle());
                // Each field is written only if DoUpdate allows it for this song, and
                // setFieldIfNotEmpty writes only a value that is not empty.
                song.setFieldIfNotEmpty(SongFieldKey.ALBUM, release.getTitle());
            }

            //ReleaseType
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASE_TYPE, false))
            {
                // The release type comes from the release group's primary type.
                song.setFieldIfNotEmpty(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, release.getReleaseGroup().getPrimaryType());
            }

            //Albums Musicbrainz Artist Id
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID, false))
            {
                // Only the first name credit's artist id is used, even when the release credits
                // several artists.
                song.setFieldIfNotEmpty(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, release.getArtistCredit().getNameCredit().get(0).getArtist().getId());
            }

            //Album Artist
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
            {
                // The check is a case-insensitive substring test, so any album artist name
                // containing "various" is never written.
                String artist = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit());
                //Don't update if Various
                if (!artist.toLowerCase().contains("various"))
                {
                    MainWindow.logger.severe("Updating song from AlbunackAlbum:Filename" + song.getFilename() + ":AlbumArtist:" + artist);
                    song.setFieldIfNotEmpty(SongFieldKey.ALBUM_ARTIST, artist);
                }
            }

            //Album Artist Sort
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST_SORT, false))
            {
                String artist = ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit());
                //Don't update if Various
                if (!artist.toLowerCase().contains("various"))
                {
                    // The sort name is written only when the display name passes the same
                    // "various" test.
                    song.setFieldIfNotEmpty(SongFieldKey.ALBUM_ARTIST_SORT, ArtistCreditHelper.getSortArtistNameFromArtistCredit(release.getArtistCredit()));
                }
            }

            if (release.getReleaseEventList() != null)
            {
                if (release.getReleaseEventList().getReleaseEvent() != null)
                {
                    if (release.getReleaseEventList().getReleaseEvent().size() > 0)
                    {
                        // Only the first release event is used for the date.
                        ReleaseEvent re = release.getReleaseEventList().getReleaseEvent().get(0);

                        if (re.getDate() != null)
                        {
                            if (re.getDate().length() > 0)
                            {
                                String year = re.getDate();
                                // With the year-only option, a date longer than 4 characters is
                                // cut to its first four, for example "1999-05-01" becomes "1999".
                                // Otherwise the full date is stored.
                                if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue())
                                {
                                    if (re.getDate().length() > 4)
                                    {
                                        year = re.getDate().substring(0, 4);
                                    }
                                }

                                if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_YEAR, false))
                                {
                                    // Uses setField rather than setFieldIfNotEmpty, but the date
                                    // was checked for length above.
                                    song.setField(SongFieldKey.ALBUM_YEAR, year);
                                }
                                if (DoUpdate.doUpdateField(song, SongFieldName.YEAR, false))
                                {
                                    song.setField(SongFieldKey.YEAR, year);
                                }
                            }
                        }
                    }
                }
            }

            //Artist
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_ARTIST_ID, false))
            {
                // The artist id and the classical composer and conductor fields all come from the
                // recording's first name credit. The classical fields are only set when that id is
                // not empty.
                song.setFieldIfNotEmpty(SongFieldKey.MUSICBRAINZ_ARTIST_ID, recording.getArtistCredit().getNameCredit().get(0).getArtist().getId());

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
            // Artist comes from the recording's credit, not the release's, so tracks on
            // compilations keep their own performer.
            if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false))
            {
                String artist = ArtistCreditHelper.getArtistNameFromArtistCredit(recording.getArtistCredit());
                //Don't update if Various
                if (!artist.toLowerCase().contains("various"))
                {
                    MainWindow.logger.severe("Updating song from AlbunackAlbum:Filename" + song.getFilename() + ":Artist:" + artist);
                    song.setFieldIfNotEmpty(SongFieldKey.ARTIST, artist);
                }
            }
            //Artist Sort
            if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST_SORT, false))
            {
                String artist = ArtistCreditHelper.getArtistNameFromArtistCredit(recording.getArtistCredit());
                //Don't update if Various
                if (!artist.toLowerCase().contains("various"))
                {
                    song.setFieldIfNotEmpty(SongFieldKey.ARTIST_SORT, ArtistCreditHelper.getSortArtistNameFromArtistCredit(recording.getArtistCredit()));
                }
            }

            //Track
            if (DoUpdate.doUpdateField(song,SongFieldName.TRACK, false))
            {
                //mp4 track number is stored unformatted
                AudioFormat audioFormat = AudioFormat.getAudioFormatForFilename(song.getFilename());
                // MP4 files store the plain position, for example 3 as "3". Other formats go
                // through TrackFormatter.
                boolean isMp4 = audioFormat.isMp4Encoder();
                if(isMp4)
                {
                    song.setField(SongFieldKey.TRACK, String.valueOf(track.getPosition()));
                }
                else
                {
                    song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getPosition())));
                }
            }

            //Track Total
            if (DoUpdate.doUpdateField(song,SongFieldName.TRACK_TOTAL, false))
            {
                AudioFormat audioFormat = AudioFormat.getAudioFormatForFilename(song.getFilename());
                boolean isMp4 = audioFormat.isMp4Encoder();
                if(isMp4)
                {
                    // The total comes from the whole medium list, while track positions above come
                    // from the song's own medium.
                    String trackTotal = String.valueOf(release.getMediumList().getTrackCount());
                    // The whole medium list's track count is used even for multi-disc releases,
                    // while the track number is the track's own position.
                    song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);
                }
                else
                {
                    // The total uses the sorting formatter instance, which differs from the
                    // instance used for the track number above.
                    String trackTotal = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(release.getMediumList().getTrackCount()));
                    song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);

                }
            }

            //Title
            if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, false))
            {
                MainWindow.logger.severe("Updating song from AlbunackAlbum:Filename" + song.getFilename() + ":Title:" + recording.getTitle());
                // The title comes from the recording on the matched track.
                song.setFieldIfNotEmpty(SongFieldKey.TITLE, recording.getTitle());
            }
        }

        //Flag songs as matched to an Acoustid album
        for (Song song : songs)
        {
            // Flags every song in the list, including any skipped above because their AcoustID was
            // not on the release.
            updateMatchedToAcoustidAlbumCounters(song);
        }
    }


    /**
     * Attempts to match all the songs in the album together to the same release
     *
     * @return true once the group has been handled
     * @throws Exception
     */
    @Override
    protected boolean doTask() throws Exception
    {
        MainWindow.logger.warning(this.songGroup.getKey() + ":" + "start:" + songGroup.getSongIds().size());
        // Songs are loaded through the task's session. Everything up to the final branch uses this
        // session.
        List<Song> songs = this.songGroup.getSongs(session);

        // When no songs can be loaded, the error is recorded, the session is committed and closed,
        // and the group is counted as already matched. It is then handed to the saver, and the
        // task reports the group as handled.
        if (songs.size() == 0)
        {
            Errors.addError("Unable to retrieve songs from database for " + this.songGroup.getKey());
            session.getTransaction().commit();
            HibernateUtil.closeSession(session);

            Counters.getAlreadyMatched().add(songGroup.getSongIds().size());
            SongKong.refreshProgress(3);
            SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup, true));
            return true;
        }

        // The disc id match runs first because it needs no fingerprints. On success the task ends
        // without the fingerprinting below.
        boolean result = albunackDiscIdMatch(songs);
        if (result)
        {
            return result;
        }

        // Fingerprints are always generated here, whatever the fingerprint option, before any
        // metadata or AcoustID matching.
        new AcoustIdGroupMatcher(this).generateFingerprints(songs);

        /**
         * Force whole group to match to same album
         */
        AnalysisStats stats = new AnalysisStats();
        Score score = null;
        // The strictest match comes first: all songs together against releases of the same size.
        score = matchSongsForcingMatchToAlbumOfSameSizeUnlessOnlyMatchingOneSong(session, songGroup, songs, stats);
        if (score != null)
        {
            this.processMatched(score, songGroup, songs, stats);
            return true;
        }

        /**
         * Unless matching by folder only and by all songs on release only, rematch without limiting the
         * release to the same size as the group
         */
        if(!UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue() || !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
        {

            // This runs unless both folder-only and whole-release-only are set.
            MainWindow.logger.warning(this.songGroup.getKey() + ":" + "RematchingWithoutLimitingAlbumSize:" + songGroup.getSongIds().size());
            // The final argument is false here; the later call passes true to match on recording
            // data only.
            score = matchSongs(session,songGroup, songs, stats, false);
            if (score != null)
            {
                MainWindow.logger.warning(this.songGroup.getKey() + ":" + "RematchedWorked:" + songGroup.getSongIds().size());
                this.processMatched(score, songGroup, songs, stats);
                return true;
            }
        }

        // On success, song tags have been rewritten from the best AcoustID album, so the forced
        // same-size match is retried with the new tags.
        if (matchAlbunackAcoustidAlbums(session, songGroup, songs, stats))
        {
            score = matchSongsForcingMatchToAlbumOfSameSizeUnlessOnlyMatchingOneSong(session, songGroup, songs, stats);
            if (score != null)
            {
                this.processMatched(score, songGroup, songs, stats);
                return true;
            }
        }

        /**
         * Same condition as above, rematch using recording only data
         */
        if(!UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue() || !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
        {
            // This is the last MusicBrainz attempt before handing off.
            MainWindow.logger.warning(this.songGroup.getKey() + ":" + "RematchingWithRecordingOnlyData:" + songGroup.getSongIds().size());
            score = matchSongs(session,songGroup, songs, stats,true);
            if (score != null)
            {
                MainWindow.logger.warning(this.songGroup.getKey() + ":" + "RematchedWorked:" + songGroup.getSongIds().size());
                this.processMatched(score, songGroup, songs, stats);
                return true;
            }
        }

        //Nothing worked, if the grouping spans multiple folders try Discogs for the multi folder grouping
        if(songGroup.getSubSongGroups().size()>1)
        {
            // The session is committed and closed before handing off, so neither path continues
            // with this task's session.
            SessionUtil.commitAndClose(session, songGroup);
            // Groups spanning more than one folder go to Discogs as a whole instead of through
            // processUnmatched.
            processMultiFolderGroupingInDiscogs(songGroup,songs);
            return true;
        }
        else
        {
            SessionUtil.commitAndClose(session, songGroup);
            // Single-folder groups are routed by processUnmatched to duplicate handling,
            // splitting, Discogs, other matchers or the saver.
            this.processUnmatched(songGroup,songs,stats);
            return true;
        }
    }
}
