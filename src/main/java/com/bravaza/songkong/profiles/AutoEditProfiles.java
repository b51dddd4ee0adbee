package com.bravaza.songkong.profiles;

/**
 * SongKong Profile for the Auto Edit task
 */
public class AutoEditProfiles extends Profiles
{
    /**
     * Prefix of this task's profile files, such as songkong_autoedit1.properties.
     */
    public String getProfileName()
    {
        return "songkong_autoedit";
    }
}
