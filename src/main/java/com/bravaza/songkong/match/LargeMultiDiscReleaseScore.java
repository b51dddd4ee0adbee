package com.bravaza.songkong.match;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one SongTrackMediumMatrix per medium position. Each matrix's results map an index into
 * that matrix's own song list to a track position on that medium, and getResults translates them
 * to the whole release.
 */
public class LargeMultiDiscReleaseScore extends Score {

    /**
     * Count Matrices for each medium
     */
    private Map<Integer, SongTrackMediumMatrix> mediumNoMatrixMapping = new HashMap<Integer, SongTrackMediumMatrix>();

    /**
     * Cache SongCount
     */
    private int totalSongCount;

    /**
     * Songs
     */
    private List<Song> songs;


    /**
     * Constructor
     *
     * @param songGroup
     * @param release
     * @param stats
     * @param songs
     */
    public LargeMultiDiscReleaseScore(SongGroup songGroup, Release release, AnalysisStats stats, List<Song> songs) {
        super(songGroup, release, stats);
        this.songs = songs;
        this.totalSongCount = songs.size();
    }

    /**
     * Set Results for Disc
     *
     * @param mediumPos
     * @param matrix
     */
    public void addMatrixAndCalcScore(Integer mediumPos, SongTrackMediumMatrix matrix) {
        matrix.calcResults(stats);
        // Results are computed before the matrix is stored. A second call for the same medium
        // replaces the earlier matrix.
        mediumNoMatrixMapping.put(mediumPos, matrix);
    }

    /**
     * Return list of all songs being matched
     *
     * @return
     */
    @Override
    public List<Song> getSongs() {
        return songs;
    }

    /**
     * Return only the songs processed on this disc
     *
     * @param mediumPos
     * @return
     */
    public List<Song> getSongs(Integer mediumPos) {
        // A new list is returned, so changes made by the caller do not alter the matrix's own
        // list.
        List<Song> songs = new ArrayList<Song>();
        SongTrackMediumMatrix matrix = mediumNoMatrixMapping.get(mediumPos);
        songs.addAll(matrix.getSongs());
        return songs;
    }

    /**
     * Get Results for whole Box Set
     *
     * @return
     */
    @Override
    public Map<Integer, Integer> getResults() {
        //Converts from song index no to track index No for matching disc to song indexes in the list of all songs
        //(songs processed on this disc use its own indexes and the offsets and which is fine within the disc, but calculations
        //need to do so by song index number)
        Map<Integer, Integer> songToTrackPosOnRelease = new HashMap<Integer, Integer>();

        //Map of songId to song indexNo
        LinkedHashMap<Integer,Integer> songRecNoToSongIndexNoMap = new LinkedHashMap<Integer, Integer>();
        for(int i=0;i<songs.size();i++)
        {
            // If a record number is used twice, it maps to its last index.
            songRecNoToSongIndexNoMap.put(songs.get(i).getRecNo(),i);
        }

        for (Integer mediumPos : mediumNoMatrixMapping.keySet()) {

            SongTrackMediumMatrix matrix = mediumNoMatrixMapping.get(mediumPos);
            Map<Integer, Integer> songToTrackPosOnMedium = matrix.getResults();

            for (Map.Entry<Integer, Integer> nextEntry : songToTrackPosOnMedium.entrySet()) {

                List<Song> songsPassedToDisc = matrix.getSongs();
                Song song = songsPassedToDisc.get(nextEntry.getKey());
                int songIndexNo = songRecNoToSongIndexNoMap.get(song.getRecNo());
                // For example, a matrix song at index 0 with record number 57, found at index 14
                // in songs and matched to track 3 of a medium at offset 22, gives 14 -> 25.
                songToTrackPosOnRelease.put(songIndexNo, nextEntry.getValue() + matrix.getMediumOffset());
            }
        }

        return songToTrackPosOnRelease;
    }

    /**
     * Get Results for Disc
     *
     * @return
     */
    public Map<Integer, Integer> getResults(Integer mediumNo) {
        // A matrix for mediumNo must exist. isResults tells whether one does, and clearResults
        // removes it.
        return mediumNoMatrixMapping.get(mediumNo).getResults();
    }

    public SongTrackMediumMatrix getMatrix(Integer mediumNo) {
        return mediumNoMatrixMapping.get(mediumNo);
    }

    public boolean isResults(Integer mediumNo) {
        return mediumNoMatrixMapping.get(mediumNo) != null;
    }

    public void clearResults(Integer mediumNo)
    {
        // Removing the matrix drops this medium from getResults and from every total and average.
        mediumNoMatrixMapping.remove(mediumNo);
    }

    /**
     * Get total score for all discs
     *
     * @return
     */
    @Override
    public Integer getTrackLevelScore() {
        int score = 0;
        for (SongTrackMediumMatrix matrix : mediumNoMatrixMapping.values()) {
            score = score + getTrackLevelScore(matrix);
        }
        return score;
    }


    /**
     * Get total score for one disc
     *
     * @return
     */
    public Integer getTrackLevelScore(SongTrackMediumMatrix matrix) {
        int score = 0;
        if (matrix.results.isEmpty()) {
            return 0;
        }

        //Go through the matrix and add up the score for the matches
        for (Map.Entry<Integer, Integer> next : matrix.getResults().entrySet()) {
            // Each cell holds the score of a song index against a track position on the medium.
            score = score + matrix.matrix[next.getKey()][next.getValue()];
        }

        return score;
    }

    /**
     * Gets average Score for all the tracks Disc
     *
     * @return
     */
    public Integer getAverageTrackLevelScore(Integer mediumNo) {

        SongTrackMediumMatrix matrix = mediumNoMatrixMapping.get(mediumNo);
        int trackLevelScore = getTrackLevelScore(matrix);
        if (trackLevelScore == 0) {
            return 0;
        }

        // Divides by the number of real songs using integer division, e.g. 450 over 6 songs gives
        // 75.
        return trackLevelScore / matrix.getNoRealSongs();
    }

    /**
     * Gets average Score for all the tracks on all the Discs
     *
     * @return
     */
    @Override
    public Integer getAverageTrackLevelScore() {

        int trackLevelScore = getTrackLevelScore();
        if (trackLevelScore == 0) {
            return 0;
        }

        // Divides by all songs in the group, so unmatched songs lower the average, e.g. 800 over
        // 10 songs gives 80 even if only 9 matched.
        return trackLevelScore / totalSongCount;
    }


    /**
     * Return average score for the matched tracks only
     *
     * @return
     */
    public Integer getAverageTrackLevelScoreForMatchingTracks() {
        int score = 0;
        for (SongTrackMediumMatrix matrix : mediumNoMatrixMapping.values()) {
            score = score + getAverageTrackLevelScoreForMatchingTracks(matrix);
        }
        // Each medium's average counts equally whatever its size. With no matrices stored, this
        // divides by zero and throws ArithmeticException.
        return score / mediumNoMatrixMapping.size();
    }

    /**
     * Return average score for the matched tracks on a particular disc
     *
     * @return
     */
    public Integer getAverageTrackLevelScoreForMatchingTracks(SongTrackMediumMatrix matrix) {
        int trackLevelScore = getTrackLevelScore(matrix);
        int matrixSize = matrix.getResults().size();
        if (trackLevelScore == 0 || matrixSize == 0) {
            return 0;
        }

        // Only matched songs count here, e.g. 450 over 5 matches gives 90.
        return trackLevelScore / matrixSize;
    }


    /**
     * Return most popular score - note which trackmatch factor contributed by counting how many tracks had this score
     *
     * @return
     */
    @Override
    public Integer getModeTrackLevelScoreForMatchingTracks() {
        // Counts how often each cell score occurs among all matches on all media.
        Map<Integer, Integer> scoreCount = new HashMap<Integer, Integer>();
        for (SongTrackMediumMatrix matrix : mediumNoMatrixMapping.values()) {
            for (Map.Entry<Integer, Integer> next : matrix.getResults().entrySet()) {
                Integer score = matrix.matrix[next.getKey()][next.getValue()];
                if (scoreCount.containsKey(score)) {
                    scoreCount.put(score, scoreCount.get(score) + 1);
                } else {
                    scoreCount.put(score, 1);
                }
            }
        }


        Map.Entry<Integer, Integer> modeEntry = null;
        for (Map.Entry<Integer, Integer> entry : scoreCount.entrySet()) {
            if (modeEntry == null) {
                modeEntry = entry;
            } else if (entry.getValue() > modeEntry.getValue()) {
                modeEntry = entry;
            }
        }
        // With no match at all, 0 is returned. On a tie, the first count reached in HashMap order
        // wins, since only a strictly larger count replaces it.
        return modeEntry == null ? 0 : modeEntry.getKey();
    }


    /**
     * Return most popular score - note which trackmatch factor contributed by counting how many tracks had this score
     *
     * @return
     */
    public Integer getModeTrackLevelScoreForMatchingTracks(Integer mediumPos) {
        Map<Integer, Integer> scoreCount = new HashMap<Integer, Integer>();

        SongTrackMediumMatrix matrix = mediumNoMatrixMapping.get(mediumPos);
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
            } else if (entry.getValue() > modeEntry.getValue()) {
                modeEntry = entry;
            }
        }
        return modeEntry == null ? 0 : modeEntry.getKey();
    }

    /**
     * @return
     */
    @Override
    int getReleaseLevelScore() {
        return releaseLevelScore;
    }

    /**
     * Set Release Level Score
     *
     * @param releaseLevelScore
     */
    @Override
    public void setReleaseLevelScore(int releaseLevelScore) {
        this.releaseLevelScore = releaseLevelScore;
    }

    /**
     * Get OverAll Score 70% track level 30% release level
     *
     * @return
     */
    @Override
    public Integer getScore() {
        // For example, an average of 80 and a release score of 90 give 56 + 27 = 83. The cast
        // truncates any fraction.
        return (int) (getAverageTrackLevelScore() * 0.7 + getReleaseLevelScore() * 0.3);
    }

    @Override
    public String toString() {
        return "score:" + getScore() + ":release:" + getReleaseLevelScore() + ":totalTrack:" + getTrackLevelScore() + ":avgTrack:" + getAverageTrackLevelScore();
    }


}
