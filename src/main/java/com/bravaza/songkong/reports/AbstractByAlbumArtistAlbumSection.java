/*
 * Base for a browse-by report section that renders a grid from a two-key table of song-group
 * summaries through HtmlAlbumArtistAlbumGridCreator. A subclass supplies the menu through
 * getMenuItems, and the caller stores the table with setArtistAlbumSummary before calling
 * outputSection. outputSection then hands the creator the shared report title, the preview flag,
 * the report id, the progress limit and that table. Any failure while building the grid is caught
 * and recorded rather than thrown.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.browseby.HtmlAlbumArtistAlbumGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.Level;

/**
 * Creates HTML for outputting Section for Browse-By section
 * <p/>
 */
public abstract class AbstractByAlbumArtistAlbumSection
{
    public final static String UNKNOWN_ALBUM   = "UnknownAlbum";
    public final static String UNKNOWN_ARTIST   = "UnknownArtist";

    /**
     * Base location for the report output; it is passed unchanged to the grid creator and is
     * readable by subclasses.
     */
    protected String         reportBase;
    protected int            currentReportId;
    /**
     * Reached only through its getter and setter; outputSection takes its own maxProgress argument
     * instead of reading this field.
     */
    private   int            maxProgress;
    /**
     * A Guava table keyed by two strings; it is stored by reference and is null until the setter
     * is called.
     */
    private   Table<String, String, SongGroupSummary> artistAlbumSummary;

    /**
     * Convenience method to Open File for appending in UTF-8 mode
     *
     * @param file
     * @return
     */
    public static Writer getUTF8Writer(File file)
    {
        try
        {
            // The true flag opens the file in append mode, so existing content is kept and new
            // text goes at the end. The caller owns the returned writer and must close it, which
            // also closes the underlying stream.
            return new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        }
        catch (IOException ioe)
        {
            // Wrapping the checked exception as unchecked lets callers use this method without
            // declaring IOException.
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Create Report
     *
     * @param reportBase
     */
    public AbstractByAlbumArtistAlbumSection(String reportBase, int currentReportId)
    {
        this.reportBase = reportBase;
        this.currentReportId = currentReportId;
    }


    /**
     * Get title to be displayed at top of report
     *
     * @return
     */
    public String getTitle()
    {
        String title;

        // Every section built on this class shows the same fix-songs report title unless a
        // subclass overrides this method.
        title = InfoMessage.MSG_FIX_SONGS_REPORT_TITLE.getMsg();
        return title;
    }


    /**
     * @return whether this is preview or fix report
     */
    public boolean isPreview()
    {
        // Read from the controller on each call, so the flag reflects the controller's state when
        // the section is output.
        return FixSongsController.isPreview();
        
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
                 // getMenuItems and getArtistAlbumSummary are evaluated here, so the table must be
                 // set before this call or null is passed. The argument maxProgress is used, not
                 // the field.
                 HtmlAlbumArtistAlbumGridCreator htmlAlbumArtistAlbumGridCreator = new HtmlAlbumArtistAlbumGridCreator(reportBase, getTitle(),isPreview(),getMenuItems(),currentReportId, maxProgress, getArtistAlbumSummary());
        }
        catch (Throwable t)
        {
            // Catching Throwable turns any failure, errors included, into a log entry, an entry in
            // the error list and a counted error, after which the method returns normally.
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage());
            Counters.getErrors().increment();
            // Progress is refreshed even when the section failed.
            SongKong.refreshProgress(12);
        }

    }

    /**
     * Supplies the menu markup handed to the grid creator; it is called once per outputSection.
     */
    protected abstract ContainerTag getMenuItems();



    public int getMaxProgress()
    {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress)
    {
        this.maxProgress = maxProgress;
    }

    public Table<String, String, SongGroupSummary> getArtistAlbumSummary()
    {
        return artistAlbumSummary;
    }

    public void setArtistAlbumSummary(Table<String, String, SongGroupSummary> aas)
    {
        this.artistAlbumSummary = aas;
    }
}
