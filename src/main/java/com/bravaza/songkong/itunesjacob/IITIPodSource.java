/*
 * Wraps an iPod source COM object in iTunes via JACOB late binding. Name, index, ids, kind,
 * capacity and free space are each read as a property and coerced to the Java type, and the name
 * can also be set. Playlists come back wrapped as an IITPlaylistCollection, while UpdateIPod and
 * EjectIPod are invoked as plain method calls. GetITObjectIDs takes ints either by value or
 * through arrays whose first elements receive the results.
 */
package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class IITIPodSource extends Dispatch {
    public static final String componentName = "iTunesLib.IITIPodSource";

    public IITIPodSource() {
        super(componentName);
    }

    public IITIPodSource(Dispatch d) {
        m_pDispatch = d.m_pDispatch;
        d.m_pDispatch = 0;
    }

    public IITIPodSource(String compName) {
        super(compName);
    }

    public void getITObjectIDs(int sourceID, int playlistID, int trackID, int databaseID) {
        // Arguments are passed by value, so any ids the COM method would return never reach the
        // caller.
        Dispatch.call(this, "GetITObjectIDs", new Object[]{new Variant(sourceID), new Variant(playlistID), new Variant(trackID), new Variant(databaseID)});
    }

    /**
     * The ids are returned by reference in the first element of each array;
     * null or empty arrays are passed as missing parameters.
     */
    public void getITObjectIDs(int[] sourceID, int[] playlistID, int[] trackID, int[] databaseID) {

        // A non-empty array's first element is sent as an int reference Variant, so the COM call
        // can write into it; later elements are ignored.
        Variant vnt_sourceID = new Variant();
        if (sourceID == null || sourceID.length == 0) {
            vnt_sourceID.putNoParam();
        } else {
            vnt_sourceID.putIntRef(sourceID[0]);
        }

        Variant vnt_playlistID = new Variant();
        if (playlistID == null || playlistID.length == 0) {
            vnt_playlistID.putNoParam();
        } else {
            vnt_playlistID.putIntRef(playlistID[0]);
        }

        Variant vnt_trackID = new Variant();
        if (trackID == null || trackID.length == 0) {
            vnt_trackID.putNoParam();
        } else {
            vnt_trackID.putIntRef(trackID[0]);
        }

        Variant vnt_databaseID = new Variant();
        if (databaseID == null || databaseID.length == 0) {
            vnt_databaseID.putNoParam();
        } else {
            vnt_databaseID.putIntRef(databaseID[0]);
        }


        // Arguments go in source, playlist, track, database order, the same as this method's
        // parameters.
        Dispatch.call(this, "GetITObjectIDs", new Object[]{vnt_sourceID, vnt_playlistID, vnt_trackID, vnt_databaseID});

        // Results are copied back only for arrays that were sent as references; null or empty
        // arrays stay untouched.
        if (sourceID != null && sourceID.length > 0) {
            sourceID[0] = vnt_sourceID.changeType(Variant.VariantInt).getInt();
        }
        if (playlistID != null && playlistID.length > 0) {
            playlistID[0] = vnt_playlistID.changeType(Variant.VariantInt).getInt();
        }
        if (trackID != null && trackID.length > 0) {
            trackID[0] = vnt_trackID.changeType(Variant.VariantInt).getInt();
        }
        if (databaseID != null && databaseID.length > 0) {
            databaseID[0] = vnt_databaseID.changeType(Variant.VariantInt).getInt();
        }
    }

    public String getName() {
        return Dispatch.get(this, "Name").toString();
    }

    public void setName(String name) {
        Dispatch.put(this, "Name", name);
    }

    public int getIndex() {
        return Dispatch.get(this, "Index").changeType(Variant.VariantInt).getInt();
    }

    /**
     * Reads the property named sourceID exactly as written and coerces it to int; the two getters
     * below read playlistID and trackID the same way.
     */
    public int getsourceID() {
        return Dispatch.get(this, "sourceID").changeType(Variant.VariantInt).getInt();
    }

    public int getplaylistID() {
        return Dispatch.get(this, "playlistID").changeType(Variant.VariantInt).getInt();
    }

    public int gettrackID() {
        return Dispatch.get(this, "trackID").changeType(Variant.VariantInt).getInt();
    }

    public int getTrackDatabaseID() {
        return Dispatch.get(this, "TrackDatabaseID").changeType(Variant.VariantInt).getInt();
    }

    public ITSourceKind getKind() {
        // The raw Kind int is used as an ordinal into ITSourceKind.values(), so a Kind of 2 yields
        // the third constant, and a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return ITSourceKind.values()[Dispatch.get(this, "Kind").getInt()];
    }

    public double getCapacity() {
        // Coerced to double, so an integer-typed or floating result both read as double.
        return Dispatch.get(this, "Capacity").changeType(Variant.VariantDouble).getDouble();
    }

    public double getFreeSpace() {
        return Dispatch.get(this, "FreeSpace").changeType(Variant.VariantDouble).getDouble();
    }


    public IITPlaylistCollection getPlaylists() {
        return new IITPlaylistCollection(Dispatch.get(this, "Playlists").toDispatch());
    }

    public void updateIPod() {
        Dispatch.call(this, "UpdateIPod");
    }

    public void ejectIPod() {
        Dispatch.call(this, "EjectIPod");
    }

    public String getSoftwareVersion() {
        return Dispatch.get(this, "SoftwareVersion").toString();
    }

}
