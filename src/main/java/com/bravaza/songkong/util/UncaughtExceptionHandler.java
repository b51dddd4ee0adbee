/*
 * Logs every uncaught throwable with the failing thread's name and reports it in a way that suits
 * where the program runs. Out-of-memory errors are also passed to the shared out-of-memory
 * handling. On the event dispatch thread the error is only logged. Headless or remote runs print
 * to the console. Otherwise a dialog is shown on the event dispatch thread.
 */
package com.bravaza.songkong.util;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Used to catch errors in threads other than the EDT thread, we cannot do anything with the error but log it
 * and let the user know about it so they have some way of reporting it.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public void uncaughtException(final Thread t, final Throwable e)
    {
        // A null throwable message is turned into an empty string, so the formatted message never
        // gets null.
        MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNEXPECTED_ERROR_ON_THREAD.getMsg(Strings.nullToEmpty(e.getMessage()),t.getName()), e);
        if (e instanceof OutOfMemoryError)
        {
            MainWindow.logger.log(Level.SEVERE,"UncaughtOutOfMemoryError");
            // Reporting continues after this, so an out-of-memory error is still printed or shown
            // like any other.
            ExceptionHandling.handleOutOfMemory((OutOfMemoryError) e,null);
        }

        // A dialog is not raised from here because invokeAndWait throws an Error when called on
        // the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            MainWindow.logger.log(Level.SEVERE, "----------------Ignoring EVT Exception");
        }
        else if(GraphicsEnvironment.isHeadless() || SongKong.songKong.config.isRemote())
        {
            e.printStackTrace();
            CmdLogger.log(InfoMessage.MSG_UNEXPECTED_ERROR_ON_THREAD.getMsg(Strings.nullToEmpty(e.getMessage()),t.getName()));
            System.out.println();
        }
        else
        {

            try
            {
                // invokeAndWait blocks the failing thread until the user dismisses the dialog.
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        BusyCursor.setReady();
                        showMessage(t,e);
                    }
                });


            }
            catch (InterruptedException ie)
            {
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException ite)
            {
                // The cause is the exception thrown while resetting the cursor or showing the
                // dialog.
                ite.getCause().printStackTrace();
            }
        }
    }

    private void showMessage(Thread t, Throwable e)
    {
        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_UNEXPECTED_ERROR_ON_THREAD.getMsg(Strings.nullToEmpty(e.getMessage()), t.getName()));
    }
}
