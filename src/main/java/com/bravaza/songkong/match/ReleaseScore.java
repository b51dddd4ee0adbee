/*
 * Scores how well a group of songs fits one release, using a song-by-track matrix whose results
 * are computed once, when the object is built. Each result maps a matched song row to a track
 * column, and every score here reads that cell of the matrix's score table.
 */
package com.bravaza.songkong.match;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class ReleaseScore extends Score {
    private SongTrackReleaseMatrix matrix;

    //Logger uses the name of the older scoring package
    static {
        logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.scoring.ReleaseScore");
    }

    public ReleaseScore(SongGroup songGroup, SongTrackReleaseMatrix matrix, Release release, AnalysisStats stats) {
        super(songGroup, release, stats);
        this.matrix = matrix;
        // Results are computed here, so every method below can read them without a further call.
        this.matrix.calcResults(this.stats);
    }

    @Override
    public List<Song> getSongs() {
        return matrix.getSongs();
    }

    @Override
    public Map<Integer, Integer> getResults() {
        return matrix.getResults();
    }

    @Override
    public Map<Song, Integer> getMatchedSongsToTrackScoreMap() {
        Map<Song, Integer> trackScores = new LinkedHashMap<Song, Integer>();
        for (Map.Entry<Integer, Integer> next : matrix.getResults().entrySet()) {
            // The result key is a row index into the song list, so each song is paired with the
            // score of its matched cell.
            Song song = matrix.getSongs().get(next.getKey());
            Integer score = matrix.matrix[next.getKey()][next.getValue()];
            trackScores.put(song, score);
        }
        return trackScores;
    }

    @Override
    public Integer getTrackLevelScore() {
        int score = 0;

        //Simple match not done
        if (matrix.results.isEmpty()) {
            return 0;
        }


        for (Map.Entry<Integer, Integer> next : matrix.getResults().entrySet()) {
            // Sums matched cells only; for example, matches scoring 90, 80 and 100 give 270.
            score += matrix.matrix[next.getKey()][next.getValue()];

        }
        return score;
    }

    @Override
    public Integer getAverageTrackLevelScore() {
        int trackLevelScore = getTrackLevelScore();
        int realRows = matrix.getNoRealSongs();

        //Simple Match not done or nomatches
        if ((trackLevelScore == 0) || (realRows == 0)) {
            return 0;
        }
        int result = trackLevelScore / realRows;
        MainWindow.logger.fine("TrackLevel:" + trackLevelScore + ":" + realRows + "avgtrack:" + result);
        return result;
    }

    public Integer getAverageTrackLevelScoreForMatchingTracks() {
        int trackLevelScore = getTrackLevelScore();
        int matrixSize = matrix.getResults().size();

        //Simple Match not done or nomatches
        if ((trackLevelScore == 0) || (matrixSize == 0)) {
            return 0;
        }
        return trackLevelScore / matrixSize;
    }

    @Override
    public Integer getModeTrackLevelScoreForMatchingTracks() {
        // Counts matched songs per score, e.g. 80, 90, 80 gives {80:2, 90:1}, so 80 is returned.
        Map<Integer, Integer> scoreCount = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, Integer> next : matrix.getResults().entrySet()) {
            Integer score = matrix.matrix[next.getKey()][next.getValue()];
            if (scoreCount.containsKey(score)) {
                scoreCount.put(score, scoreCount.get(score) + 1);
            } else {
                scoreCount.put(score, 1);
            }
        }

        Map.Entry<Integer, Integer> modeEntry = null;
        for (Map.Entry<Integer, Integer> entry : scoreCount.entrySet()) {
            if (modeEntry == null) {
                modeEntry = entry;
            } else {
                // On a tie the entry met first in HashMap iteration is kept.
                if (entry.getValue() > modeEntry.getValue()) {
                    modeEntry = entry;
                }
            }
        }
        // No matches leave the count map empty, giving 0.
        return modeEntry == null ? 0 : modeEntry.getKey();
    }
}
