package com.bravaza.songkong.analyse.general;

import com.bravaza.songkong.analyse.analyser.AnalysisStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * ReleaseScore represents the score we have attempted to calculate say on how good a particular release
 * matches a set of tracks
 */
public class ReleaseScore implements Comparable
{
    //Matrix of track scores against the release
    private TagTrackReleaseMatrix matrix;

    private int releaseLevelScore;

    //Any warnings associated with the final score
    private List<String> warnings = new ArrayList<String>();
    public static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.scoring.ReleaseScore");

    private static final double TRACK_MATCH_PERCENTAGE = 0.7;
    private static final double RELEASE_MATCH_PERCENTAGE = 0.3;

    protected AnalysisStats stats;

    /**
     * Creates the score for a release only
     *
     */
    protected ReleaseScore(TagTrackReleaseMatrix matrix,AnalysisStats stats)
    {
        this.matrix=matrix;
        this.stats=stats;
        // Assignment runs here, so the results map is filled before any getter is used. It stays
        // empty when calcResults rejects the release.
        this.matrix.calcResults(this.stats);
    }

    public TagTrackReleaseMatrix getMatrix()
    {
        return matrix;
    }

    public Map<Integer,Integer> getResults()
    {
        return matrix.getResults();
    }

    /**
     * Return the total track match score
     *
     * @return
     */
    public Integer getTrackLevelScore()
    {
        int score = 0;
        // No assigned tracks means no track score. This also covers a release that calcResults
        // rejected.
        if (matrix.results.isEmpty())
        {
            return 0;
        }
        for(Map.Entry<Integer, Integer> next:matrix.getResults().entrySet())
        {
            // Reads the raw score stored at [tag][track], not the inverted cost used for
            // assignment.
            Integer thisScore = matrix.matrix[next.getKey()][next.getValue()];
            score = score + thisScore;
        }
        return score;
    }

    /**
     * This returns the track level score for this ReleaseScore which is the average track level value
     * (i.e by dividing by the number of original tracks rather than the number of matches tracks)
     *
     * @return
     */
    public Integer getAverageTrackLevelScore()
    {
        Integer totalScore = getTrackLevelScore();
        Integer noRows = matrix.getNoRealRows();
        if (totalScore == 0  || noRows == 0)
        {
            return 0;
        }
        // Integer division over all real tag rows, so unmatched tags pull the average down. For
        // example, 270 over 4 rows gives 67.
        return totalScore/noRows;
    }

    /**
     * This returns the track level score for this ReleaseScore which is the average track level value
     * (i.e by dividing by the number of matching tracks)
     *
     * @return
     */
    public Integer getAverageTrackLevelScoreForMatchingTracks()
    {
        Integer totalScore = getTrackLevelScore();
        int noRows = matrix.getResults().size();
        if (totalScore == 0 || noRows == 0)
        {
            return 0;
        }
        // Divides only by matched tracks, so 270 over 3 matches gives 90.
        return totalScore/noRows;
    }
     
     public Integer getModeTrackLevelScoreForMatchingTracks()
     {
         Map<Integer, Integer> scoreCount = new HashMap<Integer, Integer>();
         
         for (Map.Entry<Integer, Integer> next : matrix.getResults().entrySet()) 
         {
            Integer thisScore = matrix.matrix[next.getKey()][next.getValue()];
            if (scoreCount.containsKey(thisScore))
            {
                scoreCount.put(thisScore, scoreCount.get(thisScore) + 1);
            }
            else
            {
                scoreCount.put(thisScore, 1);
            }
        }

         Map.Entry<Integer, Integer> modeEntry = null;
        // On equal counts the entry met first in HashMap order is kept, so ties are not broken by
        // score.
        for (Map.Entry<Integer, Integer> entry : scoreCount.entrySet())
        {
            if (modeEntry == null)
            {
                modeEntry = entry;
            }
            else
            {
                if (entry.getValue() > modeEntry.getValue())
                {
                    modeEntry=entry;
                }
            }
        }             
        return modeEntry == null ? 0 : modeEntry.getKey();
    }     
    
    /**
     * Return the release level score
     *
     * @return
     */
    int getReleaseLevelScore()
    {
        return releaseLevelScore;

    }
    
    /**
     * Set the release level score
     *
     * @param score
     */
    public void setReleaseLevelScore(int score)
    {
        releaseLevelScore=score;
    }    

    /**
     * Return the total score
     *
     * @return
     */
    public Integer getScore()
    {
        // Weighted 70/30 and truncated. For example, average 80 and release 50 give 56 + 15 = 71.
        return (int)((getAverageTrackLevelScore()*TRACK_MATCH_PERCENTAGE)+(getReleaseLevelScore()*RELEASE_MATCH_PERCENTAGE));
    }

    /**
     * For debugging
     *
     * @return
     */
    public String toString()
    {
        return "score:"+ getScore() +":release:"+ getReleaseLevelScore() +":totalTrack:"+getTrackLevelScore()
        +":avgTrack:"+getAverageTrackLevelScore();
    }

    /**
     * Compares two scores
     *
     * @param o
     * @return
     */
    public int compareTo(Object o)
    {
        // Ascending by total score, recomputed on every call. Any object that is not a
        // ReleaseScore throws ClassCastException.
        return getScore().compareTo(((ReleaseScore) o).getScore());
    }

    public List<String> getWarnings()
    {
        return warnings;
    }

    public void addWarnings(String warning)
    {
        warnings.add(warning);
    }


}
