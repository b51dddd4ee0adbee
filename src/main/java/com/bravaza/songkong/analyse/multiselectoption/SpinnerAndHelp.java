/*
 * Binds one numeric user option to a spinner plus a label and a help label. The spinner's bounds
 * come from the option's min and max, and its value from the stored preference. reset reloads that
 * stored value, restoreFactoryDefault loads the default into the spinner only, and saveChanges
 * writes the spinner's value back to the preference.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Encapsulate Components that make up the option into one class
 */
public class SpinnerAndHelp implements LabelAndField, HelpLabel, OptionComponent
{
    private UserOption userOption;
    private JSpinner spinner;
    private JLabel label;
    private SongKongHelpLabel helpLabel;

    /**
     *
     * Create Components with initial values
     */
    public SpinnerAndHelp(UserOption userOption)
    {
        this.userOption = userOption;
        // The start value of 0 is replaced at once by the stored value; the step is 1.
        SpinnerModel model = new SpinnerNumberModel(0,userOption.getMin().intValue(),userOption.getMax().intValue(),1);
	    spinner = new JSpinner(model);
        spinner.setValue((Integer)userOption.getUserPref().getValue());
        label = new  JLabel(userOption.getLabelMsg());
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }

    public JLabel getLabel()
    {
        return label;
    }

    public JSpinner getSpinner()
    {
        return spinner;
    }

    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    public void restoreFactoryDefault()
    {
        // Shows the default without saving it; the preference changes only when saveChanges runs.
        spinner.setValue(userOption.getUserPref().getDefaultValue());
    }

    public void reset()
    {
        spinner.setValue(userOption.getUserPref().getValue());
    }

    public void saveChanges()
    {
        userOption.getUserPref().setValue(spinner.getValue());
    }
}
