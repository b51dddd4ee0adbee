package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;

/**
 * Collection of playlists
 */
@IID("{FF194254-909D-4437-9C50-3AAC2AE6305C}")
public interface IITPlaylistCollection extends Com4jObject
{
    /**
     * @return playlist with this name, or null
     */
    @DISPID(1610743810)
    @PropGet
    IITPlaylist itemByName(String name);
}
