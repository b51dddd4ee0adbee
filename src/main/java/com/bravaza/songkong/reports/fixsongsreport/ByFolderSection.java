/*
 * Writes the by-folder summary section as a task that a thread pool can run. Unlike the other
 * by-sections, it also advances the shared report-creation progress once its output is done.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractByFolderSection;
import com.bravaza.songkong.reports.FixSongsReport;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

/**
 * Show summary information by folder
 */
public class ByFolderSection extends AbstractByFolderSection implements Callable<Boolean>
{
    public ByFolderSection( int currentReportId,String reportBase)
    {
        // Parent constructor expects the base before the id, so the arguments are swapped.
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
        outputSection(getMaxProgress());

        // The counter is bumped only after the section is written, so progress never runs ahead of
        // output, and the display is refreshed right after.
        Counters.getReportCreation().add(getMaxProgress());
        SongKong.refreshProgress(19);
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
        return true;
    }
}
