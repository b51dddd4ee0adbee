/*
 * Supplies the hooks the shared task machinery uses to run the Status Report task. Each method
 * returns a fresh dialog, controller, profile, counter or report-creator object, a fixed text,
 * icon or enum constant, or a flag. Dialogs and pages receive this detail so they can read the
 * other hooks back. getReport is the exception: it returns the shared StatusReport instance rather
 * than a new object. The current profile is read from and written to GeneralPreferences.
 * getRoutePath returns the same string TaskDetailMapping uses as this task's key.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.StatusReportController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.profiles.StatusReportProfiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.statusreport.StatusReport;
import com.bravaza.songkong.reports.statusreport.StatusReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.StatusReportCounters;
import com.bravaza.songkong.ui.startdialog.statusreport.StartStatusReportDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowStatusReportSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This object contains all the hooks allowing the Status Report task to be executed
 */
public class StatusReportTaskDetail extends AbstractTaskDetail
{
    /**
     * Builds a new summary dialog on each call and passes it this detail, so the dialog can query
     * titles, counters and report hooks from here.
     */
    public ShowCountersSummary getSummaryDialog() {
        return new ShowStatusReportSummary(this);
    }

    public AbstractModifySongsController getController() {
        return new StatusReportController();
    }

    /**
     * The start dialog also receives this detail, and building it may throw SongKongException,
     * which callers must handle.
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException {
        return new StartStatusReportDialog(this);
    }

    public Profiles getProfiles() {
        return new StatusReportProfiles();
    }

    public String getNoFolderMessage() {
        return InfoMessage.MSG_STATUS_REPORT_NEED_FOLDER.getMsg();
    }

    public String getTitle() {
        return TextLabel.MENU_STATUS_REPORT.getMsg();
    }

    /**
     * The three folder rules work together here: a folder that does not exist is rejected, at
     * least one existing folder is required, and the chosen folder must hold valid music files.
     */
    public boolean isAllowNonExistentFolder() {
        return false;
    }

    public boolean isMustBeAtLeastOneExistentFolder() {
        return true;
    }

    public boolean isFolderMustHaveValidMusicFiles() {
        return true;
    }

    public String getCurrentProfile() {
        return GeneralPreferences.getInstance().getStatusReportProfile();
    }

    /**
     * Stores the chosen profile path in the shared preferences and saves them right away, so a
     * later getCurrentProfile returns this path.
     */
    public void setCurrentProfile(String profilePath) {
        GeneralPreferences.getInstance().setStatusReportProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    public Counters getCounters() {
        return new StatusReportCounters();
    }

    /**
     * Unlike the other factory methods, this returns the single shared report object, so every
     * caller works on the same report.
     */
    public AbstractReport getReport() {
        return StatusReport.getInstance();
    }

    public String getCmdLineInterruptedMessage() {
        return InfoMessage.MSG_STATUS_REPORT_INTERRUPTED.getMsg();
    }

    public String getStartedMessage() {
        return InfoMessage.MSG_START_STATUS_REPORT.getMsg();
    }

    /**
     * This task has no separate preview text, so a preview start shows the same message as a
     * normal start.
     */
    public String getStartedPreviewMessage() {
        return InfoMessage.MSG_START_STATUS_REPORT.getMsg();
    }

    /**
     * Returns the InfoMessage constant itself rather than its text, leaving the caller to produce
     * the string.
     */
    public InfoMessage getCmdLineStatusMessage() {
        return InfoMessage.MSG_REPORT_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator() {
        return new StatusReportCreator();
    }

    public CurrentTask getCurrentTask() {
        return CurrentTask.STATUS_REPORT;
    }

    public Icons getIcon() {
        return Icons.STATUS_REPORT;
    }

    public ReportType getReportType() {
        return ReportType.STATUS_REPORT;
    }

    public String getReportBase() {
        return InfoMessage.MSG_STATUS_REPORT.getMsg();
    }

    public String getReportTitle() {
        return InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg();
    }

    public InfoMessage getReportSummary() {
        return InfoMessage.MSG_SUMMARY;
    }

    public InfoMessage getReportSummaryTooltip() {
        return InfoMessage.MSG_SUMMARY_STATUS_REPORT_TOOLTIP;
    }

    /**
     * Ctrl+S on Windows and Linux, Command+S on macOS, because the modifier comes from the
     * platform's menu shortcut mask.
     */
    public KeyStroke getShortcutKeystroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /**
     * Must stay equal to the "/statusreport" key in TaskDetailMapping, because route lookups go
     * through that map; changing only one of them makes getTaskDetail return null for this task.
     */
    public String getRoutePath()
    {
        return "/statusreport";
    }

    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_STATUS_REPORT;
    }

    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_CANCEL_STATUS_REPORT.getMsg();
    }

    /**
     * This report-cancel text is shared; the Undo Changes and Watch Songs details return the same
     * constant.
     */
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    /**
     * Returns true. The Undo Changes and Watch Songs details in this document do not declare this
     * method.
     */
    public boolean isShowInconsistencyTabs(){ return true;}


    /**
     * This task offers no preview-only mode.
     */
    public boolean isPreviewOnlyOption()
    {
        return false;
    }
}
