/*
 * Edit-songs primary task that opens its own start dialog instead of using the superclass's start
 * behaviour.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.startdialog.editsongs.StartEditSongsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EditSongsAction extends SongKongPrimaryTaskAction implements ActionListener {

    public EditSongsAction() {
        super(new EditSongsTaskDetail());
    }

    @Override
    protected void startTask(ActionEvent e) {
        // A null event, as from a call made outside the UI, does nothing. Otherwise temporary song
        // data is cleared before the dialog opens.
        if (e != null) {
            BusyCursor.setBusy();
            SongCache.deleteTemporarySongDataWithMsg();
            new StartEditSongsDialog();
        }
    }
}
