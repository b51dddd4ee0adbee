package com.bravaza.songkong.profiles;

/**
 * SongKong Profiles for Match Album Task
 */
public class MatchAlbumProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_matchalbum1.properties.
      */
     public String getProfileName()
     {
         return "songkong_matchalbum";
     }
}
