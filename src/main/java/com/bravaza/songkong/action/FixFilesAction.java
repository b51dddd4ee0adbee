/*
 * Starts the Fix Songs task on the files or folder named in the main window's folder field, and
 * binds it to Fix Songs with a menu-shortcut M accelerator. A call with a real event first
 * restores the window if it is minimised and then opens a start dialog where the user picks what
 * to fix. A call with a null event skips that dialog: it resets the counters, shows the progress
 * dialog and runs the FixSongs worker at once. Both paths first call init, then stop if the folder
 * field is empty or the selection cannot be decoded.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.FixSongsDialog;
import com.bravaza.songkong.ui.startdialog.StartFixSongsDialog;
import com.bravaza.songkong.ui.swingworker.FixSongs;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The Fix Songs action
 */
public class FixFilesAction extends SongKongPrimaryTaskAction implements ActionListener
{

   /**
    * Creates a new <code>FixFilesAction</code> instance.
    */
   public FixFilesAction()
   {
      super(TextLabel.MENU_FIX_SONGS.getMsg());
      addIcon(Icons.LOCAL_AUTOCORRECT);
      putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_FIX_SONGS.getMsg());
      // The platform's menu shortcut mask makes this Ctrl+M or Cmd+M, depending on the system.
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                             KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   }

   public final void actionPerformed(ActionEvent e)
   {
       // A null event marks a call made from code rather than from the user, so the window is only
       // restored for user clicks.
       if(e!=null)
       {
           if (SongKong.mainWindow.frame.getState() == Frame.ICONIFIED)
           {
               SongKong.mainWindow.frame.setState(Frame.NORMAL);
               SongKong.mainWindow.frame.toFront();
           }
       }

       init();
       // This check runs before decoding, so an empty field never reaches FileMapping.
       if (SongKong.mainWindow.getFolderField().getText().length() == 0)
       {
           JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FIX_SONGS_NEED_FOLDER.getMsg());
           return;
       }

       // A false result ends the action here with no message of its own; the revert action passes
       // the two flags the other way round.
       if (!FileMapping.decodeFileSelection(SongKong.mainWindow.getFolderField().getText(),false,true))
       {
           return;
       }

       if(e!=null)
       {
            //Do we want to fix all files or just the highlighted ones?
            SongKong.mainWindow.disable();
            // The main window is already disabled at this point, so a failure must re-enable it or
            // the window would stay locked.
            try
            {
                StartFixSongsDialog fixSongDialog = new StartFixSongsDialog();
                fixSongDialog.setVisible(true);
            }
            catch (SongKongException ske)
            {
                SongKong.mainWindow.enable();
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame,ske.getMessage());
            }
       }
       else
       {
           // Counters are cleared before the dialog opens, so the dialog shows only this run's
           // totals.
           Counters.resetCounters();
           SongKong.mainWindow.dialog=new FixSongsDialog();
           SongKong.mainWindow.dialog.setVisible(true);
           FixSongs fix = new FixSongs(false,null);
           // The worker is attached to the dialog before execute, so the dialog holds it from the
           // moment the task starts.
           SongKong.mainWindow.dialog.setSwingWorker(fix);
           fix.execute();
       }

   }
}
