/*
 * Pairs a label with a three-item combo box holding the choices always, if empty and never, and
 * stores the choice as an index. The item order gives the meaning of each stored value: 0 always,
 * 1 if empty, 2 never.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Combobox Preference
 */
public class ButtonGroupRow
{
    public String headerAlways = TextLabel.MATCH_OVERWRITE_ALWAYSLABEL.getMsg();
    public String headerIfEmpty = TextLabel.MATCH_OVERWRITE_IFEMPTYLABEL.getMsg();
    public String headerNever = TextLabel.MATCH_OVERWRITE_NEVERLABEL.getMsg();

    /**
     * Label holding preference
     */
    public JLabel label;

    /**
     * Store options
     */
    public JComboBox combo;

    /**
     * Returns current value of the preference
     *
     * @return
     */
    public Integer getCurrentValue()
    {
        // Returns the selected index, or -1 when nothing is selected.
        return combo.getSelectedIndex();
    }

    public ButtonGroupRow()
    {
    }

    /**
     * Creates a button group
     *
     * @param labeltext
     */
    public ButtonGroupRow(String labeltext, Integer currentValue)
    {
        label = new SongKongLabel(labeltext, false);
        combo = new JComboBox<String>();
        combo.addItem(headerAlways);
        combo.addItem(headerIfEmpty);
        combo.addItem(headerNever);
        // Must be 0 to 2, or -1 to clear the selection. A null value fails when it is unboxed.
        combo.setSelectedIndex(currentValue);
    }

    /**
     * Creates a button group without a preselected value
     *
     * @param labeltext
     */
    ButtonGroupRow(String labeltext)
    {
        // The combo's default model selects the first item added, so this row starts at index 0.
        label = new SongKongLabel(labeltext, false);
        combo = new JComboBox<String>();
        combo.addItem(headerAlways);
        combo.addItem(headerIfEmpty);
        combo.addItem(headerNever);
    }

    public JComboBox getCombo()
    {
        return combo;
    }
}
