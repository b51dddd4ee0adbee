/*
 * Sorts the running Swing look and feel into one integer code, based on platform and Java major
 * version, and adjusts UIManager defaults to suit it. getLAF computes the code lazily. setLAF
 * folds the installed look and feel name into a base family with rationlizeNames, then switches on
 * Platform and JavaVersion to store a code in the shared static laf. setLAFProperties then applies
 * UI tweaks keyed on that code. isAquaLAF and isWindowsLAF test the cached code against groups of
 * codes. The first getLAF call reads UIManager.getLookAndFeel(), so the look and feel should
 * already be installed by then; later calls only return the cached code.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.ui.MainWindow;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Constants and utilities for different lookandfeels
 */
public class LAF
{
    /**
     * Keys into the Swing UIManager defaults table. No method of this class reads them, apart from
     * the text field font key that setLAFProperties copies for one code.
     */
    static public String PROPERTY_TABLE_FOCUS_CELL_BORDER = "Table.focusCellHighlightBorder";
    static public String PROPERTY_TABLE_GRID_COLOUR = "Table.gridColor";
    static public String PROPERTY_TEXTFIELD_EDIT_BORDER = "TextField.border";
    static public String PROPERTY_COMBO_EDIT_BORDER = "ComboBox.border";
    static public String PROPERTY_TEXTFIELD_FONT = "TextField.font";
    static public String PROPERTY_TABLEHEADER_FONT = "TableHeader.font";
    static public String PROPERTY_TABLE_BACKGROUND_COLOUR = "Table.background";
    static public String PROPERTY_TEXTFIELD_BACKGROUND_COLOUR = "TextField.background";
    static public String PROPERTY_TEXTFIELD_INACTIVE_BACKGROUND_COLOUR = "TextField.inactiveBackground";
    static public String PROPERTY_TEXTAREA_BACKGROUND_COLOUR = "TextArea.background";
    static public String PROPERTY_FORMATTEDTEXTFIELD_BACKGROUND_COLOUR = "FormattedTextField.background";
    static public String PROPERTY_LIST_BACKGROUND_COLOUR = "List.background";
    static public String PROPERTY_TABLE_FOCUSCELL_BACKGROUND_COLOUR = "Table.focusCellBackground";
    /**
     * Base family names produced by rationlizeNames; setLAF compares the folded name to these with
     * equals.
     */
    private static String LAF_WINDOWS = "Windows";
    private static String LAF_METAL = "Metal";
    private static String LAF_MAC = "Mac OS X";
    private static String LAF_QUAQUA = "Quaqua";
    //OS Types
    private static final int OS_WINDOWS_5_WINDOWS = 5;
    /**
     * Codes follow the pattern of platform family, Java major version (5 or 6) and look and feel
     * family, matching the setLAF branch that assigns them. They are compared only for equality
     * and logged, so their gaps and order carry no meaning.
     */
    private static final int OS_WINDOWS_5_METAL = 6;
    private static final int OS_WINDOWS_5_MOTIF = 7;
    private static final int OS_WINDOWS_5_WINDOWS_CLASSIC = 8;
    private static final int OS_WINDOWS_5_OTHER = 9;
    private static final int OS_MAC_5_MAC = 14;
    private static final int OS_MAC_5_METAL = 15;
    private static final int OS_MAC_5_MOTIF = 16;
    private static final int OS_MAC_5_OTHER = 17;
    private static final int OS_UNIX_5_METAL = 21;
    private static final int OS_UNIX_5_MOTIF = 22;
    private static final int OS_UNIX_5_OTHER = 23;
    private static final int OS_UNIX_5_PLASTIC = 24;
    private static final int OS_WINDOWS_6_WINDOWS = 25;
    private static final int OS_WINDOWS_6_METAL = 26;
    private static final int OS_WINDOWS_6_MOTIF = 27;
    private static final int OS_WINDOWS_6_WINDOWS_CLASSIC = 28;
    private static final int OS_WINDOWS_6_OTHER = 29;
    private static final int OS_UNIX_6_METAL = 30;
    private static final int OS_UNIX_6_MOTIF = 31;
    private static final int OS_UNIX_6_OTHER = 32;
    private static final int OS_UNIX_6_PLASTIC = 33;
    private static final int OS_MAC_5_QUAQUA = 35;
    private static final int OS_MAC_6_QUAQUA = 36;
    private static final int OS_MAC_6_METAL = 37;
    private static final int OS_MAC_6_OTHER = 38;
    private static final int OS_WINDOWS_5_VISTA = 39;
    private static final int OS_WINDOWS_6_VISTA = 40;
    private static final int OS_MAC_6_MAC = 41;

    //Windows background color on windows vista
    private static final Color WINDOWS_VISTA_BACKGROUND_COLOR = new Color(235,235,235);

    /**
     * -1 means not yet computed. getLAF uses it to trigger setLAF once, and setLAF never leaves it
     * at -1.
     */
    private static int laf = -1;

    private static String osVersion;

    /**
     * Down to base family we dont care exactly which version, just need to know whether changes are needed for
     * that LookAndFeel
     */
    private static String rationlizeNames(String lookAndFeel)
    {
        // Names starting with "Cross-platform" are folded into "Metal" as well, so both names
        // reach the same Metal branches in setLAF.
        String LAF_METAL_RENAMED = "Cross-platform";
        String LAF_WINDOWS_JGOODIES = "JGoodies Windows";
        // The order of tests matters. "Windows Classic" is kept as it is, and a "Mac OS X" name
        // becomes "Quaqua". A name matching no prefix, such as
        // "CDE/Motif", is returned unchanged.
        if ((lookAndFeel.startsWith(LAF_WINDOWS) && !lookAndFeel.startsWith("Windows Classic")) || (lookAndFeel.startsWith(LAF_WINDOWS_JGOODIES)))
        {
            // Both the plain Windows look and "JGoodies Windows" fold here. The JGoodies name
            // needs its own test because it starts with "JGoodies", not "Windows".
            lookAndFeel = LAF_WINDOWS;
        }
        else if ((lookAndFeel.startsWith(LAF_QUAQUA)) || (lookAndFeel.startsWith(LAF_MAC)))
        {
            lookAndFeel = LAF_QUAQUA;
        }
        else if (lookAndFeel.startsWith(LAF_METAL) || (lookAndFeel.startsWith(LAF_METAL_RENAMED)))
        {
            lookAndFeel = LAF_METAL;
        }
        return lookAndFeel;
    }

    /**
     * Work out the laf type from the platform, the Java version and the current Look and Feel
     */
    private static void setLAF()
    {
        // The platform picks the outer switch and the Java version picks the inner one. Neither
        // switch has a default, so an unlisted value leaves laf at -1 until the fallback after the
        // switch.
        int platform = Platform.getPlatform();
        JavaVersion.Version javaVersion = JavaVersion.getJavaVersion();

        //Get LAF
        String lookAndFeel = rationlizeNames(UIManager.getLookAndFeel().getName());

        // These names need no folding: "CDE/Motif" and "JGoodies Plastic" pass through
        // rationlizeNames unchanged, and "Windows Classic" is kept, so exact equals works on them.
        String LAF_MOTIF = "CDE/Motif";
        String LAF_WINDOWSCLASSIC = "Windows Classic";
        String LAF_JGOODIES_PLASTIC = "JGoodies Plastic";

        switch(platform)
        {
            //Windows
            case Platform.OS_WINDOWS_VISTA:
                switch(javaVersion)
                {
                    case JAVA_1_5:
                        // As in Java 6, this matches exactly "Windows" after rationlizeNames.
                        // On this platform the Windows look gives
                        // the VISTA codes, which trigger the grey background tweak.
                        if (lookAndFeel.equals(LAF_WINDOWS))
                        {
                            laf = OS_WINDOWS_5_VISTA;
                        }
                        else if (lookAndFeel.equals(LAF_WINDOWSCLASSIC))
                        {
                            laf = OS_WINDOWS_5_WINDOWS_CLASSIC;
                        }
                        else if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_WINDOWS_5_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_MOTIF))
                        {
                            laf = OS_WINDOWS_5_MOTIF;
                        }
                         else if (lookAndFeel.equals(LAF_QUAQUA))
                        {
                            // A Quaqua look running on a Windows platform gets a Mac Quaqua code.
                            // isAquaLAF then returns true, and setLAFProperties applies the Quaqua
                            // tweaks.
                            laf = OS_MAC_5_QUAQUA;
                        }
                        else
                        {
                            laf = OS_WINDOWS_5_OTHER; //Still have no idea
                        }
                        break;

                    case JAVA_1_6:
                        if (lookAndFeel.equals(LAF_WINDOWS))
                        {
                            // Unlike the plain Windows platform below, the Windows look here gives
                            // the VISTA code, so the grey panel background is applied.
                            laf = OS_WINDOWS_6_VISTA;
                        }
                        else if (lookAndFeel.equals(LAF_WINDOWSCLASSIC))
                        {
                            laf = OS_WINDOWS_6_WINDOWS_CLASSIC;
                        }
                        else if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_WINDOWS_6_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_MOTIF))
                        {
                            laf = OS_WINDOWS_6_MOTIF;
                        }
                       else if (lookAndFeel.equals(LAF_QUAQUA))
                        {
                            laf = OS_MAC_6_QUAQUA;
                        }
                         else
                        {
                            laf = OS_WINDOWS_6_OTHER; //Still have no idea
                        }
                        break;
                }
                break;

            //Closed Unix Platforms get Windows Look and Feel
            case Platform.OS_WINDOWS:
                switch(javaVersion)
                {
                    case JAVA_1_5:
                        if (lookAndFeel.equals(LAF_WINDOWS))
                        {
                            // On a plain Windows platform the Windows look gives the WINDOWS
                            // codes. These get the narrow-button setting but not the Vista grey
                            // background.
                            laf = OS_WINDOWS_5_WINDOWS;
                        }
                        else if (lookAndFeel.equals(LAF_WINDOWSCLASSIC))
                        {
                            laf = OS_WINDOWS_5_WINDOWS_CLASSIC;
                        }
                        else if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_WINDOWS_5_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_MOTIF))
                        {
                            laf = OS_WINDOWS_5_MOTIF;
                        }
                         else if (lookAndFeel.equals(LAF_QUAQUA))
                        {
                            laf = OS_MAC_5_QUAQUA;
                        }
                        else
                        {
                            laf = OS_WINDOWS_5_OTHER; //Still have no idea
                        }
                        break;

                    case JAVA_1_6:
                        if (lookAndFeel.equals(LAF_WINDOWS))
                        {
                            laf = OS_WINDOWS_6_WINDOWS;
                        }
                        else if (lookAndFeel.equals(LAF_WINDOWSCLASSIC))
                        {
                            laf = OS_WINDOWS_6_WINDOWS_CLASSIC;
                        }
                        else if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_WINDOWS_6_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_MOTIF))
                        {
                            laf = OS_WINDOWS_6_MOTIF;
                        }
                       else if (lookAndFeel.equals(LAF_QUAQUA))
                        {
                            laf = OS_MAC_6_QUAQUA;
                        }
                        else
                        {
                            laf = OS_WINDOWS_6_OTHER; //Still have no idea
                        }
                        break;
                }
                break;



            //Mac OS
            case Platform.OS_MACOS:
            switch(javaVersion)
                {
                    case JAVA_1_5:
                        if (lookAndFeel.equals(LAF_MAC))
                        {
                            laf = OS_MAC_5_MAC;
                        }
                        else if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_MAC_5_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_MOTIF))
                        {
                            laf = OS_MAC_5_MOTIF;
                        }
                        else if (lookAndFeel.equals(LAF_QUAQUA))
                        {
                            // A name starting "Mac OS X" reaches this point as "Quaqua" after
                            // rationlizeNames, so it gets OS_MAC_5_QUAQUA here.
                            laf = OS_MAC_5_QUAQUA;
                        }
                        else
                        {
                            laf = OS_MAC_5_OTHER;
                        }
                        break;

                    // The Java 6 Mac branch has no Motif test, so "CDE/Motif" falls through to
                    // OS_MAC_6_OTHER.
                    case JAVA_1_6:
                        if (lookAndFeel.equals(LAF_MAC))
                        {
                            laf = OS_MAC_6_MAC;
                        }
                        else if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_MAC_6_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_QUAQUA))
                        {
                            laf = OS_MAC_6_QUAQUA;
                        }
                        else
                        {
                            laf = OS_MAC_6_OTHER;
                        }
                        break;
                }
                break;

            //Linux
            case Platform.OS_UNIX:
                switch(javaVersion)
                {
                    case JAVA_1_5:
                        // Unix distinguishes only Metal and the exact name "JGoodies Plastic". Any
                        // other name goes to the OTHER code.
                        if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_UNIX_5_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_JGOODIES_PLASTIC))
                        {
                            laf = OS_UNIX_5_PLASTIC;
                        }
                        else //Fallback
                        {
                            laf = OS_UNIX_5_OTHER;
                        }
                        break;

                    case JAVA_1_6:
                        if (lookAndFeel.equals(LAF_METAL))
                        {
                            laf = OS_UNIX_6_METAL;
                        }
                        else if (lookAndFeel.equals(LAF_JGOODIES_PLASTIC))
                        {
                            laf = OS_UNIX_6_PLASTIC;
                        }
                        else //Fallback
                        {
                            laf = OS_UNIX_6_OTHER;
                        }
                        break;
                }
                break;
        }

        //Default to Linux if cannot be sure
        if(laf==-1)
        {
            // Reached when the platform or the Java version matched no case. Setting a real code
            // here keeps getLAF from running setLAF and setLAFProperties again on every call.
            laf = OS_UNIX_6_OTHER;
        }

        MainWindow.logger.info("LAF is:" + laf);
    }


    /**
     * Various properties that need tweaking for laf
     */
    private static void setLAFProperties()
    {
        // Depends on the platform only, not on the laf code, so it is set on OS X whatever look
        // and feel is installed.
        if(Platform.isOSX())
        {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }

        //Formatted text fields use the text field font
        if(laf==OS_WINDOWS_5_WINDOWS)
        {
            String PROPERTY_FORMATTEDTEXTFIELD_FONT = "FormattedTextField.font";
            // Only for Java 5 with the Windows look, the formatted text field font is set to
            // whatever font the text field font key holds now.
            UIManager.put(PROPERTY_FORMATTEDTEXTFIELD_FONT, UIManager.getFont(PROPERTY_TEXTFIELD_FONT));
        }

        // Applies to both Quaqua codes, including the Quaqua look chosen on a Windows platform.
        if (laf == OS_MAC_5_QUAQUA || laf == OS_MAC_6_QUAQUA)
        {
            System.setProperty("Quaqua.sizeStyle", "small");
            UIManager.put("OptionPane.maxCharactersPerLineCount", Integer.valueOf(200));
            UIManager.put("OptionPane.messageLabelWidth", Integer.valueOf(600));
        }

        // Covers the Windows, Vista and JGoodies Plastic codes, but not Windows Classic, Metal,
        // Motif or the OTHER codes.
        if (laf == OS_WINDOWS_5_WINDOWS || laf == LAF.OS_WINDOWS_6_WINDOWS || laf == OS_WINDOWS_5_VISTA || laf == LAF.OS_WINDOWS_6_VISTA || laf == LAF.OS_UNIX_6_PLASTIC || laf == LAF.OS_UNIX_5_PLASTIC)
        {
            UIManager.put("jgoodies.useNarrowButtons", Boolean.FALSE);
        }

        // The same grey goes on panels, checkboxes, radio buttons and viewports so these
        // backgrounds match. UIManager defaults affect only components whose UI is installed after
        // this call.
        if (laf == OS_WINDOWS_5_VISTA || laf == LAF.OS_WINDOWS_6_VISTA)
        {
            String PROPERTY_PANEL_BACKGROUND_COLOUR = "Panel.background";
            UIManager.put(PROPERTY_PANEL_BACKGROUND_COLOUR, WINDOWS_VISTA_BACKGROUND_COLOR);
            UIManager.put("Checkbox.background", WINDOWS_VISTA_BACKGROUND_COLOR);
            UIManager.put("CheckBox.background", WINDOWS_VISTA_BACKGROUND_COLOR);
            UIManager.put("RadioButton.background", WINDOWS_VISTA_BACKGROUND_COLOR);
            UIManager.put("Viewport.background", WINDOWS_VISTA_BACKGROUND_COLOR);
        }
    }

    /**
     * setLAF must run before setLAFProperties because the properties are chosen by the laf value
     * it sets. Since setLAF always leaves laf other than -1, this pair runs on the first call
     * only.
     */
    public static int getLAF()
    {
        if (laf == -1)
        {
            setLAF();
            setLAFProperties();
        }
        return laf;
    }

    public static boolean isAquaLAF()
    {
        // Each getLAF call after the first returns the cached code. This is true for the Mac and
        // Quaqua codes of either Java version.
        return (getLAF() == OS_MAC_5_MAC || getLAF() == OS_MAC_6_MAC ||
                getLAF() == OS_MAC_5_QUAQUA || getLAF() == OS_MAC_6_QUAQUA);
    }

    public static boolean isWindowsLAF()
    {
        // Includes the Vista and Windows Classic codes of both Java versions. Metal, Motif and
        // OTHER codes on Windows return false.
        return (getLAF() == OS_WINDOWS_5_WINDOWS || getLAF() == OS_WINDOWS_6_WINDOWS ||
                getLAF() == OS_WINDOWS_5_VISTA || getLAF() == OS_WINDOWS_6_VISTA ||
                getLAF() == OS_WINDOWS_5_WINDOWS_CLASSIC || getLAF() == OS_WINDOWS_6_WINDOWS_CLASSIC);
    }
}
