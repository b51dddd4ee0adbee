/*
 * Base for a browse-by report section that renders a grid of summaries through
 * HtmlComposerWorkGridCreator. A subclass provides the menu, and the caller stores the summary
 * table with setComposerWorkSummary. outputSection then passes that table to the creator together
 * with the title, the preview flag, the report id and the progress limit. Failures are caught and
 * recorded, not thrown.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.browseby.HtmlComposerWorkGridCreator;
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
public abstract class AbstractByComposerWorkSection
{
    protected String reportBase;
    protected int currentReportId;
    /**
     * Exposed only through its accessors; outputSection uses its parameter of the same name
     * instead.
     */
    private int maxProgress;
    /**
     * Two-key Guava table stored by reference; it stays null until setComposerWorkSummary is
     * called.
     */
    private Table<String, String, SongGroupSummary> composerWorkSummary;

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
            // Appends to any existing file content in UTF-8. The caller must close the writer to
            // release the file.
            return new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        }
        catch (IOException ioe)
        {
            // Lets callers avoid declaring IOException when the file cannot be opened.
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Create Report
     *
     * @param reportBase
     */
    public AbstractByComposerWorkSection(String reportBase, int currentReportId)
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

        // Same fixed report title as the other browse-by sections unless a subclass overrides this
        // method.
        title = InfoMessage.MSG_FIX_SONGS_REPORT_TITLE.getMsg();
        return title;
    }


    /**
     * @return whether this is preview or fix report
     */
    public boolean isPreview()
    {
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
                 // The field is read directly at this point, so set the summary beforehand;
                 // getMenuItems is called once per output.
                 HtmlComposerWorkGridCreator htmlComposerWorkGridCreator = new HtmlComposerWorkGridCreator(reportBase, getTitle(),isPreview(),getMenuItems(),currentReportId, maxProgress, composerWorkSummary);
        }
        catch (Throwable t)
        {
            // Any Throwable from building the grid is logged, listed, counted and followed by a
            // progress refresh, so callers never see it.
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete SongChanges Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }

    }

    protected abstract ContainerTag getMenuItems();



    public int getMaxProgress()
    {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress)
    {
        this.maxProgress = maxProgress;
    }

    public Table<String, String, SongGroupSummary> getComposerWorkSummary()
    {
        return composerWorkSummary;
    }

    /**
     * Replaces the stored table reference; the new table is used on the next outputSection.
     */
    public void setComposerWorkSummary(Table<String, String, SongGroupSummary> composerWorkSummary)
    {
        this.composerWorkSummary = composerWorkSummary;
    }
}
