/*
 * Wraps a COM track-collection dispatch object through JACOB. It exposes the collection's count,
 * its raw enumerator, and lookups by index, play order, name or persistent ID. Each lookup invokes
 * the matching COM member and wraps the returned dispatch in a new IITTrack.
 */
package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class IITTrackCollection extends Dispatch {
    public static final String componentName = "iTunesLib.IITTrackCollection";

    public IITTrackCollection() {
        super(componentName);
    }

    /**
     * Adopts d's native pointer and then empties d, so afterwards only this wrapper refers to the
     * collection.
     */
    public IITTrackCollection(Dispatch d) {
        m_pDispatch = d.m_pDispatch;
        //take over ownership of d
        d.m_pDispatch = 0;
    }

    public IITTrackCollection(String compName) {
        super(compName);
    }

    public int getCount() {
        // Count is coerced to an int Variant before it is read.
        return Dispatch.get(this, "Count").changeType(Variant.VariantInt).getInt();
    }

    public IITTrack getItem(int index) {
        return new IITTrack(Dispatch.call(this, "Item",
                new Object[]{new Variant(index)}).toDispatch());

    }

    public IITTrack getItemByPlayOrder(int index) {
        return new IITTrack(Dispatch.call(this, "ItemByPlayOrder",
                new Object[]{new Variant(index)}).toDispatch());

    }

    public IITTrack getItemByName(String name) {
        return new IITTrack(Dispatch.call(this, "ItemByName",
                new Object[]{name}).toDispatch());

    }

    public Variant get_NewEnum() {
        return Dispatch.get(this, "_NewEnum");
    }

    /**
     * The persistent ID arrives as two ints, passed to the COM call as separate Variant arguments
     * with the high half first.
     */
    public IITTrack getItemByPersistentID(int high, int low) {
        return new IITTrack(Dispatch.call(this, "ItemByPersistentID",new Object[]{new Variant(high),new Variant(low)}).toDispatch());
    }

}
