/*
 * Shows the progress of any running task, taking the header message, the route root and the
 * counters from the task detail passed in, and renders through the inherited pausable page layout.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;

import j2html.tags.Tag;

/**
 * Progress
 */
public class ProgressPage extends AbstractProgressPage
{
    @Override
    public String getHeaderText()
    {
        return  "";
    }

    public ProgressPage(AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(taskDetail.getStartedMessage());
    }


    @Override
    protected String getRoutePathRoot()
    {
        // Taking the route from the task detail lets this one class serve every task type.
        return taskDetail.getRoutePath();
    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        return createPausablePage(error,success, warning, info, taskDetail.getCounters());
    }
}
