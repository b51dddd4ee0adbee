/*
 * Supplies the Add to MusicBrainz task's parts to the generic task code in AbstractTaskDetail: its
 * start, progress and summary dialogs, controller, counters, report and report creator, profiles,
 * messages, icon, shortcut and web route. Most getters build a new object on each call or return a
 * fixed constant, while getReport returns the shared instance from
 * AddToMusicBrainzReport.getInstance(). The task rejects non-existent folders and needs at least
 * one existing folder with valid music files. It turns off the preview-only option that the base
 * class offers by default. The chosen profile is read from GeneralPreferences and written back to
 * it straight away.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AddToMusicBrainzController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.AddToMusicBrainzProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.addtomusicbrainzreport.AddToMusicBrainzReport;
import com.bravaza.songkong.reports.addtomusicbrainzreport.AddToMusicBrainzReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.AddToMusicBrainzCounters;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.addtomusicbrainz.StartAddToMusicBrainzDialog;
import com.bravaza.songkong.ui.summarycounters.ShowAddToMusicBrainzSummary;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class AddToMusicBrainzTaskDetail extends AbstractTaskDetail
{
    @Override
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowAddToMusicBrainzSummary(this);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        // A new controller is built on every call, so two calls never share a controller instance.
        return new AddToMusicBrainzController();
    }

    @Override
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return new StartAddToMusicBrainzDialog(this);
    }

    @Override
    public Profiles getProfiles()
    {
        return new AddToMusicBrainzProfiles();
    }

    @Override
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_ADD_TO_MUSICBRAINZ_NEED_FOLDER.getMsg();
    }

    @Override
    public String getTitle()
    {
        return TextLabel.MENU_ADD_TO_MUSICBRAINZ.getMsg();
    }

    @Override
    public boolean isAllowNonExistentFolder()
    {
        // Taken with the next two answers, this gives the strictest folder checks: non-existent
        // folders are refused, at least one folder must exist, and folders must have valid music
        // files.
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
        return GeneralPreferences.getInstance().getAddToMusicBrainzProfile();
    }

    @Override
    public void setCurrentProfile(String profilePath)
    {
        // The profile path is stored before the save so that the saved settings hold the new
        // value, and every call saves, so each change is kept at once.
        GeneralPreferences.getInstance().setAddToMusicBrainzProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new AddToMusicBrainzCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Unlike the other getters, this returns a shared report instance rather than a new
        // object, so every caller sees the same report.
        return AddToMusicBrainzReport.getInstance();
    }

    @Override
    public String getCmdLineInterruptedMessage()
    {
        // Uses the generic status report interruption message rather than one named for this task.
        return InfoMessage.MSG_STATUS_REPORT_INTERRUPTED.getMsg();
    }

    @Override
    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_ADD_TO_MUSICBRAINZ.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        // A preview start reuses the normal start message, and isPreviewOnlyOption below returns
        // false for this task anyway.
        return InfoMessage.MSG_START_ADD_TO_MUSICBRAINZ.getMsg();
    }

    @Override
    public InfoMessage getCmdLineStatusMessage()
    {
        return InfoMessage.MSG_REPORT_STATUS_CMD_LINE;
    }

    @Override
    public AbstractReportCreator getReportCreator()
    {
        return new AddToMusicBrainzReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.ADD_TO_MUSICBRAINZ;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.ADD_TO_MUSICBRAINZ;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.ADD_TO_MUSICBRAINZ;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_ADD_TO_MUSICBRAINZ_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_ADD_TO_MUSICBRAINZ_TITLE_REPORT.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_SUMMARY_STATUS_REPORT_TOOLTIP;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Combines S with the platform's menu shortcut modifier from the default AWT toolkit, for
        // example Ctrl on Windows or Command on macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        return "/addtomusicbrainz";
    }

    @Override
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup()
    {
        // Runs under the status report thread group name rather than a group of its own.
        return SongKongThreadGroup.THREAD_REMOTE_STATUS_REPORT;
    }

    @Override
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_CANCEL_ADD_TO_MUSICBRAINZ_REPORT.getMsg();
    }

    @Override
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    @Override
    public boolean isShowInconsistencyTabs()
    {
        // Restates the base class default of false explicitly.
        return false;
    }

    @Override
    public boolean isPreviewOnlyOption()
    {
        // Overrides the base default of true, so the no-write option is not offered for this task.
        return false;
    }
}
