/*
 * Holds one grouping of songs for folder rearranging: a folder, a preferred group number and the
 * songs in it. Every field can be replaced after construction, with no checks.
 */
package com.bravaza.songkong.analyse.rename;

import com.bravaza.songkong.analyse.save.SongSaveWrapper;

import java.nio.file.Path;
import java.util.List;

/**
 * Used for rearranging folder, creates grouping and the preferredGroupNo
 */
public class LogicalGroup
{
    private Path folder;
    private int preferredGroupNo;
    private List<SongSaveWrapper> songs;

    public LogicalGroup(Path folder, int preferredGroupNo, List<SongSaveWrapper> songs)
    {
        this.folder = folder;
        this.preferredGroupNo = preferredGroupNo;
        // The caller's list is kept by reference, so later changes to that list show through
        // getSongs.
        this.songs = songs;
    }
    public List<SongSaveWrapper>  getSongs()
    {
        return songs;
    }

    public void setSongs(List<SongSaveWrapper> songs)
    {
        this.songs = songs;
    }

    public Path getFolder()
    {
        return folder;
    }

    public void setFolder(Path folder)
    {
        this.folder = folder;
    }

    public int getPreferredGroupNo()
    {
        return preferredGroupNo;
    }

    public void setPreferredGroupNo(int preferredGroupNo)
    {
        this.preferredGroupNo = preferredGroupNo;
    }
}
