/*
 * Primary-task action whose behaviour comes from SongKongPrimaryTaskAction, bound here to an
 * UndoChangesTaskDetail.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;

public class UndoChangesAction extends SongKongPrimaryTaskAction
{
    public UndoChangesAction()
    {
        super(new UndoChangesTaskDetail());
    }
}
