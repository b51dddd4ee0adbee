/*
 * Wraps an iTunes encoder COM object through JACOB late binding, reading its Name and Format
 * properties as strings.
 */
package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;

public class IITEncoder extends Dispatch {
    public static final String componentName = "iTunesLib.IITEncoder";

    public IITEncoder() {
        super(componentName);
    }

    public IITEncoder(Dispatch d) {
        // Moves the COM pointer into this wrapper and zeroes it in the source, leaving one owner.
        m_pDispatch = d.m_pDispatch;
        d.m_pDispatch = 0;
    }

    public IITEncoder(String compName) {
        super(compName);
    }

    public String getName() {
        return Dispatch.get(this, "Name").toString();
    }

    public String getFormat() {
        return Dispatch.get(this, "Format").toString();
    }

}
