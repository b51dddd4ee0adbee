/*
 * Describes the delete-duplicates task to the shared task machinery by answering each
 * AbstractTaskDetail hook with an object or constant for that task. Factory hooks build a new
 * controller, start dialog, profiles, counters, report creator, worker or progress page on each
 * call, while the report comes from DeleteDuplicatesReport.getInstance. The task's profile path
 * lives in GeneralPreferences and is written and then saved by setCurrentProfile. Beyond the hooks
 * the Bandcamp task answers, it supplies two SwingWorker factories, one for the dock and one for
 * the start dialog, which differ only in the arguments given to DeleteDuplicatesWorker.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.DeleteDuplicatesController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.DeleteDuplicatesProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.deleteduplicatesreport.DeleteDuplicatesReport;
import com.bravaza.songkong.reports.deleteduplicatesreport.DeleteDuplicatesReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.DeleteDuplicatesCounters;
import com.bravaza.songkong.ui.startdialog.deleteduplicates.StartDeleteDuplicatesDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowDeleteDuplicateSongsSummary;
import com.bravaza.songkong.ui.swingstartcontroller.DeleteDuplicatesWorker;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class DeleteDuplicatesTaskDetail extends AbstractTaskDetail
{
    @Override
    public ShowCountersSummary getSummaryDialog()
    {
        // Passing this lets the summary dialog work from the same task description that created
        // it.
        return new ShowDeleteDuplicateSongsSummary(this);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        return new DeleteDuplicatesController();
    }

    @Override
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartDeleteDuplicatesDialog(this);
    }

    @Override
    public Profiles getProfiles()
    {
        return new DeleteDuplicatesProfiles();
    }

    @Override
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_DELETE_DUPLICATES_NEED_FOLDER.getMsg();
    }

    @Override
    public String getTitle()
    {
        return TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg();
    }

    /**
     * The only folder flag that differs from the Bandcamp and Edit Songs tasks;
     * isMustBeAtLeastOneExistentFolder below still returns true.
     */
    @Override
    public boolean isAllowNonExistentFolder()
    {
        return true;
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
        return GeneralPreferences.getInstance().getDeleteDuplicatesProfile();
    }

    @Override
    public void setCurrentProfile(String profilePath)
    {
        // Set before the save so the saved settings hold the new path; getCurrentProfile reads the
        // same preference back.
        GeneralPreferences.getInstance().setDeleteDuplicatesProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public SwingWorker getSwingWorkerForDock()
    {
        // A SwingWorker can run only once, so a fresh worker per call lets each dock request start
        // a new run; the dock variant passes false and no file.
        return new DeleteDuplicatesWorker(false, null);
    }

    @Override
    public SwingWorker getSwingWorkerForStartDialog(FileMapping anyFile)
    {
        // Same worker class as the dock but with true and the caller's file; anyFile is passed
        // through unchanged, so a null argument gives a null file with the flag still true.
        return new DeleteDuplicatesWorker(true, anyFile);
    }

    @Override
    public Counters getCounters()
    {
        return new DeleteDuplicatesCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Returns the shared object from DeleteDuplicatesReport.getInstance rather than
        // constructing one, unlike getReportCreator below.
        return DeleteDuplicatesReport.getInstance();
    }

    @Override
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_DELETE_DUPLICATES_INTERRUPTED.getMsg();
    }

    @Override
    public String getStartedMessage()
    {
        return InfoMessage.MSG_DELETE_DUPLICATES_START.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        // The preview start text uses its own message key, separate from the normal start message
        // above.
        return InfoMessage.MSG_START_DELETE_PREVIEW.getMsg();
    }

    @Override
    public InfoMessage getCmdLineStatusMessage()
    {
        // Hands back the InfoMessage value itself, not a string from getMsg.
        return InfoMessage.MSG_DELETE_DUPLICATES_STATUS_CMD_LINE;
    }

    @Override
    public AbstractReportCreator getReportCreator()
    {
        return new DeleteDuplicatesReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.DELETE_DUPLICATES;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.DELETE_DUPLICATES;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.DELETE_DUPLICATES;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_DELETE_DUPLICATES_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_DELETE_DUPLICATES_REPORT_TITLE.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        // No tooltip for this task, so callers get null and must cope with it; the Bandcamp task
        // returns a message here.
        return null;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Binds D with the toolkit's menu shortcut modifier, distinct from B for Bandcamp and E
        // for Edit Songs.
        return KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        return "/deleteduplicates";
    }

    @Override
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_BANDCAMP;
    }

    @Override
    public String getTaskCancelledMsg()
    {
        // The task-cancel text is specific to this task, while the report-cancel text below is the
        // same InfoMessage all three task details return.
        return InfoMessage.MSG_CANCEL_DELETE_DUPLICATES.getMsg();
    }

    @Override
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
