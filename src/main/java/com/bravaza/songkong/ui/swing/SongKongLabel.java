/*
 * Label that can append a colon to its text and, only under the Aqua look and feel, show its text
 * in bold.
 */
package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.util.LAF;

import java.awt.Font;

import javax.swing.JLabel;

public class SongKongLabel extends JLabel {

    public SongKongLabel(String label) {
        // The one-argument form adds the colon and does not bold the text.
        this(label, true, false, true);
    }

    public SongKongLabel(String label, boolean isSmall) {
        this(label, true, false, isSmall);
    }

    public SongKongLabel(String label, boolean separator, boolean bold) {
        this(label, separator, bold, true);
    }

    public SongKongLabel(String label, boolean separator, boolean bold, boolean small) {
        if (separator) {
            setText(label + ":");
        } else {
            setText(label);
        }

        if (LAF.isAquaLAF() && bold) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }
}
