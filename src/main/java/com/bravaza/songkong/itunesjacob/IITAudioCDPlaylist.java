package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * Wraps the COM IITAudioCDPlaylist interface through JACOB. Each method is a late bound property
 * get, property put or method call on the native object.
 */
public class IITAudioCDPlaylist extends Dispatch
{
    public static final String componentName = "iTunesLib.IITAudioCDPlaylist";

    public IITAudioCDPlaylist()
    {
        // Creates a new COM object from the ProgID.
        super (componentName);
    }

    public IITAudioCDPlaylist(Dispatch d)
    {
        // Takes over the native pointer from d and zeroes it in d, so that only this wrapper
        // releases it. d cannot be used for calls afterwards.
        m_pDispatch = d.m_pDispatch;
        // take care that the original Dispatch does not dispose the native IDispatch
        d.m_pDispatch = 0;
    }

    public IITAudioCDPlaylist(String compName)
    {
        super (compName);
    }

    /**
     * Get the ID of the source, playlist, and track that identify the track passed in uniquely.
     */
    public void getITObjectIDs(/* in */int sourceID, /* in */int playlistID,
                               /* in */int trackID, /* in */int databaseID)
    {
        // The ints are passed by value, so this overload cannot return the IDs to the caller.
        Dispatch.call(this, "GetITObjectIDs", new Object[] { new Variant(sourceID),
            new Variant(playlistID), new Variant(trackID),
            new Variant(databaseID) });
    }

    /**
     * Get the ID of the source, playlist, and track that identify the track passed in uniquely.
     */
    public void getITObjectIDs(/* in, out, optional */int[] sourceID,
                               /* in, out, optional */int[] playlistID,
                               /* in, out, optional */int[] trackID,
                               /* in, out, optional */int[] databaseID)
    {
        // A null or empty array marks the argument as omitted with putNoParam. Otherwise element 0
        // is sent by reference so the call can overwrite it.
        Variant vnt_sourceID = new Variant();
        if (!(sourceID == null || sourceID.length == 0))
            vnt_sourceID.putIntRef(sourceID[0]);
        else
            vnt_sourceID.putNoParam();
        Variant vnt_playlistID = new Variant();
        if (!(playlistID == null || playlistID.length == 0))
            vnt_playlistID.putIntRef(playlistID[0]);
        else
            vnt_playlistID.putNoParam();
        Variant vnt_trackID = new Variant();
        if (!(trackID == null || trackID.length == 0))
            vnt_trackID.putIntRef(trackID[0]);
        else
            vnt_trackID.putNoParam();
        Variant vnt_databaseID = new Variant();
        if (!(databaseID == null || databaseID.length == 0))
            vnt_databaseID.putIntRef(databaseID[0]);
        else
            vnt_databaseID.putNoParam();
        Dispatch.call(this, "GetITObjectIDs", new Object[]
            { vnt_sourceID, vnt_playlistID, vnt_trackID, vnt_databaseID });
        // Only element 0 receives the result, and only for arrays that were sent. Extra elements
        // are ignored.
        if (sourceID != null && sourceID.length > 0)
            sourceID[0] = vnt_sourceID.changeType(Variant.VariantInt).getInt();
        if (playlistID != null && playlistID.length > 0)
            playlistID[0] = vnt_playlistID.changeType(Variant.VariantInt).getInt();
        if (trackID != null && trackID.length > 0)
            trackID[0] = vnt_trackID.changeType(Variant.VariantInt).getInt();
        if (databaseID != null && databaseID.length > 0)
            databaseID[0] = vnt_databaseID.changeType(Variant.VariantInt).getInt();
    }

    /**
     * The playlist name.
     */
    public String getName()
    {
        return Dispatch.get(this, "Name").toString();
    }

    /**
     * The playlist name.
     */
    public void setName(String name)
    {
        Dispatch.put(this, "Name", name);
    }

    /**
     * The index of the playlist in the internal application playlist array.
     */
    public int getIndex()
    {
        // changeType coerces whatever variant type COM returns into an int before reading it.
        return Dispatch.get(this, "Index").changeType(Variant.VariantInt).getInt();
    }

    /**
     * The unique ID that identifies the source containing the playlist.
     */
    public int getsourceID()
    {
        return Dispatch.get(this, "sourceID").changeType(Variant.VariantInt).getInt();
    }

    /**
     * The unique ID that identifies the playlist.
     */
    public int getplaylistID()
    {
        return Dispatch.get(this, "playlistID").changeType(Variant.VariantInt).getInt();
    }

    /**
     * The unique ID that identifies an item in a playlist.
     */
    public int gettrackID()
    {
        return Dispatch.get(this, "trackID").changeType(Variant.VariantInt).getInt();
    }

    /**
     * The database ID of the playlist.
     */
    public int getTrackDatabaseID()
    {
        return Dispatch.get(this, "TrackDatabaseID").changeType(Variant.VariantInt).getInt();
    }

    /**
     * Delete a playlist from the main library.
     */
    public void delete()
    {
        Dispatch.call(this, "Delete");
    }

    /**
     * Begin playing the first selected track in the playlist.
     */
    public void playFirstTrack()
    {
        Dispatch.call(this, "PlayFirstTrack");
    }

    /**
     * Print the playlist.
     */
    public void print(/* in, optional */boolean showPrintDialog,
                      /* in, optional */ITPlaylistPrintKind printKind,
                      /* in, optional */String theme)
    {
        Dispatch.call(this, "Print",
            new Object[]
                { new Variant(showPrintDialog), new Variant(printKind.ordinal()), theme });
    }

    /**
     * Search a playlist for specific tracks.
     */
    public IITTrackCollection search(/* in */String searchText,
                                     /* in */ITPlaylistSearchField searchFields)
    {
        return new IITTrackCollection(Dispatch.call(this, "Search",
            new Object[]
                { searchText, new Variant(searchFields.ordinal()) }).toDispatch());
    }

    /**
     * Kind of playlist.
     */
    public int getKind()
    {
        // No changeType here, unlike the other int getters, so this relies on COM returning an int
        // typed variant.
        return Dispatch.get(this, "Kind").getInt();
    }

    /**
     * Returns the pointer to the IITSource object representing the parent source of this playlist.
     */
    public IITSource getSource()
    {
        return new IITSource(Dispatch.get(this, "Source").toDispatch());
    }

    /**
     * Total length of a playlist.
     */
    public int getDuration()
    {
        return Dispatch.get(this, "Duration").changeType(Variant.VariantInt).getInt();
    }

    /**
     * Is playlist shuffle on?
     */
    public boolean getShuffle()
    {
        return Dispatch.get(this, "Shuffle").changeType(Variant.VariantBoolean).getBoolean();
    }

    /**
     * Is playlist shuffle on?
     */
    public void setShuffle(boolean shuffle)
    {
       Dispatch.put(this, "Shuffle", new Variant(shuffle));
    }

    /**
     * Total size of a playlist.
     */
    public double getSize()
    {
        return Dispatch.get(this, "Size").changeType(Variant.VariantDouble).getDouble();
    }

    /**
     * The playlist song repeat mode.
     */
    public ITPlaylistRepeatMode getSongRepeat()
    {
        // Maps the COM value to the enum by ordinal, so ITPlaylistRepeatMode must list its
        // constants in the COM numeric order. A value outside that range throws
        // ArrayIndexOutOfBoundsException.
        return ITPlaylistRepeatMode.values()[Dispatch.get(this, "SongRepeat").getInt()];
    }

    /**
     * The playlist song repeat mode.
     */
    public void setSongRepeat(ITPlaylistRepeatMode songRepeat)
    {
        // The enum is turned into its ordinal, matching the mapping used by getSongRepeat.
        Dispatch.put(this, "SongRepeat", new Variant(songRepeat.ordinal()));
    }

    /**
     * Total length of a playlist (in MM:SS format).
     */
    public String getTime()
    {
        return Dispatch.get(this, "Time").toString();
    }

    /**
     * Is the playlist visible in the play list window?
     */
    public boolean getVisible()
    {
        return Dispatch.get(this, "Visible").changeType(Variant.VariantBoolean).getBoolean();
    }

    /**
     * Get the collection of UserPlaylist tracks.
     */
    public IITTrackCollection getTracks()
    {
        return new IITTrackCollection(Dispatch.get(this, "Tracks").toDispatch());
    }

    /**
     * The artist track field.
     */
    public String getArtist()
    {
        return Dispatch.get(this, "Artist").toString();
    }

    /**
     * The 'compilation' track field.
     */
    public boolean getCompilation()
    {
        return Dispatch.get(this, "Compilation").changeType(Variant.VariantBoolean).getBoolean();
    }

    /**
     * The composer track field.
     */
    public String getComposer()
    {
        return Dispatch.get(this, "Composer").toString();
    }

    /**
     * The disc count track field.
     */
    public int getDiscCount()
    {
        return Dispatch.get(this, "DiscCount").changeType(Variant.VariantInt).getInt();
    }

    /**
     * The disc number track field.
     */
    public int getDiscNumber()
    {
        return Dispatch.get(this, "DiscNumber").changeType(Variant.VariantInt).getInt();
    }

    /**
     * The genre track field (refers to the user-assigned genre).
     */
    public String getGenre()
    {
        return Dispatch.get(this, "Genre").toString();
    }

    /**
     * The year track field.
     */
    public int getYear()
    {
        return Dispatch.get(this, "Year").changeType(Variant.VariantInt).getInt();
    }

    /**
     * Reveal a track and display its name in the title bar of an album display.
     */
    public void reveal()
    {
        Dispatch.call(this, "Reveal");
    }

}
