/*
 * Supplies the hooks the shared task machinery uses to run the Undo Changes task, following the
 * same pattern as the other task details. Most methods build a new object per call or return a
 * fixed message, icon or constant, and the dialogs and progress page get this detail back.
 * getReport returns the shared UndoChangesReport instance. Its folder rules are looser than those
 * of Status Report and Watch Songs. Several report and command-line hooks use the REVERT_SONGS
 * constants, while the title and cancel texts use the UNDO_CHANGES ones.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.UndoChangesController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.profiles.UndoChangesProfiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesReport;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.UndoChangesCounters;
import com.bravaza.songkong.ui.startdialog.undochanges.StartUndoChangesDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowUndoChangesSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This object contains all the hooks allowing the Undo Changes task to be executed
 */
public class UndoChangesTaskDetail extends AbstractTaskDetail
{
    /**
     * Builds a new summary dialog and passes this detail to it, so the dialog can read counters
     * and report hooks from here.
     */
    public ShowCountersSummary getSummaryDialog() {
        return new ShowUndoChangesSummary(this);
    }

    public AbstractModifySongsController getController() {
        return new UndoChangesController();
    }

    /**
     * The start dialog is built from this detail and may throw SongKongException while being
     * created.
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException {
        return new StartUndoChangesDialog(this);
    }

    public Profiles getProfiles() {
        return new UndoChangesProfiles();
    }

    public String getNoFolderMessage() {
        return InfoMessage.MSG_UNDO_CHANGES_NEED_FOLDER.getMsg();
    }

    public String getTitle() {
        return TextLabel.MENU_UNDO_CHANGES.getMsg();
    }

    /**
     * This task accepts a folder that does not exist, needs no existing folder, and does not
     * require the folder to hold music files.
     */
    public boolean isAllowNonExistentFolder() {
        return true;
    }

    public boolean isMustBeAtLeastOneExistentFolder() {
        return false;
    }

    public boolean isFolderMustHaveValidMusicFiles() {
        return false;
    }

    public String getCurrentProfile() {
        return GeneralPreferences.getInstance().getUndoChangesProfile();
    }

    /**
     * Saves the preferences right after setting the profile path, so getCurrentProfile and later
     * runs see the new choice.
     */
    public void setCurrentProfile(String profilePath) {
        GeneralPreferences.getInstance().setUndoChangesProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    public Counters getCounters() {
        return new UndoChangesCounters();
    }

    /**
     * Returns the shared report instance rather than a new one, so every caller sees the same
     * report object.
     */
    public AbstractReport getReport() {
        return UndoChangesReport.getInstance();
    }

    public String getCmdLineInterruptedMessage() {
        return InfoMessage.MSG_REVERT_SONGS_INTERRUPTED.getMsg();
    }

    public String getStartedMessage() {
        return InfoMessage.MSG_REVERT_SONGS_START.getMsg();
    }

    /**
     * There is no separate preview text; a preview start shows the same revert-start message.
     */
    public String getStartedPreviewMessage() {
        return InfoMessage.MSG_REVERT_SONGS_START.getMsg();
    }

    /**
     * Hands back the constant itself; the caller turns it into text.
     */
    public InfoMessage getCmdLineStatusMessage() {
        return InfoMessage.MSG_REVERT_SONGS_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator() {
        return new UndoChangesReportCreator();
    }

    public CurrentTask getCurrentTask() {
        return CurrentTask.UNDO_CHANGES;
    }

    /**
     * The icon, report type and report base use the revert constants rather than the undo-named
     * ones.
     */
    public Icons getIcon() {
        return Icons.REVERT_SAVE;
    }

    public ReportType getReportType() {
        return ReportType.REVERT_SONGS;
    }

    public String getReportBase() {
        return InfoMessage.MSG_REVERT_SONGS_REPORT.getMsg();
    }

    public String getReportTitle() {
        return InfoMessage.MSG_UNDO_CHANGES_REPORT_TITLE.getMsg();
    }

    public InfoMessage getReportSummary() {
        return InfoMessage.MSG_SUMMARY;
    }

    public InfoMessage getReportSummaryTooltip() {
        return InfoMessage.MSG_REPORT_SUMMARY_TOOLTIP;
    }

    /**
     * Menu shortcut U combined with the platform menu modifier: Ctrl on Windows and Linux, Command
     * on macOS.
     */
    public KeyStroke getShortcutKeystroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /**
     * Matches the "/undochanges" key in TaskDetailMapping; both must change together, or route
     * lookups for this task return null.
     */
    public String getRoutePath()
    {
        return "/undochanges";
    }

    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_UNDO_CHANGES;
    }

    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_UNDO_CHANGES_CANCEL.getMsg();
    }

    /**
     * This is the same report-cancel text used by the other task details shown.
     */
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    /**
     * No preview-only mode is offered for undoing changes.
     */
    public boolean isPreviewOnlyOption()
    {
        return false;
    }
}
