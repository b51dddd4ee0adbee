package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's historical country codes: the codes MusicBrainz gives release countries that no
 * longer exist.
 */
public enum HistoricalCountryCodes
{
    AN("AN", "Netherlands Antilles"),
    CS("CS", "Serbia and Montenegro"),
    SU("SU", "Soviet Union"),
    XC("XC", "Czechoslovakia"),
    XG("XG", "East Germany"),
    YU("YU", "Yugoslavia");

    private final String code;
    private final String description;

    HistoricalCountryCodes(String code, String description)
    {
        this.code = code;
        this.description = description;
    }

    /**
     * @return the code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * @return the name of the area
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param code a code such as AN
     * @return the area with that code, or null
     */
    public static HistoricalCountryCodes getCountryByCode(String code)
    {
        for (HistoricalCountryCodes next : values())
        {
            if (next.code.equals(code))
            {
                return next;
            }
        }
        return null;
    }

    /**
     * @param description an area name, in any case
     * @return the area with that name, or null
     */
    public static HistoricalCountryCodes getCountryByDescription(String description)
    {
        for (HistoricalCountryCodes next : values())
        {
            if (next.description.equalsIgnoreCase(description))
            {
                return next;
            }
        }
        return null;
    }
}
