/*
 * Holds a track's name, location and persistent id, where the id is kept either as a ready-made
 * string or as two 32-bit halves. getPersistentAsString uses the string when it is set, otherwise
 * hex-formats the halves, and toString builds on it.
 */
package com.bravaza.songkong.ituneshelper;

public class ITunesTrack
{
	private String name;
	private String location;
	private int    persistentHigh;
	private int    persistentLow;
	/**
	 * When non-null, this overrides the two int halves in getPersistentAsString.
	 */
	private String persistent;

	/**
	 * Takes the low half before the high half. It leaves persistent null, so the halves are used.
	 */
	public ITunesTrack(String name, String location, int persistentLow, int persistentHigh)
	{
		this.name = name;
		this.location = location;
		this.persistentLow = persistentLow;
		this.persistentHigh = persistentHigh;
	}

	/**
	 * The int halves stay zero.
	 */
	public ITunesTrack(String name, String location, String persistent)
	{
		this.name = name;
		this.location = location;
		this.persistent = persistent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Gives "id:name:location" with a trailing space.
	 */
	public String toString()
	{
		return getPersistentAsString()+":"+getName()+":"+getLocation()+" ";
	}

	public String getPersistentAsString()
	{
		if(persistent!=null)
		{
			return persistent;
		}
		else
		{
			// Each half is eight uppercase hex digits, high first: high 26, low 5 gives
			// "0000001A00000005"; -1 gives "FFFFFFFF".
			return String.format("%08X%08X", persistentHigh, persistentLow);
		}
	}

	public int getPersistentHigh()
	{
		return persistentHigh;
	}

	public void setPersistentHigh(int persistentHigh)
	{
		this.persistentHigh = persistentHigh;
	}

	public String getPersistent()
	{
		return persistent;
	}

	/**
	 * Passing null makes getPersistentAsString fall back to the int halves.
	 */
	public void setPersistent(String persisten)
	{
		this.persistent = persisten;
	}

	public int getPersistentLow()
	{
		return persistentLow;
	}

	public void setPersistentLow(int persistentLow)
	{
		this.persistentLow = persistentLow;
	}
}
