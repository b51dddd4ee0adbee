package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;
import com4j.PropPut;

/**
 * Base of the iTunes objects that have a name and identifiers. The members of these interfaces
 * are called through IDispatch with the dispatch ids of the iTunes type library.
 */
@IID("{9FAB0E27-70D7-4E3A-9965-B0C8B8869BB6}")
public interface IITObject extends Com4jObject
{
    /**
     * @return name of the object
     */
    @DISPID(1610743809)
    @PropGet
    String name();

    /**
     * @param name new name of the object
     */
    @DISPID(1610743809)
    @PropPut
    void name(String name);

    /**
     * @return id of the track within its playlist
     */
    @DISPID(1610743814)
    @PropGet
    int trackID();

    /**
     * @return id of the track within the library database
     */
    @DISPID(1610743815)
    @PropGet
    int trackDatabaseID();
}
