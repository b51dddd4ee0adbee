/*
 * Binds a boolean UserOption to a checkbox and a help label. The checkbox starts from the option's
 * current value. reset and restoreFactoryDefault copy the stored or default preference into the
 * checkbox, and only saveChanges writes the checkbox state back to the preference.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JCheckBox;

public class CheckboxAndHelp implements HelpLabel, OptionComponent
{
    private UserOption userOption;
    private JCheckBox checkbox;
    private SongKongHelpLabel helpLabel;

    public CheckboxAndHelp(UserOption userOption)
    {
        this.userOption = userOption;
        checkbox = new JCheckBox(userOption.getLabelMsg(), userOption.getBooleanValue());
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }

    public JCheckBox getCheckbox()
    {
        return checkbox;
    }

    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    public void setHelpLabel(SongKongHelpLabel helpLabel)
    {
        this.helpLabel = helpLabel;
    }


    public void restoreFactoryDefault()
    {
        // Changes only the checkbox; the stored preference keeps its value until saveChanges runs.
        // The default must be a Boolean for the cast to succeed.
        checkbox.setSelected((Boolean) userOption.getUserPref().getDefaultValue());
    }

    public void reset()
    {
        checkbox.setSelected((Boolean) userOption.getUserPref().getValue());
    }

    public void saveChanges()
    {
        userOption.getUserPref().setValue(checkbox.isSelected());
    }


    /**
     * Enables both components together, so the help label's state follows the checkbox.
     */
    public void enable()
    {
        checkbox.setEnabled(true);
        helpLabel.setEnabled(true);
    }

    public void disable()
    {
        checkbox.setEnabled(false);
        helpLabel.setEnabled(false);
    }
}
