package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.FixSongsProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.FixSongsCounters;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowFixSongsSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Implementation for Fix Song
 */
public class FixSongsTaskDetail extends AbstractTaskDetail
{
     /**
     * Get summary screen Dialog
     *
     * @return
     */
    public ShowCountersSummary getSummaryDialog()
    {
        // A new summary dialog is built on every call and bound to this task detail.
        return new ShowFixSongsSummary(this);
    }

    /**
     * Get task controller
     *
     * @return
     */
    public AbstractModifySongsController getController()
    {
        // A fresh controller is returned each time, so nothing is shared between runs.
        return new FixSongsController();
    }

    /**
     * Get Start Dialog for this task
     *
     * @return
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartFixSongsDialog(this);
    }

    /**
     * Get Profiles for this task
     *
     * @return
     */
    public Profiles getProfiles()
    {
        return new FixSongsProfiles();
    }

    /**
     * Get message if no folder
     *
     * @return
     */
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_FIX_SONGS_NEED_FOLDER.getMsg();
    }

    /**
     * Get Title
     *
     * @return
     */
    public String getTitle()
    {
        return TextLabel.MENU_FIX_SONGS.getMsg();
    }

    /**
     * Is allowed non-existent folder
     *
     * @return
     */
    public boolean isAllowNonExistentFolder()
    {
        // With the next two rules, the task needs at least one existing folder that holds valid
        // music files.
        return false;
    }

    /**
     * Is necessary to have a folder to carry out this task
     *
     * @return
     */
    public boolean isMustBeAtLeastOneExistentFolder()
    {                        
        return true;
    }

    /**
     * Is the folder must have valid music files to carry out this task
     *
     * @return
     */
    public boolean isFolderMustHaveValidMusicFiles()
    {
        return true;
    }

    /**
     * Get the current profile for this task stored in GeneralPreferences
     *
     * @return
     */
    public String getCurrentProfile()
    {
        // This reads the preference that setCurrentProfile writes; keep the getter and setter on
        // the same key.
        return GeneralPreferences.getInstance().getFixSongsProfile();
    }

    /**
     * Set the current profile for this task stored in GeneralPreferences
     *
     * @param profilePath
     */
    public void setCurrentProfile(String profilePath)
    {
        // Setting comes before saving, or the save would persist the old profile path.
        GeneralPreferences.getInstance().setFixSongsProfile(profilePath);
        // Saving at once keeps the choice without a separate save step.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    /**
     * Get Counters
     *
     * @return
     */
    public Counters getCounters()
    {
        // Counters are made new per call, while the report below is one shared instance.
        return new FixSongsCounters();
    }

    /**
     * Get Report for this task
     *
     * @return
     */
    public AbstractReport getReport()
    {
        // All callers get the same report object from getInstance.
        return FixSongsReport.getInstance();
    }

    /**
     * Get command line interrupted mesage
     *
     * @return
     */
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg();
    }

    /**
     * Get started message
     *
     * @return
     */
     public String getStartedMessage()
    {
        return InfoMessage.MSG_FIX_SONGS_START.getMsg();
    }

    /**
     * Get started preview message
     *
     * @return
     */
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_FIX_PREVIEW.getMsg();
    }

    /**
     * Get Command line status message
     *
     * @return
     */
    public InfoMessage getCmdLineStatusMessage()
    {
        // The InfoMessage itself is returned, not its text, so the caller calls getMsg.
        return InfoMessage.MSG_FIX_SONGS_STATUS_CMD_LINE;
    }

    /**
     * Get Report Creator
     *
     * @return
     */
    public AbstractReportCreator getReportCreator()
    {
        return new FixSongsReportCreator();
    }   

    /**
     * Get CurrentTask
     *
     * @return
     */
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.FIX_SONGS;
    }

    /**
     * Get Task title icon
     *
     * @return
     */
    public Icons getIcon()
    {
        return Icons.FIX_SONGS;
    }

    public ReportType getReportType()
    {                    
        return ReportType.FIX_SONGS;
    }

    public String getReportBase()
    {
        return InfoMessage.MSG_FIX_SONGS_REPORT.getMsg();
    }

    /**
     * Get the title of the report
     *
     * @return
     */
    public String getReportTitle()
    {
        return InfoMessage.MSG_FIX_SONGS_REPORT_TITLE.getMsg();
    }        

    /**
     * Get Report Summary Show button text
     *
     * @return
     */
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    /**
     * Get Report Summary Show button tooltip
     *
     * @return
     */
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_REPORT_FIXSONGS_SUMMARY_TOOLTIP;
    }

    /**
     * Get Short Cut Key Stroke
     *
     * @return
     */
    public KeyStroke getShortcutKeystroke()
    {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /*****************************************************/
    /* Remote Startup                                    */
    /*****************************************************/

    /**
     * Get Path name after http://, host and protocol used to invoke this task
     *
     * @return
     */
    public String getRoutePath()
    {
        // This path after the host starts the task remotely; it keeps the leading slash and must
        // be unique among tasks.
        return "/fixsongs";
    }

    /**
     * Get Progress Page to show progress of this task
     *
     * @return
     */
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    /**
     * Get ThreadGroup Name for this task
     *
     * @return
     */
    public String getThreadGroup()
    {
        // This names the thread group used when the task is started remotely.
        return SongKongThreadGroup.THREAD_REMOTE_FIX_SONGS;
    }

    /**
     * Get task cancelled msg
     *
     * @return
     */
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_FIX_SONGS_CANCELLED.getMsg();
    }

    /**
     * Get report cancelled msg
     *
     * @return
     */
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    /**
     * Show the inconsistency tabs for this task
     *
     * @return
     */
    public boolean isShowInconsistencyTabs()
    {
        // This task turns the inconsistency tabs on.
        return true;
    }
}
