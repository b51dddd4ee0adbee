/*
 * Pairs a label with a combo box through plain getters and setters; both fields stay null until
 * their setters run, and nothing here checks or links them.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * A combo box with the label shown beside it.
 */
public class ComboLabel
{
    private JLabel label;
    private JComboBox combo;

    public JLabel getLabel()
    {
        return label;
    }

    public void setLabel(JLabel label)
    {
        this.label = label;
    }

    public JComboBox getCombo()
    {
        return combo;
    }

    public void setCombo(JComboBox combo)
    {
        this.combo = combo;
    }
}
