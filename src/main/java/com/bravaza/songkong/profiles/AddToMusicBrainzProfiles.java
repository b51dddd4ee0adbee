package com.bravaza.songkong.profiles;

/**
 * SongKong profiles for adding data to Musicbrainz
 */
public class AddToMusicBrainzProfiles extends Profiles
{
     /**
      * Prefix of this task's profile files, such as songkong_addtomusicbrainz1.properties.
      */
     public String getProfileName()
     {
         return "songkong_addtomusicbrainz";
     }

}
