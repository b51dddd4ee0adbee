/*
 * Shows help text as a small HTML paragraph, splitting it on spaces into lines joined with br
 * tags. The colour is light grey under the two FlatLaf dark themes and dark grey under any other
 * look and feel.
 */
package com.bravaza.songkong.ui.swing;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class SongKongHelpLabel extends JLabel {
    public static final int HELP_LINE_WIDTH = 175;

    public SongKongHelpLabel(String label) {
        setLabel(label);
    }

    public void setLabel(String label) {
        List<String> lines = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // Each word is added with a trailing space, and a line is closed once its length passes
        // HELP_LINE_WIDTH, so lines end just over 175 characters. For example, a 170-character
        // line that gets a 10-letter word reaches 181 characters and is closed. A null label
        // throws NullPointerException here.
        for (String next : label.split(" ")) {
            sb.append(next + " ");
            if (sb.length() > HELP_LINE_WIDTH) {
                lines.add(sb.toString());
                sb = new StringBuilder();
            }
        }
        if (sb.length() > 0) {
            lines.add(sb.toString());
        }
        StringBuilder s = new StringBuilder();
        for (String next : lines) {
            s.append(next + "<br>");
        }

        // The look and feel is read on each call, so text set before a theme change keeps its old
        // colour until setLabel is called again.
        if (UIManager.getLookAndFeel().getClass().getName().equals(FlatMacDarkLaf.class.getName()) || UIManager.getLookAndFeel().getClass().getName().equals(FlatDarkLaf.class.getName())) {
            this.setText("<html><p style='color:#d3d3d3;font-size:80%'>" + s + "</p></html>");
        } else {
            this.setText("<html><p style='color:#222222;font-size:80%'>" + s + "</p></html>");
        }
    }
}
