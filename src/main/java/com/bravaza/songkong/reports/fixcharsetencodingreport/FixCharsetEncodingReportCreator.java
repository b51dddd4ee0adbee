package com.bravaza.songkong.reports.fixcharsetencodingreport;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;

import java.io.IOException;

public class FixCharsetEncodingReportCreator extends AbstractReportCreator
{
    /**
     * Create a report
     *
     * @throws InterruptedException if process should be cancelled
     * @throws IOException          any problem writing to report files
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {
        ArtworkLimiter.printStats();
        Timings.reset();
        // createStartOfReport must have run first, because getInstance casts whichever report is
        // current.
        createBodyOfReport(FixCharsetEncodingReport.getInstance());
    }
}
