/*
 * A SongSaver for Bandcamp songs that keeps the inherited save flow but leaves out new-filename
 * processing and renaming through empty overrides, so saved files stay at their current paths.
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

/**
 * Save Task for Bandcamp
 */
public class BandcampSongSaver extends SongSaver
{
    public BandcampSongSaver(String cancellationName, SongGroup songGroup)
    {
        super(cancellationName, songGroup);
    }

    /**
     * Empty, so no new filenames are worked out for the wrapped songs.
     */
    @Override
    protected void processNewFilename(List<SongSaveWrapper> songSaveWrappers)
    {
    }

    /**
     * Empty, so a changed filename never leads to a rename here.
     */
    @Override
    protected void renameIfFileNameChanged(Session session,Map<String, CoverImage> coverImageMap,Map<Path, Path> oldFilenameToNewFileNameMap, SongSaveWrapper sw, Song song, AudioFile audioFile, MetadataAllChanges mas)
    {
    }


}
