package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.ReleaseList;

import java.util.List;

/**
 * Stand-in for the maker's AcoustID album search client: finds the MusicBrainz releases of the
 * local catalogue that hold a whole set of AcoustIDs, contacting no server.
 */
public class AcoustidSearchRelease
{
    /**
     * @param key           names the songs searched for, in the log
     * @param acoustIds     the AcoustIDs of an album's songs
     * @param maxTrackCount the most tracks a release may have, or null for any number
     * @param offset        the number of releases to skip, for the next page
     * @return the releases with recordings of every one of the AcoustIDs
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public ReleaseList queryByAllAcoustId(String key, List<String> acoustIds, Integer maxTrackCount, int offset)
            throws NetworkRetriesExceededException
    {
        return AcoustIds.search(new MusicBrainzSearchRelease().releases(null, maxTrackCount), acoustIds, true, offset);
    }
}
