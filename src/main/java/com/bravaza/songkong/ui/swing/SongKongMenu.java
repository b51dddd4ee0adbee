package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.util.Platform;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SongKongMenu extends JMenu {

     public SongKongMenu(String title) {
        super(title);
    }

    /*
     * Override so we can disable tooltips and icons for MenuItems on Mac OS
     */
    public JMenuItem add(Action action) {
        JMenuItem mi = createActionComponent(action);
        mi.setAction(action);
        // Cleared after setAction, because setAction copies the tooltip and icon from the action
        // and would overwrite earlier changes.
        if (Platform.isOSX()) {
            mi.setToolTipText(null);
            mi.setIcon(null);
        }
        add(mi);
        return mi;
    }
}
