/*
 * Gives SongKongPrimaryTaskAction a ScripterTaskDetail; all running of the scripter task happens
 * in the superclass.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;

import java.awt.event.ActionListener;

/**
 * Action run scripter
 */
public class ScripterAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public ScripterAction()
    {
        super(new ScripterTaskDetail());
    }
}
