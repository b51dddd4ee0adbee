package com.bravaza.songkong.reports.addtomusicbrainzreport;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.browseby.ReportWriter;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.reports.fixsongsreport.MatchedToDiscogsReleaseReportSection;
import com.bravaza.songkong.reports.fixsongsreport.MatchedToMusicBrainzReleaseReportSection;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public class AddToMusicBrainzReportCreator extends AbstractReportCreator
{

    /**
     * <p/>
     * Create body of the report
     *
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    public void createBodyOfReport()
            throws InterruptedException, IOException, NetworkRetriesExceededException {

        //DEBUG
        ArtworkLimiter.printStats();
        // Timings are cleared so that the figures printed in finally cover only this run.
        Timings.reset();

        createBodyOfReport(AddToMusicBrainzReport.getInstance());

    }

    /**
     * Exceptions are logged, not rethrown. The finally block always closes the writer and calls
     * finishReport, even when the report is cancelled or fails.
     */
    public void createBodyOfReport(final FixSongsReport report)
            throws InterruptedException, IOException, NetworkRetriesExceededException {
        this.report = report;

        SessionUtil.log(getClass().getName(), true);
        MainWindow.userInfoLogger.log(Level.INFO, "StartedNewAddToMusicBrainzCreation:" + ReportCache.getCurrentReportId());


        try {

           //Always start new filewritter in case there are multiple reports being created
            ReportWriter.reset();
            // After reset this creates a new writer for this report.
            ReportWriter.getInstanceOf();

            //Configure report, to associate sections pages with particular content
            report.configureReport();

            //Get Song Details all the rest requires both these sections to work, so always called
            SongDetailsSection sds = report.getSongDetailsSection(30);
            // Song details run synchronously first, because the group summaries and folder maps
            // taken from it feed the sub-sections below.
            sds.call();

            //We need to pass this around
            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();
            Map<String, Integer> folderToCounter = sds.getFolderCounterMap();


            //Sub sections are run together and waited on
            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();

            // A cancelled report skips the sub-sections, summary and failed-to-load page, but is
            // still finished in finally.
            if (!SongKong.taskMonitor.isReportCancelled()) {
                // The numbers passed to these getters total 45. For getSpreadsheet the number is
                // its maxProgress.
                MatchedToMusicBrainzReleaseReportSection mmb = report.getMatchedToMusicBrainz(5);
                subSections.add(mmb);

                MatchedToDiscogsReleaseReportSection md = report.getMatchedToDiscogs(5);
                subSections.add(md);

                subSections.add(report.getMatchedToMusicBrainzSongOnly(5));
                subSections.add(report.getByFolderDetails(3, fs, folderToCounter));
                subSections.add(report.getByArtistAlbum(3, aas));
                subSections.add(report.getByAlbum(3, aas));
                subSections.add(report.getByComposerWork(3, cws));
                subSections.add(report.getSpreadsheet(10));
                subSections.add(report.getMatchedToNaim(8));
                runSubSectionsAndWait(subSections);
                // mmb and md are read only after every sub-section has finished, so their
                // incomplete-match and release counts are final.
                outputSummary(fs
                        , mmb.getIncompleteMatches()
                        , md.getIncompleteMatches()
                        , aas
                        , mmb.getReleaseCount()
                        , md.getReleaseCount()
                );
                outputFailedToLoad();
            }

        }
        catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        catch (OutOfMemoryError me) {
            //Report may not complete if we run out memory but need to make sure we try and close any open paging
            System.gc();
            // gc runs first to free memory so the error can be recorded and the finally block can
            // still close open pages.
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally {

            //DEBUG
            Timings.print();

            //Clear in case of multiple reports being run, and borrowed readers are no returned to pool
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();
            finishReport(report,5);
        }
    }
}
