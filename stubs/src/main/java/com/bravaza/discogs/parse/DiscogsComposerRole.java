package com.bravaza.discogs.parse;

import java.util.Set;

/**
 * Stand-in for the Discogs client's test for the extra artist roles of a composer.
 */
public class DiscogsComposerRole
{
    private static final Set<String> ROLES = Set.of("composed by", "music by", "written-by", "composer");

    /**
     * @param role one role of an extra artist, such as " Composed By [Additional]"
     * @return true if it is a role of a composer
     */
    public static boolean isRole(String role)
    {
        return ROLES.contains(role.replaceAll("\\[.*?\\]", "").trim().toLowerCase());
    }
}
