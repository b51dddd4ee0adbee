/*
 * Puts an icon in the desktop system tray whose pop-up menu runs the application's main actions
 * and whose activation restores the minimized main window. addToTray turns each Swing Action into
 * an AWT MenuItem, sets the version title as tooltip, adds the icon to the tray, then attaches the
 * double-click listener. When the platform has no tray, the method logs a warning and adds
 * nothing.
 */
package com.bravaza.songkong.Windows;

import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.MatchAlbumAction;
import com.bravaza.songkong.action.MetaGraterAction;
import com.bravaza.songkong.action.NaimImportAction;
import com.bravaza.songkong.action.RenameFilesAction;
import com.bravaza.songkong.action.StatusReportAction;
import com.bravaza.songkong.action.UndoChangesAction;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.ui.MainWindow;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Add SongKong functions to system tray
 */
public class SongKongSystemTray
{
    /**
     * Add to System tray
     */
    public void addToTray()
    {
        MainWindow.logger.config("AddSystemTray:start");
        if (!SystemTray.isSupported())
        {
            MainWindow.logger.warning("SystemTray is not supported");
            return;
        }
        final PopupMenu popup = new PopupMenu();
        // The image comes from a classpath resource; createImage returns null when that resource
        // is absent.
        final TrayIcon trayIcon = new TrayIcon(createImage("/icon/songkong16.png", "tray icon"));
        final SystemTray tray = SystemTray.getSystemTray();

        popup.add(createMenuItemFromAction(new StatusReportAction()));
        popup.add(createMenuItemFromAction(new FixSongsAction()));
        popup.add(createMenuItemFromAction(new RenameFilesAction()));
        popup.add(createMenuItemFromAction(new NaimImportAction()));
        popup.add(createMenuItemFromAction(new MetaGraterAction()));
        popup.add(createMenuItemFromAction(new DeleteDuplicatesAction()));
        popup.add(createMenuItemFromAction(new UndoChangesAction()));
        popup.add(createMenuItemFromAction(new MatchAlbumAction()));
        trayIcon.setPopupMenu(popup);

        trayIcon.setToolTip(License.getVersionForTitle());

        try
        {
            // A failure to add is logged but does not end the method, so the listener is still
            // attached to the icon.
            tray.add(trayIcon);
        }
        catch (AWTException e)
        {
            MainWindow.logger.log(Level.SEVERE,"TrayIcon could not be added."+e.getMessage(),e);
        }
        trayIcon.addActionListener(new DoubleClickListener());
        MainWindow.logger.config("AddSystemTray:end");
    }

    /**
     * Obtain the image, or null if the resource cannot be found
     */
    protected static Image createImage(String path, String description)
    {
        // With a leading "/", Class.getResource resolves from the classpath root, not from this
        // class's package.
        URL imageURL = SongKongSystemTray.class.getResource(path);

        if (imageURL == null)
        {
            return null;
        }
        else
        {
            return (new ImageIcon(imageURL, description)).getImage();
        }
    }

    /**
     * Listener for double clicking
     */
    class DoubleClickListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // AWT sends a TrayIcon action event on a platform-dependent gesture, usually a
            // double-click; only a minimized main frame is restored and raised, and otherwise
            // nothing happens.
            if (SongKong.mainWindow.frame.getState() == Frame.ICONIFIED)
            {
                SongKong.mainWindow.frame.setState(Frame.NORMAL);
                SongKong.mainWindow.frame.toFront();
            }
        }
    }

    /**
     * Change the action to a menu item
     */
    public static MenuItem createMenuItemFromAction(Action action)
    {
        // Only the Action's NAME text is copied; the Action itself becomes the listener, so
        // choosing the item calls its actionPerformed.
        MenuItem mi = new MenuItem((String) action.getValue(Action.NAME));
        mi.addActionListener(action);
        return mi;
    }

}
