/*
 * Uses every SongSaver step unchanged except processNewFilename, which is empty, so the base
 * class's new-filename step does nothing for this job.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;

import java.util.List;

public class MatchAlbumSongSaver extends SongSaver
{
    public MatchAlbumSongSaver(String jobName, SongGroup songGroup)
    {
        super(jobName, songGroup);
    }

    @Override
    protected void processNewFilename(List<SongSaveWrapper> saveWrappers)
    {
        //Do Nothing use  existing filename
    }
}
