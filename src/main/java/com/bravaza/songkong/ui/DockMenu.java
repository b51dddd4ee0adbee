/*
 * Builds an AWT popup menu of the program's main actions plus a submenu that picks the default
 * action. Each action becomes a plain menu item whose clicks go straight to that Action. The four
 * checkbox items of the submenu share one group. Each item's listener passes its DefaultAction to
 * OSXExtensions.setDefaultAction, which keeps the checked item and the stored default in step. Fix
 * songs is the default at the start.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.DefaultAction;
import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.MatchAlbumAction;
import com.bravaza.songkong.action.MetaGraterAction;
import com.bravaza.songkong.action.NaimImportAction;
import com.bravaza.songkong.action.RenameFilesAction;
import com.bravaza.songkong.action.StatusReportAction;
import com.bravaza.songkong.action.UndoChangesAction;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.text.TextLabel;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;

import javax.swing.Action;

/**
 * The class extends the AWT PopupMenu, not a Swing menu, so its entries must be AWT MenuItems, and
 * each Swing Action is wrapped in one by createMenuItemFromAction.
 */
public class DockMenu extends PopupMenu
{

    /**
     * Constructs menu
     */
    public DockMenu()
    {
        // Status report module
        add(createMenuItemFromAction(new StatusReportAction()));

        //Fix songs module
        add(createMenuItemFromAction(new FixSongsAction()));

        // Rename files module
        add(createMenuItemFromAction(new RenameFilesAction()));

        // Naim import
        add(createMenuItemFromAction(new NaimImportAction()));

        // Metagrater
        add(createMenuItemFromAction(new MetaGraterAction()));

        // Undo Changes
        add(createMenuItemFromAction(new UndoChangesAction()));

        // Delete duplicate songs
        add(createMenuItemFromAction(new DeleteDuplicatesAction()));

        //Match to album
        add(createMenuItemFromAction(new MatchAlbumAction()));

        Menu defaultAction = new Menu(TextLabel.MENU_DEFAULT_ACTION.getMsg());

        CheckboxMenuItem defaultActionStatus = new CheckboxMenuItem(TextLabel.MENU_STATUS_REPORT.getMsg());
        CheckboxMenuItem defaultActionFix = new CheckboxMenuItem(TextLabel.MENU_FIX_SONGS.getMsg());
        CheckboxMenuItem defaultActionDelete = new CheckboxMenuItem(TextLabel.MENU_DELETE_DUPLICATE_SONGS.getMsg());
        CheckboxMenuItem defaultActionUndo = new CheckboxMenuItem(TextLabel.MENU_UNDO_CHANGES.getMsg());
        // All four items are added to cbmig, so only one of them is checked at a time.
        CheckboxMenuItemGroup cbmig = new CheckboxMenuItemGroup();
        cbmig.add(defaultActionStatus);
        cbmig.add(defaultActionFix);
        cbmig.add(defaultActionDelete);
        cbmig.add(defaultActionUndo);
        // A click leaves the clicked item checked, so it becomes the action for dropped files
        defaultActionStatus.addItemListener(e -> OSXExtensions.setDefaultAction(DefaultAction.STATUS_REPORT));
        defaultActionFix.addItemListener(e -> OSXExtensions.setDefaultAction(DefaultAction.FIX_SONGS));
        defaultActionDelete.addItemListener(e -> OSXExtensions.setDefaultAction(DefaultAction.DELETE_DUPLICATES));
        defaultActionUndo.addItemListener(e -> OSXExtensions.setDefaultAction(DefaultAction.UNDO_CHANGES));

        // Both calls are needed at start-up. Selecting in the group sets the check mark, and the
        // explicit call stores the matching default, so the two agree before the user clicks
        // anything.
        cbmig.selectItem(defaultActionFix);
        OSXExtensions.setDefaultAction(DefaultAction.FIX_SONGS);
        defaultAction.add(defaultActionStatus);
        defaultAction.add(defaultActionFix);
        defaultAction.add(defaultActionDelete);
        defaultAction.add(defaultActionUndo);
        add(defaultAction);
    }

    /**
     *         Creates menu item from action
     *
     * @param action
     */
    public MenuItem createMenuItemFromAction(Action action)
    {
        // The label is the action's NAME value cast to String, so the action must hold a String
        // there. An Action is itself an ActionListener, so a click calls its actionPerformed
        // directly.
        MenuItem mi = new MenuItem((String) action.getValue(Action.NAME));
        mi.addActionListener(action);
        return mi;
    }
}
