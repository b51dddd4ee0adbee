/*
 * Installs a dark FlatLaf look and feel and detects whether macOS is currently in dark mode. The
 * static colours form a shared palette; install turns them into hex strings with
 * FlatLafSystem.getColorAsHex and registers them, with other property overrides, as FlatLaf global
 * extra defaults. The extra defaults are set before UIManager.setLookAndFeel so they are in place
 * when the chosen dark theme loads. macOS gets the Mac dark theme with accent, checkbox and radio
 * tweaks; other platforms get FlatDarkLaf with only table colours changed.
 */
package com.bravaza.songkong.laf;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.bravaza.songkong.util.Platform;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

/**
 * Activate Dark Mode
 */
public class DarkMode
{
    /* Table Colours */
    public static Color whitish         = new Color(95,99,101);


    /* Mac Colours */
    public static Color macosVeryDarkGray = new Color(27, 29, 32);
    public static Color macosDarkGray     = new Color(40, 43, 45);


    /* PC Colours */
    public static Color pcVeryDarkGray = new Color(38, 40, 42);
    /**
     * The PC grays are a little lighter than the Mac pair; in install each pair supplies the
     * alternate row colour and the base table background.
     */
    public static Color pcDarkGray     = new Color(60, 63, 65);

    /**
     * Determine if macOS dark mode is active by reading the AppleInterfaceStyle default.
     *
     * @return true if dark mode is enabled, false if not or if it could not be determined
     */
    public static boolean isMacDarkModeEnabled()
    {
        try
        {
            // The global default AppleInterfaceStyle exists, with the value Dark, only while dark
            // mode is on, so the read exits with zero in dark mode and non-zero in light mode.
            Process proc = Runtime.getRuntime().exec(new String[] {"defaults", "read", "-g", "AppleInterfaceStyle"});
            // The boolean from waitFor is ignored, so if the command is still running after 100
            // ms, exitValue throws IllegalThreadStateException and the result is false.
            proc.waitFor(100, TimeUnit.MILLISECONDS);
            boolean result = (proc.exitValue() == 0);
            return result;
        }
        catch (IOException | InterruptedException | IllegalThreadStateException ex)
        {
            // A missing defaults command, an interrupt or a timeout all count as light mode.
            return false;
        }
    }


    /**
     * Install the dark look and feel, with table and control colours customised per platform
     *
     * @throws Exception
     */
    public static void install() throws Exception
    {
        Map<String, String> darkModeAdjustments = new HashMap<>();
        if(Platform.isOSX())
        {
            // Keys starting with @ are FlatLaf variables that later entries reference, so
            // @accentColor also colours a selected checkbox's fill and border.
            darkModeAdjustments.put("@background","#2b2c2e");
            darkModeAdjustments.put("@foreground","#e0e0e0");
            darkModeAdjustments.put("@accentColor", "#107aff");
            darkModeAdjustments.put("@accentFocusColor", "#176896");
            darkModeAdjustments.put("Component.arrowType","chevron");
            darkModeAdjustments.put("CheckBox.icon.style","filled");
            darkModeAdjustments.put("CheckBox.icon[filled].selectedBorderColor"," @accentColor");
            darkModeAdjustments.put("CheckBox.icon[filled].selectedBackground","@accentColor");
            darkModeAdjustments.put("CheckBox.icon[filled].checkmarkColor","@foreground");
            darkModeAdjustments.put("RadioButton.icon.style","filled");
            darkModeAdjustments.put("RadioButton.icon[filled].centerDiameter","6");
            // Table rows alternate between (27,29,32) and (40,43,45), with grid lines in
            // (95,99,101).
            darkModeAdjustments.put("Table.alternateRowColor",FlatLafSystem.getColorAsHex(macosVeryDarkGray));
            darkModeAdjustments.put("Table.background",FlatLafSystem.getColorAsHex(macosDarkGray));
            darkModeAdjustments.put("Table.gridColor",FlatLafSystem.getColorAsHex(whitish));
            FlatLaf.setGlobalExtraDefaults(darkModeAdjustments);
            UIManager.setLookAndFeel(FlatMacDarkLaf.class.getName());
        }
        else
        {
            // Off macOS the base FlatDarkLaf colours stay, and only the table colours are
            // replaced.
            darkModeAdjustments.put("Table.alternateRowColor",FlatLafSystem.getColorAsHex(pcVeryDarkGray));
            darkModeAdjustments.put("Table.background",FlatLafSystem.getColorAsHex(pcDarkGray));
            darkModeAdjustments.put("Table.gridColor",FlatLafSystem.getColorAsHex(whitish));
            FlatLaf.setGlobalExtraDefaults(darkModeAdjustments);
            UIManager.setLookAndFeel(FlatDarkLaf.class.getName());
        }
    }

}
