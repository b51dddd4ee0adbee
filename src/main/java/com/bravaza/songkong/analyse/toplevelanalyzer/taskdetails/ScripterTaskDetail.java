/*
 * Defines the Scripter task for the shared task framework by overriding AbstractTaskDetail with
 * Scripter-specific factories and constants. These cover the controller, start and summary
 * dialogs, profiles, counters, report objects, messages, icon, shortcut, route and thread group
 * name. No fields are declared, and every factory method builds a new object except getReport,
 * which uses a static accessor. The selected profile path lives in GeneralPreferences and is saved
 * as soon as it is set. This class also declares that a premium licence is required and overrides
 * the progress dialog getter to defer to the inherited one.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.ScripterController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.profiles.ScripterProfiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.scripterreport.ScripterReport;
import com.bravaza.songkong.reports.scripterreport.ScripterReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.ScripterCounters;
import com.bravaza.songkong.ui.startdialog.scripter.StartScripterDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowScripterSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ScripterTaskDetail extends AbstractTaskDetail
{
    public ShowCountersSummary getSummaryDialog()
    {
        // Gives the summary dialog this detail; a new dialog is created on each call.
        return new ShowScripterSummary(this);
    }

    public AbstractModifySongsController getController()
    {
        // Each call returns its own ScripterController instance.
        return new ScripterController();
    }

    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartScripterDialog(this);
    }

    public Profiles getProfiles()
    {
        // A new profiles object per call; nothing is cached in this class.
        return new ScripterProfiles();
    }

    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_SCRIPTER_NEED_FOLDER.getMsg();
    }

    public String getTitle()
    {
        return TextLabel.SCRIPTER.getMsg();
    }

    /**
     * Folder rules for this task: folders that do not exist are refused, at least one must exist,
     * and they must hold valid music files.
     */
    public boolean isAllowNonExistentFolder()
    {
        return false;
    }

    public boolean isMustBeAtLeastOneExistentFolder()
    {
        return true;
    }

    public boolean isFolderMustHaveValidMusicFiles()
    {
        return true;
    }

    public String getCurrentProfile()
    {
        // The profile path comes from the shared GeneralPreferences instance, not from this
        // object.
        return GeneralPreferences.getInstance().getScripterProfile();
    }

    public void setCurrentProfile(String profilePath)
    {
        // The order matters: setting first means the save that follows stores the new path rather
        // than the old one.
        GeneralPreferences.getInstance().setScripterProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new ScripterCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // The report is fetched through the static getInstance accessor, not built fresh like the
        // counters.
        return ScripterReport.getInstance();
    }

    /**
     * Overrides only to call the inherited implementation, so the dialog returned is exactly what
     * AbstractTaskDetail provides.
     */
    @Override
    public AbstractPauseContinueProgressDialog getProgressDialog()
    {
        return super.getProgressDialog();
    }

    /**
     * Overrides the inherited answer so the task is marked as needing a premium licence.
     */
    @Override
    public boolean isPremiumLicenseRequired()
    {
        return true;
    }

    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_SCRIPTER_INTERRUPTED.getMsg();
    }

    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_SCRIPTER.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_SCRIPTER_PREVIEW.getMsg();
    }

    public InfoMessage getCmdLineStatusMessage()
    {
        // Returns the InfoMessage constant unresolved, unlike the String message getters.
        return InfoMessage.MSG_SCRIPTER_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator()
    {
        return new ScripterReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.SCRIPTER;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.SCRIPTER;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.SCRIPTER;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_SCRIPTER_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_SCRIPTER_REPORT_TITLE.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_REPORT_NAIM_IMPORT_SUMMARY_TOOLTIP;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // J plus the toolkit's menu shortcut modifier: Ctrl+J on Windows and Linux, Command+J on
        // macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_J, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath() {
        // Fixed route, leading slash included.
        return "/scripter";
    }

    public AbstractProgressPage getProgressPage()
    {
        // The generic ProgressPage, tied to this task only by receiving this detail.
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup() {
        // Supplies a thread group name constant, not a ThreadGroup object.
        return SongKongThreadGroup.THREAD_REMOTE_SCRIPTER;
    }

    public String getTaskCancelledMsg()
    {
        // This is the task-specific cancellation text, while getReportCancelledMsg returns the
        // generic report completion message.
        return InfoMessage.MSG_SCRIPTER_CANCELLED.getMsg();
    }

    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
