package com.bravaza.jthinksearch.client.schema;

import com.bravaza.musicschema.Release;
import com.google.common.base.Strings;

import java.util.Comparator;

/**
 * Stand-in for the maker's release date comparator: orders releases earliest first. Dates are
 * compared as text, which orders yyyy, yyyy-mm and yyyy-mm-dd correctly; releases without a date
 * come last.
 */
public class MusicBrainzReleaseDateComparator implements Comparator<Release>
{
    @Override
    public int compare(Release r1, Release r2)
    {
        String d1 = Strings.nullToEmpty(r1.getDate());
        String d2 = Strings.nullToEmpty(r2.getDate());
        if (d1.isEmpty() || d2.isEmpty())
        {
            return Boolean.compare(d1.isEmpty(), d2.isEmpty());
        }
        return d1.compareTo(d2);
    }
}
