package com.bravaza.songkong.match;

import com.google.common.base.Strings;
import com.bravaza.songlayer.Song;

import java.util.List;

/**
 * Helper Class, various methods to help create a Score.
 */
public class SongHelper
{
    /**
     * Checks if fewer than half of the songs have any of artist, album artist, album, title or track set
     *
     * @param cacheSubSet
     * @return true if there is not enough metadata to score against
     */
    public static boolean isNoScoringMetadata(List<Song> cacheSubSet)
    {
        // Each song counts at most once, because of the continue statements. The size is halved
        // with integer division: 5 songs need only 2 with metadata. A list of 0 or 1 songs always
        // returns false.
        int countTracksWithSomeMetadata = 0;
        for (Song mc : cacheSubSet)
        {
            if (!Strings.isNullOrEmpty(mc.getArtist()))
            {
                countTracksWithSomeMetadata += 1;
                continue;
            }
            if (!Strings.isNullOrEmpty(mc.getAlbumArtist()))
            {
                countTracksWithSomeMetadata += 1;
                continue;
            }
            if (!Strings.isNullOrEmpty(mc.getAlbum()))
            {
                countTracksWithSomeMetadata += 1;
                continue;
            }
            if (!Strings.isNullOrEmpty(mc.getTitle()))
            {
                countTracksWithSomeMetadata += 1;
                continue;
            }
            if (!Strings.isNullOrEmpty(mc.getTrack()))
            {
                countTracksWithSomeMetadata += 1;
                continue;
            }
        }
        //No point if no scoring metadata
        return (cacheSubSet.size() / 2 > countTracksWithSomeMetadata);
    }
}
