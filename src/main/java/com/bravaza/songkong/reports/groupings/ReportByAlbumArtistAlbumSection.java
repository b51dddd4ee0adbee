/*
 * Builds the report section that groups songs by album artist and album, as a Callable task. The
 * caller sets the maximum progress and the artist-by-album summary table. call() then times
 * outputSection, which passes those values with the title, preview flag and menus to
 * HtmlAlbumArtistAlbumGridCreator. A failure while building is logged, added to the error list and
 * counted, and progress is still refreshed. So call() returns true even when the section was not
 * written.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.browseby.HtmlAlbumArtistAlbumGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Report section grouped by album artist and album
 */
public class ReportByAlbumArtistAlbumSection  implements Callable<Boolean>
{
    public final static String UNKNOWN_ALBUM="UnknownAlbum";
    public final static String UNKNOWN_ARTIST="UnknownArtist";

    protected String reportBase;
    protected int currentReportId;
    protected ContainerTag menus;
    private int maxProgress;

    /**
     * Rows are album artists and columns are albums. It stays null until setArtistAlbumSummary
     * runs, and it is passed on as it stands.
     */
    private Table<String, String, SongGroupSummary> artistAlbumSummary;
    private String title;

    /**
     * Opens the file in append mode, so existing content is kept. Any IOException, including an
     * unsupported encoding, is rethrown unchecked.
     */
    public static Writer getUTF8Writer(File file)
    {
        try
        {
            return new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        }
        catch (java.io.IOException ioe)
        {

            throw new RuntimeException(ioe);
        }
    }


    public ReportByAlbumArtistAlbumSection(String reportBase,int currentReportId,  String title,ContainerTag menus)
    {
        this.reportBase = reportBase;
        this.currentReportId = currentReportId;
        this.title = title;
        this.menus = menus;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isPreview()
    {
        return FixSongsController.isPreview();
    }


    /**
     * Output Section
     *
     * @param maxProgress
     * @throws IOException
     */
    public void outputSection(int maxProgress) throws IOException
    {
        try
        {
            // The creator is only constructed; the instance is not kept.
            new HtmlAlbumArtistAlbumGridCreator(reportBase,
                    getTitle(), isPreview(), getMenuItems(), currentReportId,
                    maxProgress, getArtistAlbumSummary());
        }
        catch(Throwable t)
        {
            // Catching Throwable, not only Exception, means even errors end here rather than in
            // the Future from call(). The shared error list, the counter and the log are the
            // record of the failure.
            MainWindow.logger.log(Level.SEVERE,"Unable to do complete SongChanges Report:"+t.getMessage(),t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Menu items
     *
     * @return
     */
    protected ContainerTag getMenuItems()
    {
        return menus;
    }

    public int getMaxProgress()
    {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress)
    {
        // Must be set before call(); otherwise the default 0 is passed to the grid creator.
        this.maxProgress = maxProgress;
    }


    public Table<String, String, SongGroupSummary> getArtistAlbumSummary()
    {
        return artistAlbumSummary;
    }

    public void setArtistAlbumSummary(Table<String, String, SongGroupSummary> artistAlbumSummary)
    {
        this.artistAlbumSummary = artistAlbumSummary;
    }

    /**
     * Output this section
     *
     * @return
     * @throws Exception
     */
    @Override
    public Boolean call() throws Exception
    {
        long t = Timings.start();

        outputSection(getMaxProgress());

        // ReportByAlbumSection inherits this method, so its timings are recorded under this same
        // label.
        Timings.end("4!ReportByAlbumArtistAlbumSection",t);

        return true;
    }
}
