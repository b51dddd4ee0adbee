/*
 * A playlist of iTunes whose tracks are read through IDispatch with the type library's dispatch
 * id.
 */
package com.bravaza.songkong.itunes;

import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;

/**
 * A playlist of iTunes
 */
@IID("{3D5E072F-2A77-4B17-9E73-E03B77CCCCA9}")
public interface IITPlaylist extends IITObject
{
    @DISPID(1610809358)
    @PropGet
    IITTrackCollection tracks();
}
