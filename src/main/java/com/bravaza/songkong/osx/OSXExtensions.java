/*
 * Connects the application to macOS desktop integration through java.awt.Desktop and Taskbar: each
 * set method registers a handler for the About, Preferences, Quit or open-files event, and
 * setDockMenu installs the dock menu. The About, Preferences and Quit handlers pass their work to
 * the Swing event thread with invokeLater; the open-files handler runs on whatever thread delivers
 * the event. Files dropped on the icon go into the main window's folder field and then to the
 * action held in the shared static field, so setDefaultAction must run before files arrive for any
 * action to start.
 */
package com.bravaza.songkong.osx;

import com.bravaza.songkong.action.AboutAction;
import com.bravaza.songkong.action.DefaultAction;
import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.PreferencesAction;
import com.bravaza.songkong.action.StatusReportAction;
import com.bravaza.songkong.action.UndoChangesAction;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.ui.DockMenu;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.Desktop;
import java.awt.Taskbar;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.SwingUtilities;

public class OSXExtensions
{
    /**
     * Define which action is going to be called when user drag files onto icon*/
    private static DefaultAction defaultAction;

    public static void setDefaultAction(DefaultAction action)
    {
        // Overwrites any earlier choice; the open-files handler reads the field on each event, so
        // a change applies from the next drop.
        defaultAction = action;
    }

    /**
     * Move File to bin
     */
    public static boolean moveToTrash(File file) throws FileNotFoundException
    {
        // Desktop.moveToTrash returns whether the move succeeded and throws
        // UnsupportedOperationException where the platform lacks the trash action.
        return Desktop.getDesktop().moveToTrash(file);
    }

    /**
     * Get the application bundle location
     */
    public static File getApplicationBundleLocation()
    {
        File javaHome = new File(System.getProperty("java.home"));
        // Climbs five levels above java.home: /A.app/Contents/PlugIns/jre/Contents/Home goes up
        // through Contents, jre, PlugIns and Contents to /A.app. With fewer levels, getParentFile
        // returns null partway and the next call throws NullPointerException.
        File bundle = javaHome.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        return bundle;
    }

    public static void setAboutHandler()
    {
        // Each setter registers a new handler instance and replaces any earlier one for that
        // event, so the four setters can be called in any order.
        Desktop.getDesktop().setAboutHandler(new OSXAboutHandler());
    }

    public static void setPreferencesHandler()
    {
        Desktop.getDesktop().setPreferencesHandler(new OSXPreferencesHandler());
    }

    public static void setQuitHandler()
    {
        Desktop.getDesktop().setQuitHandler(new OSXQuitHandler());
    }

    public static void setOpenFilesHandler()
    {
        Desktop.getDesktop().setOpenFileHandler(new OSXFileOpenHandler());
    }

    static class OSXAboutHandler implements AboutHandler
    {

        public void handleAbout(AboutEvent aboutEvent)
        {
            // invokeLater makes the Swing work run on the event dispatch thread whatever thread
            // delivers the callback; the action gets a null event.
            SwingUtilities.invokeLater
                    (
                            new Runnable()
                            {
                                public void run()
                                {
                                    new AboutAction().actionPerformed(null);
                                }
                            }
                    );
        }
    }

    static class OSXPreferencesHandler implements PreferencesHandler
    {

        public void handlePreferences(PreferencesEvent preferencesEvent)
        {
            SwingUtilities.invokeLater
                    (
                            new Runnable()
                            {
                                public void run()
                                {
                                    new PreferencesAction().actionPerformed(null);
                                }
                            }
                    );
        }
    }

    static class OSXQuitHandler implements QuitHandler
    {
        public void handleQuitRequestWith(QuitEvent quitEvent, QuitResponse quitResponse)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // Layout is saved, then exitSongKong and closeFactory run, in that order, all
                    // before the quit is allowed.
                    MainWindow.saveLayoutSettings();
                    LicenseVerifier.exitSongKong();
                    HibernateUtil.closeFactory();

                    //Wait for everything to finish and quit
                    try
                    {
                        // The sleep holds the event thread for three seconds, so no other queued
                        // UI events run meanwhile; an interruption is ignored and the quit still
                        // goes ahead.
                        Thread.sleep(3000);
                    } catch (Exception e)
                    {
                        //Do nothing
                    }
                    // The quit only proceeds once performQuit is called; if an earlier step
                    // throws, this line is not reached.
                    quitResponse.performQuit();
                }
            });

        }
    }

    static class OSXFileOpenHandler implements OpenFilesHandler
    {
        /**
         * Put the opened files into the folder field and run the default action on them
         */
        public void openFiles(OpenFilesEvent e)
        {
            List<File> draggedFiles = e.getFiles();

            // This handler does not use invokeLater. The folder field is set from the encoded file
            // list before any action starts.
            SongKong.mainWindow.folderField.setText(FileMapping.encodeFileSelection(draggedFiles));
            // Only these four DefaultAction values start an action; null or any other value leaves
            // the files in the folder field with nothing run.
            if (defaultAction == DefaultAction.FIX_SONGS)
            {
                new FixSongsAction().actionPerformed(null);
            } else if (defaultAction == DefaultAction.DELETE_DUPLICATES)
            {
                new DeleteDuplicatesAction().actionPerformed(null);
            } else if (defaultAction == DefaultAction.UNDO_CHANGES)
            {
                new UndoChangesAction().actionPerformed(null);
            } else if (defaultAction == DefaultAction.STATUS_REPORT)
            {
                new StatusReportAction().actionPerformed(null);
            }
        }
    }

    public static void setDockMenu()
    {
        // Taskbar.getTaskbar throws UnsupportedOperationException where the platform has no
        // taskbar support.
        Taskbar.getTaskbar().setMenu(new DockMenu());
    }
}
