/*
 * Supplies the hooks the shared task machinery uses to run the Watch Songs task. Factory methods
 * build a new summary dialog, controller, start dialog, profiles, counter or report creator on
 * each call. getReport returns the shared WatchSongsReport instance. The profile path is kept in
 * GeneralPreferences. The interrupt message, command-line status and summary tooltip reuse the Fix
 * Songs message constants. This class declares neither isShowInconsistencyTabs nor
 * isPreviewOnlyOption, so both come from AbstractTaskDetail.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.WatchSongsController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.profiles.WatchSongsProfiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.watchsongsreport.WatchSongsReport;
import com.bravaza.songkong.reports.watchsongsreport.WatchSongsReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.WatchSongsCounter;
import com.bravaza.songkong.ui.startdialog.watchfolder.StartWatchFolderDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowWatchFolderSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * This object contains all the hooks allowing the Watch Songs task to be executed
 */
public class WatchSongsTaskDetail extends AbstractTaskDetail
{
    /**
     * Creates a new summary dialog each time and passes this detail to it for lookups of counters
     * and texts.
     */
    public ShowCountersSummary getSummaryDialog() {
        return new ShowWatchFolderSummary(this);
    }

    public AbstractModifySongsController getController() {
        return new WatchSongsController();
    }

    /**
     * The start dialog is built from this detail and may throw SongKongException.
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException {
        return new StartWatchFolderDialog(this);
    }

    public Profiles getProfiles() {
        return new WatchSongsProfiles();
    }

    public String getNoFolderMessage() {
        return InfoMessage.MSG_WATCH_FOLDER_NEED_FOLDER.getMsg();
    }

    public String getTitle() {
        return TextLabel.MENU_WATCH_FOLDER.getMsg();
    }

    /**
     * A folder must exist and at least one existing folder is required, but the folder need not
     * hold valid music files.
     */
    public boolean isAllowNonExistentFolder() {
        return false;
    }

    public boolean isMustBeAtLeastOneExistentFolder() {
        return true;
    }

    public boolean isFolderMustHaveValidMusicFiles() {
        return false;
    }

    public String getCurrentProfile() {
        return GeneralPreferences.getInstance().getWatchSongsProfile();
    }

    /**
     * Persists the new profile path immediately after setting it, so getCurrentProfile returns it
     * from then on.
     */
    public void setCurrentProfile(String profilePath) {
        GeneralPreferences.getInstance().setWatchSongsProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    /**
     * Returns a new counter object per call, so counts from one run do not carry into the next.
     */
    public Counters getCounters() {
        return new WatchSongsCounter();
    }

    /**
     * Returns the shared report instance rather than building one.
     */
    public AbstractReport getReport() {
        return WatchSongsReport.getInstance();
    }

    /**
     * The Fix Songs constant is used here, so an interrupted run prints the same line as Fix
     * Songs.
     */
    public String getCmdLineInterruptedMessage() {
        return InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg();
    }

    public String getStartedMessage() {
        return InfoMessage.MSG_START_WATCH_FOLDER.getMsg();
    }

    /**
     * Unlike Status Report and Undo Changes, a preview start has its own message, separate from
     * the normal start message.
     */
    public String getStartedPreviewMessage() {
        return InfoMessage.MSG_START_WATCH_PREVIEW.getMsg();
    }

    /**
     * Hands back the Fix Songs status constant itself; the caller produces the text.
     */
    public InfoMessage getCmdLineStatusMessage() {
        return InfoMessage.MSG_FIX_SONGS_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator() {
        return new WatchSongsReportCreator();
    }

    public CurrentTask getCurrentTask() {
        return CurrentTask.WATCH_SONGS;
    }

    public Icons getIcon() {
        return Icons.WATCH_FOLDER;
    }

    public ReportType getReportType() {
        return ReportType.WATCH_SONGS;
    }

    public String getReportBase() {
        return InfoMessage.MSG_WATCH_SONGS_REPORT.getMsg();
    }

    public String getReportTitle() {
        return InfoMessage.MSG_WATCH_SONGS_REPORT_TITLE.getMsg();
    }

    public InfoMessage getReportSummary() {
        return InfoMessage.MSG_SUMMARY;
    }

    /**
     * The summary tooltip also comes from the Fix Songs constants.
     */
    public InfoMessage getReportSummaryTooltip() {
        return InfoMessage.MSG_REPORT_FIXSONGS_SUMMARY_TOOLTIP;
    }

    /**
     * Menu shortcut W with the platform menu modifier: Ctrl on Windows and Linux, Command on
     * macOS.
     */
    public KeyStroke getShortcutKeystroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /**
     * Must match the "/watchsongs" key registered in TaskDetailMapping, or route lookups for this
     * task return null.
     */
    public String getRoutePath()
    {
        return "/watchsongs";
    }

    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    /**
     * Names the thread group used for remote Watch Songs runs, kept apart from the other tasks'
     * groups.
     */
    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_WATCH_SONGS;
    }

    /**
     * The cancel text refers to monitoring the watched folder stopping, rather than to a one-off
     * run.
     */
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_MONITOR_WATCH_FOLDER_CANCELLED.getMsg();
    }

    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
