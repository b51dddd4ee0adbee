package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;

/**
 * A source of music such as the library or a device
 */
public class IITSource extends Dispatch
{
    /**
     * This constructor is used instead of a cast operation, it takes over the IDispatch pointer
     */
    public IITSource(Dispatch d)
    {
        m_pDispatch = d.m_pDispatch;
        d.m_pDispatch = 0;
    }
}
