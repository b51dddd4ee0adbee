package com.bravaza.songkong.itunes;

import com4j.Com4jObject;
import com4j.DISPID;
import com4j.DefaultMethod;
import com4j.IID;
import com4j.VTID;

import java.util.Iterator;

/**
 * Collection object
 */
@IID("{AEF4D111-3331-48DA-B0C2-B468D5D61D08}")
public abstract interface IITEQPresetCollection extends Com4jObject, Iterable<Com4jObject> {
    // Method declarations:

    /**
     * <p>
     * Getter method for the COM property "Count"
     * </p>
     *
     * @return Returns a value of type <code>int</code>
     */
    @VTID(7)
    @DISPID(1610743808)
    int count();


    /**
     * <p>
     * Method <code>Item</code>.
     * </p>
     *
     * @param Index Mandatory int parameter.
     * @return Returns a value of type {@link IITEQPreset}
     */
    @VTID(8)
    @DISPID(0)
    @DefaultMethod
    IITEQPreset item(
            int Index);


    /**
     * <p>
     * Method <code>ItemByName</code>.
     * </p>
     *
     * @param Name Mandatory java.lang.String parameter.
     * @return Returns a value of type {@link IITEQPreset}
     */
    @VTID(9)
    @DISPID(1610743810)
    IITEQPreset itemByName(
            java.lang.String Name);


    /**
     * <p>
     * Method <code>_NewEnum</code>.
     * </p>
     *
     * @return Returns a value of type <code>java.util.Iterator<Com4jObject></code>
     */
    @Override
    @VTID(10)
    @DISPID(-4)
    Iterator<Com4jObject> iterator();
}
