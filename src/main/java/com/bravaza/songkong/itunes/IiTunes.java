package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;

/**
 * The iTunes application, created by ClassFactory. The members of the iTunes interfaces are called
 * through IDispatch with the dispatch ids of the iTunes type library.
 */
@IID("{9DD6680B-3EDC-40DB-A771-E6FE4832E34A}")
public interface IiTunes extends Com4jObject
{
    /**
     * Exit iTunes
     */
    @DISPID(1610743830)
    void quit();

    /**
     * @return the library source
     */
    @DISPID(1610743849)
    @PropGet
    IITSource librarySource();

    /**
     * @return the playlist holding the whole library
     */
    @DISPID(1610743850)
    @PropGet
    IITPlaylist libraryPlaylist();

    /**
     * Create a playlist folder in the library
     */
    @DISPID(1610743885)
    IITPlaylist createFolder(String folderName);

    /**
     * @return high 32 bits of the persistent id of a track, playlist or source
     */
    @DISPID(1610743889)
    @PropGet
    int itObjectPersistentIDHigh(Object iObject);

    /**
     * @return low 32 bits of the persistent id of a track, playlist or source
     */
    @DISPID(1610743890)
    @PropGet
    int itObjectPersistentIDLow(Object iObject);
}
