package com.bravaza.mb.release;

import com.google.common.base.Strings;

import java.util.Comparator;

import org.musicbrainz.mmd2.Release;
import org.musicbrainz.mmd2.ReleaseEvent;

/**
 * Stand-in for the MusicBrainz client library's release date comparator: orders releases by their earliest release
 * date (YYYY, YYYY-MM or YYYY-MM-DD), earliest first; a release without a date comes after those with one.
 */
public class MusicBrainzReleaseDateComparator implements Comparator<Release>
{
    /**
     * @param first  a release
     * @param second another release
     * @return negative if the first was released earlier, positive if later, 0 if on the same date
     */
    @Override
    public int compare(Release first, Release second)
    {
        String firstDate = earliestDate(first);
        String secondDate = earliestDate(second);
        if (firstDate.isEmpty() || secondDate.isEmpty())
        {
            return Boolean.compare(firstDate.isEmpty(), secondDate.isEmpty());
        }
        return firstDate.compareTo(secondDate);
    }

    private static String earliestDate(Release release)
    {
        String earliest = Strings.nullToEmpty(release.getDate());
        if (release.getReleaseEventList() != null)
        {
            for (ReleaseEvent event : release.getReleaseEventList().getReleaseEvent())
            {
                String date = Strings.nullToEmpty(event.getDate());
                if (!date.isEmpty() && (earliest.isEmpty() || date.compareTo(earliest) < 0))
                {
                    earliest = date;
                }
            }
        }
        return earliest;
    }
}
