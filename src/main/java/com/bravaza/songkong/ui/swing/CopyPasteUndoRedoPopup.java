/*
 * Builds a right-click menu with copy, paste, undo and redo for a text component, shown with the
 * platform's menu shortcut key plus C, V, Z and Y. Copy and paste reuse the component's existing
 * actions. Undo and redo are new actions that call the given UndoManager, and they are also stored
 * in the component's action map under UNDO_ACTION and REDO_ACTION. The manager only has edits to
 * undo if it listens to the component's document, which this constructor does not set up.
 */
package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.text.TextLabel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class CopyPasteUndoRedoPopup extends JPopupMenu {
    /**
     * Action map keys for the undo and redo actions; any entry already stored under these keys is
     * replaced.
     */
    public static final String UNDO_ACTION = "undo";
    public static final String REDO_ACTION = "redo";

    public CopyPasteUndoRedoPopup(JTextComponent ta, final UndoManager undoManager) {
        Action action = ta.getActionMap().get("copy-to-clipboard");
        if (action != null) {
            action.putValue(Action.NAME, TextLabel.COPYBUTTON.getMsg());
            action.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_C,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
            add(action);
        }
        action = ta.getActionMap().get("paste-from-clipboard");
        if (action != null) {
            action.putValue(Action.NAME, TextLabel.PASTEBUTTON.getMsg());
            action.putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_V,
                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
            add(action);
        }
        action = new AbstractAction(TextLabel.UNDO_BUTTON.getMsg()) {
            public void actionPerformed(ActionEvent e) {
                // canUndo is checked first because UndoManager.undo throws CannotUndoException
                // when there is nothing to undo, so choosing the item with an empty history does
                // nothing.
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        };
        action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        ta.getActionMap().put(UNDO_ACTION, action);
        add(action);
        action = new AbstractAction(TextLabel.REDO_BUTTON.getMsg()) {
            public void actionPerformed(ActionEvent e) {
                // Guarded the same way, because redo throws CannotRedoException when there is
                // nothing to redo.
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        };
        // The action is stored before its accelerator is set; the map holds the same object, so
        // the order makes no difference.
        ta.getActionMap().put(REDO_ACTION, action);
        action.putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        add(action);
    }
}
