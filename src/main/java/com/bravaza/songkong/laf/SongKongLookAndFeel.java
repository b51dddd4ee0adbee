package com.bravaza.songkong.laf;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.bravaza.songkong.util.Platform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.UIManager;

/**
 * Wraps a LookAndFeelInfo so a combo box can show its name while keeping the class name for setup.
 */
public class SongKongLookAndFeel
{
    private UIManager.LookAndFeelInfo laf;

    public SongKongLookAndFeel(UIManager.LookAndFeelInfo laf)
    {
        this.laf=laf;
    }

    @Override
    public String toString()
    {
        // Combo boxes render items with toString, so this is the text the user sees.
        return laf.getName();
    }

    public String getClassName()
    {
        return laf.getClassName();
    }

    /**
     * Return supported look and feels for the current platform
     *
     * @return a list of Look And Feel
     */
    public static List<UIManager.LookAndFeelInfo> getLookAndFeels()
    {
        List<UIManager.LookAndFeelInfo> newLookAndFeels = new ArrayList<UIManager.LookAndFeelInfo>();

        if(Platform.isOSX())
        {
            // The FlatLafSystem class name is only a marker here. setupLafFromClass picks dark or
            // light itself and never installs this class directly.
            newLookAndFeels.add(new UIManager.LookAndFeelInfo("Match Appearance", FlatLafSystem.class.getName()));
        }
        // These class names are only compared in setupLafFromClass. The look and feel actually
        // installed is chosen by DarkMode or LightMode, e.g. FlatMacDarkLaf on macOS.
        newLookAndFeels.add(new UIManager.LookAndFeelInfo("Light",FlatLightLaf.class.getName()));
        newLookAndFeels.add(new UIManager.LookAndFeelInfo("Dark",FlatDarkLaf.class.getName()));

        return newLookAndFeels;
    }

    /**
     * Get Look and Feels for combo list for this platform
     */
    public static List<SongKongLookAndFeel> getPlatformLookAndFeelsForCombo()
    {
        List<SongKongLookAndFeel> songkongLafList = new ArrayList<>();
        List<UIManager.LookAndFeelInfo> lafList = getLookAndFeels();

        for(UIManager.LookAndFeelInfo laf:lafList)
        {
            SongKongLookAndFeel songKongLookAndFeel = new SongKongLookAndFeel(laf);
            songkongLafList.add(songKongLookAndFeel);
        }
        return songkongLafList;
    }


    /**
     * @param availableLafs list of available look and feels on the platform
     * @param lookAndFeel class name of the look and feel to look for
     * @return if the look and feel we are using is in the list
     */
    public static boolean isValidLaf(List<UIManager.LookAndFeelInfo> availableLafs, String lookAndFeel)
    {
        for (Iterator<UIManager.LookAndFeelInfo> it = availableLafs.iterator(); it.hasNext(); )
        {
            UIManager.LookAndFeelInfo next = it.next();
            // Exact class-name match. An empty list or a null name gives false.
            if(next.getClassName().equals(lookAndFeel))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Set look and feel from classname
     * @param lookAndFeel
     * @throws Exception
     */
    public static void setupLafFromClass(String lookAndFeel) throws Exception
    {
        // A null name throws here. Any name not recognised below installs light mode.
        if(Platform.isOSX())
        {
            /* Match Appearance follows the system dark mode setting */
            if(lookAndFeel.equals(FlatLafSystem.class.getName()))
            {
                if(DarkMode.isMacDarkModeEnabled())
                {
                    DarkMode.install();
                }
                else
                {
                    LightMode.install();
                }
            }
            else if(lookAndFeel.equals(FlatDarkLaf.class.getName()))
            {
                DarkMode.install();
            }
            else
            {
                LightMode.install();
            }
        }
        else
        {
            //PC
            if(lookAndFeel.equals(FlatDarkLaf.class.getName()))
            {
                DarkMode.install();
            }
            else
            {
                LightMode.install();
            }
        }
    }
}
