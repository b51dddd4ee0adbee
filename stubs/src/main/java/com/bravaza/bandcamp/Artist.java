package com.bravaza.bandcamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bandcamp client's artist page (a Bandcamp site).
 */
public class Artist
{
    private String name;
    private String url;
    private List<Site> sites = new ArrayList<>();

    /**
     * @return the artist's name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the address of the artist's Bandcamp site
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @return the other web sites the page links to
     */
    public List<Site> getSites()
    {
        return sites;
    }
}
