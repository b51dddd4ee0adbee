/*
 * Primary task action whose behaviour comes from the superclass, configured with the
 * delete-duplicates task detail.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;

public class DeleteDuplicatesAction extends SongKongPrimaryTaskAction {
    public DeleteDuplicatesAction()
    {
        super(new DeleteDuplicatesTaskDetail());
    }
}
