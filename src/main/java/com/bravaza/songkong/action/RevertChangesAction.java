/*
 * Starts the Undo Changes task on the files or folder named in the main window's folder field, and
 * binds it to Undo Changes with a menu-shortcut U accelerator. A call with a real event restores a
 * minimised window and opens a start dialog where the user chooses what to undo. A null event runs
 * the Revert worker straight away under a progress dialog. Both paths first call init and need a
 * non-empty folder field and a selection that decodes.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.UndoChangesDialog;
import com.bravaza.songkong.ui.startdialog.StartUndoDialog;
import com.bravaza.songkong.ui.swingworker.Revert;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 * The Undo Changes action
 */
public class RevertChangesAction extends SongKongPrimaryTaskAction
{
   public RevertChangesAction()
   {
      super(TextLabel.MENU_UNDO_CHANGES.getMsg());
      addIcon(Icons.REVERT_SAVE);
      putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_UNDO_CHANGES.getMsg());
      putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                     KeyEvent.VK_U, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   }

   public final void actionPerformed(ActionEvent e)
   {
       // Only user-triggered calls restore the window; a null event comes from code.
       if(e!=null)
       {
           if (SongKong.mainWindow.frame.getState() == Frame.ICONIFIED)
           {
               SongKong.mainWindow.frame.setState(Frame.NORMAL);
               SongKong.mainWindow.frame.toFront();
           }
       }

       init();
       if (SongKong.mainWindow.getFolderField().getText().length() == 0)
       {
           JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_REVERT_SONGS_NEED_FOLDER.getMsg());
           return;
       }

       // The flags are the reverse of the fix action's call, and a false result returns quietly.
       if (!FileMapping.decodeFileSelection(SongKong.mainWindow.getFolderField().getText(),true,false))
       {
           return;
       }

       if(e!=null)
       {
            //Let the user choose what to undo
            SongKong.mainWindow.disable();
            // Unlike the fix action, dialog creation here is not wrapped in a handler, so the
            // window is re-enabled only through the dialog's own code.
            StartUndoDialog startUndoDialog = new StartUndoDialog();
            startUndoDialog.setVisible(true);
       }
       else
       {
            // This direct path disables the main window itself before the progress dialog appears.
            SongKong.mainWindow.disable();
            SongKong.mainWindow.dialog=new UndoChangesDialog();
            SongKong.mainWindow.dialog.setVisible(true);
            SwingWorker revert = new Revert();
            // The worker is attached before execute so the dialog can track it from the start.
            SongKong.mainWindow.dialog.setSwingWorker(revert);
            revert.execute();
       }
   }
}
