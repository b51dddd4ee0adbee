package com.bravaza.songkong.profiles;

/**
 * SongKong Profiles for MetaGrater Task
 */
public class MetaGraterProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_metagrater1.properties.
      */
     public String getProfileName()
     {
         return "songkong_metagrater";
     }
}
