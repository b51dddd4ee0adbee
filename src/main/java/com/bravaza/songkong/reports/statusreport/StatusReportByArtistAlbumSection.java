/*
 * Produces the artist/album pages of the status report. The title and menu come from the shared
 * StatusReport instance, and outputSection hands the artist/album summary to
 * StatusReportHtmlAlbumArtistGridCreator. Any Throwable it raises is logged, added to Errors,
 * counted and followed by a progress refresh, so the section never throws past this point.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.groupings.ReportByAlbumArtistAlbumSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public class StatusReportByArtistAlbumSection extends ReportByAlbumArtistAlbumSection implements Callable<Boolean>
{

    public StatusReportByArtistAlbumSection(int currentReportId,String reportBase)
    {
        // Reads menu items from StatusReport.getInstance(), so the shared current report must be
        // set before this section is built.
        super(reportBase,currentReportId,InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg(), StatusReport.getInstance().getMenuItems());
    }

    @Override
    public boolean isPreview()
    {
        // Returns false, and that value is passed to the grid creator as the preview flag.
        return false;
    }

    @Override
    public void outputSection(int maxProgress) throws IOException
    {
        try
        {
            // The creator is constructed and not kept, so building it is what writes the pages.
            new StatusReportHtmlAlbumArtistGridCreator(
                                                                reportBase,
                                                                getTitle(),
                                                                isPreview(),
                                                                getMenuItems(),
                                                                currentReportId,
                                                                maxProgress,
                                                                getArtistAlbumSummary()
                );
        }
        catch(Throwable t)
        {
            // A failure is absorbed here: it is logged with its stack trace, recorded in Errors
            // and counted, and progress is refreshed so the report can still finish.
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

}
