package com.bravaza.discogs.discogsschema;

/**
 * Stand-in for the Discogs schema's search result, a release, its title as "artist - title".
 */
public class Result
{
    private int id;
    private String title;
    private String uri;
    private String country;
    private String[] format;

    /**
     * @param id id
     * @param title title
     * @param uri uri
     * @param country country
     * @param format format
     */
    public Result(int id, String title, String uri, String country, String[] format)
    {
        this.id = id;
        this.title = title;
        this.uri = uri;
        this.country = country;
        this.format = format;
    }

    /**
     * @return id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @return title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return uri
     */
    public String getUri()
    {
        return uri;
    }

    /**
     * @return country
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * @return format
     */
    public String[] getFormat()
    {
        return format;
    }
}
