/*
 * Runs the Naim import task from the command line. It builds its status line from four global
 * counters and adds a Pro check to the base class's license and preview forcing.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

public class CmdNaimImport extends Cmd {

    public CmdNaimImport(String profileFilename, List<String> options) {
        super(new NaimImportTaskDetail(), profileFilename, options);
    }

    public void refreshProgress() {
        // Reports the AllMusicGuide match count, not the MusicBrainz and Discogs counts that the
        // matching commands use, and ends with the done count.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getFileLoaded().getCountAsString(),
                                                                            Counters.getSongMatchedAllMusicGuide().getCountAsString(),
                Counters.getFileSaved().getCountAsString(),
                Counters.getDone().getCountAsString()));
    }

    protected void forceLicenseAndForcePreview() {
        // The base forcing runs first and the Pro check follows, so the check sees whatever state
        // the base step leaves.
        super.forceLicenseAndForcePreview();
        AbstractModifySongsController.checkProRequired();
    }

}
