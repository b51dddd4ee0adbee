/*
 * Describes the Bandcamp task to the shared task machinery by answering each AbstractTaskDetail
 * hook with a Bandcamp object or constant. Factory hooks such as the controller, start dialog,
 * profiles, counters, report creator and progress page build a new object on every call, while the
 * report comes from BandcampReport.getInstance. Several of these objects receive this instance, so
 * they are tied to this task's answers. The only state touched is the Bandcamp profile path in
 * GeneralPreferences, which getCurrentProfile reads and setCurrentProfile writes and then saves.
 * Text hooks fetch their strings from InfoMessage and TextLabel values through getMsg at call
 * time.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails;

import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.BandcampController;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.profiles.BandcampProfiles;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.bandcampreport.BandcampReport;
import com.bravaza.songkong.reports.bandcampreport.BandcampReportCreator;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.ProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.BandcampCounters;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.bandcamp.StartBandcampDialog;
import com.bravaza.songkong.ui.summarycounters.ShowBandcampSummary;
import com.bravaza.songkong.ui.summarycounters.ShowCountersSummary;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class BandcampTaskDetail extends  AbstractTaskDetail
{
    @Override
    public ShowCountersSummary getSummaryDialog()
    {
        return new ShowBandcampSummary(this);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        // A new controller is made on each call, so two calls give two independent controllers.
        return new BandcampController();
    }

    @Override
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        // Declared to throw SongKongException, so callers must handle it even though this body
        // only constructs the dialog.
        return new StartBandcampDialog(this);
    }

    @Override
    public Profiles getProfiles()
    {
        return new BandcampProfiles();
    }

    @Override
    public String getNoFolderMessage()
    {
        return InfoMessage.MSG_BANDCAMP_NEED_FOLDER.getMsg();
    }

    @Override
    public String getTitle()
    {
        return TextLabel.MENU_BANDCAMP.getMsg();
    }

    /**
     * With the next two hooks this rejects non-existent folders, needs at least one existing
     * folder and needs valid music files; Delete Duplicates differs only by returning true here.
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
        return GeneralPreferences.getInstance().getBandcampProfile();
    }

    @Override
    public void setCurrentProfile(String profilePath)
    {
        // The preference is set before the save so the save writes the new path; swapping the two
        // calls would persist the previous profile instead.
        GeneralPreferences.getInstance().setBandcampProfile(profilePath);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    public Counters getCounters()
    {
        return new BandcampCounters();
    }

    @Override
    public AbstractReport getReport()
    {
        // Unlike the factory hooks this builds nothing itself; it returns whatever
        // BandcampReport.getInstance supplies, so repeated calls need not give distinct reports.
        return BandcampReport.getInstance();
    }

    @Override
    public AbstractPauseContinueProgressDialog getProgressDialog()
    {
        // Only delegates to AbstractTaskDetail, so the result is the same as inheriting the
        // method.
        return super.getProgressDialog();
    }

    @Override
    public String getCmdLineInterruptedMessage()
    {
        return InfoMessage.MSG_BANDCAMP_INTERRUPTED.getMsg();
    }

    @Override
    public String getStartedMessage()
    {
        return InfoMessage.MSG_START_BANDCAMP.getMsg();
    }

    @Override
    public String getStartedPreviewMessage()
    {
        return InfoMessage.MSG_START_BANDCAMP_PREVIEW.getMsg();
    }

    @Override
    public InfoMessage getCmdLineStatusMessage()
    {
        // Returns the InfoMessage value itself instead of calling getMsg, unlike the neighbouring
        // message hooks.
        return InfoMessage.MSG_BANDCAMP_STATUS_CMD_LINE;
    }

    @Override
    public AbstractReportCreator getReportCreator()
    {
        return new BandcampReportCreator();
    }

    @Override
    public CurrentTask getCurrentTask()
    {
        return CurrentTask.BANDCAMP;
    }

    @Override
    public Icons getIcon()
    {
        return Icons.BANDCAMP;
    }

    @Override
    public ReportType getReportType()
    {
        return ReportType.BANDCAMP;
    }

    @Override
    public String getReportBase()
    {
        return InfoMessage.MSG_BANDCAMP_REPORT.getMsg();
    }

    @Override
    public String getReportTitle()
    {
        return InfoMessage.MSG_BANDCAMP_REPORT_TITLE.getMsg();
    }

    @Override
    public InfoMessage getReportSummary()
    {
        return InfoMessage.MSG_SUMMARY;
    }

    @Override
    public InfoMessage getReportSummaryTooltip()
    {
        return InfoMessage.MSG_BANDCAMP_SUMMARY_TOOLTIP;
    }

    @Override
    public KeyStroke getShortcutKeystroke()
    {
        // Pairs B with the platform menu shortcut modifier from the default AWT toolkit, which is
        // Ctrl on Windows and Linux and Command on macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    @Override
    public String getRoutePath()
    {
        // The three task details here use distinct route strings: /bandcamp, /deleteduplicates and
        // /editsongs.
        return "/bandcamp";
    }

    @Override
    public AbstractProgressPage getProgressPage()
    {
        return new ProgressPage(this);
    }

    @Override
    public String getThreadGroup()
    {
        return SongKongThreadGroup.THREAD_REMOTE_BANDCAMP;
    }

    @Override
    public String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_BANDCAMP_CANCELLED.getMsg();
    }

    @Override
    public String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    @Override
    public boolean isPremiumLicenseRequired()
    {
        // Of the three task details shown, only this one overrides the premium-licence hook; the
        // other two keep the AbstractTaskDetail answer.
        return true;
    }

}
