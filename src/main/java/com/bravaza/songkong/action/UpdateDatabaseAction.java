/*
 * Asks the user to confirm, then runs HibernateUtil.updateDatabase on a SwingWorker while a
 * progress dialog is shown. actionPerformed leads to run, which stores the dialog in the shared
 * SongKong.mainWindow.dialog field and starts the worker. The worker's done method later closes
 * that same dialog and reports any failure in an error box.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.EmptyDbProgressDialog;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class UpdateDatabaseAction extends AbstractAction
{
    public UpdateDatabaseAction()
    {
        super(TextLabel.MENU_EMPTY_DB.getMsg());
        // Swing menu items use SMALL_ICON and buttons prefer LARGE_ICON_KEY, so both sizes are
        // registered.
        putValue(Action.SMALL_ICON, Icons.EMPTY_DATABASE.getIconSmall());
        putValue(Action.LARGE_ICON_KEY, Icons.EMPTY_DATABASE.getIconLarge());
        putValue(Action.SHORT_DESCRIPTION, TextLabel.MENU_EMPTY_DB.getMsg());
    }

    /**
     * Swing Worker class
     */
    class EmptyDb extends SwingWorker<String, Object>
    {

        /**
         * Runs off the event dispatch thread so the UI does not freeze while the database is updated
         */
        @Override
        public String doInBackground() throws Exception
        {
            // Progress has a single step: the maximum is set to 1 before the update, and
            // refreshProgress(0) is called after the update returns; the returned string is not
            // used.
            SongKong.setMaxProgress(1);
            HibernateUtil.updateDatabase();
            SongKong.refreshProgress(0);
            return "";
        }

        /**
         * Called on the event dispatch thread once doInBackground has completed
         */
        @Override
        protected void done()
        {
            SongKong.mainWindow.dialog.close();
            // get rethrows any exception from doInBackground, wrapped in an ExecutionException. A
            // failed update therefore lands in this catch after the dialog is already closed, and
            // is logged to both loggers and shown to the user.
            try
            {
                get();
            }
            catch (Exception ex)
            {
                MainWindow.logger.severe("Failed to update database: " + ex);
                MainWindow.userInfoLogger.severe("Failed to update database: " + ex);
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                        InfoMessage.MSG_ERROR_OCCURRED.getMsg("\n" + ex.getMessage()),
                        UIManager.getString("OptionPane.titleText"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    /**
     * User has request empty db, confirm
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        //Just confirm that the user really want to continue
        int decision = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame,
                            InfoMessage.MSG_EMPTY_DB_CONFIRM.getMsg(),
                            UIManager.getString("OptionPane.titleText"),
                            JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the prompt, leaves the database untouched.
        if (decision == JOptionPane.YES_OPTION)
        {
            run();
        }
    }

    /**
     * User confirmed request
     */
    public void run()
    {
        // The dialog must be assigned before execute, because done reads
        // SongKong.mainWindow.dialog to close it. run itself does not ask for confirmation, so a
        // direct call skips the prompt.
        SongKong.mainWindow.dialog = new EmptyDbProgressDialog();
        SongKong.mainWindow.dialog.setVisible(true);
        new EmptyDb().execute();
    }
}
