/*
 * Summary page section for undo changes: it uses the undo-changes chart, takes the base folders
 * from the undo controller's file mapping, and writes a one-line song count. The wording of that
 * line depends on whether every loaded song was processed and, if not, on why the run stopped.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.UndoChangesController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.fixsongsreport.Chart;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsSummaryReportSection;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.li;
import static j2html.TagCreator.ul;

public class UndoChangesSummaryReportSection extends FixSongsSummaryReportSection
{
    /**
     * Only the report and the task detail are handed to the parent class.
     */
    public UndoChangesSummaryReportSection(Report report, ContainerTag foldersChecked, final AbstractTaskDetail taskDetail)
    {
        super(report, taskDetail);
    }

    @Override
    protected String getBaseFolder()
    {
        // The base folders come from the undo controller's file mapping rather than from the
        // folders being scanned.
        return ReportsIndexPage.getBaseFoldersForReport(UndoChangesController.getFileMapping());
    }


    @Override
    protected Chart getSummaryChart()
    {
        return new UndoChangesSummaryChart();
    }

    @Override
    public ContainerTag getSummaryCounters()
    {
        int songsLoaded = Counters.getFileLoaded().getCount();
        int songsDone = Counters.getDone().getCount();
        int songsAlreadyMatched = Counters.getAlreadyMatched().getCount();

        ContainerTag ul = ul();
        // The count is complete when done reaches loaded, for example 200 done of 200 loaded.
        if (songsDone >= songsLoaded)
        {
            //We have completed a full run because the done count has reached the number of files loaded
            ul.with(li(InfoMessage.MSG_SONGS_DONE.getMsg(songsDone)));
        }
        else
        {
            if (SongKong.taskMonitor.isGlobalMessage())
            {
                // A global message takes priority over a user cancel. The count leaves out songs
                // that were already matched: with 120 done and 30 already matched, it shows 90.
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_ERROR.getMsg(songsDone - songsAlreadyMatched)));
            }
            else if (SongKong.taskMonitor.isUserCancelled())
            {
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE.getMsg(songsDone - songsAlreadyMatched)));
            }
            else
            {
                // Used when the run stopped early with neither a global message nor a user cancel.
                ul.with(li(InfoMessage.MSG_SONGS_LOADED_DONE_UNREPORTED_ERROR.getMsg(songsDone - songsAlreadyMatched)));
            }
        }
        return ul;
    }
}
