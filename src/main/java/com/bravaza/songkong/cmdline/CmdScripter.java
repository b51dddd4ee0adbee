/*
 * Sets up the scripter task for command-line use. It always asks for empty folders to be removed
 * and builds its progress line from five global counters.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * Runs under command line.
 */
public class CmdScripter extends Cmd {

    public CmdScripter(String profileFilename, List<String> options) {
        super(new ScripterTaskDetail(), profileFilename, options);
    }

    /**
     * Options for scripter will result in empty folders to become to be removed
     *
     * @return {@code true}
     */
    protected boolean isRemoveEmptyFolders() {
        // Always true, as for the rename command, whatever options were supplied.
        return true;
    }


    /**
     * Display Progress Scripter
     */
    public void refreshProgress() {
        // Uses the same five counters in the same order as the MetaGrater and watch commands:
        // loaded, fingerprinted, MusicBrainz, Discogs, saved. The order decides which slot of the
        // status text each value fills.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getFileLoaded().getCountAsString(),
                                                                  Counters.getSongFingerprint().getCountAsString(),
                                                                  Counters.getSongMatchedMusicBrainz().getCountAsString(),
                Counters.getSongMatchedDiscogs().getCountAsString(),
                                                                  Counters.getFileSaved().getCountAsString()));
    }

}
