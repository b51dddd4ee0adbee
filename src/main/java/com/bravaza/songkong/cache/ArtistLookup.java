package com.bravaza.songkong.cache;

import java.io.Serializable;

/**
 * Result of looking up an artist image url, cached so that urls known to fail are not fetched again
 */
public class ArtistLookup implements Serializable
{
    private final String originalUrl;
    private final String actualUrl;
    private final boolean valid;

    /**
     * @param originalUrl url looked up, the cache key
     * @param isValid     whether an image could be retrieved from it
     */
    public ArtistLookup(String originalUrl, boolean isValid)
    {
        this.originalUrl = originalUrl;
        this.actualUrl = originalUrl;
        this.valid = isValid;
    }

    /**
     * @param originalUrl url looked up, the cache key
     * @param actualUrl   url the image was actually found at
     */
    public ArtistLookup(String originalUrl, String actualUrl)
    {
        this.originalUrl = originalUrl;
        this.actualUrl = actualUrl;
        this.valid = true;
    }

    public String getOriginalUrl()
    {
        return originalUrl;
    }

    public String getActualUrl()
    {
        return actualUrl;
    }

    public boolean isValid()
    {
        return valid;
    }
}
