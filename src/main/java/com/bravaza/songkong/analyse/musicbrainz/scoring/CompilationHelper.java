package com.bravaza.songkong.analyse.musicbrainz.scoring;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Locale;

/**
 * Decides whether a release is a compilation, either a Various Artists compilation (VA) or a compilation of one
 * artist's work (SA), from its release group secondary types, its artist credit or just its title.
 */
public class CompilationHelper
{
    public static final String VARIOUS_ARTISTS = "Various Artists";
    public static final String VARIOUS_ARTISTS_ID = "89ad4ac3-39f7-470e-963a-56509c546377";
    private static final String COMPILATION = "Compilation";

    /**
     * Lower case phrases that only compilation titles contain
     */
    private static final String[] COMPILATION_NAMES = {"greatest hits", "best of", "the very best", "hits of",
            "anthology", "compilation", "collection", "the essential", "various artists", "number ones", "no. 1s"};

    /**
     * @return true if the album name alone shows it to be a compilation, e.g. "The Best of Blondie"
     */
    public static boolean isCompilationBasedOnNameOnly(String album)
    {
        String lower = Strings.nullToEmpty(album).toLowerCase(Locale.ROOT);
        for (String next : COMPILATION_NAMES)
        {
            if (lower.contains(next))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCompilationType(List<String> secondaryTypes)
    {
        if (secondaryTypes != null)
        {
            for (String next : secondaryTypes)
            {
                if (COMPILATION.equalsIgnoreCase(next))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true if the release group has the Compilation secondary type, or the release is by Various Artists
     */
    public static boolean isCompilation(Release release)
    {
        return isVaRelease(release) || (release.getReleaseGroup() != null && release.getReleaseGroup().getSecondaryTypeList() != null
                && hasCompilationType(release.getReleaseGroup().getSecondaryTypeList().getSecondaryType()));
    }

    private static boolean isVaRelease(Release release)
    {
        return release.getArtistCredit() != null
                && VARIOUS_ARTISTS.equalsIgnoreCase(ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));
    }

    /**
     * @return true if a compilation by Various Artists
     */
    public static boolean isVACompilation(Release release)
    {
        return isVaRelease(release);
    }

    /**
     * @return true if a compilation of a single artist
     */
    public static boolean isSACompilation(Release release)
    {
        return !isVaRelease(release) && isCompilation(release);
    }

    private static boolean isVaRelease(org.musicbrainz.mmd2.Release release)
    {
        if (release.getArtistCredit() != null)
        {
            for (org.musicbrainz.mmd2.NameCredit next : release.getArtistCredit().getNameCredit())
            {
                if (next.getArtist() != null && VARIOUS_ARTISTS_ID.equals(next.getArtist().getId()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isCompilationType(org.musicbrainz.mmd2.Release release)
    {
        return release.getReleaseGroup() != null && release.getReleaseGroup().getSecondaryTypeList() != null
                && hasCompilationType(release.getReleaseGroup().getSecondaryTypeList().getSecondaryType());
    }

    /**
     * @return true if the release could be a Various Artists compilation, from its artist credit or its title
     */
    public static boolean isMaybeVACompilation(org.musicbrainz.mmd2.Release release)
    {
        return isVaRelease(release) || (isCompilationType(release) && Strings.nullToEmpty(release.getTitle()).toLowerCase(Locale.ROOT).contains("various"));
    }

    /**
     * @return true if the release could be a compilation of a single artist, from its type or its title
     */
    public static boolean isMaybeSACompilation(org.musicbrainz.mmd2.Release release)
    {
        return !isVaRelease(release) && (isCompilationType(release) || isCompilationBasedOnNameOnly(release.getTitle()));
    }
}
