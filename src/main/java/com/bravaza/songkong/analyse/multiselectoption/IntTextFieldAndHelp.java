/*
 * Shows one numeric user option as a label, a text field and a help label, all taken from the
 * UserOption. The field starts with the stored value. reset and restoreFactoryDefault only rewrite
 * the field text, and saveChanges copies the field text back into the preference. enable and
 * disable switch all three components together.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Display a User Option text field of numeric type value
 */
public class IntTextFieldAndHelp implements LabelAndField, LabelAndTextField,HelpLabel, OptionComponent
{
    private UserOption userOption;
    private JTextField textfield;
    private JLabel label;
    private SongKongHelpLabel helpLabel;

    /**
     *
     * @param columnSize
     * @param userOption
     */
    public IntTextFieldAndHelp(int columnSize, UserOption userOption)
    {
        this.userOption=userOption;
        this.textfield = new JTextField(columnSize);
        // The stored value is turned into text with String.valueOf, so the field shows it as a
        // string.
        textfield.setText(String.valueOf(userOption.getUserPref().getValue()));
        this.label = new JLabel(userOption.getLabelMsg());
        this.helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());

    }

    @Override
    public JLabel getLabel()
    {
        return label;
    }

    @Override
    public JTextField getTextField()
    {
        return textfield;
    }
    @Override
    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    @Override
    public void restoreFactoryDefault()
    {
        // Only the field changes here; the default becomes the stored value once saveChanges is
        // called.
        textfield.setText(String.valueOf(userOption.getUserPref().getDefaultValue()));
    }

    @Override
    public void reset()
    {
        // Drops any unsaved edits by reloading the currently stored value.
        textfield.setText(String.valueOf(userOption.getUserPref().getValue()));
    }

    @Override
    public void saveChanges()
    {
        // The raw field text is passed as is, so whatever the user typed is what setValue
        // receives.
        userOption.getUserPref().setValue(textfield.getText());
    }

    public void enable()
    {
        label.setEnabled(true);
        textfield.setEnabled(true);
        helpLabel.setEnabled(true);
    }

    public void disable()
    {
        // The label, field and help label are switched together so the option looks and acts
        // uniformly disabled.
        label.setEnabled(false);
        textfield.setEnabled(false);
        helpLabel.setEnabled(false);
    }
}
