/*
 * Runs the watch-songs task from the command line and reports its progress from the global
 * counters.
 */
package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

public class CmdWatchFolder extends Cmd {

    /**
     * Create an instance
     *
     * @param profileFilename
     * @param options
     */
    public CmdWatchFolder(String profileFilename, List<String> options) {
        super(new WatchSongsTaskDetail(),profileFilename, options);
    }

    /**
     * Display Progress
     */
    public void refreshProgress() {
        // Passes five counts by position: loaded, fingerprinted, MusicBrainz matched, Discogs
        // matched, then saved.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getFileLoaded().getCountAsString(),
                Counters.getSongFingerprint().getCountAsString(),
                Counters.getSongMatchedMusicBrainz().getCountAsString(),
                Counters.getSongMatchedDiscogs().getCountAsString(),
                Counters.getFileSaved().getCountAsString() ));
    }
}
