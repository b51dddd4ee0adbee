package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

/**
 * Used for HelpLabel which has no associated field
 */
public class StandaloneHelpLabel implements HelpLabel
{
    private SongKongHelpLabel help;

    /**
     * Keeps and returns the given instance itself; no copy is made.
     */
    public StandaloneHelpLabel(SongKongHelpLabel help)
    {
        this.help = help;
    }

    public SongKongHelpLabel getHelpLabel()
    {
        return help;
    }
}
