/*
 * Maintains a singleton Reports submenu listing up to ten recent report files, most recent first.
 * Each entry opens in the browser through a local HTTP server. Paths are kept in an
 * insertion-ordered set: it is loaded from GeneralPreferences on construction, reordered by
 * addToRecentList and written back by saveListToFile. clearList wipes both the preferences and the
 * menu. Whenever the menu is built, its first item links to the all-reports page.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.reports.ReportMode;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongMenu;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * List of recent Reports files displayed
 */
public class OpenRecentReportsAction
{
    /**
     * Number of entries to store
     */
    private static final int RECENT_LIST_COUNT = 10;

    /**
     * Path segment used for the all-reports entry at the head of the menu.
     */
    private static final String REPORT_LOCAL_ALBUM = "reports_local";

    /**
     * Base URL put in front of every menu link, so reports are fetched from this local server
     * rather than opened as files.
     */
    public static final String REPORT_LOCAL_SERVER_URL = "http://localhost:4567";

    /**
     * Instance of OpenReecent action
     */
    private static OpenRecentReportsAction openRecent;

    /**
     * Menu representing Open Recent
     */
    private SongKongMenu menu;

    /**
     * List of paths stored as preferences
     */
    private Set<String> paths = new LinkedHashSet<String>();

    /**
     * Replaces the instance with a fresh one built from preferences; getMenu must be called again
     * to obtain the new submenu.
     */
    public static void reset()
    {
        openRecent = new OpenRecentReportsAction();
    }

    public static OpenRecentReportsAction getInstance()
    {
        if (openRecent == null)
        {
            openRecent = new OpenRecentReportsAction();
        }
        return openRecent;
    }

    private OpenRecentReportsAction()
    {
        this.menu = new OpenRecentSubmenu();
        initListFromFile();
    }

    /**
     * Get a menu
     *
     * @return
     */
    public SongKongMenu getMenu()
    {
        return menu;
    }

    /**
     * Add Submenu displaying a list of recently opened folders.
     */
    class OpenRecentSubmenu extends SongKongMenu
    {
        OpenRecentSubmenu()
        {
            super(TextLabel.MENU_REPORTS.getMsg());
        }
    }

    /**
     * Add Opened folder to Recent list overwriting existing entries.
     *
     * @param file
     */
    public void addToRecentList(File file)
    {
        //On MacOs cannot disable submenu so always on
        if (Platform.isOSX() == false)
        {
            menu.setEnabled(true);
        }

        //Adding new unique entry
        if ((paths == null) || (paths.contains(file.getPath()) == false))
        {
            // The new path goes first and older entries follow until ten are held, so with ten
            // stored the oldest is dropped. For example, [a, b, c] plus d becomes [d, a, b, c].
            Set<String> newPath = new LinkedHashSet<String>();
            newPath.add(file.getPath());
            for (String next : paths)
            {
                if (newPath.size() >= RECENT_LIST_COUNT)
                {
                    break;
                }
                newPath.add(next);
            }
            paths = newPath;
        }
        //Adding existing entry to top
        else
        {
            // An existing path moves to the front and its old slot is skipped. For example, [a, b,
            // c] plus b becomes [b, a, c].
            Set<String> newPath = new LinkedHashSet<String>();
            newPath.add(file.getPath());
            for (String next : paths)
            {
                if (next.equals(file.getPath()) == false)
                {
                    newPath.add(next);
                }
            }
            paths = newPath;
        }
        // Only the menu is rebuilt here; saveListToFile must be called to persist the new order.
        initListFromMap();
    }

    /**
     * Clear recent report List
     */
    void clearList()
    {
        // Clears the set, the menu and all ten preference slots, saves, and then reloads from the
        // cleared preferences, which puts the all-reports entry back.
        paths.clear();
        menu.removeAll();
        for (int count = 0; count < RECENT_LIST_COUNT; count++)
        {
            MainWindow.logger.warning("Removing key:" + count);
            GeneralPreferences.getInstance().removeRecentReport(count);
        }
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        initListFromFile();

        // can't disable submenu on mac os
        if (Platform.isOSX() == false)
        {
            menu.setEnabled(false);
        }
    }

    /**
     * Rebuild menu from the current list of paths
     */
    private void initListFromMap()
    {
        menu.removeAll();
        menu.add(new ReopenReportsAction(REPORT_LOCAL_SERVER_URL + "/" + REPORT_LOCAL_ALBUM, TextLabel.REPORT_LIST_ALL.getMsg()));
        for (String path : paths)
        {
            Path pathName = Path.of(path);
            menu.add(new ReopenReportsAction(REPORT_LOCAL_SERVER_URL + "/" + pathName.getParent().getParent().relativize(pathName) + ReportMode.initDesktopMode(), pathName.getFileName().toString()));
        }
    }

    /**
     * Load list from preferences (So preserved across sessions)
     */
    void initListFromFile()
    {
        // Unlike initListFromMap, this neither clears the menu nor the set, so it expects both to
        // be empty, as they are when the constructor and clearList call it.
        menu.add(new ReopenReportsAction(REPORT_LOCAL_SERVER_URL + "/" + REPORT_LOCAL_ALBUM, TextLabel.REPORT_LIST_ALL.getMsg()));
        // Slots are read from 0 upward and reading stops at the first empty slot, so an empty slot
        // hides any later entries.
        for (int count = 0; count < RECENT_LIST_COUNT; count++)
        {
            String path = GeneralPreferences.getInstance().getRecentReport(count);
            if (path != null)
            {
                paths.add(path);

                Path pathName = Path.of(path);
                menu.add(new ReopenReportsAction(REPORT_LOCAL_SERVER_URL + "/" + pathName.getParent().getParent().relativize(pathName) + ReportMode.initDesktopMode(), pathName.getFileName().toString()));
            }
            else
            {
                break;
            }
        }


    }

    /**
     * Save my list to storage
     */
    public void saveListToFile()
    {
        // Writes paths to slots 0, 1 and onward in set order, so the most recent lands in slot 0;
        // slots past the current size are not touched.
        int count = 0;
        for (String path : paths)
        {
            GeneralPreferences.getInstance().setRecentReport(count, path);
            count++;
        }
    }


    /**
     * Simple action opening a report url in the browser.
     */
    class ReopenReportsAction extends AbstractAction
    {
        /**
         * Full URL opened when the entry is chosen; the label shown may differ from it.
         */
        private String url;

        public ReopenReportsAction(String url, String displayName)
        {
            super(displayName);
            this.url = url;
        }

        public ReopenReportsAction(String url)
        {
            super(url);
            this.url = url;
        }

        public final void actionPerformed(ActionEvent e)
        {
            showReports();
        }

        private void showReports()
        {
            // A browser failure is logged and also reported to the user in a dialog.
            try
            {
                LaunchBrowser.openURL(url);
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
                JOptionPane.showMessageDialog(
                        SongKong.mainWindow.frame,
                        "Unable to display Report:" + Strings.nullToEmpty(ioe.getMessage()));
            }
        }
    }
}
