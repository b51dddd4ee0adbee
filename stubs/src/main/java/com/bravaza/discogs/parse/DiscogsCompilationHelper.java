package com.bravaza.discogs.parse;

import com.bravaza.discogs.discogsschema.Result;

/**
 * Stand-in for the Discogs client's compilation tests on search results, whose titles are "artist - title".
 */
public class DiscogsCompilationHelper
{
    /**
     * @return true if the result may be a compilation of various artists: it is credited to Discogs' "Various"
     */
    public static boolean isMaybeVACompilation(Result result)
    {
        return result.getTitle() != null && DiscogsArtistVariousType.isRole(result.getTitle().split(" - ", 2)[0]);
    }

    /**
     * @return true if the result may be a compilation of one artist: not by various artists, but described as a
     * compilation
     */
    public static boolean isMaybeSACompilation(Result result)
    {
        if (isMaybeVACompilation(result) || result.getFormat() == null)
        {
            return false;
        }
        for (String format : result.getFormat())
        {
            if (format.equalsIgnoreCase(DiscogsFormatDescription.COMPILATION.getName()))
            {
                return true;
            }
        }
        return false;
    }
}
