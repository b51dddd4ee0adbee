package com.bravaza.bandcamp;

/**
 * Stand-in for the Bandcamp client's other web site linked from an artist's page.
 */
public class Site
{
    private String url;

    /**
     * @return the site's address
     */
    public String getUrl()
    {
        return url;
    }
}
