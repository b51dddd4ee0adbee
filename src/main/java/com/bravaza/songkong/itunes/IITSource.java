package com.bravaza.songkong.itunes;

import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;

/**
 * A source of music such as the library or a device
 */
@IID("{AEC1C4D3-AEF1-4255-B892-3E3D13ADFDF9}")
public interface IITSource extends IITObject
{
    @DISPID(1610809347)
    @PropGet
    IITPlaylistCollection playlists();
}
