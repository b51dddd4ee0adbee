/*
 * Hands a new FixSongsTaskDetail to SongKongPrimaryTaskAction, which carries all the behaviour;
 * this class adds none of its own.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;

import java.awt.event.ActionListener;

/**
 * Action run fix songs
 */
public class FixSongsAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public FixSongsAction()
    {
        super(new FixSongsTaskDetail());
    }
}
