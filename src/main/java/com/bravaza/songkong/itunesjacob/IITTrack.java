package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;

/**
 * A track of iTunes
 */
public class IITTrack extends Dispatch
{
    /**
     * This constructor is used instead of a cast operation, it takes over the IDispatch pointer
     */
    public IITTrack(Dispatch d)
    {
        m_pDispatch = d.m_pDispatch;
        d.m_pDispatch = 0;
    }
}
