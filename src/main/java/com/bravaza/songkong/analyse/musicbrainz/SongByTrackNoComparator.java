/*
 * Orders songs by comparing the text of their track field as strings, so sorting a song list puts
 * it in textual track order.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Comparator;

/**
 * Compare songs by the text of their track field
 */
public class SongByTrackNoComparator implements Comparator<Song>
{

    @Override
    public int compare(Song s1, Song s2)
    {
        String trackNo1 = s1.getFieldValueOrEmptyString(SongFieldKey.TRACK);
        String trackNo2 = s2.getFieldValueOrEmptyString(SongFieldKey.TRACK);
        // The comparison is lexicographic, not numeric, so a track of "10" sorts before "2".
        return trackNo1.compareTo(trackNo2);
    }
}
