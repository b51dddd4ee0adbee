package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.DefaultMethod;
import com4j.IID;
import com4j.PropGet;

/**
 * Collection of tracks, indexed from 1
 */
@IID("{755D76F1-6B85-4CE4-8F5F-F88D9743DCD8}")
public interface IITTrackCollection extends Com4jObject
{
    @DISPID(1610743808)
    @PropGet
    int count();

    /**
     * @param index 1 to count
     */
    @DISPID(0)
    @PropGet
    @DefaultMethod
    IITTrack item(int index);

    /**
     * @return track with this persistent id, or null
     */
    @DISPID(1610743813)
    @PropGet
    IITTrack itemByPersistentID(int highID, int lowID);
}
