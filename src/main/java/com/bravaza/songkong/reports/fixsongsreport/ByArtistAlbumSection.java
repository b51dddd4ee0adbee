/*
 * Writes the artist-and-album section as a task that a thread pool can run, taking its menu from
 * FixSongsReport's shared instance and logging start and end with the current report id.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.reports.AbstractByAlbumArtistAlbumSection;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

public class ByArtistAlbumSection extends AbstractByAlbumArtistAlbumSection implements Callable<Boolean>
{
    public ByArtistAlbumSection( int currentReportId,String reportBase)
    {
        // Parent constructor takes the base before the id, the reverse of this one's order.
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
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
        // The result is always true; a failure shows only as an exception.
        return true;
    }
}
