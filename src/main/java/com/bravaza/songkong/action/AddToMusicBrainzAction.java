/*
 * Menu action whose behaviour comes entirely from the shared primary-task base class, configured
 * with an AddToMusicBrainzTaskDetail.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AddToMusicBrainzTaskDetail;

import java.awt.event.ActionListener;

public class AddToMusicBrainzAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public AddToMusicBrainzAction()
    {
        super(new AddToMusicBrainzTaskDetail());
    }
}
