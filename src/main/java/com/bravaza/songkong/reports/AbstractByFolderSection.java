/*
 * Base for a browse-by report section that renders a per-folder grid through
 * HtmlFolderGridCreator. The summaries are kept in a map keyed by string rather than a two-key
 * table. The caller must call setFolderSummary before outputSection, which passes the map along
 * with the title, the preview flag, the menu, the report id and the progress limit. Failures are
 * logged and recorded instead of being thrown.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.browseby.HtmlFolderGridCreator;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import j2html.tags.ContainerTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.logging.Level;

/**
 * Creates HTML for outputting each Section of Report
 * <p/>
 */
public abstract class AbstractByFolderSection
{
    protected String reportBase;
    protected int currentReportId;
    /**
     * Accessed only via its getter and setter; outputSection uses its argument of the same name.
     */
    private int maxProgress;
    /**
     * Has a setter but no getter, so only outputSection in this class reads it; it is null until
     * set.
     */
    private Map<String, SongGroupSummary> folderSummary;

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
            // Opens the file for appending in UTF-8, and the caller must close the writer.
            return new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        }
        catch (IOException ioe)
        {
            // A file that cannot be opened surfaces as an unchecked exception.
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Create Report
     *
     * @param reportBase
     */
    public AbstractByFolderSection(String reportBase, int currentReportId)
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

        // Shares the fix-songs report title with the other section classes.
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

             // The map is read from the field at this point, and getMenuItems is evaluated for
             // each output.
             HtmlFolderGridCreator htmlGridCreator = new HtmlFolderGridCreator(reportBase, getTitle(),isPreview(),getMenuItems(),currentReportId, maxProgress, folderSummary);
                        
        }
        catch (Throwable t)
        {
            // The log message names the by-folder section, while the error list entry uses the
            // generic report wording.
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete byFolder section of Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete SongChanges Report:" + t.getMessage());
            // Uses the analyser Counters class and increments its underlying counter directly.
            Counters.getErrors().getCounter().incrementAndGet();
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

    /**
     * Stores the map reference as given; it is used by the next outputSection call.
     */
    public void setFolderSummary(Map<String, SongGroupSummary> folderSummary)
    {
        this.folderSummary = folderSummary;
    }
}
