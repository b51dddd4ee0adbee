package com.bravaza.songkong.ui.guielement;

import com.bravaza.songkong.laf.Colours;

import java.awt.Dimension;

import javax.swing.JLabel;

public final class ErrorLabel extends JLabel
{
    public static final String IDENT = "$Id: ErrorLabel.java,v 1.3 2005/03/17 09:52:46 devuser Exp $";

    /**
     * The width of the label in pixels.
     */
    private static final int ERROR_WIDTH = 300;


    /**
     * Construct the label used to display the error message.
     */
    public ErrorLabel()
    {
        // A single space rather than empty text gives the label the height of one line of text,
        // which the fixed width keeps.
        super(" ");
        setPreferredSize(new Dimension(ERROR_WIDTH, getPreferredSize().height));
        this.setForeground(Colours.getErrorColour());
    }
}
