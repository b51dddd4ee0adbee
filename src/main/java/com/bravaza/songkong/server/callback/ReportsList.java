/*
 * Handles the Spark route for the reports list by making sure the reports index file exists in the
 * platform report folder, then redirecting the browser to it. The standalone flag picks the page
 * name checked and redirected to, and the boolean passed when the page is regenerated. A failure
 * logs the error, sets status 500 and returns a localized message. Success returns an empty body
 * because the redirect carries the answer.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Redirect to the reports page, creating it first if it does not exist,
 * adding a time param to stop caching
 */
public class ReportsList
{
    public String processRoute(Request request, Response response, boolean isStandalonePage)
    {
        try
        {
            if (isStandalonePage)
            {
                //create if doesn't exist
                File reportsIndex = new File(Platform.getPlatformReportFolder(), ReportsIndexPage.LOCAL_REPORTS_PAGE);
                if (!reportsIndex.exists())
                {
                    ReportsIndexPage.recreateReportsIndexPage(false);
                }
                // The query string is the current time in milliseconds, so each redirect URL
                // differs and a browser cache cannot serve a stale copy.
                response.redirect(ReportsIndexPage.LOCAL_REPORTS_PAGE + "?" + new Date().getTime());
            }
            else
            {
                //create if doesn't exist
                File reportsIndex = new File(Platform.getPlatformReportFolder(), ReportsIndexPage.REPORTS_PAGE);
                if (!reportsIndex.exists())
                {
                    ReportsIndexPage.recreateReportsIndexPage(true);
                }
                response.redirect(ReportsIndexPage.REPORTS_PAGE + "?" + new Date().getTime());
            }
        }
        catch (Throwable e)
        {
            // Any Throwable lands here, including errors raised while the index page is being
            // recreated.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to edit songs:" + e.getMessage());
            response.status(500);
            return InfoMessage.MSG_UNABLE_TO_DISPLAY_REPORT.getMsg();
        }
        return "";
    }
}
