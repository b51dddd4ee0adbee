/*
 * Runs one Fix Songs report build on the current FixSongsReport. It configures the report, then
 * runs the song-details section directly, because the artist/album, composer/work and folder
 * summaries that section collects feed the grouping sections. The matched-release and grouping
 * sections are collected as callables and run together through runSubSectionsAndWait. Their
 * incomplete matches and release counts then go into the summary. Cancellation is checked before
 * and again during the building of the sub-sections. Whatever happens, the finally block closes
 * and resets ReportWriter and finishes the report.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.browseby.ReportWriter;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.groupings.ReportGrouping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Create Fix Songs Report containing details of all tracks under directory containing subsection for each
 * report type
 */
public class FixSongsReportCreator extends AbstractReportCreator
{

    /**
     * Create the body of the current Fix Songs report
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        ArtworkLimiter.printStats();
        Timings.reset();
        // The no-argument form prints artwork statistics, resets timings and builds whichever
        // FixSongsReport is current.
        createBodyOfReport(FixSongsReport.getInstance());
    }

    @Override
    public void createBodyOfReport(FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        // The report is stored in the field so that inherited helpers such as outputSummary and
        // finishReport work on it.
        this.report = report;

        SessionUtil.log(this.getClass().getName(),true);
        MainWindow.userInfoLogger.log(Level.INFO,"StartedNewFixSongsReportCreation:"+ ReportCache.getCurrentReportId());

        try
        {
            // Resetting before getInstanceOf gives this run a fresh writer, which the finally
            // block closes and resets again.
            ReportWriter.reset();
            ReportWriter.getInstanceOf();

            report.configureReport();

            //Write the song details first, the other sections are built from its summaries
            SongDetailsSection sds = report.getSongDetailsSection(40);
            // Called directly rather than queued, because its summary tables must be complete
            // before the grouping sections read them.
            sds.call();

            Table<String,String, SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String,String,SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String,SongGroupSummary> fs = sds.getFolderSummary();
            Map<String,Integer> folderToCounter = sds.getFolderCounterMap();

            List<Callable<Boolean>> subSections = new ArrayList<>();

            if(!SongKong.taskMonitor.isReportCancelled())
            {


                // mmb and md are kept outside the list so that their results can be read after the
                // parallel run.
                MatchedToMusicBrainzReleaseReportSection mmb = null;
                if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue())
                {
                    mmb = report.getMatchedToMusicBrainz(5);
                    subSections.add(mmb);
                }

                MatchedToDiscogsReleaseReportSection md = null;
                if(UserOption.IS_SEARCH_DISCOGS.getBooleanValue() || UserOption.IS_USE_DISCOGS.getBooleanValue() )
                {
                    md = report.getMatchedToDiscogs(5);
                    subSections.add(md);
                }

                if (UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue())
                {
                    subSections.add(report.getMatchedToMusicBrainzSongOnly(5));
                }

                //Check again for cancellation before creating the remaining sections
                if (!SongKong.taskMonitor.isReportCancelled())
                {

                    subSections.add(report.getByFolderDetails(3, fs,folderToCounter));
                    subSections.add(report.getByArtistAlbum(3, aas));
                    subSections.add(report.getByAlbum(3, aas));
                    subSections.add(report.getByComposerWork(3, cws));
                    subSections.add(report.getSpreadsheet(15));
                    runSubSectionsAndWait(subSections);

                    // When a source is disabled its section stays null, so the defaults apply. For
                    // example, with Discogs off the summary gets an empty Discogs list and a
                    // release count of 0.
                    List<ReportGrouping> mbIncompleteMatches = new ArrayList<>();
                    int mbReleaseCount=0;
                    if(mmb!=null)
                    {
                        // Read only after runSubSectionsAndWait returns, once the section has
                        // finished collecting.
                        mbIncompleteMatches = mmb.getIncompleteMatches();
                        mbReleaseCount = mmb.getReleaseCount();
                    }

                    List<ReportGrouping> discogsIncompleteMatches = new ArrayList<>();
                    int discogsReleaseCount=0;
                    if(md!=null)
                    {
                        discogsIncompleteMatches = md.getIncompleteMatches();
                        discogsReleaseCount = md.getReleaseCount();
                    }

                    outputSummary(fs,mbIncompleteMatches,discogsIncompleteMatches,aas,mbReleaseCount,discogsReleaseCount);
                    outputFailedToLoad();
                }
            }

        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        catch (OutOfMemoryError me)
        {
            // OutOfMemoryError is not propagated. The code requests garbage collection and records
            // an error message, and the finally block still runs.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg((me.getMessage())));
        }
        finally
        {
            // These steps run on success, failure or cancellation: timings are printed, the writer
            // is closed and reset, and finishReport is called with a progress of 5.
            Timings.print();
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();
            finishReport(report,5);
        }
    }
}
