/*
 * Song details section for the Status Report. It passes the report id, report base and task detail
 * to the parent with the Status Report title, and takes its menu from the StatusReport singleton.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.reports.browseby.SongDetailsSection;
import com.bravaza.songkong.text.InfoMessage;

import j2html.tags.ContainerTag;

import java.util.concurrent.Callable;

/**
 * Song details section of the Status Report
 */
public class StatusReportSongDetailsSection extends SongDetailsSection implements Callable<Boolean> {

    public StatusReportSongDetailsSection(int currentReportId, String reportBase,AbstractTaskDetail taskDetail) {
        super(currentReportId,reportBase,InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg(),taskDetail);
    }

    @Override
    protected ContainerTag getMenuItems() {
        return StatusReport.getInstance().getMenuItems();
    }
    @Override
    public String getTitle() {
        return InfoMessage.MSG_STATUS_REPORT_TITLE.getMsg();
    }

    /**
     * Fixed at false, so this section is never rendered as a preview.
     */
    @Override
    public boolean isPreview() {
        return false;
    }
}
