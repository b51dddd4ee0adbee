package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Release;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Used to record larger list of withdrawn data
 */
public class BadReleaseMatcher
{
    /**
     * Static and shared; getReleases returns this same set, so changes made through it change what
     * isMatch reports.
     */
    private static Set<String> releaseIds   = new HashSet<>();

    static
    {
        releaseIds.add("8fd7ae5d-931f-45d4-a538-8a5244f37f9f");
    }

    public static Set<String> getReleases()
    {
        return releaseIds;
    }

    public static boolean isMatch(Release release)
    {
        if (releaseIds.contains(release.getId()))
        {
            return true;
        }
        return false;
    }

    public static void removeMatchingReleases(Set<Release> releasesAsSet)
    {
        //Remove any releases in the list of releases with a bad Id
        Iterator<Release> iterator = releasesAsSet.iterator();
        while (iterator.hasNext())
        {
            Release releaseToMatch = iterator.next();
            if (isMatch(releaseToMatch))
            {
                // Removing through the iterator lets the set shrink while it is being walked
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }
}
