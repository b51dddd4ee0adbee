package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Combine a label, edit field and help Text
 */
public class TextFieldAndHelp implements LabelAndField, LabelAndTextField, HelpLabel, OptionComponent
{
    //Option that this Row represents
    private UserOption userOption;

    //Text field
    private JTextField textfield;

    //Label
    private JLabel label;

    //Help
    private SongKongHelpLabel helpLabel;

    /**
     * Constructs a textfield/label/help
     *
     * @param columnSize to create the field
     * @param userOption user option associated
     */
    public TextFieldAndHelp(int columnSize, UserOption userOption)
    {
        // Kept so later reset, restore and save calls all work on this one preference.
        this.userOption = userOption;

        // columnSize is the preferred width in columns, not a limit on input length.
        textfield = new JTextField(columnSize);

        //Set field to display current value
        textfield.setText((String) userOption.getUserPref().getValue());

        //Create label
        label = new JLabel(userOption.getLabelMsg());

        //Create help
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());

    }

    /**
     * @return label
     */
    public JLabel getLabel()
    {
        return label;
    }

    /**
     * @return textField
     */
    public JTextField getTextField()
    {
        return textfield;
    }

    /**
     * @return help
     */
    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    /**
     * Set field to default value
     */
    public void restoreFactoryDefault()
    {
        // The default value must be a String or the cast throws ClassCastException.
        textfield.setText((String) userOption.getUserPref().getDefaultValue());
    }

    /**
     * Save the New value
     */
    public void saveChanges()
    {
        // Whatever text is in the field is stored as it is, including an empty string.
        userOption.getUserPref().setValue(textfield.getText());
    }

    /**
     * Change the current value of the field to the last saved changes
     */
    public void reset()
    {
        // Unsaved edits are lost; the field shows the stored value again.
        textfield.setText((String) userOption.getUserPref().getValue());
    }

    /**
     * Set appears enabled
     */
    public void enable()
    {
        label.setEnabled(true);
        textfield.setEnabled(true);
        helpLabel.setEnabled(true);
    }

    /**
     * Set appears disabled
     */
    public void disable()
    {
        label.setEnabled(false);
        textfield.setEnabled(false);
        helpLabel.setEnabled(false);
    }

}
