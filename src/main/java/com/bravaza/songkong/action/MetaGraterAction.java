/*
 * Primary-task action whose only role is to hand a MetaGraterTaskDetail to its superclass.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;

/**
 * Action to run MetaGrater
 */
public class MetaGraterAction extends SongKongPrimaryTaskAction
{
    public MetaGraterAction()
    {
        super(new MetaGraterTaskDetail());
    }
}
