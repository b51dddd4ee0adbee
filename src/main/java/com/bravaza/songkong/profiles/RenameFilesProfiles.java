package com.bravaza.songkong.profiles;

/**
 * SongKong Profile for Rename Files Task
 */
public class RenameFilesProfiles extends Profiles
{
    /**
     * Prefix of this task's profile files, such as songkong_renamefiles1.properties.
     */
    public String getProfileName()
    {
        return "songkong_renamefiles";
    }
}
