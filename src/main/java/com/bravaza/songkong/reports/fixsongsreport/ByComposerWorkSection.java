/*
 * Writes the composer-and-work section as a task that a thread pool can run, reusing the fix-songs
 * report menu and logging start and end with the current report id.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractByComposerWorkSection;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

/**
 * Show Composers and Works
 */
public class ByComposerWorkSection extends AbstractByComposerWorkSection implements Callable<Boolean>
{
    public ByComposerWorkSection( int currentReportId,String reportBase)
    {
        // Argument order is swapped for the parent, which takes the base first.
        super(reportBase,currentReportId);
    }

    @Override
    protected ContainerTag getMenuItems()
    {
        return FixSongsReport.getInstance().getMenuItems();
    }

    @Override
    public Boolean call() throws Exception
    {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        // When run on a pool, an exception from this call is held in the task's Future rather than
        // thrown here.
        outputSection(getMaxProgress());
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
        return true;
    }
}
