package com.bravaza.songkong.text;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Used to display all languages that supported by the resource bundles.
 *
 */
public final class Locales
{
    /**
     * Hold list of available locales
     */
    private ArrayList<SongKongLocale> localeList;

    /**
     * Singleton object.
     */
    private static Locales locales;

    /**
     * Represents the CVS revision number.
     */
    public static final String IDENT = "$Id: Locales.java,v 1.9 2009/11/05 14:53:30 devuser Exp $";

    /**
     * Private constructor to allow singleton of locales class.
     */
    private Locales()
    {
        setLocaleList();
    }

    /**
     * Singleton method that returns a Locales instance.
     * <p/>
     *
     * @return Locales an instance of this object.
     */
    public static Locales getInstanceOf()
    {
        if (locales == null)
        {
            // Built on the first call only. Later calls reuse the same list, so properties files
            // added afterwards are not picked up.
            locales = new Locales();
        }
        return locales;
    }

    /**
     * Builds the list of locales for which a songkong properties file exists,
     * sorted by the language name in its own locale, e.g. "Magyar" for hungarian.
     */
    private void setLocaleList()
    {
        localeList = new ArrayList<SongKongLocale>();
        // Only two-letter ISO language codes are probed, so a bundle named with a country suffix
        // is never found.
        String[] langs = Locale.getISOLanguages();
        for (String lang : langs)
        {
            URL rb = ClassLoader.getSystemResource("songkong_" + lang + ".properties");
            if (rb != null)
            {
                Locale locale = new Locale(lang);
                localeList.add(new SongKongLocale(locale));
            }
        }
        // Sorting is by the lower-cased native name, so list positions follow that order rather
        // than ISO code order.
        Collections.sort(localeList);
    }



    /**
     * Returns the available locales.
     *
     * @return List of SongKongLocale.
     */
    public List<SongKongLocale> getLocaleList()
    {
        return localeList;
    }


    /**
     * Returns ":" delimited list of language codes for available languages.
     *
     * @return String
     */
    public String getLocaleLangList()
    {
        final StringBuilder sb = new StringBuilder();
        for(SongKongLocale next:getLocaleList())
        {
            sb.append(next.getLocale().getLanguage() + ":");
        }
        // Drops the trailing ":", giving for example "de:en:fr".
        return sb.toString().substring(0, sb.length() - 1);

    }


    /**
     * Get List as array.
     * JComboBox has a constructor for using arrays as combobox entries
     *
     * @return Object[]
     */
    public final Object[] getLocaleListAsArray()
    {
        // Array positions are the same indices returned by getIndexedForLangCode and used by
        // getOptions.
        return localeList.toArray(new Object[localeList.size()]);
    }

    /**
     * For the given lang code return the SongKongLocale
     *
     * @param langCode
     * @return
     */
    public SongKongLocale getLocaleForLangCode(String langCode)
    {
        for(SongKongLocale next:localeList)
        {
            if(next.getLocale().getLanguage().equals(langCode))
            {
                return next;
            }
        }
        // Returns null when no bundle exists for langCode.
        return null;
    }


    /**
     * For the given lang code return the SongKongLocale index pos
     *
     * @param langCode
     * @return
     */
    public int getIndexedForLangCode(String langCode)
    {
        for(int i=0;i<localeList.size();i++)
        {
            SongKongLocale next = localeList.get(i);
            if(next.getLocale().getLanguage().equals(langCode))
            {
                return i;
            }
        }
        // Returns -1 when no bundle exists for langCode.
        return -1;
    }

    /**
     * Locale but implements comparable so we can compare
     */
    public static class SongKongLocale implements Comparable
    {
        private Locale locale;

        SongKongLocale(Locale locale)
        {
            this.locale = locale;
        }

        //Displays language name in the language
        public String toString()
        {
            return locale.getDisplayLanguage(locale);
        }

        public int compareTo(Object o)
        {
            SongKongLocale jl = (SongKongLocale) o;
            return (toString().toLowerCase().compareTo(jl.toString().toLowerCase()));
        }

        public Locale getLocale()
        {
            return locale;
        }
    }

    public static List<NameKey> getOptions()
    {
        Object[] locales = Locales.getInstanceOf().getLocaleListAsArray();
        List<NameKey> options = new ArrayList<NameKey>();
        for (int i = 0; i < locales.length; i++)
        {
            SongKongLocale next = (SongKongLocale) locales[i];
            // The NameKey id is the position in the sorted list, matching getIndexedForLangCode.
            options.add(new NameKey(i, next.toString()));
        }
        return options;
    }

}
