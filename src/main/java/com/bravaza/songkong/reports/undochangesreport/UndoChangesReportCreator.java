package com.bravaza.songkong.reports.undochangesreport;

import com.google.common.collect.Table;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.browseby.ReportWriter;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Create the Undo Changes report
 */
public class UndoChangesReportCreator extends AbstractReportCreator
{

    /**
     * Timing statistics start fresh for each report. The body is written against the current
     * UndoChangesReport, so createStartOfReport must have been called first.
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        ArtworkLimiter.printStats();
        Timings.reset();
        createBodyOfReport(UndoChangesReport.getInstance());

    }

    @Override
    public void createBodyOfReport(final FixSongsReport report) throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        this.report = report;
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());
        try
        {
            // Reset and create the report writer
            ReportWriter.reset();
            // The writer is reset and then created again, so each report starts with a fresh
            // writer.
            ReportWriter.getInstanceOf();

            //Set-up the set of sections and other settings that will take part depending on report type
            //We do this inside the try because we want to catch the exceptions below
            report.configureReport();

            //Output the main summary of report
            SongDetailsSection sds = report.getSongDetailsSection(60);
            // This runs on its own and first, because the grouped summaries it collects feed every
            // later section.
            sds.call();

            //Pass these to rest of report
            Table<String,String,SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String,String,SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String, SongGroupSummary> fs = sds.getFolderSummary();
            Map<String,Integer> folderToCounter = sds.getFolderCounterMap();

            //Output the summary and the files that failed to load
            outputSummary(fs,null,null,null,0,0);
            outputFailedToLoad();

            //If not cancelled we write other children sections in parallel
            if (!SongKong.taskMonitor.isReportCancelled())
            {
                //Output the subsections in multiple threads
                List<Callable<Boolean>> subSections = new ArrayList<>();
                // The numbers are each section's progress share. These sections run only when the
                // report is not cancelled, and runSubSectionsAndWait returns only after all of
                // them finish.
                subSections.add(report.getByFolderDetails(4,fs,folderToCounter));
                subSections.add(report.getByArtistAlbum(4,aas) );
                subSections.add(report.getByAlbum(4,aas) );
                subSections.add(report.getByComposerWork(4,cws));
                subSections.add(report.getSpreadsheet(20));
                runSubSectionsAndWait(subSections);
            }
        }
        catch (Exception ex)
        {
            // The exception is logged and not rethrown, so the finally block still closes the
            // writer and finishes the report.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        catch(OutOfMemoryError me)
        {
            //try to recover from the error
            System.gc();//may or may not work
            // Running out of memory is recorded as a report error instead of being propagated.
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));

        }
        finally
        {
            // This runs on success, failure or cancel, so the report file is always closed and
            // given its footer.
            Timings.print();
            //Close the report file
            ReportWriter.getInstanceOf().close();
            ReportWriter.reset();

            //Close Report and write footer html
            finishReport(report, 1);
        }
    }
}
