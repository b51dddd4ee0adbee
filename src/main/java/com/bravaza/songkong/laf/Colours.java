package com.bravaza.songkong.laf;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.GeneralPreferences;

import java.awt.Color;

/**
 * This provides a facility to get various colours that may vary according to dark or light mode being set
 */
public class Colours {

    /**
     * @return true if using dark mode (if the set look and feel contains the word 'Dark' anywhere)
     */
    public static boolean isDesktopUsingDarkMode()
    {
        // nullToEmpty makes an unset appearance count as light mode instead of throwing. The check
        // is case-sensitive, so only "Dark" matches.
        String appearance = Strings.nullToEmpty(GeneralPreferences.getInstance().getAppearance());
        boolean darkMode = appearance.contains("Dark");
        return darkMode;
    }

    /**
     * The mode is read from preferences on every call, so the returned colour follows the current
     * setting.
     */
    public static Color getWarningColour()
    {
        if(isDesktopUsingDarkMode())
        {
            return Color.decode("#FFC107");
        }
        else
        {
            return Color.decode("#8A5700");
        }
    }

    public static Color getErrorColour()
    {
        if(isDesktopUsingDarkMode())
        {
            return Color.decode("#FF808A");
        }
        else
        {
            return Color.decode("#DC3545");
        }
    }
}
