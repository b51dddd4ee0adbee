/*
 * Passes a FixCharsetEncodingTaskDetail to SongKongPrimaryTaskAction, so the shared primary-task
 * handling runs the charset encoding fix.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;

import java.awt.event.ActionListener;

/**
 * Action run incorrect encoding action.
 */
public class IncorrectEncodingAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public IncorrectEncodingAction()
    {
        super(new FixCharsetEncodingTaskDetail());
    }
}
