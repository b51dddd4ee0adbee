/*
 * Holds one shared resource bundle for the default locale, loaded when the class initialises and
 * replaced by modifyLanguage.
 */
package com.bravaza.songkong.text;

import java.util.Locale;
import java.util.ResourceBundle;

public class SongKongResourceBundle
{
    private static final String RESOURCE_BUNDLE_NAME = "songkong";


    private static ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME,
            Locale.getDefault());

    public SongKongResourceBundle()
    {
    }


    public static ResourceBundle getRb()
    {
        return rb;
    }

    public static void modifyLanguage()
    {
        // Call after changing the default locale; callers that already hold the bundle from getRb
        // keep the old object.
        rb = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());
    }
}
