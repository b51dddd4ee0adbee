/*
 * Song-details page for the undo-changes report: it uses the undo-changes title, shows the current
 * report's menu, and marks the output as a final report rather than a preview.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.text.InfoMessage;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

public class UndoChangesSongDetailsSection extends SongDetailsSection implements Callable<Boolean>
{
    public UndoChangesSongDetailsSection(final int currentReportId, final String reportBase, final AbstractTaskDetail taskDetail)
    {
        super(currentReportId, reportBase, InfoMessage.MSG_UNDO_CHANGES_REPORT_TITLE.getMsg(), taskDetail);
    }

    @Override
    protected ContainerTag getMenuItems()
    {
        // Reads the menu from whichever report is current, so an UndoChangesReport must already be
        // set as current.
        return UndoChangesReport.getInstance().getMenuItems();
    }

    @Override
    public String getTitle()
    {
        return InfoMessage.MSG_UNDO_CHANGES_REPORT_TITLE.getMsg();
    }

    @Override
    public boolean isPreview()
    {
        // Always false, since undo changes writes real results.
        return false;
    }


}
