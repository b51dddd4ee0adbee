package com.bravaza.songkong.profiles;

/**
 * SongKong profiles for watch song task
 */
public class WatchSongsProfiles extends Profiles
{
     public String getProfileName()
     {
         // Prefix of this task's profile files, such as songkong_watchsongs1.properties.
         return "songkong_watchsongs";
     }
}
