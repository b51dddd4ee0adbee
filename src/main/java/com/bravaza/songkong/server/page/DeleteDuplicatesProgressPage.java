/*
 * Builds the progress page shown while duplicate deletion runs for a given task detail. Its route
 * root is /deleteduplicates and its header is a plain title. createPage produces a pausable page
 * with a new DeleteDuplicatesCounters on each call, where the report-deletion page is cancelable
 * instead.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.DeleteDuplicatesCounters;

import j2html.tags.Tag;

/**
 * Progress Page for Delete Duplicates
 */
public class DeleteDuplicatesProgressPage extends AbstractProgressPage
{
    public String getHeaderText()
    {
        return "";
    }

    public DeleteDuplicatesProgressPage(AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
    }

    protected String getRoutePathRoot()
    {
        return "/deleteduplicates";
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg());
    }

    public String createPage(String error, String success, String warning, String info)
    {
        // A fresh counters object is created for each render and handed to createPausablePage
        // along with all four messages.
        return createPausablePage(error, success, warning, info, new DeleteDuplicatesCounters());
    }
}
