/*
 * Saves songs after editing while turning several SongSaver steps into no-ops: associated files
 * are not moved, artwork is not written to the filesystem, no new filename is worked out, and
 * metadata is not reset from the audio header, so the field values set during editing are kept.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class EditSongsSongSaver extends SongSaver
{
    public EditSongsSongSaver(String jobName, SongGroup songGroup)
    {
        super(jobName, songGroup);
    }

    @Override
    protected void moveAssociatedFiles(Map<Path, Path> oldFilenameToNewFileNameMap)
    {
    }

    /**
     * Returns false for any list of songs, including an empty one, so this saver never reports
     * that a filename could not be shortened enough.
     */
    protected boolean isUnableToShortenFilenameSufficiently(List<Song> songs)
    {
        return false;
    }
    @Override
    protected void saveArtworkToFilesystem(Session session, Song song)
    {
        //Do nothing
    }

    @Override
    protected void processNewFilename(List<SongSaveWrapper> saveWrappers)
    {
        //Do Nothing use  existing filename
    }

    /**
     * Leaving this empty stops header-derived values from overwriting fields that were changed
     * during editing.
     */
    @Override
    protected void setMetadataFromAudioHeader(Song song)
    {
        //Do nothing, keep the values set when editing the songs
    }

}
