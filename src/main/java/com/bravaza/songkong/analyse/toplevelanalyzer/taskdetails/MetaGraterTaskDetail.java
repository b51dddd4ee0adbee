/*
 * Supplies the task-specific pieces that the shared machinery in AbstractTaskDetail needs to run
 * the MetaGrater task: its controller, start dialog, profiles, counters, report and report
 * creator, plus messages, icon, keyboard shortcut, web route and thread group name. The class has
 * no fields, and each method either builds a new object or returns a fixed constant or resolved
 * message text. The only shared state it touches is the GeneralPreferences instance, where the
 * selected profile path is read and written. The summary dialog, start dialog and progress page
 * are each given this instance, which ties them back to these getters.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MetaGraterController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.MetaGraterProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.metagraterreport.MetaGraterReport;
import com.bravaza.songkong.reports.metagraterreport.MetaGraterReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.MetaGraterCounters;
import com.bravaza.songkong.ui.startdialog.metagrater.StartMetaGraterDialog;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.ui.summarycounters.ShowMetaGraterSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class MetaGraterTaskDetail extends AbstractTaskDetail
{
    /**
     * A new summary dialog is built on every call and is handed this detail.
     */
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowMetaGraterSummary(this);
    }

    public AbstractModifySongsController getController()
    {
        // Returns a new controller on each call, so nothing from an earlier run is reused through
        // this method.
        return new MetaGraterController();
    }

    /**
     * If building the start dialog throws SongKongException, the exception goes straight to the
     * caller.
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartMetaGraterDialog(this);
    }

    public Profiles getProfiles()
    {
        return new MetaGraterProfiles();
    }

    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_META_GRATER_NEED_FOLDER.getMsg();
    }

    public String getTitle()
    {
        return TextLabel.MENU_META_GRATER.getMsg();
    }

    /**
     * Folder rules for this task: a folder that does not exist is refused, at least one chosen
     * folder must exist, and the folders must hold valid music files.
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
        // Reads from the process-wide GeneralPreferences instance, so it returns whatever path
        // setCurrentProfile last stored.
        return GeneralPreferences.getInstance().getMetaGraterProfile();
    }

    public void setCurrentProfile(String profilePath)
    {
        // The value is set before the save. With the calls reversed, the previous profile path
        // would be written out instead of the new one.
        GeneralPreferences.getInstance().setMetaGraterProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new MetaGraterCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // The counters and report creator are built fresh on each call. The report instead comes
        // from the static getInstance accessor.
        return MetaGraterReport.getInstance();
    }

    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_FIX_SONGS_INTERRUPTED.getMsg();
    }

    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_META_GRATER.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_METAGRATER_PREVIEW.getMsg();
    }

    public InfoMessage getCmdLineStatusMessage()
    {
        // Returns the InfoMessage constant, not resolved text as the String message getters do, so
        // the caller resolves it.
        return InfoMessage.MSG_AUTO_EDIT_STATUS_CMD_LINE;
    }

    public AbstractReportCreator getReportCreator()
    {
        return new MetaGraterReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.META_GRATER;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.META_GRATER;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.META_GRATER;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_META_GRATER_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_META_GRATER_REPORT_TITLE.getMsg();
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
        // Pairs the G key with the platform's menu shortcut modifier from the default toolkit.
        // That is Ctrl on Windows and Linux and Command on macOS, giving Ctrl+G or Command+G.
        return KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        // The route is fixed, and the leading slash is part of the value.
        return "/metagrater";
    }

    public AbstractProgressPage getProgressPage()
    {
        // The generic ProgressPage is made specific to this task only by receiving this detail.
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup() {
        // Returns a name constant, not a ThreadGroup object.
        return SongKongThreadGroup.THREAD_REMOTE_META_GRATER;
    }

    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_META_GRATER_CANCELLED.getMsg();
    }

    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }
}
