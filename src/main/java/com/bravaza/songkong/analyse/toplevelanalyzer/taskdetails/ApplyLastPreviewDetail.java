/*
 * Describes the Apply Last Preview task to the task framework, through getters that return its
 * title, start dialog, controller, profiles, counters, report pieces, messages, shortcut, web
 * route and thread group name. Apart from the title, start dialog and generic progress page, most
 * of these are auto edit parts: the auto edit controller, profiles, counters, report, report
 * creator, messages, current task, icon and report type. The factory methods return a new object
 * on each call, except getReport, which returns the AutoEditReport singleton; the rest return enum
 * values or strings.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AutoEditController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.AutoEditProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.autoeditreport.AutoEditReport;
import com.bravaza.songkong.reports.autoeditreport.AutoEditReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.AutoEditCounters;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.applylastpreview.StartApplyLastPreviewDialog;
import com.bravaza.songkong.ui.summarycounters.ShowAutoEditSummary;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ApplyLastPreviewDetail extends AbstractTaskDetail
{
    public ApplyLastPreviewDetail()
    {
    }

    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowAutoEditSummary(this);
    }

    public AbstractModifySongsController getController()
    {
        return new AutoEditController();
    }

    /**
     * A new dialog is built on each call, so ApplyLastPreviewAction opens a fresh one each time; a
     * SongKongException thrown while building it goes back to that action, which shows the
     * message.
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartApplyLastPreviewDialog(this);
    }

    public Profiles getProfiles()
    {
        return new AutoEditProfiles();
    }

    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_AUTO_EDIT_NEED_FOLDER.getMsg();
    }

    public String getTitle()
    {
        return "Apply Last Preview";
    }

    /**
     * Together with the next two flags, this rejects folders that do not exist and requires at
     * least one existing folder that holds valid music files.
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

    /**
     * Reads the auto edit profile preference, so this task and auto edit share one current
     * profile.
     */
    public String getCurrentProfile()
    {
        return GeneralPreferences.getInstance().getAutoEditProfile();
    }

    public void setCurrentProfile(String profilePath)
    {
        GeneralPreferences.getInstance().setAutoEditProfile(profilePath);
        // Saving right after the set makes the new profile persist immediately rather than at some
        // later save.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    public Counters getCounters()
    {
        return new AutoEditCounters();
    }

    public AbstractReport getReport()
    {
        // Unlike the report creator below, this is one shared instance, not a new object per call.
        return AutoEditReport.getInstance();
    }

    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_AUTO_EDIT_INTERRUPTED.getMsg();
    }

    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_AUTO_EDIT.getMsg();

    }

    /**
     * Returns the same start message as getStartedMessage, so a preview run and a real run are
     * announced with identical text.
     */
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_AUTO_EDIT.getMsg();
    }

    public InfoMessage getCmdLineStatusMessage()
    {
        return InfoMessage.MSG_AUTO_EDIT_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator()
    {
        return new AutoEditReportCreator();
    }

    public CurrentTask getCurrentTask()
    {
        return CurrentTask.AUTO_EDIT;
    }

    public Icons getIcon()
    {
        return Icons.AUTOEDIT;
    }

    public ReportType getReportType()
    {
        return ReportType.AUTO_EDIT;
    }

    public String getReportBase()
    {
        return InfoMessage.MSG_AUTO_EDIT_REPORT.getMsg();
    }

    public String getReportTitle()
    {
        return InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg();
    }

    public InfoMessage getReportSummary() { return InfoMessage.MSG_SUMMARY; }

    public InfoMessage getReportSummaryTooltip() { return InfoMessage.MSG_REPORT_SUMMARY_TOOLTIP; }

    public KeyStroke getShortcutKeystroke()
    {
        // Bound to P plus the platform menu modifier, which is Ctrl on Windows and Linux and Cmd
        // on macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /**
     * Returns the auto edit route path rather than a path of its own.
     */
    public String getRoutePath()
    {
        return "/autoedit";
    }

    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    /**
     * Names the thread group used when this task runs remotely.
     */
    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_AUTO_EDIT;
    }

    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_AUTO_EDIT_CANCELLED.getMsg();
    }

    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
