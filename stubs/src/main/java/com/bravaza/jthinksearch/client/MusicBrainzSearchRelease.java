package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's MusicBrainz release search client: answers the searches of the search
 * service from the MusicBrainz releases of the local catalogue, contacting no server. The
 * searches by name are those of {@link SearchRelease}; this adds look-ups by release id and
 * searches by AcoustID.
 */
public class MusicBrainzSearchRelease extends SearchRelease
{
    private static final Logger LOGGER = Logger.getLogger(MusicBrainzSearchRelease.class.getName());

    /** Releases a search by AcoustID returns at most, from its offset on. */
    static final int PAGE_SIZE = 100;

    @Override
    List<Release> releases() throws NetworkRetriesExceededException
    {
        return CatalogueData.musicBrainzReleases();
    }

    @Override
    Source source()
    {
        return Source.MB;
    }

    /**
     * @param key       names the songs searched for, in the log
     * @param releaseId a MusicBrainz release id
     * @return the release, or null if the catalogue has none with that id
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public Release queryByReleaseId(String key, String releaseId) throws NetworkRetriesExceededException
    {
        List<Release> releases = queryByReleaseId(key, Collections.singletonList(releaseId));
        return releases.isEmpty() ? null : releases.get(0);
    }

    /**
     * @param releaseId a MusicBrainz release id
     * @return the release, or null if the catalogue has none with that id or cannot be read
     */
    public Release queryByReleaseId(String releaseId)
    {
        try
        {
            return queryByReleaseId(null, releaseId);
        }
        catch (NetworkRetriesExceededException e)
        {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /**
     * @param key        names the songs searched for, in the log
     * @param releaseIds MusicBrainz release ids
     * @return the releases the catalogue has of them, in the order of the ids
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public List<Release> queryByReleaseId(String key, List<String> releaseIds) throws NetworkRetriesExceededException
    {
        List<Release> catalogue = releases(null, null);
        List<Release> found = new ArrayList<Release>();
        for (String id : releaseIds)
        {
            for (Release release : catalogue)
            {
                if (release.getId().equals(id))
                {
                    found.add(release);
                }
            }
        }
        return found;
    }

    /**
     * @param releaseIds MusicBrainz release ids
     * @return the releases the catalogue has of them, in the order of the ids; none if it cannot
     * be read
     */
    public List<Release> queryByReleaseId(List<String> releaseIds)
    {
        try
        {
            return queryByReleaseId(null, releaseIds);
        }
        catch (NetworkRetriesExceededException e)
        {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            return new ArrayList<Release>();
        }
    }

    /**
     * As {@link SearchRelease#queryByReleasesAndArtists(String, Set, Set, int, boolean, int, boolean)}, without a
     * key; finds nothing if the catalogue cannot be read.
     */
    public ReleaseList queryByReleasesAndArtists(Set<String> artistNames, Set<String> releaseNames, int maxResults, boolean isFuzzy,
                                                 int trackCount, boolean isAllowLongerReleases)
    {
        try
        {
            return queryByReleasesAndArtists(null, artistNames, releaseNames, maxResults, isFuzzy, trackCount, isAllowLongerReleases);
        }
        catch (NetworkRetriesExceededException e)
        {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            return new ReleaseList();
        }
    }

    /**
     * Finds the releases with a recording of one AcoustID.
     *
     * @param key           names the songs searched for, in the log
     * @param acoustId      an AcoustID
     * @param maxTrackCount the most tracks a release may have, or null for any number
     * @param offset        the number of releases to skip, for the next page
     * @return the releases
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public ReleaseList queryByAcoustId(String key, String acoustId, Integer maxTrackCount, int offset) throws NetworkRetriesExceededException
    {
        return AcoustIds.search(releases(null, maxTrackCount), Collections.singletonList(acoustId), false, offset);
    }

    /**
     * Finds the releases with recordings of any of the AcoustIDs.
     *
     * @param key           names the songs searched for, in the log
     * @param acoustIds     AcoustIDs
     * @param minTrackCount the fewest tracks a release may have, or null for any number
     * @param maxTrackCount the most tracks a release may have, or null for any number
     * @param offset        the number of releases to skip, for the next page
     * @return the releases, those with most of the AcoustIDs first
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public ReleaseList queryByAllOrAcoustId(String key, List<String> acoustIds, Integer minTrackCount, Integer maxTrackCount, int offset)
            throws NetworkRetriesExceededException
    {
        return AcoustIds.search(releases(minTrackCount, maxTrackCount), acoustIds, false, offset);
    }
}
