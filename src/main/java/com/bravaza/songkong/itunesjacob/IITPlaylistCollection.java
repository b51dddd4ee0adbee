package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * a collection of playlist objects
 */
public class IITPlaylistCollection extends Dispatch
{
	public static final String componentName = "iTunesLib.IITPlaylistCollection";

	public IITPlaylistCollection()
	{
		super(componentName);
	}

	/**
	 * This constructor is used instead of a cast operation
	 */
	public IITPlaylistCollection(Dispatch d)
	{
		// take over the IDispatch pointer
		m_pDispatch = d.m_pDispatch;
		// null out the input's pointer
		d.m_pDispatch = 0;
	}

	public IITPlaylistCollection(String compName)
	{
		super(compName);
	}

	/**
	 * The number of playlist objects that are in the collection.
	 */
	public int getCount()
	{
		// Coerced to an int Variant so getInt works whatever numeric type Count returns.
		return Dispatch.get(this, "Count").changeType(Variant.VariantInt).getInt();
	}

	/**
	 * Return IITPlaylist at Index Position
	 * @param index
	 */
	public IITPlaylist getItem(int index)
	{
		return new IITPlaylist(Dispatch.call(this, "Item", new Object[] { new Variant(index) }).toDispatch());
	}

	/**
	 * Return IITPlaylist with given name
	 * @param name the playlist to retrieve
	 */
	public IITPlaylist getItemByName(String name)
	{
		return new IITPlaylist(Dispatch.call(this, "ItemByName", new Object[] { name }).toDispatch());
	}

	/**
	 * Returns the COM enumerator over the playlists in the collection.
	 */
	public Variant get_NewEnum()
	{
		// Returned as a raw Variant; callers convert it to a Dispatch themselves.
		return Dispatch.get(this, "_NewEnum");
	}
	
	/**
	 * Return playlist by its persistent ID, given as high and low 32-bit halves.
	 */
	public IITPlaylist getItemByPersistentID(int highID, int lowID)
	{
		// Each half is a signed Java int, so a half of 0x80000000 or more is passed as its
		// negative value, e.g. 0xFFFFFFFF as -1.
		return new IITPlaylist(Dispatch.call(this, "ItemByPersistentID", new Object[] { new Variant(highID), new Variant(lowID) }).toDispatch());
	}

}
