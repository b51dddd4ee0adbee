/*
 * Builds the album-only form of the album-artist-and-album report section. It reuses the parent's
 * fields, setters and timed call(), and changes only the grid creator that writes the output.
 */
package com.bravaza.songkong.reports.groupings;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.browseby.HtmlAlbumGridCreator;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Report section grouped by album
 */
public class ReportByAlbumSection extends ReportByAlbumArtistAlbumSection implements Callable<Boolean>
{


    public ReportByAlbumSection(String reportBase, int currentReportId, String title, ContainerTag menus)
    {
        super(reportBase,currentReportId,title,menus);
    }

    /**
     * Output Section
     *
     * @param maxProgress
     * @throws IOException
     */
    @Override
    public void outputSection(int maxProgress) throws IOException
    {
        try
        {
            // Takes the same inputs as the parent, including the artist-by-album table, but
            // renders with HtmlAlbumGridCreator. Failures are absorbed the same way, so call()
            // still returns true.
            new HtmlAlbumGridCreator(reportBase,
                    getTitle(), isPreview(), getMenuItems(), currentReportId,
                    maxProgress, getArtistAlbumSummary());
        }
        catch(Throwable t)
        {
            MainWindow.logger.log(Level.SEVERE,"Unable to do complete SongChanges Report:"+t.getMessage(),t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }
}
