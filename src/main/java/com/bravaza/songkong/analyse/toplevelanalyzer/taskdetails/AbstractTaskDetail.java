package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.swingstartcontroller.AbstractPrimaryTaskSwingWorker;

import java.time.LocalDateTime;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 *
 * Abstract class use by all current task details to get all the task specific classes used in perfoming or viewing the task
 */
public abstract class AbstractTaskDetail
{
    /**
     * The date and time the task was started
     */
    @SuppressWarnings("FieldCanBeLocal")
    private LocalDateTime startDate;

    /**
     * Constructor
     */
    public AbstractTaskDetail()
    {
        // The start date is set here so that getStartDate returns a value straight after
        // construction, without waiting for the task to run.
        initStartDate();
    }

    /**
     * Reset the start time of the task to a new time
     */
    public void initStartDate()
    {
        // Overwrites any earlier value, so each call moves the start time to now. Calling this
        // again is how a reused detail object restarts its clock.
        startDate = LocalDateTime.now();
    }

    /**
     * @return the start date of the task
     */
    public LocalDateTime getStartDate()
    {
        // Fills in the start date on demand if it is still null, so callers never receive null.
        // initStartDate is public and not final, so a subclass override that skips the assignment
        // would be covered here.
        if (startDate == null)
        {
            // The first call then fixes the time, and later calls return that same value until
            // initStartDate is called again.
            initStartDate();
        }
        return startDate;
    }

    /**
     * @return Dialog that shows a summary of running the task
     */
    public abstract ShowCountersSummary getSummaryDialog();

    /**
     * @return controller class for task
     */
    public abstract AbstractModifySongsController getController();

    /**
     * @return Dialog to show for setting up task
     * @throws SongKongException
     */
    public abstract SizeConstrainedDialog getStartDialog() throws SongKongException;

    /**
     * Return progress dialog
     * @return progress dialog
     */
    public AbstractPauseContinueProgressDialog getProgressDialog()
    {
        // Builds a new dialog on every call, owned by the main window frame. SongKong.mainWindow
        // must already exist, or this throws a NullPointerException.
        return new AbstractPauseContinueProgressDialog(SongKong.mainWindow.frame, false, true, true, this);
    }

    /**
     *
     * @return the profiles to use for this task
     */
    public abstract Profiles getProfiles();

    /**
     *
     * @return the message to show if no folders are selected for the task to use
     */
    public abstract String getNoFolderMessage();

    /**
     * @return title of the task
     */
    public abstract String getTitle();

    /**
     * @return true if non-existent folders are allowed to be part of this task
     */
    public abstract boolean isAllowNonExistentFolder();

    /**
     * @return true if at least one of the folders used must be an existing folder
     */
    public abstract boolean isMustBeAtLeastOneExistentFolder();

    /**
     * @return true if at least one of the folders used must have actual music files
     */
    public abstract boolean isFolderMustHaveValidMusicFiles();

    /**
     * @return the profile currently in use for this task
     */
    public abstract String getCurrentProfile();

    /**
     * Save associated profile name to perferences
     *
     * @param profilePath
     */
    public abstract void setCurrentProfile(String profilePath);

    /**
     *
     * Get swing worker to run task in background but does not try and start progress dialog
     *
     * @return swing worker
     */
    public SwingWorker getSwingWorkerForDock()
    {
        // The three worker factories differ only in the first flag and the file mapping. This one
        // passes false and always uses a null mapping.
        return  new AbstractPrimaryTaskSwingWorker(false, null,this);
    }

    /**
     *
     * Get swing worker to run task in background and use startdialog to determine folders to use
     *
     * @param fileMapping file mapping to use, may be null
     * @return swing worker
     */
    public SwingWorker getSwingWorkerForStartDialog(FileMapping fileMapping)
    {
        // This is the only factory that passes true, which matches its description of using the
        // start dialog to pick folders.
        return new AbstractPrimaryTaskSwingWorker(true, fileMapping, this);
    }

    /**
     * Get swing worker to run task in background immediately
     *
     * @param fileMapping file mapping to use, may be null
     * @return the swing worker
     */
    public SwingWorker getSwingWorkerForStartImmediately(FileMapping fileMapping)
    {
        // Same flag as the dock worker, but the caller's mapping is passed on; it may be null.
        return new AbstractPrimaryTaskSwingWorker(false, fileMapping,this);
    }

    /**
     * @return the counters of the number of items processed in current task
     */
    public abstract Counters getCounters();

    /**
     *
     * @return the report interface used to maange report
     */
    public abstract AbstractReport getReport();

    /**
     * @return message to show if task is interrupted in cmdline version
     */
    public abstract String getCmdLineInterruptedMessage();

    /**
     * @return message to show when task is about to start
     */
    public abstract String getStartedMessage();

    /**
     * @return message to show when preview mode is about to start
     */
    public abstract String getStartedPreviewMessage();

    /**
     *
     * @return message to display to indicate report being created in cmdline version
     */
    public abstract InfoMessage getCmdLineStatusMessage();

    /**
     * @return report creator for this task
     */
    public abstract AbstractReportCreator getReportCreator();

    /**
     *
     * @return the task being carried out
     */
    public abstract CurrentTask getCurrentTask();

    /**
     *
     * @return the icon for this task
     */
    public abstract Icons getIcon();

    /**
     *
     * @return reportType associated with a task report
     */
    public abstract ReportType getReportType();

    /**
     * @return The base of the source folder for the report
     */
    public abstract String getReportBase();

    /**
     * @return title to be shown in report progress dialog
     */
    public abstract String getReportTitle();

    /**
     * @return summary to be shown in report progress dialog
     */
    public abstract InfoMessage getReportSummary();

    /**
     * @return tooltip to show for summary to be shown in report progress dialog
     */
    public abstract InfoMessage getReportSummaryTooltip();

    /**
     *
     * @return keystroke to display in menu to run this task
     */
    public abstract KeyStroke getShortcutKeystroke();

    /**
     * @return the uri endpoint for this task rest apis
     */
    public abstract String getRoutePath();

    /**
     * @return the progress page shown for this task
     */
    public abstract AbstractProgressPage getProgressPage();

    /**
     *
     * @return the threadgroup to to allow threads to be cancelled
     */
    public abstract String getThreadGroup();

    /**
     *
     * @return message to show when task cancelled
     */
    public abstract String getTaskCancelledMsg();

    /**
     * @return Message to show when report creation cancelled
     */
    public abstract String getReportCancelledMsg();

    /**
     *
     * @return true if the views for showing inconsistencies should be displayed
     */
    public boolean isShowInconsistencyTabs()
    {
        // This is the default for every task; only a subclass that overrides it shows the
        // inconsistency views.
        return false;
    }

    /**
     * @return true or false to indicate if option for no write mode should be shown
     */
    public boolean isPreviewOnlyOption()
    {
        // Preview-only is offered unless a subclass overrides this to return false.
        return true;
    }

    /**
     * @return true if only availble to premium users
     */
    public boolean isPremiumLicenseRequired()
    {
        // The license flags are independent. A task that returns true here still inherits true
        // from isStandardLicenseRequired unless it overrides that too.
        return false;
    };

    /**
     * @return true if available to standard and premium users
     */
    public boolean isStandardLicenseRequired()
    {
        return true;
    };
}
