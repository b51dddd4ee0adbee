package com.bravaza.songkong.itunes;

import com4j.DISPID;
import com4j.IID;

/**
 * A playlist or playlist folder made by the user
 */
@IID("{0A504DED-A0B5-465A-8A94-50E20D7DF692}")
public interface IITUserPlaylist extends IITPlaylist
{
    /**
     * Add a file to the library and this playlist, iTunes does it in the background
     */
    @DISPID(1610874880)
    IITOperationStatus addFile(String filePath);

    /**
     * Add a track already in the library to this playlist
     */
    @DISPID(1610874883)
    IITTrack addTrack(Object track);

    /**
     * Create a playlist inside this playlist folder
     */
    @DISPID(1610874889)
    IITPlaylist createPlaylist(String playlistName);
}
