package com.bravaza.songkong.analyse.general;

import com.bravaza.songlayer.Song;

/**
 * Convenience class used to store song metadata primarily when metadata read from filename
 *
 * A song can contain more info then this but for the moment only cache fields that may have been updated
 * from filename.
 */
public class MiniSongCache
{
    //True if the song has updated using file name initial values
    protected boolean isUpdatedSongFromFilename = false;

    //Song to operate on
    protected Song song;

    //Store orig values in case we have to reset
    protected String origArtist;
    protected String origAlbum;
    protected String origTitle;
    protected String origDiscno;
    protected String origTrackno;

    /**
     * Initialised a song to operation upon
     */
    public MiniSongCache(Song song)
    {
        this.song = song;
        // The snapshot is taken here. Calling storeSong again later would replace the originals
        // that revertSong restores.
        storeSong();
    }

    /**
     * Store field values
     */
    public void storeSong()
    {
        origArtist = song.getArtist();
        origAlbum = song.getAlbum();
        origTitle = song.getTitle();
        origDiscno = song.getDiscNo();
        origTrackno = song.getTrack();
    }

    /**
     * Revert song back to origgina settings before any updates
     */
    public void revertSong()
    {
        if (isUpdatedSongFromFilename)
        {
            song.setArtist(origArtist);
            song.setAlbum(origAlbum);
            song.setTitle(origTitle);
            song.setDiscNo(origDiscno);
            song.setTrack(origTrackno);
        }
    }


    public boolean isUpdatedSongFromFilename()
    {
        return isUpdatedSongFromFilename;
    }

    public void setUpdatedSongFromFilename(boolean updatedSongFromFilename)
    {
        isUpdatedSongFromFilename = updatedSongFromFilename;
    }
}
