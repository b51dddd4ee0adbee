package com.bravaza.songkong.analyse.naimuniticore;

/**
 * The disc of a multi disc release a metadata provider describes, numbered from 1.
 */
public class UnitiCoreDisc
{
    private int index;

    public int getIndex()
    {
        return index;
    }
}
