package com.bravaza.songkong.ui.guielement;

import java.awt.Dimension;

import javax.swing.JButton;

public final class FixedSizeButton extends JButton
{
    private static final Dimension dim;
    public static final String IDENT = "$Id: FixedSizeButton.java,v 1.7 2008/06/03 12:26:22 devuser Exp $";

    /**
     * Measured once, from a button labelled "From Display". Every instance takes this size
     * whatever its own text, so longer text is not allowed for.
     */
    static
    {
        JButton button = new JButton("From Display");
        dim = button.getPreferredSize();

    }

    /**
     * Constructs a button with the specified text.
     *
     * @param text the text of the button
     */
    public FixedSizeButton(String text)
    {
        super(text);

        //every button gets the size of a button labelled with the widest text,
        //fixed as minimum and maximum as well as preferred size
        setPreferredSize(dim);
        setMaximumSize(dim);
        setMinimumSize(dim);
    }
}
