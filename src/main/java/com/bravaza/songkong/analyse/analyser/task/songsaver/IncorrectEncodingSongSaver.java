/*
 * Rewrites every song in the group whether or not anything differs, with no per-song processing,
 * no artwork export and no renaming. After the base save it opens a separate transaction, loads
 * the group's Song and SongFile records by song id and deletes them all.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

public class IncorrectEncodingSongSaver extends SongSaver
{
    public IncorrectEncodingSongSaver(String cancellationName, SongGroup songGroup)
    {
        super(cancellationName, songGroup);
    }


    @Override
    protected boolean isSavedRequired(AudioFile af, SongFile songAsSavedOnDisc, Song song)
    {
        // Returning true forces a save for every file, even when the file on disc already matches
        // the song.
        return true;
    }

    @Override
    protected void processSong(AudioFile af, Song song)
    {
        // Do nothing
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

    @Override
    protected void renameIfFileNameChanged(Session session, Map<String, CoverImage> images, Map<Path, Path> filenameTOFileNameMap, SongSaveWrapper fw, Song song, AudioFile af, MetadataAllChanges mas)
    {
        //Do nothing
    }

    @Override
    protected boolean saveChanges()
    {
        // The base save runs first, so the records are still in the database while it works; they
        // are deleted only afterwards.
        boolean changesSaved=super.saveChanges();

        //Always delete from Cache after processing
        Session session = null;
        try
        {
            // The finally block commits and closes the session even if loading or a delete throws.
            session = HibernateUtil.beginTransaction();
            List<Song> songs=SongCache.getSongsWithCoverArtFromDatabase(session, songGroup.getSongIds());
            List<SongFile> songFiles=SongFileCache.getSongFilesWithCoverArtFromDatabase(session,songGroup.getSongIds());

            // Deletion happens whatever changesSaved is, so the records are removed even when the
            // base save reports no saved changes.
            for(Song next:songs)
            {
                session.delete(next);
            }

            for(SongFile next:songFiles)
            {
                session.delete(next);
            }
        }
        finally
        {
            SessionUtil.commitAndClose(session);
        }
        return changesSaved;
    }
}
