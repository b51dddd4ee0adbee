/*
 * Holds a non-empty copy of a list of song groups together with a preferred release id, which
 * stays null until it is set.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.analyse.analyser.SongGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuplicateSongGroupMatchContext
{
    private final List<SongGroup> songGroups;
    private String preferredReleaseId;

    public DuplicateSongGroupMatchContext(List<SongGroup> songGroups)
    {
        // Null and empty lists are rejected, so getFirstSongGroup always finds an element. The
        // list is copied so that later changes to the caller's list do not reach it.
        if( (songGroups==null) || (songGroups.isEmpty()))
        {
            throw new IllegalArgumentException("songGroups cannot be empty");
        }
        this.songGroups = new ArrayList<>(songGroups);
    }

    public List<SongGroup> getSongGroups()
    {
        // A read-only view, so callers cannot add or remove groups through it.
        return Collections.unmodifiableList(songGroups);
    }

    public SongGroup getFirstSongGroup()
    {
        return songGroups.get(0);
    }

    public int getSongCount()
    {
        // Sums the ids across all groups, so groups of 3 and 2 ids give 5.
        int count = 0;
        for(SongGroup songGroup : songGroups)
        {
            count += songGroup.getSongIds().size();
        }
        return count;
    }

    public String getPreferredReleaseId()
    {
        return preferredReleaseId;
    }

    public void setPreferredReleaseId(String preferredReleaseId)
    {
        this.preferredReleaseId = preferredReleaseId;
    }
}
