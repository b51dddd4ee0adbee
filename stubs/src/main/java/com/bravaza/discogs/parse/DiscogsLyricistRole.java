package com.bravaza.discogs.parse;

import java.util.Set;

/**
 * Stand-in for the Discogs client's test for the extra artist roles of a lyricist.
 */
public class DiscogsLyricistRole
{
    private static final Set<String> ROLES = Set.of("lyrics by", "words by", "libretto by");

    /**
     * @param role one role of an extra artist, such as " Composed By [Additional]"
     * @return true if it is a role of a lyricist
     */
    public static boolean isRole(String role)
    {
        return ROLES.contains(role.replaceAll("\\[.*?\\]", "").trim().toLowerCase());
    }
}
