package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Release;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's Discogs release search client: answers the searches of the search
 * service from the Discogs releases of the local catalogue (see {@link DiscogsReleases}),
 * contacting no server. The searches by name are those of {@link SearchRelease}; this adds
 * look-ups by Discogs release id.
 */
public class DiscogsSearchRelease extends SearchRelease
{
    @Override
    List<Release> releases() throws NetworkRetriesExceededException
    {
        return DiscogsReleases.releases();
    }

    @Override
    Source source()
    {
        return Source.DISCOGS;
    }

    /**
     * @param key       names the songs searched for, in the log
     * @param releaseId a Discogs release id
     * @return the release, or null if the catalogue has none with that id
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public Release queryByReleaseId(String key, Integer releaseId) throws NetworkRetriesExceededException
    {
        List<Release> releases = queryByReleaseId(key, Collections.singletonList(releaseId));
        return releases.isEmpty() ? null : releases.get(0);
    }

    /**
     * @param key        names the songs searched for, in the log
     * @param releaseIds Discogs release ids
     * @return the releases the catalogue has of them, in the order of the ids
     * @throws NetworkRetriesExceededException if the catalogue cannot be read
     */
    public List<Release> queryByReleaseId(String key, List<Integer> releaseIds) throws NetworkRetriesExceededException
    {
        List<Release> catalogue = releases(null, null);
        List<Release> found = new ArrayList<Release>();
        for (Integer id : releaseIds)
        {
            for (Release release : catalogue)
            {
                if (release.getId().equals(String.valueOf(id)))
                {
                    found.add(release);
                }
            }
        }
        return found;
    }
}
