package com.bravaza.songkong.ui.progressdialog.counters;

import com.bravaza.songlayer.Song;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Artwork can come in hierarchy artist -> album -> file so need to make sure only count artwork
 * once for the entire file, which contains multiple songs
 *
 */
public class ArtworkCounter extends Counter
{
    /**
     * Song record numbers already counted since the last reset.
     */
    Set<Integer> songsWithArtwork = Collections.synchronizedSet(new HashSet<Integer>());

    public ArtworkCounter(String text)
    {
        super(text);
    }

    public void reset()
    {
        // Clears the set too, so songs can be counted again on the next run.
        super.reset();
        songsWithArtwork.clear();
    }

    /**
     * Only increment if not incremented for any other songs in the same file
     * @param song
     */
    public void incrementAndGet(Song song)
    {
        // Set.add returns false for a record already seen, so each song counts at most once until
        // reset.
        if(songsWithArtwork.add(song.getRecNo()))
        {
            increment();
        }
    }

}
