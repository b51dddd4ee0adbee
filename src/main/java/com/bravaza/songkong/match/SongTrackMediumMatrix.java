package com.bravaza.songkong.match;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songlayer.Song;

import java.util.List;

/** A matrix that is used to represent trackposition against track id
 *
 */
public class SongTrackMediumMatrix extends Matrix
{
    /**  Number of tracks on previous mediums, used to work out true track no */
    private int mediumOffset;

    public SongTrackMediumMatrix(SongGroup songGroup, List<Song> tracks, int widthSong, int heightTracks, int storageSize, boolean matchShortAlbum,String releaseId,int mediumOffset)
    {
        super(songGroup,tracks, widthSong, heightTracks, storageSize, matchShortAlbum, releaseId);
        // Sum of track counts on earlier mediums. For example, a third disc after discs of 12 and
        // 10 tracks has offset 22.
        this.mediumOffset = mediumOffset;
    }

    public int getMediumOffset()
    {
        return mediumOffset;
    }

}
