/*
 * Orders profiles with the default ones first, then case-insensitively by display name, treating a
 * null name as empty.
 */
package com.bravaza.songkong.profiles;

import com.google.common.base.Strings;

import java.util.Comparator;

/**
 * Sort Profile in the order default, other, then by display name
 */
public class ProfileComparator implements Comparator<Profile>
{
    public int compare(Profile s1, Profile s2)
    {

        if (s1.getIsDefault().equals("true") && !s2.getIsDefault().equals("true"))
        {
            return -1;
        }
        else if (!s1.getIsDefault().equals("true") && s2.getIsDefault().equals("true"))
        {
            return 1;
        }
        else
        {
            // Two defaults, or two non-defaults, fall through to this name comparison, e.g. "rock"
            // sorts before "Tags".
            return Strings.nullToEmpty(s1.getDisplayName()).compareToIgnoreCase(Strings.nullToEmpty(s2.getDisplayName()));
        }
    }
}
