package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Artist;

/**
 * Stand-in for the maker's Discogs artist search client: answers from the Discogs artists of the
 * local catalogue (see {@link DiscogsReleases}), contacting no server.
 */
public class DiscogsSearchArtist
{
    /**
     * @param key      names the songs searched for, in the log
     * @param artistId a Discogs artist id
     * @return the artist, or null if the catalogue has none with that id
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public Artist queryByArtistId(String key, String artistId) throws NetworkRetriesExceededException
    {
        BravazaSearchServer.countQuery(Source.DISCOGS);
        for (Artist artist : DiscogsReleases.artists())
        {
            if (artist.getId().equals(artistId))
            {
                return artist;
            }
        }
        return null;
    }
}
