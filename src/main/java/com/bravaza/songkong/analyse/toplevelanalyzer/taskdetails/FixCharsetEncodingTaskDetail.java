package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixCharsetEncodingController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.FixCharsetEncodingProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.fixcharsetencodingreport.FixCharsetEncodingReport;
import com.bravaza.songkong.reports.fixcharsetencodingreport.FixCharsetEncodingReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.FixCharsetEncodingCounters;
import com.bravaza.songkong.ui.startdialog.fixcharsetencoding.StartFixCharsetEncodingDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowFixCharsetEncodingSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Implementation for Fix character set encoding
 */
public class FixCharsetEncodingTaskDetail extends AbstractTaskDetail
{
    /**
     * Get summary screen Dialog
     *
     * @return
     */
    public ShowCountersSummary getSummaryDialog()
    {
        // A new summary dialog is built on every call and bound to this task detail.
        return new ShowFixCharsetEncodingSummary(this);
    }

    /**
     * Get task controller
     *
     * @return
     */
    public AbstractModifySongsController getController()
    {
        // A fresh controller is returned each time, so no controller state carries over from one
        // run of the task to the next.
        return new FixCharsetEncodingController();
    }

    /**
     * Get Start Dialog for this task
     *
     * @return
     * @throws SongKongException
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartFixCharsetEncodingDialog(this);
    }

    /**
     * Get Profiles for this task
     *
     * @return
     */
    public Profiles getProfiles()
    {
        return new FixCharsetEncodingProfiles();
    }

    /**
     * Get message if no folder
     *
     * @return
     */
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_INCORRECT_ENCODING_NEED_FOLDER.getMsg();
    }

    /**
     * Get Title
     *
     * @return
     */
    public String getTitle()
    {
        return TextLabel.MENU_INCORRECT_ENCODING.getMsg();
    }

    /**
     * Is allowed non-existent folder
     *
     * @return
     */
    public boolean isAllowNonExistentFolder()
    {
        // With the next two rules, a run needs at least one folder that exists and holds valid
        // music files; a missing folder is never accepted.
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
        // This reads the same preference that setCurrentProfile writes, so the two must change
        // together.
        return GeneralPreferences.getInstance().getIncorrectEncodingProfile();
    }

    /**
     * Set the current profile for this task stored in GeneralPreferences
     *
     * @param profilePath
     */
    public void setCurrentProfile(String profilePath)
    {
        // The path is set before saving so the save writes the new value; swapping these two lines
        // would persist the previous profile.
        GeneralPreferences.getInstance().setIncorrectEncodingProfile(profilePath);
        // Saving at once keeps the chosen profile without a separate save step.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    /**
     * Get Counters
     *
     * @return
     */
    public Counters getCounters()
    {
        // Counters are created new on each call, unlike the report below, which is a single shared
        // instance.
        return new FixCharsetEncodingCounters();
    }

    /**
     * Get Report for this task
     *
     * @return
     */
    public AbstractReport getReport()
    {
        // getInstance hands back the shared report, so every caller works on the same report
        // object.
        return FixCharsetEncodingReport.getInstance();
    }

    /**
     * ProgressDialog for this Task
     *
     * @return as a AbstractPauseContinueProgressDialog
     */
    public AbstractPauseContinueProgressDialog getProgressDialog()
    {
        return super.getProgressDialog();
    }

    /**
     * Get command line interrupted message
     *
     * @return
     */
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_INCORRECT_ENCODING_INTERRUPTED.getMsg();
    }

    /**
     * Get started message
     *
     * @return
     */
    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_INCORRECT_ENCODING.getMsg();
    }

    /**
     * Get started preview message
     *
     * @return
     */
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_INCORRECT_ENCODING_PREVIEW.getMsg();
    }

    /**
     * Get Command line status message
     *
     * @return
     */
    public InfoMessage getCmdLineStatusMessage()
    {
        // Unlike the other message getters, this returns the InfoMessage itself rather than its
        // text, which leaves the call to getMsg to the caller.
        return InfoMessage.MSG_INCORRECT_ENCODING_STATUS_CMD_LINE;
    }

    /**
     * Get Report Creator
     *
     * @return
     */
    public AbstractReportCreator getReportCreator()
    {
        return new FixCharsetEncodingReportCreator();
    }

    /**
     * Get CurrentTask
     *
     * @return
     */
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.FIX_CHARSET_ENCODING;
    }

    /**
     * Get Task title icon
     *
     * @return
     */
    public Icons getIcon()
    {
        return Icons.FIX_ENCODING;
    }

    public ReportType getReportType()
    {                    
        // The report type and message keys use the INCORRECT_ENCODING naming while the task is
        // FIX_CHARSET_ENCODING; both name this one task.
        return ReportType.INCORRECT_ENCODING;
    }

    public String getReportBase()
    {
        return InfoMessage.MSG_INCORRECT_ENCODING_REPORT.getMsg();
    }
    
    /**
     * Get the title of the report
     *
     * @return
     */
    public String getReportTitle()
    {
        return InfoMessage.MSG_INCORRECT_ENCODING_REPORT_TITLE.getMsg();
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
        return InfoMessage.MSG_REPORT_NAIM_IMPORT_SUMMARY_TOOLTIP;
    }

    /**
     * Get Short Cut Key Stroke
     *
     * @return
     */
    public KeyStroke getShortcutKeystroke()
    {
        // The menu shortcut mask is the platform's menu modifier, such as Ctrl on Windows or
        // Command on macOS, so the shortcut is that modifier plus I. It must not clash with F for
        // Fix Songs or A for Match Album.
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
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
        // This path is appended after the host to start the task remotely. It keeps the leading
        // slash and must stay unique among tasks.
        return "/fixencoding";
    }

    /**
     * Get Progress Page to show progress of this task
     *
     * @return
     */
    public AbstractProgressPage getProgressPage()
    {
        // The common progress page is used, configured by this task detail.
        return new ProgressPage(this);
    }

    /**
     * Get ThreadGroup Name for this task
     *
     * @return
     */
    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_FIX_CHARSET_ENCODING;
    }

       /**
     * Get task cancelled msg
     *
     * @return
     */
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_INCORRECT_ENCODING_CANCELLED.getMsg();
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
     * This task requires a premium license
     *
     * @return
     */
    public boolean isPremiumLicenseRequired()
    {
        // The task is gated behind a premium licence.
        return true;
    }
}
