/*
 * Builds the body of a Bandcamp report. It prints artwork limiter statistics, resets the shared
 * timings, and passes the current BandcampReport to the inherited body builder, which needs
 * BandcampReport.createStartOfReport to have run.
 */
package com.bravaza.songkong.reports.bandcampreport;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.reports.AbstractReportCreator;
import com.bravaza.songkong.reports.Timings;

import java.io.IOException;

public class BandcampReportCreator extends AbstractReportCreator
{
   @Override
   public void createBodyOfReport() throws InterruptedException, IOException, NetworkRetriesExceededException
   {
      ArtworkLimiter.printStats();
      Timings.reset();

      createBodyOfReport(BandcampReport.getInstance());
   }
}
