package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's release list class: the releases a search found, best first.
 */
public class ReleaseList
{
    private List<Release> release;

    /** @return the live list of releases */
    public List<Release> getRelease()
    {
        if (release == null)
        {
            release = new ArrayList<Release>();
        }
        return release;
    }
}
