/*
 * Describes the edit-songs task to the shared task machinery, answering AbstractTaskDetail hooks
 * with objects and constants for that task. Unlike the other two task details, it returns null or
 * does nothing for the start dialog, both SwingWorker factories, the current profile, the
 * command-line messages, the preview start message and the summary tooltip, so any caller reaching
 * these must handle null. It still builds a new controller, summary dialog, profiles, counters,
 * report creator and progress page on each call, and takes its report from
 * EditSongsReport.getInstance. No preference state is read or written.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.EditSongsController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.profiles.EditSongsProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.editsongreport.EditSongsReport;
import com.bravaza.songkong.reports.editsongreport.EditSongsReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.EditSongsCounters;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowEditSongsSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class EditSongsTaskDetail extends AbstractTaskDetail
{
    @Override
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowEditSongsSummary(this);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        return new EditSongsController();
    }

    @Override
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        // There is no start dialog for this task; null comes back and the declared
        // SongKongException is never raised from this body.
        return null;
    }

    @Override
    public SwingWorker getSwingWorkerForDock()
    {
        // Null where the delete-duplicates task builds a dock worker.
        return null;
    }

    @Override
    public Profiles getProfiles()
    {
        // Profiles are still built even though getCurrentProfile gives null and setCurrentProfile
        // stores nothing.
        return new EditSongsProfiles();
    }

    @Override
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_EDIT_SONGS_NEED_FOLDER.getMsg();
    }

    @Override
    public String getTitle()
    {
        return TextLabel.MENU_EDIT_SONGS.getMsg();
    }

    /**
     * Same three folder answers as the Bandcamp task: no non-existent folders, at least one
     * existing folder, valid music files required.
     */
    @Override
    public boolean isAllowNonExistentFolder()
    {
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
        // Nothing is kept in GeneralPreferences for this task, so this is null whatever
        // setCurrentProfile was given.
        return null;
    }

    /**
     * profilePath is ignored; nothing is stored or saved, so a later getCurrentProfile still
     * returns null.
     */
    @Override
    public void setCurrentProfile(String profilePath)
    {
    }

    @Override
    public SwingWorker getSwingWorkerForStartDialog(FileMapping anyFile)
    {
        // anyFile is ignored and no worker is made.
        return null;
    }

    @Override
    public Counters getCounters()
    {
        return new EditSongsCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        return EditSongsReport.getInstance();
    }

    @Override
    public String getCmdLineInterruptedMessage()
    {
        // Null here, as for the preview start message and command-line status message below; the
        // other two tasks return messages for all three.
        return null;
    }

    @Override
    public String getStartedMessage()
    {
        // The start text is the save-songs progress message rather than a task-specific start
        // message.
        return InfoMessage.MSG_SAVE_SONGS_PROGRESS.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        return null;
    }

    @Override
    public InfoMessage getCmdLineStatusMessage()
    {
        return null;
    }

    @Override
    public AbstractReportCreator getReportCreator()
    {
        return new EditSongsReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.EDIT_SONGS;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.EDIT_SONGS;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.EDIT_SONGS;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_EDIT_SONGS_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_EDIT_SONGS_REPORT_TITLE.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        // No tooltip, matching the delete-duplicates task; callers receive null.
        return null;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Binds E with the toolkit's menu shortcut modifier.
        return KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        return "/editsongs";
    }

    @Override
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup()
    {
        // Uses an edit-songs thread group constant of its own from SongKongThreadGroup.
        return SongKongThreadGroup.THREAD_REMOTE_EDIT_SONGS;
    }

    @Override
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_EDIT_SONGS_TASK_CANCELLED.getMsg();
    }

    @Override
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    /**
     * Only this task detail of the three overrides isPreviewOnlyOption; the other two keep the
     * AbstractTaskDetail answer.
     */
    @Override
    public boolean isPreviewOnlyOption()
    {
        return false;
    }
}
