/*
 * Primary-task action whose behaviour comes from SongKongPrimaryTaskAction, bound here to a
 * WatchSongsTaskDetail.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;

import java.awt.event.ActionListener;

public class WatchAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public WatchAction()
    {
        super(new WatchSongsTaskDetail());
    }
}
