/*
 * Writes the albums-only section of the fix-songs report as a task that a thread pool can run,
 * logging its start and end under the current report id.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractByAlbumSection;
import com.bravaza.songkong.reports.FixSongsReport;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

/**
 * Show albums only
 */
public class ByAlbumSection extends AbstractByAlbumSection implements Callable<Boolean>
{
    public ByAlbumSection( int currentReportId,String reportBase)
    {
        // Passes the arguments in reverse order, because the parent constructor takes the base
        // before the id.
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
        // Returns true only after output completes; an exception propagates to the caller instead.
        outputSection(getMaxProgress());
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
        return true;
    }
}
