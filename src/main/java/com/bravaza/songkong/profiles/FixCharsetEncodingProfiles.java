package com.bravaza.songkong.profiles;

/**
 * SongKong Task Profiles for fixing wrong charset encoding in metadata
 */
public class FixCharsetEncodingProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_incorrectencoding1.properties.
      */
     public String getProfileName()
     {
         return "songkong_incorrectencoding";
     }

}
