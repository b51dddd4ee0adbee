package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * CommandLine equivalent of action menu item Fix Songs
 *
 */
public class CmdFixSongs extends Cmd
{
    /**
     * Create Action
     *
     * @param profileFilename
     * @param options
     */
    public CmdFixSongs(String profileFilename, List<String> options)
    {
        // Pairs this command with the Fix Songs task detail.
        super(new FixSongsTaskDetail(), profileFilename, options);
    }

    /**
     *
     * @return true if remove empty folders as part of this action
     */
    @Override
    protected boolean isRemoveEmptyFolders()
    {
        // Fix Songs is the only command shown that removes empty folders when base folders are
        // configured.
        return true;
    }

    /**
     * Refresh Status bar
     *
     */
    @Override
    public void refreshProgress()
    {
        // Same counters and order as the base class: loaded, fingerprinted, MusicBrainz, Discogs,
        // saved.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(
            Counters.getFileLoaded().getCountAsString(),
            Counters.getSongFingerprint().getCountAsString(),
            Counters.getSongMatchedMusicBrainz().getCountAsString(),
            Counters.getSongMatchedDiscogs().getCountAsString(),
            Counters.getFileSaved().getCountAsString()
        ));
    }
}
