package com.bravaza.songkong.laf;

import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Color;

/**
 * The "Match Appearance" look and feel of macOS, its class name is stored as the appearance and
 * setupLafFromClass installs dark or light mode according to the system setting.
 */
public class FlatLafSystem extends FlatLightLaf
{
    public static final String NAME = "Match Appearance";

    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * @param color colour
     * @return colour in the #rrggbb form FlatLaf properties take
     */
    public static String getColorAsHex(Color color)
    {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
