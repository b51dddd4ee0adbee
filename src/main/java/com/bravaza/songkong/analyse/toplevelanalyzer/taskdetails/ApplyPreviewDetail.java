/*
 * Supplies the Apply Preview task's dialogs, controller, counters, report, profiles, messages,
 * icon, shortcut and web route to the generic task code in AbstractTaskDetail. Unlike the other
 * task details, its report type is not fixed. A static field shared by every instance holds it,
 * setReportType picks it by index before the report runs, and getReportType returns null until
 * that happens. For start-dialog launches it uses its own ApplyPreviewTaskSwingWorker, which is
 * not given the file mapping. It places no folder requirements on the user, and preview-only mode
 * is switched off.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.ApplyPreviewController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.ApplyPreviewProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.applylastpreview.ApplyPreviewReport;
import com.bravaza.songkong.reports.applylastpreview.ApplyPreviewReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.ApplyPreviewCounters;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.applylastpreview.StartApplyPreviewDialog;
import com.bravaza.songkong.ui.summarycounters.ShowApplyPreviewSummary;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.swingstartcontroller.ApplyPreviewTaskSwingWorker;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class ApplyPreviewDetail extends AbstractTaskDetail
{
    /**
     * The reporttype to run
     */
    private static ReportType reportType;

    @Override
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowApplyPreviewSummary(this);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        return new ApplyPreviewController();
    }

    @Override
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartApplyPreviewDialog(this);
    }

    @Override
    public Profiles getProfiles()
    {
        return new ApplyPreviewProfiles();
    }

    @Override
    public String getNoFolderMessage()
    {
        // Callers get null here rather than a message, so anything that displays this value must
        // cope with it being missing.
        return null;   // No folder message for this Detail
    }

    @Override
    public String getTitle()
    {
        return TextLabel.MENU_APPLY_PREVIEW.getMsg();
    }

    @Override
    public boolean isAllowNonExistentFolder()
    {
        // All three folder answers are false: non-existent folders are refused, but no folder has
        // to exist or contain valid music files.
        return false;
    }

    @Override
    public boolean isMustBeAtLeastOneExistentFolder()
    {
        return false;
    }

    @Override
    public boolean isFolderMustHaveValidMusicFiles()
    {
        return false;
    }
    @Override
    public String getCurrentProfile()
    {
        return GeneralPreferences.getInstance().getApplyPreviewProfile();
    }

    @Override
    public void setCurrentProfile(String profilePath)
    {
        // The profile is set before the save so that the saved settings include it, and each call
        // saves at once.
        GeneralPreferences.getInstance().setApplyPreviewProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new ApplyPreviewCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Returns the shared report instance rather than building a new one per call.
        return ApplyPreviewReport.getInstance();
    }

    @Override
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_APPLY_PREVIEW_INTERRUPTED.getMsg();
    }

    @Override
    public String getStartedMessage()
    {
        return InfoMessage.MSG_APPLY_PREVIEW_START.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        // A preview start reuses the same start message as a normal run.
        return InfoMessage.MSG_APPLY_PREVIEW_START.getMsg();
    }

    @Override
    public InfoMessage getCmdLineStatusMessage()
    {
        return InfoMessage.MSG_APPLY_PREVIEW_CMD_LINE;
    }

    @Override
    public AbstractReportCreator getReportCreator()
    {
        return new ApplyPreviewReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        // The task is always APPLY_LAST_PREVIEW, while the report type comes from setReportType,
        // so the two are set separately.
        return CurrentTask.APPLY_LAST_PREVIEW;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.APPLY_LAST_PREVIEW;
    }

    @Override
    public ReportType getReportType()
    {
        // Returns whatever setReportType last stored for the whole class, or null if it has never
        // been called.
        return reportType;
    }

    /**
     * MUST set the type prior to running the report
     *
     * @param reportTypeIndex reportype
     */
    public static void setReportType(int reportTypeIndex)
    {
        // The index selects a constant by its declaration order in ReportType.values(), so index 0
        // gives the first declared constant. An index below zero, or at least the number of
        // constants, throws ArrayIndexOutOfBoundsException and leaves the previous type in place.
        reportType = ReportType.values()[reportTypeIndex];
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_APPLY_PREVIEW_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        // The report title and the report base use the same message.
        return InfoMessage.MSG_APPLY_PREVIEW_REPORT.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }
    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_REPORT_SUMMARY_TOOLTIP;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Combines P with the platform's menu shortcut modifier from the default AWT toolkit.
        return KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        return "/applypreview";
    }

    @Override
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup()
    {
        // Shares the auto edit thread group name with AutoEditTaskDetail.
        return SongKongThreadGroup.THREAD_REMOTE_AUTO_EDIT;
    }

    @Override
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_APPLY_PREVIEW_CANCELLED.getMsg();
    }

    @Override
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    @Override
    public SwingWorker getSwingWorkerForStartDialog(FileMapping fileMapping)
    {
        // Replaces the base class worker with ApplyPreviewTaskSwingWorker and does not pass on
        // fileMapping, so a mapping supplied here has no effect. The dock and start-immediately
        // workers still come from the base class.
        return new ApplyPreviewTaskSwingWorker(true, this);
    }

    @Override
    public boolean isPreviewOnlyOption()
    {
        // Overrides the base default of true, so the no-write option is not offered.
        return false;
    }
}
