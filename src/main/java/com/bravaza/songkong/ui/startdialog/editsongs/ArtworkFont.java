/*
 * Applies shared bold styling to artwork labels. One method places the text centred below the
 * icon; the other enlarges the heading font by half.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import java.awt.Font;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Simple Utility methods to manage Fonts related to Artwork fields
 */
public class ArtworkFont
{
    public static void formatArtworkLabel(JLabel label)
    {
        Font f = label.getFont();
        label.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
    }

    public static void formatArtworkHeading(JLabel label)
    {
        AffineTransform at = AffineTransform.getScaleInstance(1.5, 1.5);
        Font f = label.getFont();
        // The enlargement comes from the scale transform, so a 12pt font draws at about 18pt; bold
        // is then added on top of the existing style.
        label.setFont(f.deriveFont(at).deriveFont(f.getStyle() | Font.BOLD));
    }
}
