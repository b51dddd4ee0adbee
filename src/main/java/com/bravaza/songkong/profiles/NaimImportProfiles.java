package com.bravaza.songkong.profiles;

/**
 * SongKong Profiles for Naim Import Task
 */
public class NaimImportProfiles extends Profiles
{
    /**
     * Prefix of this task's profile files, such as songkong_naimimport1.properties.
     */
    public String getProfileName()
    {
        return "songkong_naimimport";
    }
}
