/*
 * Builds the progress page for deleting reports. Routes sit under /delete_reports, the header is a
 * plain title, and both createPage variants end in a cancelable page with new
 * DeleteReportsCounters.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.DeleteReportsCounters;

import j2html.tags.Tag;

import java.time.LocalDateTime;

/**
 * Progress Page for Delete Reports
 */
public class DeleteReportsProgressPage extends AbstractProgressPage
{
    public String getHeaderText()
    {
        return "";
    }

    //The task is identified by the formatted current date and time rather than a path
    public DeleteReportsProgressPage(LocalDateTime now)
    {
        super(dtf.format(now));
    }

    protected String getRoutePathRoot()
    {
        return "/delete_reports";
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(TextLabel.MENU_DELETE_REPORTS.getMsg());
    }

    @Override
    public String createPage()
    {
        // The no-argument form passes null for all four messages.
        return createPage(null, null, null, null);
    }

    public String createPage(String error, String success, String warning, String info)
    {
        Counters counters = new DeleteReportsCounters();
        // Cancelable rather than pausable, unlike the duplicates progress page; a new counters
        // object is made on every call.
        return createCanceablePage(error, success, warning, info, counters);
    }
}
