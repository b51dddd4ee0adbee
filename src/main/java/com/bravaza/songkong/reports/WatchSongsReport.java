/*
 * A watch-songs variant of the fix-songs report that reuses its sections and layout. It changes
 * only the file base name, the page titles, the preview flag taken from the watch controller, and
 * the report type saved to preferences.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.analyse.analyser.ReportType;
import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.util.Set;

public class WatchSongsReport extends FixSongsReport
{
    public static WatchSongsReport getInstance()
    {
        return (WatchSongsReport) current;
    }

    @Override
    protected String getReportBase()
    {
        // nf formats the report id that is appended to the watch-songs message to form the base
        // for every file name.
        String reportNameBase = InfoMessage.MSG_WATCH_SONGS_REPORT.getMsg() + nf.format(currentReportId);
        return reportNameBase;
    }

    public WatchSongsReport(int currentReportId)
    {
        super(currentReportId);
    }

    /**
     * setup report ready to create
     *
     *
     * @param currentReportId
     */
    public static void createStartOfReport(int currentReportId)
    {
        // Sets this report as the shared current one and records its id and WATCH_SONGS type in
        // preferences.
        current = new WatchSongsReport(currentReportId);
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(ReportType.WATCH_SONGS);
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        MainWindow.logger.warning("WatchSongsReportInit:" +currentReportId);
        MainWindow.userInfoLogger.severe("WatchSongsReportInit:"+currentReportId);
    }

    @Override
    protected void setupHeaderAndPages(Set<String> sectionToCreate) throws IOException
    {
        // The preview flag comes from WatchSongsController, and the same title is used for both
        // title arguments.
        setupHeaderAndPages(sectionToCreate, InfoMessage.MSG_WATCH_SONGS_REPORT_TITLE.getMsg() ,InfoMessage.MSG_WATCH_SONGS_REPORT_TITLE.getMsg() , createMenuItems(),WatchSongsController.isPreview());
    }


    /**
     * Output Charts
     *
     */
    public void outputChart()
    {
        // The summary is written into the main report file under the watch-songs title, with the
        // second argument null.
        summarySection.outputSummary(InfoMessage.MSG_WATCH_SONGS_REPORT_TITLE, null, getUTF8Writer(getFile()));
    }


}
