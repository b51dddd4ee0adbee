/*
 * Converts between country or area descriptions and codes by checking the ISO country table first,
 * then the area table, then the historical table. Null, empty or unmatched input gives an empty
 * string rather than null. getCodeByDescriptionOrCode first accepts the input as an existing ISO
 * code and otherwise falls back to the lookup by description.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.jthinksearch.client.schema.AreaCountryCodes;
import com.bravaza.jthinksearch.client.schema.HistoricalCountryCodes;

import java.util.Locale;

import org.jaudiotagger.tag.reference.ISOCountry;

public class Country
{
    /**
     * Get Country Code for Country or Area
     *
     * @param country
     * @return
     */
    public static String getCodeByDescription(String country)
    {
        String countryCode = "";
        if ((country == null) || (country.length() == 0))
        {
            return countryCode;
        }
        else if (country.length() > 0)
        {
            // The first table that matches wins, so a description found in several tables gets its
            // ISO code ahead of an area or historical code.
            if ((ISOCountry.getCountryByDescription(country) != null))
            {
                countryCode = ISOCountry.getCountryByDescription(country).getCode();
            }
            else if (AreaCountryCodes.getCountryByDescription(country) != null)
            {
                countryCode = AreaCountryCodes.getCountryByDescription(country).getCode();
            }
            else if (HistoricalCountryCodes.getCountryByDescription(country) != null)
            {
                countryCode = HistoricalCountryCodes.getCountryByDescription(country).getCode();
            }
        }

        return countryCode;
    }

    /**
     * Get Country Code for Country or Area
     *
     * @param country
     * @return
     */
    public static String getCodeByDescriptionOrCode(String country)
    {
        //Is it already a country code
        if(ISOCountry.getCountryByCode(country)!=null)
        {
            // The code is returned exactly as given, with no change of case. Only ISO codes are
            // recognised here; area and historical codes go on to the lookup by description.
            return country;
        }

        //Maybe it is a country name
        return getCodeByDescription(country);
    }

    /**
     * Get Country or Area description for code
     *
     * @param rawCode
     * @return
     */
    public static String getDescriptionByCode(String rawCode)
    {
        String countryDesc = "";
        if ((rawCode == null) || (rawCode.length() == 0))
        {
            return countryDesc;
        }
        else
        {
            // Upper-casing with a fixed locale keeps the result the same whatever the default
            // locale is, so "gb" becomes "GB" before the table lookups.
            String code = rawCode.toUpperCase(Locale.UK);

            if (code.length() > 0)
            {
                if ((ISOCountry.getCountryByCode(code) != null))
                {
                    countryDesc = ISOCountry.getCountryByCode(code).getDescription();
                }
                else if (AreaCountryCodes.getCountryByCode(code) != null)
                {
                    countryDesc = AreaCountryCodes.getCountryByCode(code).getDescription();
                }
                else if (HistoricalCountryCodes.getCountryByCode(code) != null)
                {
                    countryDesc = HistoricalCountryCodes.getCountryByCode(code).getDescription();
                }
            }

            return countryDesc;
        }
    }
}
