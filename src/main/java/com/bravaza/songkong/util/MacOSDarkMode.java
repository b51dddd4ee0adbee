/*
 * Detects whether macOS is in dark mode by running the system defaults command, and offers colour
 * settings to apply through Swing's UIManager when it is. The shared colours are public static
 * fields used by displayAsDarkMode. UIManager defaults are read when components are created, so
 * the display methods take effect on components made after they run.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.ui.MainWindow;

import java.awt.Color;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

public class MacOSDarkMode
{
    /**
     * Public and non-final, so any code can replace these colours before displayAsDarkMode reads
     * them.
     */
    public static Color whitish         = new Color(250, 250, 250);
    public static Color fadedWhite      = new Color(200, 200, 200);
    public static Color lightGray       = new Color(49, 52, 56);
    public static Color darkGray        = new Color(30, 34, 38);
    public static Color red             = new Color(255, 0, 0);

    /**
     * @return whether Mac Dark Mode is enabled
     */
    public static boolean isMacDarkModeEnabled() {

        try {
            // The exit status of this command alone decides the result; its output is never read.
            Process proc = Runtime.getRuntime().exec(new String[]{"defaults", "read", "-g", "AppleInterfaceStyle"});
            // Waits at most 100 ms; if the process is still running, exitValue throws
            // IllegalThreadStateException, which the catch turns into false.
            proc.waitFor(100, TimeUnit.MILLISECONDS);
            boolean isDarkMode = proc.exitValue() == 0;
            // Logged at severe level even when the check succeeds.
            MainWindow.logger.severe("Is Dark Mode:" + isDarkMode);
            return isDarkMode;
        } catch (IOException | InterruptedException | IllegalThreadStateException ex) {
            //Assume it's light mode
            MainWindow.logger.severe("Unable to determine dark mode");
            // Any failure to run or finish the command is reported as light mode.
            return false;
        }
    }

    /**
     * Display the application appropriately for dark mode
     */
    public static void displayAsDarkMode()
    {
        UIManager.put("Label.foreground", whitish);
        UIManager.put("Panel.background", lightGray);
        UIManager.put("CheckBox.textForeground", whitish);
        UIManager.put("CheckBox.foreground", whitish);
        // Buttons get dark text rather than whitish, unlike labels, lists and tables.
        UIManager.put("Button.foreground", darkGray);
        UIManager.put("List.background", darkGray);
        UIManager.put("List.foreground", whitish);
        UIManager.put("TextArea.background", darkGray);
        UIManager.put("TextArea.inactiveBackground", darkGray);
        UIManager.put("TextArea.foreground", whitish);
        UIManager.put("Table.background", darkGray);
        UIManager.put("Table.foreground", whitish);
        UIManager.put("Table.gridColor", lightGray);
        UIManager.put("ToolTip.background", darkGray);
        UIManager.put("ToolTip.foreground", whitish);
        UIManager.put("TableHeader.background", lightGray);
        UIManager.put("TableHeader.foreground", whitish);
        UIManager.put("ScrollPane.background", darkGray);
    }

    /**
     * Sets only the combo box background, with no other UIManager entries.
     */
    public static void displayAsDarkModeWithDarcula()
    {
        // These locals shadow the static colour fields with the same values, so changing the
        // static fields has no effect here.
        Color whitish       = new Color(250, 250, 250);
        Color fadedWhite    = new Color(200, 200, 200);
        Color lightGray     = new Color(49, 52, 56);
        Color darkGray      = new Color(30, 34, 38);
        UIManager.put("ComboBox.background", darkGray);
    }

}
