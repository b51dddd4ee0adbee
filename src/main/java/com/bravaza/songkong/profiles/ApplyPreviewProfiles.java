package com.bravaza.songkong.profiles;

/**
 * SongKong Profile for main preview report
 */
public class ApplyPreviewProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_applypreview1.properties.
      */
     public String getProfileName()
     {
         return "songkong_applypreview";
     }
}
