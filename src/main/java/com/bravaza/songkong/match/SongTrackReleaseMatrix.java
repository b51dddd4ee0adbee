package com.bravaza.songkong.match;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songlayer.Song;

import java.util.List;

/** A matrix that is used to represent trackposition against track id
 *
 */
public class SongTrackReleaseMatrix extends Matrix
{
    /**
     * Adds nothing to Matrix and keeps no medium offset.
     */
    public SongTrackReleaseMatrix(SongGroup songGroup, List<Song> tracks, int widthSong, int heightTracks, int storageSize, boolean matchShortAlbum, String releaseId)
    {
        super(songGroup,tracks, widthSong, heightTracks, storageSize, matchShortAlbum, releaseId);
    }

}
