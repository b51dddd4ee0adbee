package com.bravaza.songkong.reports.scripterreport;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;

import java.io.IOException;

/**
 * Create a report for the scripter task
 */
public class ScripterReportCreator  extends AbstractReportCreator
{
    /**
     * Create the body of the report
     *
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    @Override
    public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
    {

        // createStartOfReport must already have run, because getInstance below casts the current
        // report to ScripterReport.
        ArtworkLimiter.printStats();
        Timings.reset();

        //Create standard report
        createBodyOfReport(ScripterReport.getInstance());
    }
}
