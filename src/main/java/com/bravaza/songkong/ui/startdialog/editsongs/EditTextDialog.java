package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits the text of one cell in a dialog, for values too long to edit in the table
 */
public class EditTextDialog
{
    private EditTextDialog()
    {
    }

    /**
     * Show the editor modally
     *
     * @param owner     window the dialog belongs to
     * @param fieldName field being edited, the dialog title
     * @param value     current value
     * @return the edited text, or null if the user cancelled
     */
    public static String showEditor(Window owner, String fieldName, String value)
    {
        JTextArea textArea = new JTextArea(value, 10, 60);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        int result = JOptionPane.showConfirmDialog(owner, new JScrollPane(textArea), fieldName, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return result == JOptionPane.OK_OPTION ? textArea.getText() : null;
    }
}
