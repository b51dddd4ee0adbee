/*
 * Runs the wind-up work for a command-line run that is cut short, choosing what to do from the
 * concrete type of the command it was built with. When the thread runs, most branches log an
 * "interrupted" message, write the body of the report that matches the command, then print the
 * command's counters. A command of any type not tested here gets no action at all.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReportCreator;
import com.bravaza.songkong.reports.naimimportreport.NaimImportReportCreator;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesReportCreator;
import com.bravaza.songkong.reports.watchsongsreport.WatchSongsReportCreator;
import com.bravaza.songkong.text.InfoMessage;

class ShutdownHook extends Thread
{
    private Cmd cmd;

    public ShutdownHook(Cmd cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run()
    {
        try
        {
            // The fix-songs and rename-files branches are identical; the report body is only
            // written if a FixSongsReport instance already exists, so a run stopped before any
            // report was started just prints its counters.
            if (cmd instanceof CmdFixSongs)
            {
                CmdLogger.log("\n" + InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg());
                CmdLogger.log("\n" + InfoMessage.MSG_CREATING_REPORT.getMsg());
                if (FixSongsReport.getInstance() != null)
                {
                    new FixSongsReportCreator().createBodyOfReport();
                }
                cmd.getCounters().outputCounters();
            }
            else if (cmd instanceof CmdRenameFiles)
            {
                CmdLogger.log("\n" + InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg());
                CmdLogger.log("\n" + InfoMessage.MSG_CREATING_REPORT.getMsg());
                if (FixSongsReport.getInstance() != null)
                {
                    new FixSongsReportCreator().createBodyOfReport();
                }
                cmd.getCounters().outputCounters();
            }
            else if (cmd instanceof CmdNaimImport)
            {
                CmdLogger.log("\n" + InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg());
                CmdLogger.log("\n" + InfoMessage.MSG_CREATING_REPORT.getMsg());
                // The Naim import branch is gated by the same FixSongsReport check, though it
                // builds its own report type.
                if (FixSongsReport.getInstance() != null)
                {
                    new NaimImportReportCreator().createBodyOfReport();
                }
                cmd.getCounters().outputCounters();
            }
            else if (cmd instanceof CmdWatchFolder)
            {
                // Watch-folder runs log no interrupted message, and their report is written
                // without checking for an existing report.
                CmdLogger.log("\n" + InfoMessage.MSG_CREATING_REPORT.getMsg());
                new WatchSongsReportCreator().createBodyOfReport();
                cmd.getCounters().outputCounters();
            }
            else if (cmd instanceof CmdDeleteDuplicates)
            {
                // Duplicate deletion produces no report, only the interrupted message and the
                // counters.
                CmdLogger.log("\n" + InfoMessage.MSG_DELETE_DUPLICATES_INTERRUPTED.getMsg());
                cmd.getCounters().outputCounters();
            }
            else if (cmd instanceof CmdUndoChanges)
            {
                CmdLogger.log("\n" + InfoMessage.MSG_REVERT_SONGS_INTERRUPTED.getMsg());
                CmdLogger.log("\n" + InfoMessage.MSG_CREATING_REPORT.getMsg());
                // As with watch-folder runs, the undo report is written without checking for an
                // existing report.
                new UndoChangesReportCreator().createBodyOfReport();
                cmd.getCounters().outputCounters();
            }
        }
        catch (Exception e)
        {
            // Any exception is printed, not rethrown, so a failing report creator also skips the
            // counter output after it.
            e.printStackTrace();
        }
    }

}
