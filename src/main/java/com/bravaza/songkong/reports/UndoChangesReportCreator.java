/*
 * Produces the body of an undo-changes report. It configures the report, then writes the
 * failed-to-load list and the summary unless the run was cancelled. The song details section runs
 * first on this thread, and the summaries it collects feed the folder, artist/album, album and
 * composer/work sections, which run in parallel with the spreadsheet. Errors are written and the
 * report is closed in a finally block on every exit path.
 */
package com.bravaza.songkong.reports;

import com.google.common.collect.Table;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.reports.browseby.SongGroupSummary;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class UndoChangesReportCreator extends AbstractReportCreator
{
    /**
     * Create report that allows changes to be undone
     *
     * @throws InterruptedException
     * @throws IOException
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException
    {
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());

        try
        {
            UndoChangesReport.getInstance().configureReport();
            if (!SongKong.getTaskMonitor().isReportCancelled())
            {
                UndoChangesReport.getInstance().outputFailedToLoadSongs(10);
                UndoChangesReport.getInstance().outputChart(10);
            }
            SongDetailsSection sds = UndoChangesReport.getInstance().getSongDetailsSection(40);
            // call runs synchronously here because its tables are the inputs for the later
            // sections.
            sds.call();
            Table<String,String,SongGroupSummary> aas = sds.getArtistsAlbumsSongGroupSummary();
            Table<String,String,SongGroupSummary> cws = sds.getComposersWorksSongGroupSummary();
            Map<String,SongGroupSummary> fs = sds.getFolderSummary();

            List<Callable<Boolean>> subSections = new ArrayList<Callable<Boolean>>();
            subSections.add(UndoChangesReport.getInstance().getByFolderDetails(4, fs));
            subSections.add(UndoChangesReport.getInstance().getByArtistAlbum(4, aas));
            subSections.add(UndoChangesReport.getInstance().getByAlbum(4, aas));
            subSections.add(UndoChangesReport.getInstance().getByComposerWork(4, cws));
            subSections.add(UndoChangesReport.getInstance().getSpreadsheet(15));

            // invokeAll blocks until every task finishes; a task's exception is held in its
            // returned Future, which is not examined.
            ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()+1);
            try
            {
                executor.invokeAll(subSections);
            }
            finally
            {
                executor.shutdown();
            }
        }
        catch (OutOfMemoryError me)
        {
            // After an OutOfMemoryError a collection is requested and the error is recorded; the
            // return still passes through the finally block, so the report gets closed.
            System.gc();
            Errors.addError(InfoMessage.MSG_OUT_OF_MEMORY.getMsg(me.getMessage()));
            return;
        }
        finally
        {
            // The finally block also runs when an IOException or InterruptedException propagates,
            // passing the current cancel state to closeReport.
            UndoChangesReport.getInstance().outputErrors(5);
            UndoChangesReport.getInstance().closeReport(SongKong.taskMonitor.isReportCancelled(), 5);
        }
    }
}
