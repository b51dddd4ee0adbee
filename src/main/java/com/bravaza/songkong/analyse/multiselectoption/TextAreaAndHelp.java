/*
 * Binds one text user option to a scrolling monospaced text area, a label and a help label. The
 * area is filled from the stored preference; reset reloads it, restoreFactoryDefault shows the
 * default without storing it, and saveChanges writes the current text back. enable and disable
 * switch the label, area and help label together.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Encapsulate Components that make up the option into one class
 */
public class TextAreaAndHelp implements LabelAndField, LabelAndTextField, HelpLabel, OptionComponent
{
    private UserOption userOption;
    private JTextArea textfield;
    private JScrollPane scrollPanel;
    private JLabel label;
    private SongKongHelpLabel helpLabel;

    /**
     *
     * Create Components with initial values
     */
    public TextAreaAndHelp(UserOption userOption)
    {
        this.userOption = userOption;
        // Eight rows by 75 columns; the fixed-width font keeps characters aligned in columns.
        textfield = new JTextArea(8,75);
        textfield.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // The area lives inside this scroll pane, so getScrollPanel gives the component that
        // scrolls it.
        this.scrollPanel = new JScrollPane(textfield);
        // The stored value must be a String or this cast fails.
        textfield.setText((String) userOption.getUserPref().getValue());
        label = new  JLabel(userOption.getLabelMsg());
        helpLabel = new SongKongHelpLabel(userOption.getTooltipMsg());
    }

    public JLabel getLabel()
    {
        return label;
    }

    public JTextArea getTextField()
    {
        return textfield;
    }

    public JScrollPane getScrollPanel()
    {
        return scrollPanel;
    }

    public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }

    public void restoreFactoryDefault()
    {
        textfield.setText((String) userOption.getUserPref().getDefaultValue());
    }

    public void reset()
    {
        textfield.setText((String) userOption.getUserPref().getValue());
    }

    public void saveChanges()
    {
        userOption.getUserPref().setValue(textfield.getText());
    }

    public void enable()
    {
        label.setEnabled(true);
        textfield.setEnabled(true);
        helpLabel.setEnabled(true);
    }

    /**
     * The scroll pane itself stays enabled; only these three parts change.
     */
    public void disable()
    {
        label.setEnabled(false);
        textfield.setEnabled(false);
        helpLabel.setEnabled(false);
    }

}
