package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.util.List;

/**
 * Runs under command line.
 */
public class CmdStatusReport extends Cmd {

    public CmdStatusReport(String profileFilename, List<String> options) {
        // Unlike most commands, this class overrides the forcing step with an empty body, so
        // earlier license and preview state is kept.
        super(new StatusReportTaskDetail(),profileFilename, options);
    }


    /**
     * Neither license nor preview mode is forced for the status report
     */
    protected void forceLicenseAndForcePreview() {
        //StatusReport is only used for status and does no saving, so it can be either preview or non-preview and
        //either Pro or general, depending on how it has been run before
    }


    /**
     * Display Progress Reporting
     */
    public void refreshProgress() {
        // Only the done count is passed, so the status message must take a single argument.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getDone().getCountAsString()));
    }

}
