package com.bravaza.mb.release;

/**
 * Stand-in for the MusicBrainz client library's special country codes (regions):
 * codes that MusicBrainz uses as release countries besides the ISO 3166-1 codes of today's countries, with their
 * names.
 */
public enum MBWSSpecialCountryCodes
{
    XE("Europe"),
    XW("Worldwide");

    private final String description;

    MBWSSpecialCountryCodes(String description)
    {
        this.description = description;
    }

    /**
     * @return the code
     */
    public String getCode()
    {
        return name();
    }

    /**
     * @return the country's name
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param code a code, in capitals
     * @return the country with that code, or null
     */
    public static MBWSSpecialCountryCodes getCountryByCode(String code)
    {
        for (MBWSSpecialCountryCodes next : values())
        {
            if (next.name().equals(code))
            {
                return next;
            }
        }
        return null;
    }

    /**
     * @param description a country's name, in any case
     * @return the country of that name, or null
     */
    public static MBWSSpecialCountryCodes getCountryByDescription(String description)
    {
        for (MBWSSpecialCountryCodes next : values())
        {
            if (next.description.equalsIgnoreCase(description))
            {
                return next;
            }
        }
        return null;
    }
}
