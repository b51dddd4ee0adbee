package com.bravaza.songkong.ui.swing;

import com.bravaza.songkong.util.Platform;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * ScrollPane for use with JTables.
 */
public class SongKongTableScrollPane extends JScrollPane {
    private static Color BACKGROUNDCOLOUR;

    static {
        // Captured once at class load from the look and feel current then; later look and feel
        // changes do not update it.
        JPanel jpanel = new JPanel();
        BACKGROUNDCOLOUR = jpanel.getBackground();
    }

    public SongKongTableScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);

        //On Mac OS use the default panel background for the viewport
        if (Platform.isOSX()) {
            // Gives the viewport the panel background on macOS.
            getViewport().setBackground(BACKGROUNDCOLOUR);
        }
    }
}
