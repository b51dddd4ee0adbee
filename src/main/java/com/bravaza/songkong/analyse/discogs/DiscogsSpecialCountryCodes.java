package com.bravaza.songkong.analyse.discogs;

import com.bravaza.songkong.ui.MainWindow;

import java.util.HashMap;
import java.util.Map;

import org.jaudiotagger.tag.reference.ISOCountry;

/**
 * "Special" Country values seen in Discogs that aren't defined by the ISO Country class, mapped to
 * the nearest ISOCountry.
 */
public enum DiscogsSpecialCountryCodes
{
    /**
     * Several regions collapse onto one country (EUROPE, UK_AND_EUROPE and UK_AND_IRELAND all
     * become UNITED_KINGDOM), so the region distinction is lost after mapping.
     */
    UK("United Kingdom", ISOCountry.Country.UNITED_KINGDOM), UK_AND_IRELAND("UK & Ireland", ISOCountry.Country.UNITED_KINGDOM),
    UK_AND_EUROPE("UK & Europe", ISOCountry.Country.UNITED_KINGDOM), EUROPE("Europe", ISOCountry.Country.UNITED_KINGDOM),
    SOUTH_KOREA("Korea, South", ISOCountry.Country.KOREA_SOUTH), NORTH_KOREA("Korea, North", ISOCountry.Country.KOREA_NORTH),
    USA_AND_CANADA("USA & Canada", ISOCountry.Country.UNITED_STATES), AUSTRALASIA("Australasia", ISOCountry.Country.AUSTRALIA),
    AUSTRALIA_AND_NEW_ZEALAND("Australia & New Zealand", ISOCountry.Country.AUSTRALIA), ASIA("Asia", ISOCountry.Country.CHINA),
    SCANDINAVIA("Scandinavia", ISOCountry.Country.SWEDEN), CZECHOSLOVAKIA("Czechoslovakia", ISOCountry.Country.CZECH_REPUBLIC),
    YUGOSLAVIA("Yugoslavia", ISOCountry.Country.SERBIA), BENELUX("Benelux", ISOCountry.Country.BELGIUM),
    GDR("German Democratic Republic (GDR)", ISOCountry.Country.GERMANY);


    /**
     * Short description
     */
    private String description;
    /**
     * ISOCountry that matches this
     */
    private ISOCountry.Country isoCountry;


    DiscogsSpecialCountryCodes(String description, ISOCountry.Country isoCountry)
    {
        this.description = description;
        this.isoCountry = isoCountry;
    }

    public String getDescription()
        {
            return description;
        }

    /**
     * Package-private, so only code in this package reads the mapped ISOCountry directly.
     */
    ISOCountry.Country getISOCountry()
    {
        return isoCountry;
    }

    /**
     * Look up by code
     */
    private static Map<String, DiscogsSpecialCountryCodes> codeMap = new HashMap<String, DiscogsSpecialCountryCodes>();

    /**
     * Each map's declaration comes before its filling block, so the map already exists when the
     * block runs.
     */
    static
    {
        for (DiscogsSpecialCountryCodes country : DiscogsSpecialCountryCodes.values())
        {
            codeMap.put(country.name(), country);
        }
    }

    /**
     * Look up by description
     */
    private static Map<String, DiscogsSpecialCountryCodes> descriptionMap = new HashMap<String, DiscogsSpecialCountryCodes>();

    static
    {
        for (DiscogsSpecialCountryCodes country : DiscogsSpecialCountryCodes.values())
        {
            // Descriptions must be unique, or a later constant would replace an earlier one in
            // this map.
            descriptionMap.put(country.description, country);
        }
    }

    /**
     * Matches only the exact constant name, case-sensitive, e.g. "UK_AND_EUROPE"; "uk_and_europe"
     * gives null.
     */
    private static DiscogsSpecialCountryCodes getCountryByCode(String code)
    {
        return codeMap.get(code);
    }

    private static DiscogsSpecialCountryCodes getCountryByDescription(String description)
    {
        return descriptionMap.get(description);
    }

    /**
     * Works out if value is code, Special code or description, and returns the ISOCountry description
     *
     * @param countryVal
     * @return
     */
    public static String mapDiscogsReleaseCodeToISOCountryName(String countryVal)
    {
        // Null or empty input returns null without logging a warning.
        if ((countryVal != null) && (countryVal.length() > 0))
        {
            ISOCountry.Country countryByCode = ISOCountry.getCountryByCode(countryVal);
            ISOCountry.Country countryByDesc = ISOCountry.getCountryByDescription(countryVal);
            DiscogsSpecialCountryCodes discogsByDesc = getCountryByDescription(countryVal);
            DiscogsSpecialCountryCodes discogsByCode = getCountryByCode(countryVal);
            // Lookup order matters: a plain ISO code or description wins over the special tables.
            // For example, "UK & Ireland" only reaches descriptionMap if neither ISO lookup
            // recognises it, and it then gives the United Kingdom's description.
            if (countryByCode != null)
            {
                return countryByCode.getDescription();
            }
            else if (countryByDesc != null)
            {
                return countryByDesc.getDescription();
            }
            else if (discogsByDesc != null)
            {
                return discogsByDesc.getISOCountry().getDescription();
            }
            else if (discogsByCode != null)
            {
                return discogsByCode.getISOCountry().getDescription();
            }
            else
            {
                // Reached only when all four lookups fail; the method then returns null.
                MainWindow.logger.warning("Country " + countryVal + " not in list of Countries so not used");
            }

        }
        return null;

    }

    /**
     * Works out if value is code, Special code or description, and returns the ISOCountry Code
     *
     * @param countryVal
     * @return
     */
    public static String mapDiscogsReleaseCodeToISOCountryCode(String countryVal)
    {
        // Uses the same lookup chain and order as the name mapping, but returns the ISO code
        // instead of the description.
        if ((countryVal != null) && (countryVal.length() > 0))
        {
            ISOCountry.Country countryByCode = ISOCountry.getCountryByCode(countryVal);
            ISOCountry.Country countryByDesc = ISOCountry.getCountryByDescription(countryVal);
            DiscogsSpecialCountryCodes discogsByDesc = getCountryByDescription(countryVal);
            DiscogsSpecialCountryCodes discogsByCode = getCountryByCode(countryVal);
            if (countryByCode != null)
            {
                return countryByCode.getCode();
            }
            else if (countryByDesc != null)
            {
                return countryByDesc.getCode();
            }
            else if (discogsByDesc != null)
            {
                return discogsByDesc.getISOCountry().getCode();
            }
            else if (discogsByCode != null)
            {
                return discogsByCode.getISOCountry().getCode();
            }
            else
            {
                MainWindow.logger.warning("Country " + countryVal + " not in list of Countries so not used");
            }

        }
        return null;

    }
}
