package com.bravaza.jthinksearch.client;

import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseList;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in search client, no original: finds releases by the AcoustIDs of their
 * recordings.
 */
final class AcoustIds
{
    private AcoustIds()
    {
    }

    /**
     * @param releases  the releases to look in
     * @param acoustIds the AcoustIDs asked for
     * @param isAll     true if a release must have all of them, false if any will do
     * @param offset    the number of releases to skip, for the next page
     * @return at most a page of releases, those with most of the AcoustIDs first
     */
    static ReleaseList search(List<Release> releases, List<String> acoustIds, boolean isAll, int offset)
    {
        Set<String> asked = new HashSet<String>(acoustIds);
        Map<Release, Double> scores = new LinkedHashMap<Release, Double>();
        for (Release release : releases)
        {
            Set<String> found = new HashSet<String>();
            for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
            {
                if (track.getRecording() != null && track.getRecording().getAcoustidList() != null)
                {
                    for (String acoustId : track.getRecording().getAcoustidList().getAcoustid())
                    {
                        if (asked.contains(acoustId))
                        {
                            found.add(acoustId);
                        }
                    }
                }
            }
            if (!found.isEmpty() && (!isAll || found.size() == asked.size()))
            {
                scores.put(release, (double) found.size());
            }
        }
        ReleaseList all = SearchRelease.best(scores, Integer.MAX_VALUE);
        ReleaseList page = new ReleaseList();
        List<Release> sorted = all.getRelease();
        page.getRelease().addAll(sorted.subList(Math.min(offset, sorted.size()), Math.min(offset + MusicBrainzSearchRelease.PAGE_SIZE, sorted.size())));
        return page;
    }
}
