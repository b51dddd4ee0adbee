package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songlayer.Song;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts songs that have artwork rather than images.
 */
public class ArtworkCounter extends Counter
{
    Set<Integer> songsWithArtwork = Collections.synchronizedSet(new HashSet<Integer>());

    public ArtworkCounter(String text)
    {
        super(text);
    }

    /**
     * Both the total and the seen set are cleared, or the next run would skip songs counted
     * before.
     */
    public void reset()
    {
        super.reset();
        songsWithArtwork.clear();
    }

    /**
     * Avoid recounting where there are a couple of images for one track
     *
     * @param song
     */
    public void incrementAndGet(Song song)
    {
        // Set.add returns false for a record number already seen, so a song with several images
        // counts once until reset.
        if (songsWithArtwork.add(song.getRecNo()))
        {
            counter.incrementAndGet();
        }
    }
}
