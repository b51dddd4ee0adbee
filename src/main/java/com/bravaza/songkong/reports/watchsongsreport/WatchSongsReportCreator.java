/*
 * Fills in the body of the current Watch Songs report. It logs the artwork limiter statistics,
 * resets the timings, and then hands the report to the inherited body builder.
 */
package com.bravaza.songkong.reports.watchsongsreport;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;

import java.io.IOException;

/**
 * Create WatchSongs report
 */
public class WatchSongsReportCreator extends AbstractReportCreator
{
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        ArtworkLimiter.printStats();
        Timings.reset();

        // Relies on createStartOfReport having set a WatchSongsReport as current, or the cast in
        // getInstance fails.
        createBodyOfReport(WatchSongsReport.getInstance());
    }
}
