package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Joins a Textfield, Two Buttons and a help File
 */
public class TextFieldAndTwoButtonsAndHelp implements LabelAndField, LabelAndTextField, HelpLabel
{
    //Option that this row represents
    private UserOption userOption;

    //Textfield
    private JTextField textfield;

    //Button
    private JButton button1;
    private JButton button2;

    //Label
    private JLabel label;

    //help
    private SongKongHelpLabel helpLabel;

    /**
     * Create textfield with two buttons
     *
     * @param columnSize to create field
     * @param userOption option associated
     */
    public TextFieldAndTwoButtonsAndHelp(int columnSize, UserOption userOption)
    {
        // Unlike the other rows, this class does not implement OptionComponent and has no
        // getOption or restoreFactoryDefault.
        this.userOption = userOption;
        textfield = new JTextField(columnSize);
        // Both buttons get the same text, so callers tell them apart only by getButton1 and
        // getButton2.
        button1 = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());
        button2 = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());

        //Set field value based on current user choice
        textfield.setText((String) userOption.getUserPref().getValue());

        //Set label
        label = new JLabel(userOption.getLabelMsg());

        //Set help
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }

    /**
     * Find button 1
     *
     * @return button1 for this field
     */
    public JButton getButton1()
    {
        return button1;
    }

    /**
     * Find button 2
     *
     * @return button2 for this field
     */
    public JButton getButton2()
    {
        return button2;
    }

    /**
     * Find label
     *
     * @return label for this field
     */
    public JLabel getLabel()
    {
        return label;
    }

    /**
     * Find textfield
     *
     * @return textField for this field
     */
    public JTextField getTextField()
    {
        return textfield;
    }

    /**
     * Find help
     *
     * @return help for this field
     */
    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    /**
     * Reset field to default value
     *
     */
    public void reset()
    {
        // Here reset loads the preference's default value rather than its last saved value.
        textfield.setText((String) userOption.getUserPref().getDefaultValue());

    }

    /**
     * Save current value as most recent
     *
     */
    public void saveChanges()
    {
        // The field text is stored as it is, including an empty string.
        userOption.getUserPref().setValue(textfield.getText());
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
