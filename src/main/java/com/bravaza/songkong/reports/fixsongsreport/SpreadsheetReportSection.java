/*
 * Writes the spreadsheet part of a report. It fetches the record numbers processed under the
 * current report id, then works through them in batches sized from the maximum heap. For each
 * batch it loads the stored song diffs, deserializes each one with Kryo into MetadataAllChanges
 * and writes one row per record. Output rolls over to a new numbered .xlsx file once the counted
 * rows pass MAX_SPREADSHEET_SIZE. Progress is shared through the report-creation counter, split
 * evenly across batches with any leftover added at the end. call() wraps the work so that failures
 * are recorded in Errors rather than thrown.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.reports.Timings;
import com.bravaza.songkong.reports.spreadsheet.SpreadsheetReport;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.StatelessSession;

public class SpreadsheetReportSection implements Callable<Boolean>
{
    /**
     * Shared by all instances; 0 means the size has not been worked out yet, and
     * getMaxRecNosToProcessInBatch fills it in on first use.
     */
    private static int batchSize = 0;

    /*
    Once more rows than this have been written start a new spreadsheet
     */
    public static final int MAX_SPREADSHEET_SIZE        = 1000000;


    /**
     * Used both as the subfolder under the platform report folder and as the prefix of every
     * spreadsheet file name.
     */
    private String   reportBase;
    /**
     * Total progress units this section may add, divided between batches by outputReport.
     */
    private int      maxProgress;


    public SpreadsheetReportSection(String reportBase, int maxProgress)
    {
        this.reportBase = reportBase;
        this.maxProgress=maxProgress;
    }

    /**
     * Index 0 gives <reportFolder>/<base>/<base>_spreadsheet.xlsx. Later indexes append the
     * number, so index 2 gives <base>_spreadsheet2.xlsx.
     */
    protected String getSpreadSheetName(int spreadsheetCount)
    {
        if(spreadsheetCount==0) //First name
        {
            return Platform.getPlatformReportFolder() + File.separator + reportBase + "/" + reportBase + "_spreadsheet.xlsx";
        }
        else //Subsequent files after split
        {
            return Platform.getPlatformReportFolder() + File.separator + reportBase + "/" + reportBase + "_spreadsheet" + spreadsheetCount + ".xlsx";
        }
    }

    /**
     * Returns null instead of throwing when construction fails with a NullPointerException or an
     * Error. Only the NullPointerException is also added to Errors; the Error is just logged with
     * the current memory use. The second constructor argument is true here, while the status
     * subclass passes false.
     */
    protected SpreadsheetReport createNewSpreadsheet(int spreadsheetCount) throws IOException
    {
        SpreadsheetReport sr=null;
        try
        {
            sr = new SpreadsheetReport(getSpreadSheetName(spreadsheetCount), true);
        }
        catch(NullPointerException npe) //Belt and braces
        {
            MainWindow.logger.log(Level.SEVERE, "Failed to Create reportFile probably because no font installed:" + npe.getMessage(), npe);
            Errors.addError("Failed to Create reportFile probably because no font installed:" + npe.getMessage());
        }
        catch(Error e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed to Create reportFile because no font installed:" + outputMem(), e);
        }
        return sr;
    }

    /**
     * Converts the maximum heap to MB: above 1000 MB gives batches of 2000, otherwise 1000. For
     * example, a 2048 MB heap gives 2000.
     */
    private static void setMaxRecNosToProcessInBatch()
    {
        long heap = Runtime.getRuntime().maxMemory();
        long cacheAvailableMb = heap/1024/1024;

        if(cacheAvailableMb > 1000)
        {
            batchSize = 2000;
        }
        else
        {
            batchSize = 1000;
        }
    }

    /**
     * Batch size is calculated once, larger if more than 1000MB of heap is available
     * @return number of recNos to process in one batch
     */
    public static int getMaxRecNosToProcessInBatch()
    {
        // Zero marks the value as unset, so the heap is read only on the first call and the result
        // is reused afterwards.
        if(batchSize == 0)
        {
            setMaxRecNosToProcessInBatch();
        }
        return batchSize;
    }

    public void outputReport()  throws IOException
    {
        int reportId = ReportCache.getCurrentReportId();
        System.gc();
        StatelessSession statelessSession = null;
        SpreadsheetReport sr = null;
        List<Integer> recNos = null;
        long dur = Timings.start();
        try
        {
            // This session serves only the record-number lookup and is closed in the finally
            // block; a second session is opened later for the writing phase.
            statelessSession = HibernateUtil.getStatelessSession();
            recNos = SongProcessedCache.findRecnosByReportId(statelessSession, reportId);
            MainWindow.logger.warning("RecordsProcessed:" + recNos.size());
        }
        catch(Throwable t)
        {
            // On a lookup failure the error is logged, recorded and counted, and the method
            // returns before any spreadsheet file is created.
            MainWindow.logger.log(Level.SEVERE, "Unable to get list of all changes for recNos:" + t.getMessage(), t);
            Errors.addError("Failed to create song changes section:" + t.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }
        finally
        {
            HibernateUtil.closeSession(statelessSession);
        }
        Timings.end("2.1!Spreadsheet:GetRecNos", dur);

        MainWindow.logger.log(Level.SEVERE, "Started Row Processing:" + outputMem());

        int rowsInSpreadsheetCount=0;
        int spreadsheetCount=0;
        try
        {
            // The first file uses index 0. If it cannot be created the method returns, and the
            // finally block still logs memory and closes the session.
            sr = createNewSpreadsheet(spreadsheetCount);
            if(sr==null)
            {
                return;
            }

            //Headings
            sr.writeHeader();
            // This session is closed in the finally block below, whether writing succeeds or
            // fails.
            statelessSession = HibernateUtil.getStatelessSession();
            // Ceiling division gives the batch count: 4500 recNos with batches of 2000 gives
            // (4500+1999)/2000 = 3. No recNos gives 0, which is raised to 1 so the division on the
            // next lines never divides by zero.
            int callsToBatch = (recNos.size() + getMaxRecNosToProcessInBatch() - 1)/getMaxRecNosToProcessInBatch();

            if(callsToBatch==0)
            {
                callsToBatch=1;
            }
            // Integer division happens before Math.round, so the fraction is already dropped. With
            // maxProgress 100 and 3 batches the step is 33, leaving a remainder of 1.
            int progressStepSize = Math.round(maxProgress/ callsToBatch);

            //Wont work if more than one call to batch but still gives approx correct progress
            int remainder = Math.round(maxProgress - (callsToBatch * progressStepSize));

            dur = Timings.start();
            // The loop takes full batches only while strictly more than one batch is left, so the
            // last batch, full or partial, is written after the loop. For example, 4500 recNos
            // gives two loop batches of 2000, then 500 after the loop; exactly 4000 gives one loop
            // batch, then 2000 after the loop.
            while(recNos.size() >getMaxRecNosToProcessInBatch())
            {
                //Sublist view only , so not like to cause memory problems
                List<Integer> batch = recNos.subList(0, getMaxRecNosToProcessInBatch());
                outputBatch(sr, batch, progressStepSize);
                //Continue with a view of the remaining recNos
                recNos = recNos.subList(getMaxRecNosToProcessInBatch(), recNos.size());
                // A full batch size is added even when some recNos have no stored diff, so this
                // counts records handed over rather than rows actually written.
                rowsInSpreadsheetCount += getMaxRecNosToProcessInBatch();

                //Check if reached max spread sheet size
                if(rowsInSpreadsheetCount > MAX_SPREADSHEET_SIZE)
                {
                    // The check runs after a whole batch and uses >, so with batches of 2000 the
                    // first file closes at 1,002,000 counted rows (501 batches), not at exactly
                    // 1,000,000. The new file gets its own header row and the count starts again.
                    sr.finish();
                    spreadsheetCount++;
                    sr = createNewSpreadsheet(spreadsheetCount);
                    sr.writeHeader();
                    rowsInSpreadsheetCount = 0;
                }
            }
            // Writes the final batch: whatever is left after the loop, which is at most one full
            // batch.
            if (recNos.size() > 0)
            {
                outputBatch(sr, recNos, progressStepSize);
            }


            // Adds the units lost to integer division, for example 1 when 100 is split over 3
            // batches, so the counter reaches the full maxProgress.
            if (remainder > 0)
            {
                Counters.getReportCreation().add(remainder);
                SongKong.refreshProgress(22);
            }
            Timings.end("2.2!Spreadsheet:Write", dur);
        }
        catch(Throwable t)
        {
            // Any failure during writing is logged, recorded and counted. The finally block still
            // finishes the current spreadsheet, so rows already written are kept.
            MainWindow.logger.log(Level.SEVERE, "Unable to do complete Spreadsheet Report:" + t.getMessage(), t);
            Errors.addError("Unable to do complete Spreadsheet Report:" + t.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return;
        }
        finally
        {
            MainWindow.logger.log(Level.SEVERE, "Finished Row Processing:"+ outputMem());
            //These things can use a lot of memory so really need to be sure cleaned up
            if(sr!=null)
            {
                // Finishing the spreadsheet here covers both the normal end and an early exit. The
                // file replaced at a rollover was already finished inside the loop.
                sr.finish();
            }

            MainWindow.logger.log(Level.SEVERE, "Finalized Row Processing:"+ outputMem());
            System.gc();
            MainWindow.logger.log(Level.SEVERE, "Freed Memory:" + outputMem());

            HibernateUtil.closeSession(statelessSession);
        }
    }

    /**
     * Get the data to output in a batch and then output it
     *
     * @param sr
     * @param batchTags
     * @param progressStepSize
     */
    private void outputBatch(SpreadsheetReport sr, List<Integer> batchTags, int progressStepSize) throws IOException
    {
         //update progress once per file
        ReportProgressCalc rpc = new ReportProgressCalc();
        // The tracker is set up with the number of records in the batch and the share of progress
        // this batch may add.
        rpc.init(batchTags.size(), progressStepSize, "Spreadsheet");

        long dur = Timings.start();
        // Keying the diffs by recNo lets rows be written in batchTags order rather than the order
        // the cache returns them. If two diffs share a recNo, the later one replaces the earlier.
        Map<Integer, SongDiff>songDiffMap = new LinkedHashMap<Integer, SongDiff>();
        List<SongDiff> diffs = SongChangesCache.getReadOnlySongDiffs(batchTags);
        for(SongDiff next:diffs)
        {
            songDiffMap.put(next.getRecNo(), next);
        }
        Timings.end("2.2.1!SpreadsheetBatch:GetSongDiffs", dur);

        dur = Timings.start();
        for (Integer next : batchTags)
        {
            // A recNo with no stored diff writes no row, but it still advances progress.
            SongDiff sd = songDiffMap.get(next);
            if (sd != null)
            {
                // Each diff holds a Kryo-serialized MetadataAllChanges, which SpreadsheetReport
                // writes as one row.
                MetadataAllChanges mas=KryoSerializationHelper.deserialize(sd.getDiff(), MetadataAllChanges.class);
                sr.writeDatatoXlsFile(mas);
            }
            rpc.incProgress();
        }
        rpc.addProgress();
        Timings.end("2.2.2!SpreadsheetBatch:WriteDataToXls", dur);
    }

    public static String outputMem()
    {
        MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        // Reports used and maximum heap in whole MB using integer division. If the JVM reports the
        // maximum as undefined (-1), it shows as 0.
        return InfoMessage.MSG_MEMORY_USAGE.getMsg(memBean.getHeapMemoryUsage().getUsed()/1024/1024,memBean.getHeapMemoryUsage().getMax()/1024/1024);
    }

    /**
     * Create the Spreadsheet Report
     *
     */
    @Override
    public Boolean call()
    {
        try
        {
            // Errors and exceptions from the report are added to Errors instead of being
            // propagated, and the method returns true once they are recorded.
            long t=Timings.start();
            outputReport();
            Timings.end("2!SpreadsheetReportSection", t);
        }
        catch (Exception ex)
        {
            Errors.addError(ex.getMessage(), ex);
        }
        catch (Error err)
        {
            Errors.addError(err.getMessage(), err);
        }
        return true;
    }
}
