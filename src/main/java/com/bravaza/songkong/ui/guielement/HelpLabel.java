package com.bravaza.songkong.ui.guielement;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class HelpLabel extends JLabel
{
    /**
     * Creates a <code>JLabel</code> instance with the specified text,
     * an empty border and a brighter opaque background.
     *
     * @param text The text to be displayed by the label.
     */
    public HelpLabel(String text)
    {
        super(text);
        setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        // Brightens whatever background the look and feel supplied. setOpaque is needed, or the
        // background is not painted.
        setBackground(getBackground().brighter());
        setOpaque(true);
    }
}
