/*
 * Describes the Naim import task to the shared task framework by overriding AbstractTaskDetail
 * with task-specific factories and constants. These cover the controller, start and summary
 * dialogs, profiles, counters, report objects, messages, icon, shortcut, route and thread group
 * name. The class keeps no fields of its own. Profile selection goes through the
 * GeneralPreferences instance and is saved as soon as it is changed. This class also reports that
 * a premium licence is required for the task.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.NaimImportController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.NaimImportProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.naimimportreport.NaimImportReport;
import com.bravaza.songkong.reports.naimimportreport.NaimImportReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.NaimImportCounters;
import com.bravaza.songkong.ui.startdialog.naimimport.StartNaimImportDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowNaimImportSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class NaimImportTaskDetail extends AbstractTaskDetail
{
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowNaimImportSummary(this);
    }

    public AbstractModifySongsController getController()
    {
        // Each call yields a separate NaimImportController instance.
        return new NaimImportController();
    }

    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartNaimImportDialog(this);
    }

    public Profiles getProfiles()
    {
        // The profiles object is built anew per call rather than cached here.
        return new NaimImportProfiles();
    }

    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_NAIM_IMPORT_NEED_FOLDER.getMsg();
    }

    public String getTitle()
    {
        return TextLabel.MENU_NAIM_IMPORT.getMsg();
    }

    /**
     * Together with the next two methods, this rejects folders that do not exist, demands at least
     * one existing folder, and requires valid music files in the folders.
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
        // The value lives in the shared GeneralPreferences instance, not in this object, so every
        // NaimImportTaskDetail sees the same profile.
        return GeneralPreferences.getInstance().getNaimImportProfile();
    }

    public void setCurrentProfile(String profilePath)
    {
        // Setting comes first so that the save which follows writes the new path. Without the
        // save, the change would only exist in memory.
        GeneralPreferences.getInstance().setNaimImportProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new NaimImportCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Obtained through the static getInstance accessor instead of being constructed, unlike
        // getCounters and getReportCreator.
        return NaimImportReport.getInstance();
    }

    /**
     * Overrides the inherited answer to declare that a premium licence is needed for this task.
     */
    @Override
    public boolean isPremiumLicenseRequired()
    {
        return true;
    }

    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg();
    }

    public String getStartedMessage()
    {
        return InfoMessage.MSG_NAIM_IMPORT_START.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_NAIM_IMPORT_PREVIEW.getMsg();
    }

    public InfoMessage getCmdLineStatusMessage()
    {
        // Hands back the InfoMessage constant itself, leaving formatting and resolution to the
        // caller.
        return InfoMessage.MSG_NAIM_IMPORT_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator()
    {
        return new NaimImportReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.NAIM_IMPORT;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.NAIM_IMPORT;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.NAIM_IMPORT;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_NAIM_IMPORT_METADATA_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_NAIM_IMPORT_METADATA_REPORT_TITLE.getMsg();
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
        // Ctrl+N on Windows and Linux or Command+N on macOS, since the modifier comes from the
        // toolkit's menu shortcut mask.
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        // Fixed route string, including its leading slash.
        return "/naimimport";
    }

    public AbstractProgressPage getProgressPage()
    {
        // Uses the generic ProgressPage, parameterised only by this detail.
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup() {
        // Supplies a constant thread group name, not a ThreadGroup instance.
        return SongKongThreadGroup.THREAD_REMOTE_NAIM_IMPORT;
    }

    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_NAIM_IMPORT_CANCELLED.getMsg();
    }

    public String getReportCancelledMsg()
    {
        // This report-cancel text is the generic completion message, not one specific to this
        // task.
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
