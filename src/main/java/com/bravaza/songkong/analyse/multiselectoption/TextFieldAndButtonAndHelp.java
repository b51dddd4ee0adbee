package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Create edit field and button and help Text
 */
public class TextFieldAndButtonAndHelp implements LabelAndField, LabelAndTextField, HelpLabel, OptionComponent
{
    //Option that this Row represents
    private UserOption userOption;

    //Text field
    private JTextField textfield;

    //Button
    private JButton button;

    //Label
    private JLabel label;

    //Help
    private SongKongHelpLabel helpLabel;

    /**
     * Constructs a field with a button
     *
     * @param columnSize of the field
     * @param userOption user option associated
     */
    public TextFieldAndButtonAndHelp(int columnSize, UserOption userOption)
    {
        // The option is kept so reset, restoreFactoryDefault, saveChanges and getOption all work
        // on the same preference.
        this.userOption = userOption;
        // columnSize sets the preferred width in columns; it does not limit how many characters
        // can be typed.
        textfield = new JTextField(columnSize);
        // Only the text is set here; callers attach listeners through getButton.
        button = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());

        //Set field to display current value
        textfield.setText((String) userOption.getUserPref().getValue());

        //Create label
        label = new JLabel(userOption.getLabelMsg());

        //Create help
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }

    /**
     * @return button (may need to add listeners)
     */
    public JButton getButton()
    {
        return button;
    }

    /**
     * @return label
     */
    public JLabel getLabel()
    {
        return label;
    }

    /**
     * @return textfield (may need to add listeners)
     */
    public JTextField getTextField()
    {
        return textfield;
    }

    /**
     * @return help for this field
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
        // The cast requires the default value to be a String; any other type throws
        // ClassCastException.
        textfield.setText((String) userOption.getUserPref().getDefaultValue());
    }

    /**
     * Reset field to last saved value
     */
    public void reset()
    {

        // Discards unsaved edits by reloading the stored value.
        textfield.setText((String) userOption.getUserPref().getValue());
    }

    /**
     * Save the new value
     */
    public void saveChanges()
    {
        // Nothing reaches the preference until this is called, so edits stay local to the field
        // until then.
        userOption.getUserPref().setValue(textfield.getText());
    }

    /**
     * @return the option that this components represents
     */
    public UserOption getOption()
    {
        return userOption;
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
