/*
 * Keeps a lazily created singleton that owns the Open Recent submenu and mirrors RecentList into
 * it, with one ReopenFilesAction per stored path. The constructor fills the menu from RecentList's
 * stored list. addToRecentList records a folder in RecentList and rebuilds the menu from its
 * current paths. Choosing an entry only puts that path back into the main window's folder field;
 * it does not open or scan anything itself.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.RecentList;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongMenu;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Set;

import javax.swing.AbstractAction;

/**
 * List of recent Open folders used
 */
public class OpenRecentAction
{
    private static OpenRecentAction openRecent;

    private SongKongMenu menu;

    private RecentList recentList;

    public static OpenRecentAction getInstance()
    {
        if (openRecent == null)
        {
            openRecent = new OpenRecentAction();
        }
        return openRecent;
    }

    /**
     * Only the submenu title is relabelled; the entries are file paths and need no translation.
     */
    public void updateLanguage()
    {
        menu.setText(TextLabel.MENU_OPEN_RECENT.getMsg());
    }

    private OpenRecentAction()
    {
        // The submenu must exist before initListFromFile fills it.
        this.menu = new OpenRecentSubmenu();
        recentList = RecentList.getInstance();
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
            super(TextLabel.MENU_OPEN_RECENT.getMsg());
        }
    }

    /**
     * Add Opened folder to Recent list overwriting existing entries.
     *
     * @param file
     */
    public void addToRecentList(File file)
    {
        recentList.addToRecentList(file);
        initListFromMap();
    }

    private void initListFromMap()
    {
        // Both rebuild methods clear the menu first, so calling either one repeatedly does not
        // duplicate entries.
        menu.removeAll();
        for (String path : recentList.getPaths())
        {
            menu.add(new ReopenFilesAction(new File(path)));
        }
    }

    public void initListFromFile()
    {
        menu.removeAll();
        Set<String> paths = recentList.initListFromFile();
        for (String path : paths)
        {
            menu.add(new ReopenFilesAction(new File(path)));
        }
    }

    /**
     * Puts a recently opened folder back into the folder field.
     */
    class ReopenFilesAction extends AbstractAction
    {
        private static final String ACTION_NAME = "reopenfiles";
        private File file;

        public ReopenFilesAction(File file)
        {
            // The absolute path serves both as the menu label and as the text later put into the
            // folder field.
            super(file.getAbsolutePath());
            this.file = file;
        }

        public final void actionPerformed(ActionEvent e)
        {
            SongKong.mainWindow.getFolderField().setText(file.getAbsolutePath());
        }
    }
}
