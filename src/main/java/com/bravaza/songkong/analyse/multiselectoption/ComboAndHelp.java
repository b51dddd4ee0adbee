/*
 * Binds an integer UserOption to a combo box, a text label and a help label. The combo is filled
 * with option names in the order getOptions returns them. When isSorted is false, a stored value
 * is used directly as the list index. For the sorted COMBO_DUPLICATE_IF option, the stored value
 * is a Duplicateif ordinal, matched through its display name. selectStored and saveChanges apply
 * that rule in opposite directions, so stored values survive a reordered display.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ComboAndHelp implements LabelAndField, HelpLabel,OptionComponent
{
    private UserOption userOption;
    private JComboBox combo;
    private JLabel label;
    private SongKongHelpLabel helpLabel;
    /**
     * When true, the list index and the stored value are not treated as equal, but only
     * COMBO_DUPLICATE_IF is translated.
     */
    private boolean isSorted;


    public ComboAndHelp(UserOption userOption, boolean isSorted)
    {
        this.userOption = userOption;
        this.isSorted = isSorted;
        combo = new JComboBox();
        for (NameKey next : userOption.getOptions())
        {
            combo.addItem(next.getName());
        }
        if(!isSorted)
        {
            combo.setSelectedIndex(userOption.getIntValue());
        }
        else
        {
            // A sorted combo for any other option gets no initial selection here.
            if(userOption == UserOption.COMBO_DUPLICATE_IF)
            {
                combo.setSelectedItem(Duplicateif.values()[userOption.getIntValue()].getName());
            }
        }
        label = new JLabel(userOption.getLabelMsg());
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }

    /**
     * Uses a combo built elsewhere as it is, adding no items and setting no selection. isSorted
     * stays false, so reset and saveChanges treat the selected index as the stored value.
     */
    public ComboAndHelp(UserOption userOption, JComboBox combo)
    {
        this.userOption = userOption;
        this.combo = combo;
        label = new JLabel(userOption.getLabelMsg());
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }


    public JComboBox getCombo()
    {
        return combo;
    }

    public JLabel getLabel()
    {
        return label;
    }

    @Override
    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    public void restoreFactoryDefault()
    {
        selectStored((Integer) userOption.getUserPref().getDefaultValue());
    }

    public void reset()
    {
        selectStored((Integer) userOption.getUserPref().getValue());
    }

    private void selectStored(int value)
    {
        if(isSorted && userOption == UserOption.COMBO_DUPLICATE_IF)
        {
            combo.setSelectedItem(Duplicateif.values()[value].getName());
        }
        else
        {
            // JComboBox throws IllegalArgumentException if value is below -1 or past the last
            // item.
            combo.setSelectedIndex(value);
        }
    }

    /**
     * Stores the selected position, or the option's ordinal for the sorted duplicate combo,
     * not the item's name.
     */
    public void saveChanges()
    {
        // getSelectedIndex returns -1 when nothing is selected.
        int value = combo.getSelectedIndex();
        if(isSorted && userOption == UserOption.COMBO_DUPLICATE_IF)
        {
            // Finds the ordinal by comparing display names; if no name matches, the selected index
            // is kept. For example, a stored value of 2 shown at position 0 is saved as 2, not 0.
            for (Duplicateif next : Duplicateif.values())
            {
                if (next.getName().equals(combo.getSelectedItem()))
                {
                    value = next.ordinal();
                }
            }
        }
        userOption.getUserPref().setValue(value);
    }

    public void enable()
    {
        label.setEnabled(true);
        combo.setEnabled(true);
        helpLabel.setEnabled(true);
    }

    public void disable()
    {
        label.setEnabled(false);
        combo.setEnabled(false);
        helpLabel.setEnabled(false);
    }
}
