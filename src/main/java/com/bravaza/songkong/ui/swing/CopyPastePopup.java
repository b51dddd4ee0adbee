/*
 * Builds a right-click menu for a text component from the component's own copy and paste actions,
 * renamed with localized labels and shown with the platform's menu shortcut key plus C or V.
 */
package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.text.TextLabel;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class CopyPastePopup extends JPopupMenu {

    public CopyPastePopup(final JTextComponent textComponent) {
        // Each action is looked up under its standard key and skipped if absent, so the menu may
        // hold two, one or no items. putValue changes the action object itself, so anything else
        // holding that object also sees the new name and shortcut.
        Action action = textComponent.getActionMap().get("copy-to-clipboard");
        if (action != null) {
            action.putValue(Action.NAME, TextLabel.COPYBUTTON.getMsg());
            action.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_C,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
            add(action);
        }
        action = textComponent.getActionMap().get("paste-from-clipboard");
        if (action != null) {
            action.putValue(Action.NAME, TextLabel.PASTEBUTTON.getMsg());
            action.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_V,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
            add(action);
        }
    }
}
