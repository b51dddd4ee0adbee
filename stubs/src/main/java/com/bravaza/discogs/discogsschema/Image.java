package com.bravaza.discogs.discogsschema;

import java.io.File;

/**
 * Stand-in for the Discogs schema's image of a release or master (read from the catalogue's Discogs JSON, named as in
 * the Discogs API). A resource url without a scheme names a file of the catalogue directory.
 */
public class Image
{
    private String type;
    private String resource_url;

    /**
     * @return "primary" or "secondary"
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return where the image is, a file url for an image of the catalogue
     */
    public String getResource_url()
    {
        if (resource_url == null || resource_url.contains(":"))
        {
            return resource_url;
        }
        return new File(System.getProperty("songkong.catalogue", "stubs/catalogue"), resource_url).toURI().toString();
    }
}
