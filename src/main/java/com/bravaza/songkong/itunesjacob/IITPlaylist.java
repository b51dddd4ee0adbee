package com.bravaza.songkong.itunesjacob;

import com.jacob.com.Dispatch;

/**
 * A playlist of iTunes
 */
public class IITPlaylist extends Dispatch
{
    /**
     * This constructor is used instead of a cast operation, it takes over the IDispatch pointer
     */
    public IITPlaylist(Dispatch d)
    {
        m_pDispatch = d.m_pDispatch;
        d.m_pDispatch = 0;
    }
}
