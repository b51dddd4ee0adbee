/*
 * Matches a song group to Discogs releases using the same duration-based disc id, and holds its
 * own builders for the 2, 3 and 4 forms of that id. matchToAlbunackDiscId queries Discogs for the
 * 4-form id and takes the best score from DiscogsScorer. It applies the folder-name and
 * first-track check and the score thresholds, then rewrites the songs from the Discogs release.
 * findAllMatches returns every passing score without updating the songs, and findMatches does no
 * lookup at all; the session, task, group and songs come from AbstractAlbunackIdMatcher.
 */
package com.bravaza.songkong.analyse.albunack;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseList;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.discogs.DiscogsScorer;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.SongHelper;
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

public class DiscogsAlbunackIdMatcher extends AbstractAlbunackIdMatcher
{
    public DiscogsAlbunackIdMatcher(Session session, CancelableTask parentTask, SongGroup songGroup, List<Song> songs)
    {
        super(session, parentTask, songGroup, songs);
    }

    /**
     * The id built here is the one handed to queryByAlbunackDisc4Id, so it must stay in the 4 form
     * built below.
     */
    @Override
    /**
     * Use the albunack 4 format to match
     * @param songs
     * @return
     */
    protected  String calcAlbunackId(List<Song> songs)
    {
        return calcAlbunack4String(songs);
    }

    /**
     * Comma separated track durations divided by two
     * @param songs
     * @return
     */
    protected  String calcAlbunack2String(List<Song> songs)
    {
        // Produces one comma-separated entry per song, each duration divided by 2.0 and printed as
        // a double, so 181 becomes "90.5" and 180 becomes "90.0".
        StringBuilder lengthInHalfSeconds = new StringBuilder();
        for (int i = 0; i < songs.size(); i++)
        {
            // An empty or missing duration makes Integer.valueOf("") throw, so the catch writes 0
            // for that song; the length check after parsing therefore only ever sees non-empty
            // text.
            String lengthS = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);

            try
            {

                // A non-integer duration such as "180.5" also throws and becomes 0, which keeps
                // exactly one entry per song so entry positions still line up with track
                // positions.
                String value = String.valueOf(Integer.valueOf(lengthS) / 2.0);
                if (lengthS.length() > 0)
                {
                    lengthInHalfSeconds.append(value + ",");
                }
            }
            catch (Exception ex)
            {
                //Probably invalid length field so assume 0
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                lengthInHalfSeconds.append("0,");
            }
        }
        // Drops the trailing comma, which requires a non-empty song list, because setLength(-1)
        // throws.
        lengthInHalfSeconds.setLength(lengthInHalfSeconds.length() - 1);
        return lengthInHalfSeconds.toString();
    }

    /**
     * Comma separated track durations divided by three and rounded
     * @param songs
     * @return
     */
    protected  String calcAlbunack3String(List<Song> songs)
    {
        StringBuilder lengthInThirdSeconds = new StringBuilder();
        for (int i = 0; i < songs.size(); i++)
        {
            String lengthS = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);

            try
            {
                // Math.round gives a whole number: 100 becomes 33 and 101 becomes 34, since 33.67
                // rounds up.
                String value = String.valueOf(Math.round(Integer.valueOf(lengthS) / 3.0));
                if (lengthS.length() > 0)
                {
                    lengthInThirdSeconds.append(value + ",");
                }
            }
            catch (Exception ex)
            {
                //Probably invalid length field so assume 0
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                lengthInThirdSeconds.append("0,");
            }
        }
        // Same trailing-comma removal, so the song list must again be non-empty.
        lengthInThirdSeconds.setLength(lengthInThirdSeconds.length() - 1);
        return lengthInThirdSeconds.toString();
    }

    /**
     * Comma separated track durations divided by four and rounded
     * @param songs
     * @return
     */
    protected String calcAlbunack4String(List<Song> songs)
    {
        StringBuilder lengthInQuarterSeconds = new StringBuilder();
        for (int i = 0; i < songs.size(); i++)
        {
            String lengthS = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);

            try
            {
                // Quarters are rounded half up: 180 gives 45, 182 gives 46 (45.5 rounds up) and
                // 241 gives 60, so songs of 180 and 241 produce "45,60".
                String value = String.valueOf(Math.round(Integer.valueOf(lengthS) / 4.0));
                if (lengthS.length() > 0)
                {
                    lengthInQuarterSeconds.append(value + ",");
                }
            }
            catch (Exception ex)
            {
                //Probably invalid length field so assume 0
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                lengthInQuarterSeconds.append("0,");
            }
        }
        // Same trailing-comma removal; an empty song list would make setLength(-1) throw.
        lengthInQuarterSeconds.setLength(lengthInQuarterSeconds.length() - 1);
        return lengthInQuarterSeconds.toString();
    }

    /**
     * Uses the same thresholds as the MusicBrainz matcher and compares the integer part of each
     * score. Example: an average of 30 with a mode of 28 passes only when the songs lack
     * fingerprints and MusicBrainz ids, where both bars are 25; with such data present, the
     * average fails the bar of 35.
     */
    private boolean checkTrackScores(Score releaseScore)
    {
        int avgTrackScore = 35;
        int modeTrackScore = 26;
        //If we have no fingerprints and no musicbrainz ids compared to releases then requirements are weaker.
        if(SongHelper.isNoScoringMetadata(songs))
        {
            avgTrackScore = 25;
            modeTrackScore = 25;
        }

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
        return true;
    }

    /**
     * Try to find a valid match and update songs with metadata where valid match found
     * @param albunackDiscId
     * @return
     * @throws NetworkRetriesExceededException
     */
    protected Score matchToAlbunackDiscId(String albunackDiscId) throws NetworkRetriesExceededException
    {
        // Incremented on the Discogs-specific counter before it is known whether the query finds
        // anything.
        Counters.getGroupCalculatedDiscogsAlbunackDiscId().increment();
        AnalysisStats          stats                    = new AnalysisStats();
        DiscogsSearchRelease dsr = new DiscogsSearchRelease();
        // An empty result is logged as a warning and returns null, which callers get as no match.
        ReleaseList              releaseList              = dsr.queryByAlbunackDisc4Id(songGroup.getKey(),albunackDiscId);
        if (releaseList.getRelease().size() == 0)
        {
            MainWindow.userInfoLogger.warning(String.format("--%s%s:NoDiscogsAlbunackDiscIdMatches",songGroup.getGCounter(),albunackDiscId));
            return null;
        }
        MainWindow.userInfoLogger.severe(String.format("--%sDiscogsAlbunackDiscId:NoOfMatches:%d:%s:%s:", songGroup.getGCounter(),releaseList.getRelease().size(), songGroup.getParent().getFileName(), albunackDiscId));

        // Only the best-scoring Discogs release comes back, or null when none can be scored.
        Score releaseScore = DiscogsScorer.getInstance().calculateBestReleaseScore(songGroup, songs, new HashSet<Release>(releaseList.getRelease()), false, false, stats, parentTask);
        if (releaseScore == null)
        {
            MainWindow.logger.severe(songGroup.getKey() + ":No DiscogsAlbunackDiscId Scored");
            return null;
        }
        MainWindow.logger.severe(songGroup.getKey() + ":Best DiscogsAlbunackDiscId Release score is:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);


        //Check first song to early indication of a match
        Song   firstSong    = songs.get(0);
        // The first song's folder name stands in for an album name, so /music/Abbey Road/01.mp3
        // gives "Abbey Road"; a path with no parent uses the file name.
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
        // When the title similarity is below 0.8, the first track must pass
        // isFirstSongAcoustidCheckValid or the whole match is dropped.
        if (Scorer.compareValues(SongFieldKey.ALBUM.ordinal(), releaseScore.getRelease().getTitle(), release) < 0.8F)
        {
            if(!isFirstSongAcoustidCheckValid(releaseScore))
            {
                MainWindow.userInfoLogger.severe("--" + songGroup.getGCounter()+ songGroup.getParent().getFileName() + "Failed Discogs Albunack Match on First Track:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle() + ":" + releaseScore);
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
        // Only the matched songs in the map's keys are rewritten.
        MainWindow.logger.warning("Updating " + songTracks.keySet().size() + " songs from Discogs Release:" + releaseScore.getRelease().getId() + ":" + releaseScore.getRelease().getTitle());
        // Only DiscogsUpdate writes metadata here; unlike the MusicBrainz matcher, no cache counts
        // or match log are updated before returning.
        new DiscogsUpdate(session).updateSongsFromRelease(songTracks, releaseScore.getRelease());
        return releaseScore;
    }


    /**
     * Find all ablunack disc id matches for the songs.
     *
     * @return all albunack matches
     */
    public List<Release> findMatches()
    {
        // Returns a fresh empty list without building an id or querying Discogs.
        return new ArrayList<Release>();
    }

    /**
     * Find all scored matches for the song.
     *
     * @return all scored albunack matches
     * @throws NetworkRetriesExceededException
     */
    public List<Score> findAllMatches() throws NetworkRetriesExceededException
    {
        List<Score> scores = new ArrayList<Score>();
        // The id comes from the inherited calcAlbunackMediumId; a null id returns the empty list
        // at once.
        String albunackDiscId = calcAlbunackMediumId(songs);
        if(albunackDiscId == null)
        {
            return scores;
        }
        Counters.getGroupCalculatedAlbunackDiscId().increment();
        AnalysisStats            stats       = new AnalysisStats();
        DiscogsSearchRelease dsr         = new DiscogsSearchRelease();
        ReleaseList              releaseList = dsr.queryByAlbunackDisc4Id(songGroup.getKey(), albunackDiscId);
        if (releaseList.getRelease().size() == 0)
        {
            MainWindow.userInfoLogger.severe(String.format("--%nAbstractMusicBrainzGroupMatcher:%s:%s", songGroup.getGCounter(), songGroup.getParent().getFileName(), albunackDiscId));
            return scores;
        }
        MainWindow.userInfoLogger.severe(String.format("--%sAlbunackDiscId:NoOfMatches:%d:%s:%s:", songGroup.getGCounter(), releaseList.getRelease().size(), songGroup.getParent().getFileName(),albunackDiscId));

        // Scores every returned release instead of only the best; a null or empty result both end
        // with an empty list.
        List<Score> releaseScores = DiscogsScorer.getInstance().calculateReleaseScores(songGroup, songs, new HashSet<Release>(releaseList.getRelease()), false, false, stats, parentTask, false);
        if(releaseScores==null || releaseScores.size()==0)
        {
            MainWindow.logger.severe(songGroup.getKey() + ":No AlbunackDiscId Scored");
            return scores;
        }

        //Check first song to early indication of a match
        Song   firstSong    = songs.get(0);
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
        // Each score is filtered on its own, so a failed title check or a failed threshold skips
        // only that release.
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
                // A stop returns null and discards scores already collected, so callers must
                // handle null as well as an empty list.
                return null;
            }

            // Only releases that pass every check are logged and collected.
            UserLogMatches.logMatchedByAlbunackDiscId(songGroup,next);
            scores.add(next);

        }
        return scores;
    }
}
