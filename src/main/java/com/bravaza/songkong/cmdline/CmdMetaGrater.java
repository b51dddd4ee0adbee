/*
 * Wires the MetaGrater task detail into the shared command-line base class and builds the task's
 * progress line from the global counters.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * Runs under command line.
 */
public class CmdMetaGrater extends Cmd {

    /**
     * Create an instance
     * @param profileFilename
     * @param options
     */
    public CmdMetaGrater(String profileFilename, List<String> options) {
        super(new MetaGraterTaskDetail(),profileFilename, options);
    }

    /**
     * Display Progress MetaGrater
     */
    public void refreshProgress() {
        // Passes five counts as strings: loaded, fingerprinted, MusicBrainz matched, Discogs
        // matched and saved. getMsg takes them by position, so reordering the arguments would put
        // values into the wrong slots of the status text.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getFileLoaded().getCountAsString(),
                                                                  Counters.getSongFingerprint().getCountAsString(),
                                                                  Counters.getSongMatchedMusicBrainz().getCountAsString(),
                Counters.getSongMatchedDiscogs().getCountAsString(),
                                                                  Counters.getFileSaved().getCountAsString()));
    }

}
