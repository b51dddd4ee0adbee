package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * CommandLine equivalent of action menu
 *
 */
public class CmdBandcampMatcher extends Cmd
{

    /**
     * Create Action
     *
     * @param profileFilename
     * @param options
     */
    public CmdBandcampMatcher(String profileFilename, List<String> options)
    {
        // Pairs this command with the Bandcamp task detail.
        super(new BandcampTaskDetail(), profileFilename, options);
    }

    /**
     * Refresh Status bar
     *
     */
    @Override
    public void refreshProgress()
    {
        // The argument order must match the placeholders in the Bandcamp status message: loaded,
        // Bandcamp, saved, done.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(
                Counters.getFileLoaded().getCountAsString(),
                Counters.getSongBandcamp().getCountAsString(),
                Counters.getFileSaved().getCountAsString(),
                Counters.getDone().getCountAsString()
        ));
    }


    /**
     * Check that action is allowed for this edition,can be forced via Java setting
     *
     */
    @Override
    protected void forceLicenseAndForcePreview()
    {
        super.forceLicenseAndForcePreview();
        // Adds the Pro edition check after the base preview check.
        AbstractModifySongsController.checkProRequired();
    }
}
