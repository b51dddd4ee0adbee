/*
 * Orders songs by case-sensitive lexicographic comparison of their filenames, giving plain
 * filename order when sorting.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songlayer.Song;

import java.util.Comparator;

public class SongByFilenameComparator implements Comparator<Song>
{

    @Override
    public int compare(Song s1, Song s2)
    {
        return s1.getFilename().compareTo(s2.getFilename());
    }
}
