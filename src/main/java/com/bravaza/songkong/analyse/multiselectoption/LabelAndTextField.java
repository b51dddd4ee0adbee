package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Returns JTextComponent, so implementations may narrow it, as IntTextFieldAndHelp returns
 * JTextField.
 */
public interface LabelAndTextField
{
    /**
     * Get label description
     *
     * @return
     */
    public JLabel getLabel();

     /**
     * Get helplabel
     *
     */
    public SongKongHelpLabel getHelpLabel();
/**
 * Get textfield(s) displayed for this component
 *
 * @return
 */
    public JTextComponent getTextField();
}
