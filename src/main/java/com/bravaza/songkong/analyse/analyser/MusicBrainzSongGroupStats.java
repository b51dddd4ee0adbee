package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;

import java.util.HashSet;
import java.util.Set;

/**
 * Class holding info about attempted match with further information on track duration
 */
public class MusicBrainzSongGroupStats extends AnalysisStats
{
    public MusicBrainzSongGroupStats()
    {
        super(1);
    }

    /**
     * Used to store the list of songs that dont match by duration
     */
    private Set<Integer> songsOutOfDuration = new HashSet<Integer>();

    public void addSongOutOfDuration(Integer recNo)
    {
        // Held in a set, so the same recording number is stored only once.
        songsOutOfDuration.add(recNo);
    }

    public Set<Integer> getSongsOutOfDuration()
    {
        return songsOutOfDuration;
    }

    public boolean isSongOutOfDuration(Integer recNo)
    {
        return songsOutOfDuration.contains(recNo);
    }

    //Store this for use by MergeMusicBrainz Matches
    private int nonMatchingTrackCount = 0;


    /**
     * Stays 0 unless set, and MergeMusicBrainzMatches records leftover tracks only when this is
     * above 0.
     */
    public int getNonMatchingTrackCount()
    {
        return nonMatchingTrackCount;
    }

    public void setNonMatchingTrackCount(int nonMatchingTrackCount)
    {
        this.nonMatchingTrackCount = nonMatchingTrackCount;
    }
}
