/*
 * Installs a light FlatLaf look and feel with customised table colours. Grid lines and header
 * separators use grey (200,200,200), the header background is light grey (235,235,235) and
 * alternate rows are pale blue (224,233,246). The same override map is used on every platform.
 * Only the base theme differs: the Mac light theme on macOS and FlatLightLaf elsewhere.
 */
package com.bravaza.songkong.laf;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;
import com.bravaza.songkong.util.Platform;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

/**
 * Activate Light Mode
 */
public class LightMode
{
    public static Color aquaBlue      = new Color(224,233,246);

    public static Color lightGrey       = new Color(235,235,235);
    public static Color grey            = new Color(200,200,200);



    /**
     *  Install a modified version of the Light Mode Theme
     *
     * */
    public static void install() throws Exception
    {
        // Despite its name, this map is applied in both branches below.
        Map<String, String> macosLightMode = new HashMap<>();
        macosLightMode.put("Table.gridColor",FlatLafSystem.getColorAsHex(grey));
        macosLightMode.put("TableHeader.bottomSeparatorColor",FlatLafSystem.getColorAsHex(grey));
        macosLightMode.put("TableHeader.separatorColor",FlatLafSystem.getColorAsHex(grey));
        macosLightMode.put("Table.alternateRowColor",FlatLafSystem.getColorAsHex(aquaBlue));
        macosLightMode.put("TableHeader.background",FlatLafSystem.getColorAsHex(lightGrey));
        if(Platform.isOSX())
        {
            // The extra defaults are registered before the look and feel is set so the new theme
            // picks them up when it loads.
            FlatLaf.setGlobalExtraDefaults(macosLightMode);
            UIManager.setLookAndFeel(FlatMacLightLaf.class.getName());
        }
        else
        {
            FlatLaf.setGlobalExtraDefaults(macosLightMode);
            UIManager.setLookAndFeel(FlatLightLaf.class.getName());
        }
    }
}
