package com.bravaza.songkong.profiles;

/**
 * SongKong profiles for working with Bandcamp
 */
public class BandcampProfiles extends Profiles
{
    /**
     * Prefix of this task's profile files, such as songkong_bandcamp1.properties.
     */
    public String getProfileName()
    {
        return "songkong_bandcamp";
    }
}
