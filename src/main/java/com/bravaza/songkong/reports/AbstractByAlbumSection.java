/*
 * Variant of the album-artist section that renders through HtmlAlbumGridCreator. It passes only
 * the report base, the progress limit and the summary table inherited from the parent. The title,
 * preview flag, report id and menu are not passed, although subclasses must still implement
 * getMenuItems.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.browseby.HtmlAlbumGridCreator;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Creates HTML for outputting Section for Browse-By section
 * <p/>
 */
public abstract class AbstractByAlbumSection extends AbstractByAlbumArtistAlbumSection
{
    /**
     * Create Report
     *
     * @param reportBase
     */
    public AbstractByAlbumSection(String reportBase, int currentReportId)
    {
        super(reportBase, currentReportId);
    }


    /**
     * Output Report Section To File
     *
     * @throws java.io.IOException
     */
    public void outputSection(int maxProgress) throws IOException
    {
        //Output Section
        try
        {
                // Overrides the parent version; the summary table still has to be set through the
                // inherited setter first.
                HtmlAlbumGridCreator htmlAlbumGridCreator = new HtmlAlbumGridCreator(reportBase,  maxProgress, getArtistAlbumSummary());
        }
        catch (Throwable t)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage());
            // Here the analyser Counters class is used, and its error count is raised through the
            // underlying counter.
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }

    }

}
