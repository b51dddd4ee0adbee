package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.IID;
import com4j.PropGet;

/**
 * Status of an operation iTunes performs in the background, such as adding files
 */
@IID("{206479C9-FE32-4F9B-A18A-475AC939B479}")
public interface IITOperationStatus extends Com4jObject
{
    @DISPID(1610743808)
    @PropGet
    boolean inProgress();

    /**
     * @return the tracks the operation has added
     */
    @DISPID(1610743809)
    @PropGet
    IITTrackCollection tracks();
}
