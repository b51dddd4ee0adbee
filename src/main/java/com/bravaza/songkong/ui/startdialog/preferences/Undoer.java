/*
 * Groups the edits made in a text area into word-sized undo steps. Each document edit is collected
 * into a compound edit. That group is closed and handed to the UndoManager when the character at
 * the edit is whitespace or punctuation, when Enter is pressed, or when no edit arrives for one
 * second. setupUndoRedo replaces the manager, so it must run before getUndoManager is used. The
 * listeners it installs share the currentEdit field and the timer.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class Undoer
{
    private Timer wordTimer;
    UndoManager undoManager = new UndoManager();
    private static final int WORD_END_DELAY_MS = 1000;
    private CompoundEdit currentEdit;

    /**
     * Returns whichever manager the latest setupUndoRedo call created, so a reference taken before
     * setup points at a manager that receives no edits.
     */
    public UndoManager getUndoManager()
    {
        return undoManager;
    }

    public void setupUndoRedo(JTextArea scriptTextArea)
    {
        undoManager = new UndoManager();

        // The timer fires once only; because each edit restarts it, a group closes only after a
        // full second passes with no further edits.
        wordTimer = new Timer(WORD_END_DELAY_MS,new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                endCompoundEdit();
            }
        });
        wordTimer.setRepeats(false);

        scriptTextArea.getDocument().addUndoableEditListener(e -> {
            UndoableEdit edit = e.getEdit();
            // The first edit after a group was closed starts a new compound edit.
            if (currentEdit == null) {
                currentEdit = new CompoundEdit();
            }
            currentEdit.addEdit(edit);
            // restart timer for each edit
            wordTimer.restart();
            if (edit instanceof AbstractDocument.DefaultDocumentEvent) {
                // Get the edited text

                try {
                    int offset = ((AbstractDocument.DefaultDocumentEvent) edit).getOffset();
                    // Reads the single character at the edit's offset; typing "ab " puts "a", "b"
                    // and the space into one group, and the space closes it, so one undo removes
                    // all three.
                    String text = scriptTextArea.getText(offset, 1);

                    // If it's whitespace or punctuation (i.e. not a word character) end the compound edit
                    if (text.matches("\\s|\\p{Punct}")) {
                        endCompoundEdit();
                    }
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
            }
        });


        Document doc=scriptTextArea.getDocument();
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                maybeEndCompoundEdit(e);
            }

            public void removeUpdate(DocumentEvent e) {
                maybeEndCompoundEdit(e);
            }

            public void changedUpdate(DocumentEvent e) {
                // Only fired for attribute changes
            }

            private void maybeEndCompoundEdit(DocumentEvent e) {


            }
        });

        // Listen for Enter key press to end compound edit
        scriptTextArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Key listeners run before the text area's own Enter handling, so the group typed
                // before the newline is closed first; the newline then forms its own group, which
                // the whitespace check closes at once.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    endCompoundEdit();
                }
            }
        });

        // Bind menu shortcut key + Y and + Z to redo/undo
        scriptTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "redo");
        // Only input-map entries are added here; the keys are combined with the platform's menu
        // shortcut modifier.
        scriptTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "undo");

    }

    /**
     * Does nothing when no group is open, so a timer that fires after punctuation or Enter has
     * already closed a group adds no empty edit; ending the group before adding it makes the
     * manager undo it as one unit.
     */
    private void endCompoundEdit() {
        if (currentEdit != null) {
            currentEdit.end();
            undoManager.addEdit(currentEdit);
            currentEdit = null;
        }
    }

}
