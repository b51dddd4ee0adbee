package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's area codes: the codes MusicBrainz gives release areas that are wider than one
 * country.
 */
public enum AreaCountryCodes
{
    XE("XE", "Europe"),
    XW("XW", "[Worldwide]");

    private final String code;
    private final String description;

    AreaCountryCodes(String code, String description)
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
     * @param code a code such as XE
     * @return the area with that code, or null
     */
    public static AreaCountryCodes getCountryByCode(String code)
    {
        for (AreaCountryCodes next : values())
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
    public static AreaCountryCodes getCountryByDescription(String description)
    {
        for (AreaCountryCodes next : values())
        {
            if (next.description.equalsIgnoreCase(description))
            {
                return next;
            }
        }
        return null;
    }
}
