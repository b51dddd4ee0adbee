/*
 * Matches a song group to MusicBrainz releases using a disc id built from the tracks' durations in
 * the albunack 4 form, through the inherited calcAlbunack4String. matchToAlbunackDiscId queries
 * releases for that id and keeps only the best score. It then filters that score through a
 * folder-name and first-track check and through the thresholds in checkTrackScores. A release that
 * passes is written into the songs, and where it links a Discogs release and the Discogs option is
 * on, the songs are updated from Discogs as well. findMatches returns the raw releases for the id,
 * while findAllMatches applies the same filters to every scored release without calling any update
 * class; all of them work on the session, task, group and songs held by AbstractAlbunackIdMatcher.
 */
package com.bravaza.songkong.analyse.albunack;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseList;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.musicbrainz.UpdateTrackFromMusicbrainzRelease;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.SongHelper;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Works out albunack id matches against MusicBrainz for a group of songs.
 */
public class AlbunackIdMatcher extends AbstractAlbunackIdMatcher
{

    public AlbunackIdMatcher(Session session, CancelableTask parentTask, SongGroup songGroup, List<Song> songs)
    {
        super(session, parentTask, songGroup, songs);
    }


    /**
     * Update counter if unable to calc
     * @param songs
     * @return
     */
    protected String calcAlbunackMediumId(List<Song> songs)
    {
        // The base class builds the id; a null result means no id could be built for these songs.
        String albunackId = super.calcAlbunackMediumId(songs);
        if(albunackId==null)
        {
            // Counting the failure here means every caller that goes through this method,
            // including findMatches and findAllMatches, records groups that could not be looked
            // up.
            Counters.getGroupUnableToDetermineAlbunackDiscId().increment();
        }
        return albunackId;
    }

    /**
     * Check track scores
     *
     * Check average track scoring is high enough, we take into account where fingerprints and and musicbrainz ids are present
     * Check mode score within matching songs is sufficiently high
     * @param releaseScore
     * @return
     */
    public boolean checkTrackScores(Score releaseScore)
    {
        // Thresholds are compared with the integer part of each score, so an average of 34.9
        // truncates to 34 and fails the bar of 35.
        int avgTrackScore = 35;
        int modeTrackScore = 26;
        //If we have no fingerprints and no musicbrainz ids compared to releases then requirements are weaker.
        if(SongHelper.isNoScoringMetadata(songs))
        {
            // Example: an average of 30 fails the bar of 35 when the songs carry fingerprints or
            // MusicBrainz ids, but passes the bar of 25 here.
            avgTrackScore = 25;
            modeTrackScore = 25;
        }

        // The average is tested first, so a release that fails both tests is logged only for its
        // average.
        if(releaseScore.getAverageTrackLevelScore().intValue()<avgTrackScore)
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match because low average track score:"
                + releaseScore.getAverageTrackLevelScore()  + " for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            return false;
        }
        else if(releaseScore.getModeTrackLevelScoreForMatchingTracks().intValue()<modeTrackScore)
        {
            MainWindow.logger.warning(songGroup.getKey() + ":Rejecting match for:"
                + releaseScore.getRelease().getTitle() + " because low mode score:"
                + releaseScore.getModeTrackLevelScoreForMatchingTracks() +" for release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
            return false;
        }
        // Reached only when the average is at least avgTrackScore and the mode over matching
        // tracks is at least modeTrackScore.
        return true;
    }

    /**
     * Use the albunack 4 format to match
     * @param songs
     * @return
     */
    protected  String calcAlbunackId(List<Song> songs)
    {
        // The id built here is the one later passed to queryByAlbunackDisc4Id, so the form must
        // stay the 4 form.
        return calcAlbunack4String(songs);
    }

    /**
     * Try to find a valid match and update songs with metadata where valid match found
     * @param albunackDiscId
     * @return
     * @throws NetworkRetriesExceededException
     */
    protected Score matchToAlbunackDiscId(String albunackDiscId) throws NetworkRetriesExceededException
    {
        // Incremented for every attempted lookup, before it is known whether the query finds
        // anything.
        Counters.getGroupCalculatedAlbunackDiscId().increment();
        AnalysisStats          stats                    = new AnalysisStats();
        MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
        // The group key travels with the id in the query; an empty release list ends the attempt
        // with null, which callers get as no match.
        ReleaseList              releaseList              = dsr.queryByAlbunackDisc4Id(songGroup.getKey(), albunackDiscId);
        if (releaseList.getRelease().size() == 0)
        {
            MainWindow.userInfoLogger.severe(String.format("--%sNoAlbunackDiscIdMatches:%s:%s",songGroup.getGCounter(), songGroup.getParent().getFileName(), albunackDiscId));
            return null;
        }
        MainWindow.userInfoLogger.severe(String.format("--%sAlbunackDiscId:NoOfMatches:%d:%s:%s:", songGroup.getGCounter(), releaseList.getRelease().size(), songGroup.getParent().getFileName(),albunackDiscId));


        // The scorer returns only the best Score among the releases, or null when none can be
        // scored; the boolean flags are passed through unchanged.
        Score releaseScore = MusicBrainzScorer.getInstance().calculateBestReleaseScore(songGroup, songs, new HashSet<Release>(releaseList.getRelease()), false, false, false,stats, parentTask, true);
        if (releaseScore == null)
        {
            MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
            return null;
        }
        MainWindow.logger.severe(songGroup.getKey() + ":Best AlbunackDiscId Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);


        //Check first song to early indication of a match
        Song   firstSong    = songs.get(0);
        // The folder holding the first song stands in for an album name: for /music/Abbey
        // Road/01.mp3 it is "Abbey Road", and a bare file name with no parent is used as it
        // stands.
        Path   path         = Paths.get(firstSong.getFilename());
        String release = "";
        if (path.getParent() != null)
        {
            release = path.getParent().getFileName().toString();
        }
        else
        {
            release = path.getFileName().toString();
        }
        // Only when the release title and that folder name score below 0.8 must the first track
        // pass isFirstSongAcoustidCheckValid; a close title skips that check.
        if (Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), releaseScore.getRelease().getTitle(), release) < 0.8F)
        {
            if(!isFirstSongAcoustidCheckValid(releaseScore))
            {
                MainWindow.userInfoLogger.severe("--" + songGroup.getGCounter() + ":" + songGroup.getParent().getFileName() + ":Failed MusicBrainz Albunack Match on First Track:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
                return null;
            }
        }

        //Check are good enough
        if(!checkTrackScores(releaseScore))
        {
            return null;
        }

        //User Stopped
        if(SongKong.isStopTask())
        {
            return null;
        }

        //Update the song files (replace old metadata)
        Map<Song, Integer> songTracks = releaseScore.getMatchedSongsToTrackPositionMap();
        // Only the keys of the matched map are rewritten, so songs in the group that the scorer
        // did not place on a track are left as they were.
        MainWindow.logger.warning(songGroup.getKey() + ":Updating " + songTracks.keySet().size() + " songs from Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
        // Writes the release metadata into the matched songs; the cache counts and the match log
        // that follow use the same key set.
        new UpdateTrackFromMusicbrainzRelease(session).updateSongsFromRelease(songTracks, releaseScore.getRelease());
        MatchedToMusicBrainzCache.updateProgressAndCounts(songTracks.keySet());
        UserLogMatches.logMatchedByAlbunackDiscId(songGroup, releaseScore);

        // Any failure in the Discogs step, including next() throwing on an empty map, is caught
        // and logged, so the MusicBrainz update already applied is still returned.
        try
        {
            //Can we also find the equivalent release on discogs
            Song song = songTracks.keySet().iterator().next();
            // Only one song's Discogs link is read, and it stands for the whole set because every
            // key was matched to the same MusicBrainz release.
            String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            // parseReleaseId yields null for a link that does not name a Discogs release, such as
            // a master link, and that case falls through to the warning below.
            String releaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
            //Discogs master links are no use
            if(releaseId != null)
            {
                // A release link alone does not trigger an update; the user option must also be
                // on, and when it is off nothing is logged.
                if (UserOption.IS_USE_DISCOGS.getBooleanValue())
                {
                UserLogMatches.logMatchedToLinkedDiscogsRelease(songGroup, releaseScore, releaseId);
                ActivityLogMessages.logLinkedDiscogsMatch(songGroup, releaseScore, releaseId);
                new DiscogsUpdate(session).updateFromDiscogs(songTracks.keySet(), releaseId, releaseScore.getRelease());
                }
            }
            else
            {
                MainWindow.logger.log(Level.WARNING,"MusicBrainzToDiscogsMasterLink:" + releaseScore.getRelease().getId() + ":" + releaseOrMaster);
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.WARNING,Strings.nullToEmpty(ex.getMessage()),ex);
        }
        // Returned even when the Discogs step failed and was only logged.
        return releaseScore;
    }

    /**
     * Find all ablunack disc id matches for the songs.
     *
     * @return all albunack matches
     * @throws NetworkRetriesExceededException
     */
    public List<Release> findMatches() throws NetworkRetriesExceededException
    {
        // Goes through the overriding calcAlbunackMediumId, so a failure still increments the
        // unable counter; the releases come back with no scoring or filtering.
        String albunackDiscId = calcAlbunackMediumId(songs);
        if(albunackDiscId != null)
        {
            MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
            ReleaseList releaseList = dsr.queryByAlbunackDisc4Id(songGroup.getKey(), albunackDiscId);
            return releaseList.getRelease();
        }
        // An empty list rather than null when no id could be built.
        return new ArrayList<>();
    }

    /**
     * Find all scored matches for the song.
     *
     * @return all scored albunack matches
     * @throws NetworkRetriesExceededException
     */
    public List<Score> findAllMatches() throws NetworkRetriesExceededException
    {
        // Follows the steps of matchToAlbunackDiscId, but keeps every passing score and writes
        // nothing to the songs.
        List<Score> scores = new ArrayList<>();
        String albunackDiscId = calcAlbunackMediumId(songs);
        // No id means no query; the empty list returns without touching the lookup counter.
        if(albunackDiscId == null)
        {
            return scores;
        }
        Counters.getGroupCalculatedAlbunackDiscId().increment();
        AnalysisStats            stats       = new AnalysisStats();
        MusicBrainzSearchRelease dsr         = new MusicBrainzSearchRelease();
        ReleaseList              releaseList = dsr.queryByAlbunackDisc4Id(songGroup.getKey(), albunackDiscId);
        if (releaseList.getRelease().size() == 0)
        {
            MainWindow.userInfoLogger.severe(String.format("--%sNoAlbunackDiscIdMatches:%s:%s", songGroup.getGCounter(), songGroup.getParent().getFileName(), albunackDiscId));
            return scores;
        }
        MainWindow.userInfoLogger.severe(String.format("--%sAlbunackDiscId:NoOfMatches:%d:%s:%s:", songGroup.getGCounter(), releaseList.getRelease().size(), songGroup.getParent().getFileName(),albunackDiscId));

        // calculateReleaseScores gives one score per release instead of only the best; a null or
        // empty result both end with an empty list.
        List<Score> releaseScores = MusicBrainzScorer.getInstance().calculateReleaseScores(songGroup, songs, new HashSet<Release>(releaseList.getRelease()), false, false, false, stats, parentTask, true);
        if(releaseScores==null || releaseScores.size()==0)
        {
            MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
            return scores;
        }

        //Check first song to early indication of a match
        Song   firstSong    = songs.get(0);
        // The same folder-name reference as in matchToAlbunackDiscId, worked out once and compared
        // with every release title in the loop.
        Path   path         = Paths.get(firstSong.getFilename());
        String release = "";
        if (path.getParent() != null)
        {
            release = path.getParent().getFileName().toString();
        }
        else
        {
            release = path.getFileName().toString();
        }
        // Each score is tested on its own, so failing the title check or the thresholds skips only
        // that release.
        for(Score next:releaseScores)
        {
            if (Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), next.getRelease().getTitle(), release) < 0.8F)
            {
                if (!isFirstSongAcoustidCheckValid(next))
                {
                    MainWindow.userInfoLogger.severe("--" + songGroup.getGCounter()+":"  + songGroup.getParent().getFileName() + ":Failed MusicBrainz Albunack Match on First Track:" + next.getRelease().getId() + ":" + next.getRelease().getTitle() + ":" + next);
                    continue;
                }
            }

            //Check are good enough
            if(!checkTrackScores(next))
            {
                continue;
            }

            //User Stopped
            if(SongKong.isStopTask())
            {
                // A stop returns null and discards any scores already collected, so callers must
                // handle null as well as an empty list.
                return null;
            }

            // Only releases that pass every check are logged as matches and added.
            UserLogMatches.logMatchedByAlbunackDiscId(songGroup,next);
            scores.add(next);

        }
        return scores;
    }
}
