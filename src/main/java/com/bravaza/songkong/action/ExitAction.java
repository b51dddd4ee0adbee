/*
 * Shuts the application down. Any layout is saved and the frame hidden first. A SwingWorker then
 * runs the license exit step, closes the database factory and, after a pause, the caches. Finally
 * done() releases the single-instance lock and exits the JVM. The exit code is 1 when the action
 * was built for an error exit or when any step or get() fails, and 0 otherwise.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SingleInstanceLock;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

public class ExitAction extends AbstractAction
{
    /**
     * When true, the exit code is 1 even if every shutdown step succeeded.
     */
    private boolean isExitingBecauseOfError = false;

    /**
     * Set whether application will exit with 0 or 1
     *
     * @param isExitingBecauseOfError
     */
    public ExitAction(boolean isExitingBecauseOfError)
    {
        super(TextLabel.MENU_EXIT.getMsg());
        this.isExitingBecauseOfError = isExitingBecauseOfError;
        // In headless mode the Toolkit calls throw HeadlessException, so no keyboard shortcut is
        // set. Otherwise Q with the platform menu modifier triggers exit.
        if (!GraphicsEnvironment.isHeadless())
        {
            putValue(ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
    }


    public class BackgroundWorker extends SwingWorker<Integer, Object>
    {
        @Override
        public Integer doInBackground() throws Exception
        {

            try
            {
                LicenseVerifier.exitSongKong();

                HibernateUtil.closeFactory();

                //Ensure db factory closed before shutting down cache
                try
                {
                	// The three-second pause gives the factory time to close. An interrupt is
                	// swallowed so that the cache still gets closed.
                	Thread.sleep(3000);
                }
                catch (Exception e)
                {
                }
                EhCaching.closeCache();
            }
            //Indicate failure with return code
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                // Any failure in license exit, factory close or cache close skips the remaining
                // steps and yields exit code 1.
                return 1;
            }
            return 0;
        }

        @Override
        protected void done()
        {
            try
            {
                int result = get();
                //unlock files
                SingleInstanceLock.release();
                if (isExitingBecauseOfError)
                {
                    System.exit(1);
                }
                else
                {
                    System.exit(result);
                }
            }
            catch (Exception ex)
            {
                System.exit(1);
            }
        }
    }


    /**
     * Exit the application.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(SongKong.mainWindow != null && SongKong.mainWindow.frame != null)
            {
                MainWindow.saveLayoutSettings();                    // Save layout settings

                //Hide Application so it looks as if exited immediately
                SongKong.mainWindow.frame.setVisible(false);
            }

            SwingWorker worker = new BackgroundWorker();
            worker.execute();
        }
        catch (Throwable ex)
        {
            // If saving layout or starting the worker throws, the JVM exits at once with code 1,
            // and none of the background shutdown steps run.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            System.exit(1);
        }
    }
}
