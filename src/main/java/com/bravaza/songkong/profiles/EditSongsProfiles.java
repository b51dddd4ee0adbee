package com.bravaza.songkong.profiles;

/**
 * SongKong profiles for editing metadata
 */
public class EditSongsProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_editsongs1.properties.
      */
     public String getProfileName()
     {
         return "songkong_editsongs";
     }

}
