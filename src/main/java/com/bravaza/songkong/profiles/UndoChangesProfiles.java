package com.bravaza.songkong.profiles;

/**
 * SongKong Task Profiles for UndoChanges
 */
public class UndoChangesProfiles extends Profiles
{
     public String getProfileName()
     {
         // Prefix of this task's profile files, such as songkong_undochanges1.properties.
         return "songkong_undochanges";
     }

}
