package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.text.Caret;

/**
 * Specialized cell editor using a text field for editing a table cell
 * <p/>
 * Key features
 * <ul>
 * <li> Usage of a black line border around the cell being edited
 * <li> When editing is started by a key press the existing text is cleared
 * </ul>
 */
public class TextFieldCellEditor extends DefaultCellEditor {

    /**
     * Event that started the current edit. JTable passes it to isCellEditable before asking for
     * the editor component, so it is set by the time getTableCellEditorComponent runs.
     */
    private EventObject event;

    /**
     * Basic constructor
     */
    public TextFieldCellEditor() {
        super(new JTextField());
    }

    /**
     * Overridden version of parent's corresponding method, customized as mentioned in the class description.
     */
    @Override
    public final Component getTableCellEditorComponent(final JTable table, final Object val, final boolean isSelected, final int row, final int column) {

        ((JComponent) TextFieldCellEditor.this.getComponent()).setBorder(new LineBorder(Color.black));

        JTextField editField = (JTextField) super.getTableCellEditorComponent(table, val, isSelected, row, column);

        // Only an edit started by a key press clears the text. A mouse start or a null event keeps
        // the cell's current value.
        if (event instanceof KeyEvent) {

            //Typing starts with an empty field
            Caret caret = editField.getCaret();
            caret.setDot(0);
            editField.setText("");
        }

        return editField;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        //Remember the event that started editing
        event = anEvent;
        return super.isCellEditable(anEvent);
    }


}
