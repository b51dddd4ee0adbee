/*
 * Required of components that show a text label next to a help label.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import javax.swing.JLabel;

public interface LabelAndField
{
    public JLabel getLabel();

     /**
     * Get helplabel
     *
     */
    public SongKongHelpLabel getHelpLabel();
}
