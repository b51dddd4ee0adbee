/*
 * Primary-task action that applies the last preview: it skips the folder check and, when invoked
 * with an event, shows the task's start dialog under a busy cursor.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.ui.BusyCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ApplyPreviewAction extends SongKongPrimaryTaskAction implements ActionListener
{
    public ApplyPreviewAction()
    {
        super(new ApplyPreviewDetail());
    }

    /**
     * Applies the last preview, so no folder is asked for.
     */
    @Override
    public boolean isProblemWithFoldersSelected()
    {
        return false;
    }

    @Override
    protected void startTask(ActionEvent e)
    {
        // A null event starts nothing.
        if(e != null)
        {
            BusyCursor.setBusy();

            try
            {
                taskDetail.getStartDialog().setVisible(true);
            }
            catch (SongKongException ske)
            {
                // On failure the cursor is reset before the message appears, and a null exception
                // message is shown as empty text.
                BusyCursor.setReady();
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ske.getMessage()));
            }
        }
    }
}
