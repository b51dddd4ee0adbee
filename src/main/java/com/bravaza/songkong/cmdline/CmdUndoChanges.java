/*
 * Runs the undo task from the command line with the undo task detail and reports how many songs
 * have been reverted.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * Runs under command line.
 */
public class CmdUndoChanges extends Cmd {

    public CmdUndoChanges(String profileFilename, List<String> options) {
        super(new UndoChangesTaskDetail(), profileFilename, options);
    }

    /**
     * Display Progress Undoing Changes
     */
    public void refreshProgress() {
        // The progress line carries a single number, the reverted songs count from the global
        // counters.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getRevertSongs().getCountAsString()));

    }

}
