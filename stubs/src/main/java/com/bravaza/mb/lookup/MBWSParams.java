package com.bravaza.mb.lookup;

/**
 * Stand-in for the MusicBrainz client library's web service parameters: the name of each parameter and how it is
 * written into a query string.
 */
public enum MBWSParams
{
    ENTITY("entity"),
    ID("id"),
    INCLUDE("inc"),
    LIMIT("limit"),
    QUERY("query");

    private final String param;

    MBWSParams(String param)
    {
        this.param = param;
    }

    /**
     * @return the parameter name
     */
    public String getParam()
    {
        return param;
    }

    /**
     * @return the parameter as the first one of a query string, such as {@code ?inc=}
     */
    public String getParamAsFirstParameter()
    {
        return "?" + param + "=";
    }

    /**
     * @return the parameter as a later one of a query string, such as {@code &limit=}
     */
    public String getParamAsParameter()
    {
        return "&" + param + "=";
    }
}
