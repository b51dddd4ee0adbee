/*
 * Builds the fix-songs report as a fixed sequence of sections written to the shared
 * SongChangesReport singleton, while a Swing ProgressMonitor runs from 0 to 100. The monitor is
 * checked before each section and passed to the longer ones, so cancelling skips every later
 * section. The report is still indexed and closed after a cancel. The unmatched-song sections and
 * the closing steps sit in a finally block, so they also run after a caught OutOfMemoryError, or
 * before any other exception propagates. The elapsed time and the report file are then written to
 * both the application log and the command-line log.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.SongChangesReport;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.ProgressMonitor;

/**
 * Handle the creation of the report
 */
public class FixSongsReportCreator
{
    /**
     * Creating report
     * @throws InterruptedException
     * @throws IOException
     */
    public void createReport() throws InterruptedException, IOException
    {
        // Its cancel state gates every section below, and the closing call records it.
        ProgressMonitor pm;
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());

        Date startDate = SongChangesReport.getInstance().getStartDate();
        // Read once up front so the MusicBrainz and Discogs sections all report against the same
        // report id.
        int currentReportId = MatchedToMusicBrainzCache.getCurrentReportId();
        // SongKong.mainWindow is null when running without the main window. The monitor is then
        // created with no parent component.
        if (SongKong.mainWindow != null)
        {
            pm = new ProgressMonitor(SongKong.mainWindow.frame, InfoMessage.MSG_CREATING_REPORT.getMsg(), "", 0, 100);
        }
        else
        {
            pm = new ProgressMonitor(null, InfoMessage.MSG_CREATING_REPORT.getMsg(), "", 0, 100);
        }
        // Taken before any section is written, so the logged duration runs from the report's start
        // date to here and leaves out the time spent building the report.
        Date endDate = new Date();
        try
        {
            MainWindow.logger.severe("CreateStartOfIndex");
            SongChangesReport.getInstance().createIndexHeader();

            // Each section has its own cancel check, so a cancel during one section stops all the
            // sections that follow it.
            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateSummarySection");
                SongChangesReport.getInstance().summary();
            }
            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateFailedToLoadSection");
                SongChangesReport.getInstance().outputFailedToLoadSongs();
            }

            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateErrorsSection");
                SongChangesReport.getInstance().outputErrors();
            }
            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateMusicBrainzSection");
                SongChangesReport.getInstance().outputMusicBrainzReleaseReport(currentReportId, pm);
            }
            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateMusicBrainzRecordingSection");
                SongChangesReport.getInstance().outputMusicBrainzRecordingReport(currentReportId, pm);
            }
            // The Discogs section is written only when either Discogs preference is on, and only
            // if the run has not been cancelled.
            if (pm.isCanceled() == false && (UserPreferences.getInstance().isUseDiscogs() || UserPreferences.getInstance().isSearchDiscogs()))
            {
                MainWindow.logger.severe("CreateDiscogsSection");
                SongChangesReport.getInstance().outputDiscogsReport(currentReportId, pm);
            }
            MainWindow.logger.severe("CreateSongChangesSection:Start");
            if (pm.isCanceled() == false)
            {
                SongChangesReport.getInstance().outputSongChangedDetails(pm);
            }
            MainWindow.logger.severe("CreateSongChangesSection:End");
            // Logged only here, after all try sections, so a cancel during the unmatched sections
            // in the finally block produces no cancel message.
            if (pm.isCanceled())
            {
                MainWindow.userInfoLogger.log(Level.INFO, TextLabel.CANCELBUTTON.getMsg());
            }
        }
        catch (OutOfMemoryError me)
        {
            //May not be able to output anything (but try in the finally in case)
            System.gc();
        }
        finally
        {
            // These sections run after a caught OutOfMemoryError too, in case memory was freed.
            // They are still skipped once the monitor is cancelled.
            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateUnmatchedSection");
                SongChangesReport.getInstance().outputUnmatchedSongs(pm);
            }

            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateUnmatchedMusicBrainzSection");
                SongChangesReport.getInstance().outputUnmatchedMusicBrainzSongs(pm);
            }
            if (pm.isCanceled() == false)
            {
                MainWindow.logger.severe("CreateUnmatchedDiscogsSection");
                SongChangesReport.getInstance().outputUnmatchedDiscogsSongs(pm);
            }

            // Runs whether or not the run was cancelled, so the index and the report footer are
            // always written.
            SongChangesReport.getInstance().addOtherSectionsToIndexHeader();
            SongChangesReport.getInstance().closeReport(Counters.getFileSaved().getCounter().get(), startDate, endDate, pm.isCanceled());

            pm.setProgress(100);
            // Integer division truncates to whole seconds. For example, 125,900 ms between the
            // start and end dates logs as 125 secs.
            SongKong.logger.severe("Songs matched In:" + ((endDate.getTime() - startDate.getTime()) / 1000) + " secs");
            CmdLogger.log("Songs matched In:" + ((endDate.getTime() - startDate.getTime()) / 1000) + " secs");
            SongKong.logger.severe("Songs Report is:" + SongChangesReport.getInstance().getFile());
            CmdLogger.log("Songs Report is:" + SongChangesReport.getInstance().getFile());


            MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg());
        }
    }
}
