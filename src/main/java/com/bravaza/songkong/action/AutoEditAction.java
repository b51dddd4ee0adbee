/*
 * Action that runs the auto-edit task through the shared primary-task base class.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;

public class AutoEditAction extends SongKongPrimaryTaskAction
{
    public AutoEditAction()
    {
        super(new AutoEditTaskDetail());
    }
}
