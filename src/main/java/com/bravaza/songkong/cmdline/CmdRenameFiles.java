/*
 * Sets up the rename task for command-line use. It asks for empty folders to be removed and
 * reports progress from the loaded, renamed and saved counters.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

public class CmdRenameFiles extends Cmd {

    public CmdRenameFiles(String profileFilename, List<String> options) {
        super(new RenameFilesTaskDetail(), profileFilename, options);
    }

    /**
     * Remove any empty folders
     *
     * @return {@code true}
     */
    protected boolean isRemoveEmptyFolders() {
        // Fixed at true, so no option can turn off empty folder removal for this command.
        return true;
    }


    /**
     * Display Progress Renaming
     */
    public void refreshProgress() {
        // Passes three counts by position to getMsg: loaded, renamed, then saved.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getFileLoaded().getCountAsString(),
                                                                  Counters.getFileRenamed().getCountAsString(),
                                                                  Counters.getFileSaved().getCountAsString()));
    }
}
