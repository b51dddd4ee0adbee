/*
 * Supplies the name prefix used to find and create Scripter profile files.
 */
package com.bravaza.songkong.profiles;

/**
 * SongKong Profiles for Scripter
 */
public class ScripterProfiles extends Profiles
{
    @Override
    public String getProfileName()
    {
        return "songkong_scripter";
    }
}
