package com.bravaza.songkong.preferences;

import com.google.common.base.Strings;

import java.util.Comparator;

public class ProfileComparator implements Comparator<Profile>
{

    /**
     * Orders the default profile first, then the others by display name.
     *
     * @param s1 the first object to be compared.
     * @param s2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     *         first argument is less than, equal to, or greater than the
     *         second.
     */
    public int compare(Profile s1, Profile s2)
    {
        // The default profile ranks before any other, and two default paths compare as equal.
        if (s1.getPath().equals(UserPreferences.defaultProfile) && !s2.getPath().equals(UserPreferences.defaultProfile))
        {
            return -1;
        }
        else if (s1.getPath().equals(UserPreferences.defaultProfile) && s2.getPath().equals(UserPreferences.defaultProfile))
        {
            return 0;
        }
        else if (!s1.getPath().equals(UserPreferences.defaultProfile) && s2.getPath().equals(UserPreferences.defaultProfile))
        {
            return 1;
        }
        // A null display name counts as empty. Equal names compare as 0, so a TreeSet using this
        // comparator keeps only the first of two profiles sharing a name.
        return Strings.nullToEmpty(s1.getDisplayName()).compareTo(Strings.nullToEmpty(s2.getDisplayName()));
    }
}
