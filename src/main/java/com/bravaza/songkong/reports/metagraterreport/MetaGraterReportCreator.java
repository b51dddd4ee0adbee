/*
 * Produces the body of the MetaGrater report. It prints artwork-limiter statistics, resets
 * timings, and passes the current MetaGraterReport to the inherited overload.
 * MetaGraterReport.createStartOfReport must therefore have run first, or getInstance fails.
 */
package com.bravaza.songkong.reports.metagraterreport;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;

import java.io.IOException;

/**
 * Create the MetaGrater report
 */
public class MetaGraterReportCreator extends AbstractReportCreator {

    public MetaGraterReportCreator() {
    }


        /**
     * @throws InterruptedException
     * @throws IOException
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException {
        ArtworkLimiter.printStats();
        Timings.reset();
        createBodyOfReport(MetaGraterReport.getInstance());
    }

}
