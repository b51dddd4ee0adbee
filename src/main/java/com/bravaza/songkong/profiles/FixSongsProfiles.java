package com.bravaza.songkong.profiles;

/**
 * SongKong Profiles for main preview window
 */
public class FixSongsProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_fixsongs1.properties.
      */
     public String getProfileName()
     {
         return "songkong_fixsongs";
     }
}
