package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.MatchAlbumProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.matchalbumreport.MatchAlbumReport;
import com.bravaza.songkong.reports.matchalbumreport.MatchAlbumReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.MatchAlbumCounters;
import com.bravaza.songkong.ui.startdialog.matchalbum.StartMatchAlbumDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowMatchAlbumSummary;
import com.bravaza.songkong.ui.swingstartcontroller.MatchAlbumTaskFindMatchesSwingWorker;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 * Implementation for Match Album
 */
public class MatchAlbumTaskDetail extends AbstractTaskDetail
{
    /**
     * Get summary screen Dialog
     *
     * @return
     */
    public ShowCountersSummary getSummaryDialog()
    {
        // A new summary dialog is built on every call and bound to this task detail.
        return new ShowMatchAlbumSummary(this);
    }

    /**
     * Get task controller
     *
     * @return
     */
    public AbstractModifySongsController getController()
    {
        // A fresh controller is returned each time, so no state is shared between runs.
        return new MatchAlbumController();
    }

    /**
     * Get Start Dialog for this task
     *
     * @return
     * @throws com.bravaza.songkong.exception.SongKongException
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartMatchAlbumDialog(this);
    }

    /**
     * Get Profiles for this task
     *
     * @return
     */
    public Profiles getProfiles()
    {
        return new MatchAlbumProfiles();
    }

    /**
     * Get message if no folder
     *
     * @return
     */
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_MATCH_ALBUM_NEED_FOLDER.getMsg();
    }

    /**
     * Get Title
     *
     * @return
     */
    public String getTitle()
    {
        return TextLabel.MENU_MATCH_ALBUM.getMsg();
    }

    /**
     * Is allowed non-existent folder
     *
     * @return
     */
    public boolean isAllowNonExistentFolder()
    {
        // With the next two rules, the task requires at least one existing folder containing valid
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
        // This reads the preference that setCurrentProfile writes; the getter and setter must use
        // the same key.
        return GeneralPreferences.getInstance().getMatchAlbumProfile();
    }

    /**
     * Set the current profile for this task stored in GeneralPreferences
     *
     * @param profilePath
     */
    public void setCurrentProfile(String profilePath)
    {
        // The path is set before saving, or the save would write the old profile.
        GeneralPreferences.getInstance().setMatchAlbumProfile(profilePath);
        // The choice is persisted at once, without a separate save step.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    /**
     * Get Counters
     *
     * @return
     */
    public Counters getCounters()
    {
        // Counters are made new per call; the report, by contrast, is one shared instance.
        return new MatchAlbumCounters();
    }

    /**
     * Get this specific task with task specific controller so can be used by start dialog.
     *
     * @param fileDetails
     * @return
     */
    public SwingWorker getSwingWorkerForStartDialog(final FileMapping fileDetails)
    {
        // The true flag marks a worker launched from the start dialog;
        // getSwingWorkerForStartImmediately passes false for the same worker type.
        return new MatchAlbumTaskFindMatchesSwingWorker(true, fileDetails, this);
    }

    /**
     * Get this specific task with task specific controller so can be started immediately
     *
     * @return
     * @param fileDetails
     */
    public SwingWorker getSwingWorkerForStartImmediately(final FileMapping fileDetails)
    {
        //Ensures the base folder is set
        if(fileDetails.getPathToBaseMapping().isEmpty())
        {
            // Base folders are configured only when no base mapping exists yet, so a mapping the
            // caller already prepared is left as it is. fileDetails must not be null because it is
            // dereferenced before the worker is built.
            fileDetails.configureBaseFolders(false);
        }
        // The false flag marks the immediate start path, as opposed to the start dialog path
        // above.
        return new MatchAlbumTaskFindMatchesSwingWorker(false, fileDetails, this);
    }

    /**
     * Get Report for this task
     *
     * @return
     */
    public AbstractReport getReport()
    {
        // getInstance hands back the shared report, so every caller sees the same object.
        return MatchAlbumReport.getInstance();
    }

   /**
     * Get command line interrupted message
     *
     * @return
     */
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_MATCH_ONE_ALBUM_INTERRUPTED.getMsg();
    }

    /**
     * Get started message
     *
     * @return
     */
    public String getStartedMessage()
    {
        return InfoMessage.MSG_MATCH_ONE_ALBUM_START.getMsg();
    }

    /**
     * Get started preview message
     *
     * @return
     */
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_MATCH_ONE_ALBUM_START_PREVIEW.getMsg();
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
        return new MatchAlbumReportCreator();
    }
   

    /**
     * Get CurrentTask
     *
     * @return
     */
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.MATCH_ALBUM;
    }

    /**
     * Get Task title icon
     *
     * @return
     */
    public Icons getIcon()
    {
        return Icons.MATCH_ALBUM;
    }

    public ReportType getReportType()
    {                    
        return ReportType.MATCH_ALBUM;
    }

    public String getReportBase()
    {
        return InfoMessage.MSG_MATCH_ALBUM_REPORT.getMsg();
    }

    /**
     * Get the title of the report
     *
     * @return
     */
    public String getReportTitle()
    {
        return InfoMessage.MSG_MATCH_ALBUM_REPORT_TITLE.getMsg();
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
        return KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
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
        return "/matchalbum";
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
        return SongKongThreadGroup.THREAD_REMOTE_FIX_SONGS;
    }

    /**
     * Get task cancelled msg
     *
     * @return
     */
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_MATCH_ONE_ALBUM_CANCELLED.getMsg();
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
