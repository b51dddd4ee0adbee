/*
 * Serves the status-report progress view under /statusreport, titled with the status-report menu
 * label.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.StatusReportCounters;
import com.bravaza.songkong.util.NavbarHelper;

import j2html.tags.Tag;

public class StatusReportProgressPage extends AbstractProgressPage {

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected String getRoutePathRoot()
    {
        return "/statusreport";
    }

    @Override
    protected Tag getHeader()
    {
        return NavbarHelper.createSimpleHeader(TextLabel.MENU_STATUS_REPORT.getMsg());
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        // Unlike the edit, fix, undo and watch pages, this one is built through
        // createCanceablePage rather than createPausablePage, again with a fresh counters object
        // per call.
        return createCanceablePage(error, success, warning, info, new StatusReportCounters());
    }
}
