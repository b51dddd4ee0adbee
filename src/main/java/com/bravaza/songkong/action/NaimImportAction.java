/*
 * Hands a NaimImportTaskDetail to SongKongPrimaryTaskAction, which carries all behaviour; this
 * class adds nothing of its own.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;

import java.awt.event.ActionListener;

/**
 * Action run NaimImport
 */
public class NaimImportAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public NaimImportAction()
    {
        super(new NaimImportTaskDetail());
    }
}
