package com.bravaza.songkong.analyse.general;

import org.jaudiotagger.tag.reference.Languages;

/**
 * Store suitable array of languages that we can put in a combobox
 *
 */
public final class ISOLanguages
{
    //Create a single array which we can reuse
    private static String[] isoLanguageCombo = Languages.getInstanceOf().getAlphabeticalValueList()
            .toArray(new String[]{""});
    
     public static final String IDENT ="$Id: ISOLanguages.java,v 1.6 2010/02/24 13:50:58 devuser Exp $";

     public static String getByKey(String key)
     {
         // Returns the display name for an id; getByName below does the reverse lookup.
         return Languages.getInstanceOf().getValueForId(key);
     }

     public static String getByName(String name)
     {
         String key = Languages.getInstanceOf().getIdForValue(name);

         return key;
     }

     /**
      * Returns the same shared array built once at class load, so a change made by one caller is
      * seen by all.
      */
     public static String[] getAsArray()
     {
        return isoLanguageCombo;
     }

     public static String getDefaultValue()
     {
        // Must stay paired with getDefaultId, which returns "eng".
        return "English";
     }

     public static String getDefaultId()
     {
        return "eng";
     }
}
