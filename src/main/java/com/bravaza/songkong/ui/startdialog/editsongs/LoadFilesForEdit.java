/*
 * Loads the audio files under one parent folder into the database and returns their Song records,
 * sorted by filename, for editing. loadFiles reads the parent's creation and modification times
 * and uses the inherited helpers to split the files into new, unchanged and out-of-date ones
 * against those already tracked for the folder. It then collects one record number from each file
 * in any group. Record numbers are deduplicated through the shared TaskSongs.taskSongs set, which
 * loadFiles clears first, so no other worker should use that set while this runs. The songs are
 * read back in the same session before its transaction is committed.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.fileloader.worker.AbstractLoadFilesWorker;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class LoadFilesForEdit extends AbstractLoadFilesWorker
{
    /**
     * Failures are logged, not thrown, so callers get an empty list unless the failure comes
     * during the final commit.
     */
    public List<Song> loadFiles(Path parent, List<Path> files)
    {
        //Clear this worker specific task song storage
        TaskSongs.taskSongs.clear();

        //Set up the dates
        String parentCreationTime = "";
        String parentLastModifiedTime = "";
        // If an attribute cannot be read, the error is logged and any value not yet read stays at
        // its initial string, so loading still goes ahead.
        try
        {
            parentCreationTime = Files.getAttribute(parent, "creationTime").toString();
            parentLastModifiedTime = Files.getAttribute(parent, "lastModifiedTime").toString();
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        // Keyed by filename so the result comes out in filename order; two songs with the same
        // filename would leave only the one put last.
        Map<String, Song> songs = new TreeMap<String, Song>();
        List<Song> songList = new ArrayList<Song>();
        Session session  = null;
        try
        {
            session  = HibernateUtil.beginTransaction();

            // With no files, nothing is loaded and the empty list is returned.
            if (files.size() > 0)
            {
                //Songs to be added (note ArrayLists - not thread safe)
                List<File> newFiles = new ArrayList<File>();
                List<SongFile> fileUnchanged = new ArrayList<SongFile>();
                List<SongFile> fileInvalid = new ArrayList<SongFile>();

                //Files that are already being tracked
                Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(session, parent);

                //Sort files into the categories
                categoriseFiles(fileNameToDatabaseMap, session, files, newFiles, fileUnchanged, fileInvalid, parentCreationTime, parentLastModifiedTime, files.size());

                ArrayList<Integer> recNos = new ArrayList<Integer>();

                //Files already being tracked that we can  reuse
                validFiles(fileUnchanged);

                if (fileUnchanged.size() > 0)
                {
                    // Each of the three loops adds a record number only when the shared set lacks
                    // it, so a file is counted on the loaded counter and listed in recNos once,
                    // even if it turns up in more than one group.
                    for (SongFile song : fileUnchanged)
                    {
                        if (!TaskSongs.taskSongs.contains(song.getRecNo()))
                        {
                            TaskSongs.taskSongs.add(song.getRecNo());

                            Counters.getFileLoaded().increment();
                            recNos.add(song.getRecNo());
                        }
                    }
                }

                // Out-of-date files are handled with the open session, and their refreshed Song
                // records supply the record numbers.
                List<Song> updatesSongs = updateOutOfDateFiles(session, fileInvalid);
                for (Song song : updatesSongs)
                {
                    if (!TaskSongs.taskSongs.contains(song.getRecNo()))
                    {
                        TaskSongs.taskSongs.add(song.getRecNo());

                        Counters.getFileLoaded().increment();
                        recNos.add(song.getRecNo());
                    }
                }


                // New files are added using the parent's times and the total file count.
                List<SongFile> newSongs = addNewFiles(newFiles, parentCreationTime, parentLastModifiedTime, files.size());
                for (SongFile song : newSongs)
                {
                    if (!TaskSongs.taskSongs.contains(song.getRecNo()))
                    {
                        TaskSongs.taskSongs.add(song.getRecNo());

                        Counters.getFileLoaded().increment();
                        recNos.add(song.getRecNo());
                    }
                }
                MainWindow.logger.severe("Found " + recNos.size() + " files");

                // Whatever order these come back in, the TreeMap reorders them: songs for b.mp3
                // then a.mp3 end up in the list as a.mp3, b.mp3.
                List<Song> songsNotInOrder = SongCache.getSongsWithCoverArtFromDatabase(session, recNos);
                for (Song song : songsNotInOrder)
                {
                    songs.put(song.getFilename(), song);
                }
                songList = new ArrayList<Song>(songs.values());

                session .getTransaction().commit();
            }
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session );
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            // Runs on success and on failure, so progress advances by one and the session is
            // passed to closeSession either way.
            SongKong.refreshProgress(1);
            HibernateUtil.closeSession(session );
        }
        return songList;
    }
}
