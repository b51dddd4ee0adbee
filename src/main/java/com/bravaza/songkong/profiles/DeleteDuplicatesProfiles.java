package com.bravaza.songkong.profiles;

/**
 * SongKong  Task profiles for detecting and deleting duplicates
 */
public class DeleteDuplicatesProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_deleteduplicates1.properties.
      */
     public String getProfileName()
     {
         return "songkong_deleteduplicates";
     }
}
