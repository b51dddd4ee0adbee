package com.bravaza.songkong.match;

import com.google.common.collect.Lists;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Contains Release Score, and matched songs (mapped to track number)
 */
public abstract class Score implements Comparable{
    protected Release release;
    protected int releaseLevelScore;
    protected SongGroup songGroup;
    protected AnalysisStats stats;
    /**
     * The two weights sum to 1, so two inputs on the same scale give a result on that scale.
     */
    protected static final double TRACK_MATCH_PERCENTAGE = 0.7;
    protected static final double RELEASE_MATCH_PERCENTAGE = 0.3;
    /**
     * Static and shared by every subclass. SingleSongReleaseScore reassigns it when that class
     * loads.
     */
    public static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.scoring.ReleaseScore");

    /**
     * Create new score for following release
     *
     * @param songGroup for song
     * @param release  to created score for
     */
    public Score(SongGroup songGroup, Release release, AnalysisStats stats)
    {
        this.songGroup = songGroup;
        this.release = release;
        this.stats = stats;
    }

    /**
     * Get the release
     */
    public Release getRelease()
    {
        return release;
    }


    /**
     * Gets Overall score, blend of average trackLevel and releaseLevel
     */
    public Integer getScore()
    {
        // Gives 70% to the average track score and 30% to the release score, then truncates. For
        // example, avg 85 and release 42 give 59.5 + 12.6 = 72.1, which becomes 72. An abstract
        // getter returning null throws on unboxing.
        return (int) (getAverageTrackLevelScore() * TRACK_MATCH_PERCENTAGE + (getReleaseLevelScore() * RELEASE_MATCH_PERCENTAGE));
    }

    /**
     * Compare score against another score, falling back to release id if the scores are equal
     *
     * @param o
     * @return 0 if match, positive if this is better, negative number if this is worse
     */
    public int compareTo(Object o)
    {
        int score = this.getScore().compareTo(((Score) o).getScore());
        if (score != 0)
        {
            return score;
        }

        // Breaks ties on equal scores so that different releases never compare as equal, and sort
        // order does not depend on input order.
        return (this.getRelease().getId().compareTo(((Score) o).getRelease().getId()));
    }

    /**
     * Debug
     */
    public String toString()
    {
        return "score:"+getScore()+":release:"+getReleaseLevelScore()+":totalTrack:"+getTrackLevelScore()+":avgTrack:"+getAverageTrackLevelScore()+":modeTrack:"+getModeTrackLevelScoreForMatchingTracks();
    }

    /**
     * Get the release level score
     */
    int getReleaseLevelScore()
    {
        return releaseLevelScore;
    }

    /**
     * Set Release level score
     *
     * @param releaseLevelScore
     */
    public void setReleaseLevelScore(int releaseLevelScore)
    {
        this.releaseLevelScore = releaseLevelScore;
    }

    /**
     * Get the score for matching all the tracks, this will vary depending on which algorithm is used
     */
    public abstract Integer getTrackLevelScore();

    /**
     * Get the average score for the tracks, this will vary depending on which algorithm is used
     */
    public abstract Integer getAverageTrackLevelScore();


    /**
     * Get the mode score for the tracks that were actually matched, this will vary depending on which algorithm is used
     */
    public abstract Integer getModeTrackLevelScoreForMatchingTracks();

    /**
     * Get a Map containing Song index against Track no, this varies depending on which algorithm is used
     */
    public abstract Map<Integer, Integer> getResults();

    /**
     * Get list of songs in the same order that will be expected from the results
     */
    public abstract List<Song> getSongs();

    /**
     * Empty by default, so getTrackScore returns null for every song unless a subclass overrides
     * this.
     */
    public Map<Song,Integer> getMatchedSongsToTrackScoreMap()
    {
        return Collections.emptyMap();
    }

    /** Get score for an individual track
     *
     * @param song
     *
     * @return score for that track
     */
    public Integer getTrackScore(Song song)
    {
        // Returns null for a song that has no entry.
        return getMatchedSongsToTrackScoreMap().get(song);
    }
    /**
     * Get a Map containing Song against Track no
     */
    public Map<Song,Integer> getMatchedSongsToTrackPositionMap(){
        // LinkedHashMap keeps the iteration order of getResults().
        Map<Song, Integer> songTracks = new LinkedHashMap<Song,Integer>();
        for (Map.Entry<Integer, Integer> next : getResults().entrySet())
        {
            // Result keys are indexes into getSongs(); a key outside that list throws
            // IndexOutOfBoundsException.
            Song song = getSongs().get(next.getKey());
            songTracks.put(song, next.getValue());
        }
        return songTracks;
    }

    /**
     * Get a list containing Ids of matched songs
     */
    public List<Integer> getMatchedSongRecNos()
    {
        List<Integer> songIds = Lists.newArrayList();
        for (Map.Entry<Integer, Integer> next : getResults().entrySet())
        {
            songIds.add(getSongs().get(next.getKey()).getRecNo());
        }
        return songIds;
    }

    /**
     * Based on results return the matched songs
     */
    public List<Song> getMatchedSongs()
    {
        List<Song> matchedSongs = new ArrayList<Song>();
        for (Integer next : getResults().keySet())
        {
            Song song = getSongs().get(next);
            matchedSongs.add(song);
        }
        return matchedSongs;
    }

    /**
     * Based on results return the unmatched songs
     */
    public List<Song> getUnmatchedSongs()
    {
        List<Song> unmatchedSongs = new ArrayList<Song>();
        List<Song> matchedSongs = getMatchedSongs();
        for (Song song : getSongs())
        {
            // Uses equals on a list, so each check is a linear search.
            if (matchedSongs.contains(song) == false)
            {
                unmatchedSongs.add(song);
            }
        }
        return unmatchedSongs;
    }

    /** Songs that were found to be out of duration
     *
     */
    private Set<Song> songsOutOfDuration = new HashSet<Song>();

    /**
     * Held in a HashSet, so adding the same song twice keeps one entry.
     */
    public void addSongOutOfDuration(Song song)
    {
        songsOutOfDuration.add(song);
    }

    public Set<Song> getSongsOutOfDuration()
    {
        // Returns the set itself, so changes made by callers affect this score.
        return songsOutOfDuration;
    }
}
