package com.bravaza.songkong.match;

import com.google.common.collect.Lists;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songlayer.Song;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Contains Release score and matched song (mapped to track number)
 */
public class SingleSongReleaseScore extends Score
{
    private Map<Integer, Integer> results;
    private Song song;
    private int score;

    static
    {
        // Replaces the logger shared by all Score classes, not one owned by this class.
        logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.scoring.SingleSongReleaseScore");
    }

    /**
     * Create new score for following release
     *
     * @param songGroup for song
     * @param song     the song
     * @param results  (map of song index and track no)
     * @param score    track level score
     * @param release  to created score for
     * @param songStats
     */
    public SingleSongReleaseScore(SongGroup songGroup, Song song, Map<Integer, Integer> results, int score, Release release, AnalysisStats songStats)
    {
        super(songGroup, release,songStats);
        this.song = song;
        // Kept as passed; later changes to the caller's map show through here.
        this.results = results;
        this.score = score;
    }

    /** Return list containing just this song
     */
    @Override
    public List<Song> getSongs()
    {
        // Builds a new one-element list on each call, so 0 is the only valid key in results.
        return Lists.newArrayList(song);
    }

    @Override
    public Map<Integer, Integer> getResults()
    {
        return results;
    }

    @Override
    public Integer getTrackLevelScore()
    {
        return score;
    }

    @Override
    public Integer getAverageTrackLevelScore()
    {
        // With a single song, the average, matching-average and mode scores all equal the one
        // track score.
        return getTrackLevelScore();
    }

    public Integer getAverageTrackLevelScoreForMatchingTracks()
    {
        return getTrackLevelScore();
    }

    @Override
    public Integer getModeTrackLevelScoreForMatchingTracks()
    {
        return getTrackLevelScore();
    }
 }
