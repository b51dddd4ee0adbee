/*
 * Produces the body of the apply-preview report. The song details section runs first, on the
 * calling thread, because its artist/album, composer/work and folder summaries feed the grouped
 * sections. The remaining sections are then run together and awaited, and the MusicBrainz and
 * Discogs match counts they produce feed the summary. The failed-to-load list follows. A finally
 * block closes the writer and finishes the report whether the run succeeded, threw, or ran out of
 * memory.
 */
package com.bravaza.songkong.reports.applylastpreview;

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
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Create a Report when a preview has been applied.
 * <p>
 * Report sections are created as separate tasks and run together.
 */
public class ApplyPreviewReportCreator extends AbstractReportCreator {

    public ApplyPreviewReportCreator() {
        super();
    }

    /**
     * Create the HTML Report for this run itself.
     *
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException {
        // Stats are printed and timings reset before any section is built, so the timings cover
        // only this report.
        ArtworkLimiter.printStats();
        Timings.reset();
        //This is always fixsongs report
        createBodyOfReport(ApplyPreviewReport.getInstance());
    }

    /**
     * Create the HTML Report for this run itself.
     *
     * @param report
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    @Override
    public void createBodyOfReport(FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException {
        // Stored in the inherited field so the inherited helpers called below can use it.
        this.report = report;

        MainWindow.userInfoLogger.log(Level.INFO, "StartedApplyLastPreviewReportCreation:" + ReportCache.getCurrentReportId());

        try {
            //Setup reportWriter for this thread
            ReportWriter.reset();
            ReportWriter.getInstanceOf();

            //This builds the report apart from the body content
            report.configureReport();

            //Song Details Section (SongDetailsSection)
            SongDetailsSection sds = report.getSongDetailsSection(2 + 20 + 12 + 22);
            // Invoked directly rather than submitted, so its summaries are complete before the
            // other sections are created from them.
            sds.call();
            Table<String, String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();
            Map<String, Integer> folderToCounter = sds.getFolderCounterMap();

            List<Callable<Boolean>> subSections = new ArrayList<>();
            // If the report is cancelled after song details, the other sections, the summary and
            // the failed list are skipped, but the finally block still runs.
            if (!SongKong.taskMonitor.isReportCancelled()) {

                //Song Details Sections
                MatchedToMusicBrainzReleaseReportSection mmb = report.getMatchedToMusicBrainz(5);
                subSections.add(mmb);
                MatchedToDiscogsReleaseReportSection md = report.getMatchedToDiscogs(5);
                subSections.add(md);
                subSections.add(report.getMatchedToNaim(5));
                subSections.add(report.getByFolderDetails(5, fs, folderToCounter));
                subSections.add(report.getByArtistAlbum(5, aas));
                subSections.add(report.getByAlbum(5, aas));
                subSections.add(report.getByComposerWork(3, cws));
                subSections.add(report.getMatchedToMusicBrainzSongOnly(2));
                subSections.add(report.getSpreadsheet(2 + 10 + 3));

                //Run this before summary because MMB and Discogs sections tell us the amount of matched and incomplete
                runSubSectionsAndWait(subSections);

                List<ReportGrouping> mbIncompleteMatches = new ArrayList<>();
                int mbReleaseCount = 0;
                // If a section is null, its values default to an empty list and a count of zero,
                // so the summary still gets built.
                if (mmb != null) {
                    mbIncompleteMatches = mmb.getIncompleteMatches();
                    mbReleaseCount = mmb.getReleaseCount();
                }

                List<ReportGrouping> discogsIncompleteMatches = new ArrayList<>();
                int discogsReleaseCount = 0;
                if (md != null) {
                    discogsIncompleteMatches = md.getIncompleteMatches();
                    discogsReleaseCount = md.getReleaseCount();
                }


                //Summary Section
                outputSummary(fs, mbIncompleteMatches, discogsIncompleteMatches, aas, mbReleaseCount, discogsReleaseCount);

                outputFailedToLoad();
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (OutOfMemoryError me) {
            // Out of memory is not rethrown: the JVM is hinted to collect garbage, the error is
            // recorded, and the finally block still finishes the report.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        } finally {
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();
            // Runs after every path, including cancellation and failure, so a partly built report
            // is still closed and finished.
            finishReport(report, 1);
        }


    }

}
