package com.bravaza.mb.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MusicBrainz client library's track title variations: the other ways a title may be written in
 * MusicBrainz, to search for all of them.
 */
public final class TrackNameVariations
{
    private TrackNameVariations()
    {
    }

    /**
     * @param title a track title
     * @return the title, then the title without bracketed parts (such as "(Remastered)"), then with "&amp;" and "and"
     * swapped; each only once
     */
    public static List<String> getVariations(String title)
    {
        List<String> variations = new ArrayList<>();
        variations.add(title);
        addVariation(variations, title.replaceAll("\\s*[(\\[][^)\\]]*[)\\]]", ""));
        for (String next : new ArrayList<>(variations))
        {
            addVariation(variations,
                    next.contains("&") ? next.replace("&", "and") : next.replaceAll("(?i)\\band\\b", "&"));
        }
        return variations;
    }

    private static void addVariation(List<String> variations, String variation)
    {
        variation = variation.trim();
        if (!variation.isEmpty() && !variations.contains(variation))
        {
            variations.add(variation);
        }
    }
}
