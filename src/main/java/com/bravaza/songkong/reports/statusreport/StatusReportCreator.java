/*
 * Drives building a status report from start to finish. The no-argument createBodyOfReport prints
 * artwork stats, resets timings and runs the main flow on the shared StatusReport instance. That
 * flow configures the report and runs the song details section synchronously to gather the
 * artist/album, composer/work and folder summaries. Unless the report was cancelled, it then runs
 * the match, grouping, spreadsheet and Naim sections together and outputs the summary and
 * failed-to-load list. Writer cleanup and finishReport run in the finally block on every path.
 */
package com.bravaza.songkong.reports.statusreport;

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

public class StatusReportCreator extends AbstractReportCreator
{
    /**
     * Create Main Body of Report
     *
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        // Timings are reset here so the print in the finally block covers only this report.
        ArtworkLimiter.printStats();
        Timings.reset();
        createBodyOfReport(StatusReport.getInstance());
    }

    /**
     * Create Main Body of Report
     *
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    @Override
    public void createBodyOfReport(FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        // Stored in the inherited field before any step that can fail.
        this.report = report;
        SessionUtil.log(this.getClass().getName(), true);
        MainWindow.userInfoLogger.log(Level.INFO, "StartedNewFixSongsReportCreation:" + ReportCache.getCurrentReportId());
        try
        {
            // The writer is reset and then obtained, so a new instance serves this report. The
            // finally block closes and resets it again.
            ReportWriter.reset();
            ReportWriter.getInstanceOf();
            //Sets up the sections included in the report
            report.configureReport();
            // The song details section runs before the others because its summaries feed the
            // grouping sections and the summary output.
            SongDetailsSection sds = report.getSongDetailsSection(30);

            //Run song details tasks and wait for tasks to complete
            sds.call();

            // These collections are read only after call() has returned. aas feeds the
            // artist/album, album and summary steps, while cws and fs with folderToCounter each
            // feed one section.
            Table<String, String, SongGroupSummary> aas               = sds.getArtistsAlbumsSongGroupSummary();
            Table<String, String, SongGroupSummary> cws               = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs                          = sds.getFolderSummary();
            Map<String, Integer> folderToCounter                      = sds.getFolderCounterMap();


            //Skip the remaining sections if the report has been cancelled
            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();
            // On cancellation the sub-sections, summary and failed-to-load output are skipped, but
            // the finally block still closes the writer and finishes the report.
            if(!SongKong.taskMonitor.isReportCancelled())
            {
                // The MusicBrainz and Discogs sections are kept in variables because their
                // incomplete matches and release counts are read after they have run.
                MatchedToMusicBrainzReleaseReportSection mmb                =
                        report.getMatchedToMusicBrainz(5);
                subSections.add(mmb);
                MatchedToDiscogsReleaseReportSection md                     =
                        report.getMatchedToDiscogs(5);
                subSections.add(md);
                subSections.add(report.getMatchedToMusicBrainzSongOnly(5));
                subSections.add(report.getByFolderDetails(3, fs,folderToCounter));
                subSections.add(report.getByArtistAlbum(3, aas));
                subSections.add(report.getByAlbum(3, aas));
                subSections.add(report.getByComposerWork(3, cws));
                subSections.add(report.getSpreadsheet(10));
                subSections.add(report.getMatchedToNaim(15));

                //Run all of these sub sections and wait until tasks have completed
                runSubSectionsAndWait(subSections);

                // Runs only after runSubSectionsAndWait returns, so the counts read from mmb and
                // md are the ones those sections gathered.
                outputSummary(fs, mmb.getIncompleteMatches(), md.getIncompleteMatches(), aas, mmb.getReleaseCount(), md.getReleaseCount());
                outputFailedToLoad();

            }

        }
        catch (Exception ex)
        {
            // Every Exception, checked or not, is logged here and not rethrown, so callers do not
            // see it. This includes the RuntimeException from configureReport.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(),ex);
        }
        catch(OutOfMemoryError me)
        {
            // Only OutOfMemoryError is caught among Errors: garbage collection is requested and
            // the message is added to Errors. Any other Error propagates after the finally block.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
        }
        finally
        {
            // Cleanup runs after success, cancellation and failure alike. Closing and then
            // resetting the writer leaves no open instance for the next report.
            Timings.print();
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();
            //Finishes the report
            finishReport(report,5);
        }

    }
}
