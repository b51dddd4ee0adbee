/*
 * Primary task action whose title, icon, dialogs and folder checks all come from a new
 * StatusReportTaskDetail.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;

import java.awt.event.ActionListener;

/**
 * Create Status Report only
 */
public class StatusReportAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public StatusReportAction()
    {
        super(new StatusReportTaskDetail());
    }
}
