/*
 * Registers an artwork lookup in the shared ArtistArtworkCache by original URL. It returns the new
 * entry the first time a URL is seen, the cached entry when that entry is valid, or null when it
 * is invalid.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.ArtistLookup;

public class ArtistArtworkLookup
{

    protected ArtistLookup addToArtworkLookup(String originalUrl, String actualUrl)
    {
        ArtistLookup al = ArtistArtworkCache.getInstanceOf().get(originalUrl);
        if (al==null)
        {
           // A later call with the same originalUrl finds this entry and ignores that call's
           // actualUrl.
           al = new ArtistLookup(originalUrl,actualUrl);
           ArtistArtworkCache.getInstanceOf().add(al);
           return al;
        }
        else
        {
            if(al.isValid())
            {
                return al;
            }
            else
            {
                return null;
            }
        }
    }
}
