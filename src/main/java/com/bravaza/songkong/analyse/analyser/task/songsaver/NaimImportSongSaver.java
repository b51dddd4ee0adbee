/*
 * Saves imported songs through SongSaver but leaves filenames untouched: both the new-filename
 * step and the rename step are empty, while per-song processing and artwork saving are inherited
 * unchanged.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

public class NaimImportSongSaver extends SongSaver
{
    public NaimImportSongSaver(String jobName, SongGroup songGroup)
    {
        super(jobName, songGroup);
    }

    @Override
    protected void processNewFilename(List<SongSaveWrapper> saveWrappers)
    {
        //Do Nothing keep existing filename
    }

    /**
     * Leaving this empty means the rename map and cover images passed in are ignored for this job.
     */
    @Override
    protected void renameIfFileNameChanged(Session session, Map<String, CoverImage> images, Map<Path, Path> filenameTOFileNameMap, SongSaveWrapper fw, Song song, AudioFile af, MetadataAllChanges mas)
    {
        //Do nothing
    }
}
