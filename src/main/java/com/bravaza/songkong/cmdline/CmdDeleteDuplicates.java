/*
 * Command-line runner for the delete-duplicates task: it hands a DeleteDuplicatesTaskDetail to the
 * shared Cmd start flow and prints its own status line with loaded, found and deleted counts.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * CommandLine
 *
 */
public class CmdDeleteDuplicates extends Cmd
{
    /**
     * Create Action
     *
     * @param profileFilename
     * @param options
     */
    public CmdDeleteDuplicates(String profileFilename, List<String> options)
    {
        // With no license override, only the base preview-status check runs at start, and empty
        // folders are kept.
        super(new DeleteDuplicatesTaskDetail(),profileFilename, options);
    }

    /**
     * Refresh Status bar
     *
     */
    @Override
    public void refreshProgress()
    {
        // The message is taken from InfoMessage, not from the task detail; the counters fill it in
        // order: files loaded, duplicates found, duplicates deleted.
        CmdLogger.refreshStatus(InfoMessage.MSG_DELETE_DUPLICATES_STATUS_CMD_LINE.getMsg(
                Counters.getFileLoaded().getCountAsString(),
                Counters.getFindDuplicates().getCountAsString(),
                Counters.getDeleteDuplicates().getCountAsString()
        ));
    }
}
