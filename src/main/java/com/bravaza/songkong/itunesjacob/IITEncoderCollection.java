/*
 * Wraps an iTunes encoder collection COM object, reporting its size and returning members by index
 * or by name as IITEncoder wrappers that take over each returned dispatch pointer.
 */
package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class IITEncoderCollection extends Dispatch {
    public static final String componentName = "iTunesLib.IITEncoderCollection";

    public IITEncoderCollection() {
        super(componentName);
    }

    public IITEncoderCollection(Dispatch d) {
        m_pDispatch = d.m_pDispatch;
        d.m_pDispatch = 0;
    }

    public IITEncoderCollection(String compName) {
        super(compName);
    }

    public int getCount() {
        // Count is coerced to an int Variant first, so any numeric COM type it arrives as reads as
        // an int.
        return Dispatch.get(this, "Count").changeType(Variant.VariantInt).getInt();
    }

    public IITEncoder getItem(int index) {
        return new IITEncoder(Dispatch.call(this, "Item", new Object[]{new Variant(index)}).toDispatch());
    }

    public IITEncoder getItemByName(String name) {
        return new IITEncoder(Dispatch.call(this, "ItemByName", new Object[]{name}).toDispatch());
    }

    /**
     * Hands back the raw enumerator Variant without wrapping it.
     */
    public Variant get_NewEnum() {
        return Dispatch.get(this, "_NewEnum");
    }

}
