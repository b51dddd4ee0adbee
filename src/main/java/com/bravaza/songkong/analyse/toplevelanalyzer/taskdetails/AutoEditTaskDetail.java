/*
 * Supplies the Auto Edit task's dialogs, controller, counters, report, profiles, messages, icon,
 * shortcut and web route to the generic task code in AbstractTaskDetail. Each getter either builds
 * a new object per call or returns a fixed enum constant or message. The exception is getReport,
 * which returns the shared AutoEditReport instance. The task requires existing folders with valid
 * music files and keeps the base class's preview-only option and swing workers. Unlike the base
 * default, it marks itself as needing a premium license.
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
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.AutoEditCounters;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.autoedit.StartAutoEditDialog;
import com.bravaza.songkong.ui.summarycounters.ShowAutoEditSummary;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class AutoEditTaskDetail extends AbstractTaskDetail
{
    @Override
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowAutoEditSummary(this);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        // A new controller is built on every call, so separate calls never share one.
        return new AutoEditController();
    }

    @Override
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartAutoEditDialog(this);
    }

    @Override
    public Profiles getProfiles()
    {
        return new AutoEditProfiles();
    }

    @Override
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_AUTO_EDIT_NEED_FOLDER.getMsg();
    }

    @Override
    public String getTitle()
    {
        return TextLabel.MENU_AUTO_EDIT.getMsg();
    }

    @Override
    public boolean isAllowNonExistentFolder()
    {
        // With the next two answers, non-existent folders are refused, at least one folder must
        // exist, and folders must hold valid music files.
        return false;
    }

    @Override
    public boolean isMustBeAtLeastOneExistentFolder()
    {
        return true;
    }

    @Override
    public boolean isFolderMustHaveValidMusicFiles()
    {
        return true;
    }

    @Override
    public String getCurrentProfile()
    {
        return GeneralPreferences.getInstance().getAutoEditProfile();
    }

    @Override
    public void setCurrentProfile(String profilePath)
    {
        // The profile is stored before the save so that the saved settings contain it, and every
        // call saves at once.
        GeneralPreferences.getInstance().setAutoEditProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new AutoEditCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Returns the shared report instance rather than a new object.
        return AutoEditReport.getInstance();
    }

    @Override
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_AUTO_EDIT_INTERRUPTED.getMsg();
    }

    @Override
    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_AUTO_EDIT.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        // A preview start reuses the normal start message, even though this task keeps the base
        // class's preview-only option.
        return InfoMessage.MSG_START_AUTO_EDIT.getMsg();
    }

    @Override
    public InfoMessage getCmdLineStatusMessage()
    {
        return InfoMessage.MSG_AUTO_EDIT_STATUS_CMD_LINE;
    }

    @Override
    public AbstractReportCreator getReportCreator()
    {
        return new AutoEditReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.AUTO_EDIT;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.AUTOEDIT;
    }

    @Override
    public ReportType getReportType()
    {
        // The report type is fixed here, unlike ApplyPreviewDetail, which reads it from a static
        // field.
        return ReportType.AUTO_EDIT;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_AUTO_EDIT_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_AUTO_EDIT_REPORT_TITLE.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_REPORT_SUMMARY_TOOLTIP;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Combines K with the platform's menu shortcut modifier from the default AWT toolkit.
        return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        return "/autoedit";
    }

    @Override
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup()
    {
        // This is the same thread group name that ApplyPreviewDetail returns.
        return SongKongThreadGroup.THREAD_REMOTE_AUTO_EDIT;
    }

    @Override
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_AUTO_EDIT_CANCELLED.getMsg();
    }

    @Override
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    @Override
    public boolean isPremiumLicenseRequired()
    {
        // Overrides the base default of false, while isStandardLicenseRequired keeps the base
        // value of true.
        return true;
    }
}
