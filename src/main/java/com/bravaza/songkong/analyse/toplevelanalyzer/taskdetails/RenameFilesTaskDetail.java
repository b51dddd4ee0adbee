/*
 * Plugs the rename-files task into the shared task framework by answering the AbstractTaskDetail
 * hooks with rename-specific objects and constants. It supplies the controller that does the work,
 * the start and summary dialogs, profiles, counters, report singleton and report creator, plus
 * messages, icon, shortcut, route and thread group name. The class holds no state. The chosen
 * profile path is kept in the GeneralPreferences instance and written out immediately whenever it
 * changes. Dialogs and the progress page receive this instance when they are constructed.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.RenameFilesController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.profiles.RenameFilesProfiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.renamefilesreport.RenameFilesReport;
import com.bravaza.songkong.reports.renamefilesreport.RenameFilesReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.RenameFilesCounters;
import com.bravaza.songkong.ui.startdialog.renamefiles.StartRenameFilesDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowRenameFilesSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class RenameFilesTaskDetail extends AbstractTaskDetail
{
    public ShowCountersSummary getSummaryDialog()
    {
        // Builds a fresh summary dialog per call, passing in this detail.
        return new ShowRenameFilesSummary(this);
    }

    public AbstractModifySongsController getController()
    {
        return new RenameFilesController();
    }

    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        // The start dialog constructor may throw SongKongException, which this method propagates
        // unchanged.
        return new StartRenameFilesDialog(this);
    }

    public Profiles getProfiles()
    {
        return new RenameFilesProfiles();
    }

    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_RENAME_FILES_NEED_FOLDER.getMsg();
    }

    public String getTitle()
    {
        return TextLabel.MENU_RENAME_FILES.getMsg();
    }

    /**
     * Folder rules: a nonexistent folder is refused, at least one selected folder must exist, and
     * the folders must contain valid music files.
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
        // Reads the shared GeneralPreferences instance, so all callers observe the same stored
        // path.
        return GeneralPreferences.getInstance().getRenameFilesProfile();
    }

    public void setCurrentProfile(String profilePath)
    {
        // The set happens before the save, so the newly chosen path is what gets persisted in this
        // same call.
        GeneralPreferences.getInstance().setRenameFilesProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        // A new counters object is returned each time, so counts never leak from a previous
        // instance through this getter.
        return new RenameFilesCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Unlike the counters, the report is fetched from the static getInstance accessor rather
        // than built here.
        return RenameFilesReport.getInstance();
    }

    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg();
    }

    public String getStartedMessage()
    {
        return InfoMessage.MSG_RENAME_FILES_START.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_RENAME_FILES_PREVIEW.getMsg();
    }

    public InfoMessage getCmdLineStatusMessage()
    {
        // Returns the constant rather than its text; the caller resolves it.
        return InfoMessage.MSG_RENAME_FILES_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator()
    {
        // A new report creator is built on each call.
        return new RenameFilesReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.RENAME_FILES;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.RENAME_FILES;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.RENAME_FILES;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_RENAME_FILES_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_RENAME_FILES_REPORT_TITLE.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_REPORT_RENAME_FILES_SUMMARY_TOOLTIP;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Combines M with the toolkit's menu shortcut modifier: Ctrl+M on Windows and Linux,
        // Command+M on macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        // Constant route path, leading slash included.
        return "/renamefiles";
    }

    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup() {
        // A thread group name constant is returned, not a ThreadGroup.
        return SongKongThreadGroup.THREAD_REMOTE_RENAME_FILES;
    }

    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_RENAME_FILES_CANCELLED.getMsg();
    }

    public String getReportCancelledMsg()
    {
        // The same generic report-cancel completion message is returned regardless of task.
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
