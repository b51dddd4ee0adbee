/*
 * Groups a label, a help label and an ordered list of checkboxes for one user option. Subclasses
 * add the boxes and supply restoreFactoryDefault and saveChanges, because the versions here do
 * nothing.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class MultiCheckboxAndHelp implements HelpLabel, OptionComponent
{
    private UserOption userOption;
    /**
     * Index order matches the order of addCheckbox calls, which subclasses use to map each box to
     * a value.
     */
    private List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();
    private JLabel label;
    private SongKongHelpLabel helpLabel;

    public MultiCheckboxAndHelp(UserOption userOption)
    {
        this.userOption = userOption;
        this.helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
        this.label = new  JLabel(userOption.getLabelMsg());
    }

    public void addCheckbox(JCheckBox jCheckBox)
    {
        checkboxes.add(jCheckBox);
    }

    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    public void restoreFactoryDefault()
    {
        //Done in sub-class
    }

    public void reset()
    {
    }

    public void saveChanges()
    {
        //Done in sub-class
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this component.
     */
    public List<JCheckBox> getCheckBoxes()
    {
        return checkboxes;
    }

    public JLabel getLabel()
    {
        return label;
    }
}
