/*
 * Action whose behaviour comes entirely from the primary-task base class, given a
 * BandcampTaskDetail.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;

import java.awt.event.ActionListener;

public class BandcampAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public BandcampAction()
    {
        super(new BandcampTaskDetail());
    }
}
