/*
 * Leaves metadata and artwork alone, with per-song processing and artwork saving empty, while the
 * filename steps are inherited from SongSaver.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songlayer.Song;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

public class RenameFilesSongSaver extends SongSaver
{
    public RenameFilesSongSaver(String jobName, SongGroup songGroup)
    {
        super(jobName, songGroup);
    }

    @Override
    protected void processSong(AudioFile af, Song song)
    {
        //Do Nothing
    }

    @Override
    protected void saveArtworkToFilesystem(Session session, Song song)
    {
        //Do Nothing
    }
    
}
