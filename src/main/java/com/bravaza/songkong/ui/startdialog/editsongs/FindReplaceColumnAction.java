/*
 * Replaces text in one column for every song: a dialog asks for a find string and a replacement.
 * Each model row whose value contains the find string is then rewritten through the model's
 * setValueAt, so the model keeps the value from before the first edit for reset.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.text.TextLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FindReplaceColumnAction extends AbstractAction
{
  private JTable table;
  /**
   * A model column index, where 0 is the number column and field columns start at 1.
   */
  private final int column;
  private final EditSongsTableModel model;

  public FindReplaceColumnAction(final int column, final JTable table, final EditSongsTableModel model)
  {
    this.column = column;
    this.model = model;
    this.table = table;
    putValue(Action.NAME, TextLabel.FIND_AND_REPLACE_TITLE.getMsg());
  }

  public void actionPerformed(final ActionEvent e)
  {
    // Stop any editing in progress - the replace would not work while the cell is in edit mode.
    if (table.isEditing())
      table.getCellEditor().stopCellEditing();

    JTextField findField = new JTextField(30);
    JTextField replaceField = new JTextField(30);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 0, 5, 0);
    panel.add(new JLabel(TextLabel.FIND_AND_REPLACE_FIND.getMsg()), gbc);

    gbc.gridy++;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.insets = new Insets(0, 0, 12, 0);
    panel.add(findField, gbc);

    gbc.gridy++;
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.insets = new Insets(0, 0, 5, 0);
    panel.add(new JLabel(TextLabel.FIND_AND_REPLACE_REPLACE.getMsg()), gbc);

    gbc.gridy++;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.insets = new Insets(0, 0, 0, 0);
    panel.add(replaceField, gbc);

    int result = JOptionPane.showConfirmDialog(
        table,
        panel,
        TextLabel.FIND_AND_REPLACE_REPLACE.getMsg(),
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE);

    if (result != JOptionPane.OK_OPTION)
      return;

    String find = findField.getText();
    String replace = replaceField.getText();
    // An empty find string ends the action, since String.replace with an empty target inserts
    // between every character: "ab" would become "xaxbx" with replacement "x".
    if (find.isEmpty()) return;

    // Every model row is scanned, not just the selected ones.
    for (int row = 0; row < model.getRowCount(); row++) {
      Object value = model.getValueAt(row, column);
      if (value != null) {
        String oldValue = value.toString();
        // The match is literal, not a pattern, and all occurrences change: "Rock;;;Pop" with find
        // "o" and replace "0" becomes "R0ck;;;P0p". Rows without a match are not written, so they
        // are not recorded as edited.
        if (oldValue.contains(find))
          model.setValueAt(oldValue.replace(find, replace), row, column);
      }
    }
  }
}
