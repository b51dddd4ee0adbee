/*
 * Reads display values from a Release: label and catalog number from the first label info, media
 * format from the first medium, and date, year and country from one chosen release event.
 * getBestReleaseEvent chooses that event from the user's preferred countries, falling back to the
 * first event, and returns null only when the release has no events. Most missing values come back
 * as empty strings.
 */
package com.bravaza.songkong.analyse.general;

import com.google.common.base.Strings;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.preferences.UserPreferences;

public class ReleaseEventHelper
{
    /**
     * Number of leading date characters treated as the year.
     */
    public static final int YEAR_LENGTH = 4;

    public static String getReleaseLabel(Release release)
    {
        // Each layer is null-checked; only the first label info is examined even when the release
        // lists several.
        if (release.getLabelInfoList() != null &&
                release.getLabelInfoList().getLabelInfo() != null &&
                release.getLabelInfoList().getLabelInfo().size() > 0)
        {
            LabelInfo label = release.getLabelInfoList().getLabelInfo().get(0);
            if (label.getLabel() != null &&
                    label.getLabel().getName() != null &&
                    label.getLabel().getName().length() > 0)
            {
                // The name is passed through Apostrophier.replace before being returned.
                return Apostrophier.replace(label.getLabel().getName());
            }
        }
        return "";
    }

    public static String getReleaseCatno(Release release)
    {
        if (release.getLabelInfoList() != null &&
                release.getLabelInfoList().getLabelInfo() != null &&
                release.getLabelInfoList().getLabelInfo().size() > 0)
        {
            LabelInfo label = release.getLabelInfoList().getLabelInfo().get(0);
            if (label.getCatalogNumber() != null &&
                    label.getCatalogNumber().length() > 0)
            {
                return label.getCatalogNumber();
            }
        }
        return "";
    }

    public static String getReleaseDate(Release release)
    {
        ReleaseEvent re = getBestReleaseEvent(release);
        if(re != null)
        {
            // The event date is returned as stored, so it may be partial or null.
            return re.getDate();
        }
        return "";
    }

    public static String getReleaseYear(Release release)
    {
        ReleaseEvent re = getBestReleaseEvent(release);
        if(re != null)
        {
            if (!Strings.isNullOrEmpty(re.getDate()))
            {
                // Example: "1999-05-12" gives "1999"; a date of four characters or fewer, such as
                // "1999", is returned unchanged.
                if(re.getDate().length() > YEAR_LENGTH)
                {
                    return re.getDate().substring(0, YEAR_LENGTH);
                }
                return re.getDate();
            }
        }
        return "";
    }

    public static String getReleaseMedia(Release release)
    {
        // Unlike the label helpers, the medium list is not null-checked and must hold at least one
        // medium.
        if (release.getMediumList().getMedium().get(0).getFormat() != null &&
                release.getMediumList().getMedium().get(0).getFormat().length() > 0)
        {
            return release.getMediumList().getMedium().get(0).getFormat();
        }
        return "";
    }

    /**
     * Get release country code from the 'best' release event
     * @param release
     * @return
     */
    public static String getReleaseCountryCode(Release release)
    {
        ReleaseEvent re = getBestReleaseEvent(release);
        if(re != null)
        {
            // The event's country is returned as stored and may be null.
            return re.getCountry();
        }
        return "";
    }

    /**
     * Get release country full name (or code if full name not available)
     *
     * @param release
     * @return
     */
    public static String getReleaseCountry(Release release)
    {
        // Falls back to the code when Country has no description for it; an empty or null code is
        // returned unchanged.
        String code = getReleaseCountryCode(release);
        if(!Strings.isNullOrEmpty(code))
        {
            String country = Country.getDescriptionByCode(code);
            if (!Strings.isNullOrEmpty(country))
            {
                return country;
            }
        }
        return code;
    }

    /**
     * Try and get a release event matching a preferred country (the most preferred one found), if no match return the first one
     *
     * @param release
     * @return
     */
    public static ReleaseEvent getBestReleaseEvent(Release release)
    {
        ReleaseEvent re = null;
        if (release.getReleaseEventList() != null &&
                release.getReleaseEventList().getReleaseEvent() != null &&
                release.getReleaseEventList().getReleaseEvent().size() > 0)
        {
            // Preferred countries are checked in the user's order, and the first event matching
            // the most preferred country is used.
            for (String country : UserPreferences.getInstance().getPreferredCountries())
            {
                // Preferences drive the outer loop, so with preferences [GB, US] and events [US,
                // GB] the GB event wins; matching ignores case and events with a null country are
                // skipped.
                for (ReleaseEvent next : release.getReleaseEventList().getReleaseEvent())
                {
                    if (next.getCountry() != null && country.equalsIgnoreCase(next.getCountry()))
                    {
                        re = next;
                        break;
                    }
                }
                if (re != null)
                {
                    break;
                }
            }
            if(re == null)
            {
                // No event matched any preferred country, so the first listed event is used.
                re = release.getReleaseEventList().getReleaseEvent().get(0);
            }
        }
        return re;
    }
}
