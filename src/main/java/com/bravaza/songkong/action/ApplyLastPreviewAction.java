/*
 * Swing action that, when it gets a non-null event, shows the start dialog built by an
 * ApplyLastPreviewDetail under a busy cursor. If building that dialog throws a SongKongException,
 * the cursor is reset and the exception's message is shown in a message box over the main window.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyLastPreviewDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.ui.BusyCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Start the Apply Last Preview task.
 */
public class ApplyLastPreviewAction extends SongKongPrimaryTaskAction implements ActionListener
{

    public ApplyLastPreviewAction()
    {
        // A fresh detail object is passed up for each action; startTask asks it for the start
        // dialog.
        super(new ApplyLastPreviewDetail());
    }

    /**
     * Open {@link com.bravaza.songkong.ui.startdialog.applylastpreview.StartApplyLastPreviewDialog}
     *
     */
    @Override
    protected void startTask(ActionEvent e)
    {
        // A null event does nothing: the cursor is not changed and no dialog opens.
        if (e != null)
        {
            BusyCursor.setBusy();
            try
            {
                taskDetail.getStartDialog().setVisible(true);
            }
            catch (SongKongException ske)
            {
                //If something went wrong we dont want the cursor to stay busy
                BusyCursor.setReady();
                // nullToEmpty keeps a message-less exception from passing null to the message box,
                // which then shows empty text.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ske.getMessage()));
            }
        }
    }
}
