/*
 * Passes a new RenameFilesTaskDetail to SongKongPrimaryTaskAction, which supplies all behaviour;
 * nothing is added here.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;

import java.awt.event.ActionListener;

/**
 * Action run renamefiles
 */
public class RenameFilesAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public RenameFilesAction()
    {
        super(new RenameFilesTaskDetail());
    }
}
