package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * CommandLine equivalent of action menu
 *
 */
public class CmdAutoEditChanges extends Cmd
{

    /**
     * Create Action
     *
     * @param profileFilename
     * @param options
     */
    public CmdAutoEditChanges(String profileFilename, List<String> options)
    {
        // Pairs this command with the AutoEdit task detail and its messages.
        super(new AutoEditTaskDetail(), profileFilename, options);
    }

    /**
     * Refresh Status bar
     *
     */
    @Override
    public void refreshProgress()
    {
        // Only the saved count is passed, matching this task's status message.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(
                Counters.getFileSaved().getCountAsString()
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
