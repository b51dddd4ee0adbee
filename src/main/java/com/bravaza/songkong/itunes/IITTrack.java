/*
 * Declares the com4j view of an iTunes track. Each call is sent through IDispatch with the DISPID
 * on its method. The PropPut methods each write one tag property of the track straight away, and
 * kind() reads what sort of track it is.
 */
package com.bravaza.songkong.itunes;

import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;
import com4j.PropPut;

/**
 * A track of iTunes
 */
@IID("{4CB0915D-1E54-4727-BAF3-CE6CC9A225A1}")
public interface IITTrack extends IITObject
{
    /**
     * Delete the track from its source
     */
    @DISPID(1610809344)
    void delete();

    /**
     * com4j turns the returned integer into the ITTrackKind constant whose comEnumValue equals it.
     */
    @DISPID(1610809347)
    @PropGet
    ITTrackKind kind();

    /**
     * Each setter writes its property at once. No getters for these tag fields are declared here,
     * so a value cannot be read back through this interface.
     */
    @DISPID(1610809349)
    @PropPut
    void album(String album);

    @DISPID(1610809351)
    @PropPut
    void artist(String artist);

    @DISPID(1610809354)
    @PropPut
    void bpm(int bpm);

    @DISPID(1610809358)
    @PropPut
    void compilation(boolean compilation);

    @DISPID(1610809360)
    @PropPut
    void composer(String composer);

    @DISPID(1610809363)
    @PropPut
    void discCount(int discCount);

    @DISPID(1610809365)
    @PropPut
    void discNumber(int discNumber);

    @DISPID(1610809374)
    @PropPut
    void genre(String genre);

    @DISPID(1610809392)
    @PropPut
    void trackCount(int trackCount);

    @DISPID(1610809394)
    @PropPut
    void trackNumber(int trackNumber);

    @DISPID(1610809398)
    @PropPut
    void year(int year);
}
