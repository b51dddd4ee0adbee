package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Artist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the maker's MusicBrainz artist search client: answers from the artists of the local
 * catalogue, contacting no server.
 */
public class MusicBrainzSearchArtist
{
    /**
     * @param key      names the songs searched for, in the log
     * @param artistId a MusicBrainz artist id
     * @return the artist, or null if the catalogue has none with that id
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public Artist queryByArtistId(String key, String artistId) throws NetworkRetriesExceededException
    {
        List<Artist> artists = queryByArtistId(key, Collections.singletonList(artistId));
        return artists.isEmpty() ? null : artists.get(0);
    }

    /**
     * @param key       names the songs searched for, in the log
     * @param artistIds MusicBrainz artist ids
     * @return the artists the catalogue has of them, in the order of the ids
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public List<Artist> queryByArtistId(String key, List<String> artistIds) throws NetworkRetriesExceededException
    {
        BravazaSearchServer.countQuery(Source.MB);
        List<Artist> catalogue = CatalogueData.musicBrainzArtists();
        List<Artist> found = new ArrayList<Artist>();
        for (String id : artistIds)
        {
            for (Artist artist : catalogue)
            {
                if (artist.getId().equals(id))
                {
                    found.add(artist);
                }
            }
        }
        return found;
    }

    /**
     * @param key        names the songs searched for, in the log
     * @param artistName an artist name
     * @return the artists whose name or sort name is like it, best first
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public List<Artist> queryByArtistName(String key, String artistName) throws NetworkRetriesExceededException
    {
        BravazaSearchServer.countQuery(Source.MB);
        List<Artist> found = new ArrayList<Artist>();
        for (Artist artist : CatalogueData.musicBrainzArtists())
        {
            if (score(artistName, artist) >= Names.FUZZY)
            {
                found.add(artist);
            }
        }
        found.sort(Comparator.comparing((Artist a) -> -score(artistName, a)));
        return found;
    }

    private static double score(String artistName, Artist artist)
    {
        return Math.max(Names.score(artistName, artist.getName()), Names.score(artistName, artist.getSortName()));
    }
}
