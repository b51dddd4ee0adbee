/*
 * Builds the report section that groups songs by composer and work, run as a Callable task. The
 * caller sets the maximum progress and the composer-by-work table before submitting it. call()
 * then times outputSection, which passes those values with the title, preview flag and menus to
 * HtmlComposerWorkGridCreator. A failure while building is logged, recorded as an error and
 * counted rather than thrown, so call() returns true either way.
 */
package com.bravaza.songkong.reports.groupings;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.browseby.HtmlComposerWorkGridCreator;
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
 * Report section grouped by composer and work
 */
public class ReportByComposerWorkSection implements Callable<Boolean>
{

    protected String reportBase;
    protected int currentReportId;
    protected String title;
    protected ContainerTag menus;
    private int maxProgress;

    /**
     * Rows are composers and columns are works. The field is protected so subclasses can fill it
     * directly, and it is null until set.
     */
    protected Table<String, String, SongGroupSummary> composerWorkSummary;


    /**
     * Appends rather than truncates, in UTF-8, and checked I/O errors come back as
     * RuntimeException.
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


    public ReportByComposerWorkSection(String reportBase, int currentReportId, String title, ContainerTag menus)
    {
        this.currentReportId = currentReportId;
        this.reportBase = reportBase;
        this.title = title;
        this.menus = menus;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isPreview()
    {
        // Read from FixSongsController on each call rather than stored in the section.
        return FixSongsController.isPreview();
    }


    /**
     * Output Section
     *
     * @param maxProgress
     * @throws IOException    */
    public void outputSection(int maxProgress) throws IOException
    {
        try
        {
            // The creator is only constructed and not kept. The summary field goes in directly,
            // not through its getter.
            new HtmlComposerWorkGridCreator(reportBase,
                    getTitle(), isPreview(), getMenuItems(), currentReportId,
                    maxProgress, composerWorkSummary);
        }
        catch(Throwable t)
        {
            // Errors are absorbed here, so the Future from call() never reports them. Progress is
            // still refreshed with 12.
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
        // Must be set before call(); otherwise the default 0 is what outputSection receives.
        this.maxProgress = maxProgress;
    }


    public Table<String, String, SongGroupSummary> getComposerWorkSummary()
    {
        return composerWorkSummary;
    }

    public void setComposerWorkSummary(Table<String, String, SongGroupSummary> composerWorkSummary)
    {
        this.composerWorkSummary = composerWorkSummary;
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

        Timings.end("5!ReportByComposerSection",t);

        return true;
    }
}
