package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

/**
 * this class represents an iTunes operation that takes place asynchronously
 */
public class IITOperationStatus extends Dispatch
{
	public static final String componentName = "iTunesLib.IITOperationStatus";

	public IITOperationStatus()
	{
		super(componentName);
	}

	/**
	 * This constructor is used instead of a cast operation
	 */
	public IITOperationStatus(Dispatch d)
	{
		// take over the IDispatch pointer
		m_pDispatch = d.m_pDispatch;
		// null out the input's pointer
		d.m_pDispatch = 0;
	}

	public IITOperationStatus(String compName)
	{
		super(compName);
	}

	/**
	 * Indicates whether the operation is in progress.
	 */
	public boolean getInProgress()
	{
		// Coerced to a boolean Variant first, so getBoolean reads a converted value whatever type
		// InProgress comes back as.
		return Dispatch.get(this, "InProgress").changeType(Variant.VariantBoolean).getBoolean();
	}

	/**
	 *  The collection of tracks being added.
	 */
	public IITTrackCollection getTracks()
	{
		// The new wrapper takes over the pointer, leaving the temporary Dispatch empty.
		return new IITTrackCollection(Dispatch.get(this, "Tracks").toDispatch());
	}
}
