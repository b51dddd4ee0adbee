package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.IID;
import com4j.VTID;

/**
 * Encoder object
 */
@IID("{1CF95A1C-55FE-4F45-A2D3-85AC6C504A73}")
public abstract interface IITEncoder extends Com4jObject {
    // Method declarations:

    /**
     * <p>
     * Getter method for the COM property "Name"
     * </p>
     *
     * @return Returns a value of type java.lang.String
     */
    @VTID(7)
    @DISPID(1610743808)
    java.lang.String name();


    /**
     * <p>
     * Getter method for the COM property "Format"
     * </p>
     *
     * @return Returns a value of type java.lang.String
     */
    @VTID(8)
    @DISPID(1610743809)
    java.lang.String format();
}
