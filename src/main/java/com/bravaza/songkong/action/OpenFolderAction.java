/*
 * Toolbar and menu action that opens the platform folder chooser through OpenFolder: the AWT
 * dialog on macOS and the Swing chooser elsewhere. Its constructor sets the label, tooltip, icons
 * and the open-folder accelerator.
 */
package com.bravaza.songkong.action;

import com.formdev.flatlaf.FlatDarkLaf;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.util.Platform;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Open Folder
 */
public class OpenFolderAction extends AbstractAction
{


    public OpenFolderAction()
    {
        super(TextLabel.MENU_OPENDIRECTORY.getMsg());
        addIcon(Icons.OPEN_FOLDER);
        putValue(AbstractAction.SHORT_DESCRIPTION, TextLabel.MENU_OPENDIRECTORYTOOLTIP.getMsg());
        // getMenuShortcutKeyMask gives Command on macOS and Ctrl elsewhere, so the shortcut is
        // Cmd+O or Ctrl+O.
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    /**
     * Set the icons used depending on look and feel selected
     *
     * @param icon
     */
    public void addIcon(Icons icon)
    {
        // Icons are picked only when addIcon runs. The dark variants are used only when the
        // current look and feel is FlatDarkLaf, so a later theme change needs addIcon called
        // again.
        if (UIManager.getLookAndFeel() instanceof FlatDarkLaf)
        {
            putValue(AbstractAction.SMALL_ICON, icon.getIconSmallDark());
            putValue(Action.LARGE_ICON_KEY, icon.getIconDark());
        }
        else
        {
            putValue(AbstractAction.SMALL_ICON, icon.getIconSmall());
            putValue(Action.LARGE_ICON_KEY, icon.getIconLarge());
        }
    }

    /**
     * Starts platform Open Folder Chooser
     */
    public void actionPerformed(ActionEvent e)
    {
        if (Platform.isOSX())
        {
            OpenFolder.showOSXFolder();
        }
        else
        {
            OpenFolder.showWindowsFolder();
        }
    }
}
