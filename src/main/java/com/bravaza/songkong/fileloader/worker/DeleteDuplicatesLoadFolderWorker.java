package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Loads the files of a folder and adds each song to the duplicate mapper
 */
public class DeleteDuplicatesLoadFolderWorker extends LoadFolderWorker
{
    Path dir;
    List<Path> files;

    /**
     * Works on one directory and an explicit list of its files rather than FolderWithFiles; call()
     * is overridden to load them.
     */
    public DeleteDuplicatesLoadFolderWorker(Path dir, List<Path> files)
    {
        MainWindow.logger.info("init:" + dir + ":" + files.size() + ":" + Counters.getFileLoaded().getCount());

        this.dir = dir;
        this.files = files;

    }

    @Override
    public Boolean call()
    {
        // Checks in before loading, so the load is tracked while this folder is being processed.
        SongKong.checkIn();
        loadFiles(dir, files);
        return true;
    }

    private void loadFiles(Path dir, List<Path> paths)
    {
        MainWindow.logger.severe("start:" + dir + ":" + paths.size() + ":" + Counters.getFileLoaded().getCount());

        // Returns before any database session is opened when a stop has been requested.
        if (SongKong.isStopTask())
        {
            MainWindow.logger.severe("stop:" + dir + ":" + files.size() + ":" + Counters.getFileLoaded().getCount());
            return;
        }

        //Folder creation and modification times
        String parentCreationTime = "";
        String parentLastModifiedTime = "";
        // If either attribute cannot be read, the remaining times stay as empty strings and
        // loading still continues.
        try
        {
            parentCreationTime = Files.getAttribute(dir, "creationTime").toString();
            parentLastModifiedTime = Files.getAttribute(dir, "lastModifiedTime").toString();

        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        // Starts as null so the finally block can pass it on even if beginTransaction never ran.
        Session s = null;
        try
        {
            //Categorise each file
            List<File> newFiles = new ArrayList<>();                     //Files not yet in db
            List<SongFile> validFiles = new ArrayList<>();               //Files that are in db and up to date
            List<SongFile> outOfDateFiles = new ArrayList<>();           //Files that are in db but out of date

            s = HibernateUtil.beginTransaction();

            //Find songs matching the files in the directory
            Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(s, dir);

            //Categorise
            categoriseFiles(fileNameToDatabaseMap, s, paths, newFiles, validFiles, outOfDateFiles, parentCreationTime, parentLastModifiedTime, paths.size());

            //Update songs already in db whose file data has changed
            updateOutOfDateFiles(s, outOfDateFiles);

            //Add the new files to the db
            List<SongFile> newSongs = addNewFiles(newFiles, parentCreationTime, parentLastModifiedTime, paths.size());

            // Every file in the folder reaches the duplicate check: valid, updated and newly
            // added.
            List<SongFile> allFiles = new ArrayList<>();
            allFiles.addAll(validFiles);
            allFiles.addAll(outOfDateFiles);
            allFiles.addAll(newSongs);
            for (SongFile songFile : allFiles)
            {
                checkforDuplicate(songFile);
            }

        }
        finally
        {
            // Runs even if categorising or adding throws, so progress is refreshed and the session
            // is always committed and closed.
            SongKong.refreshProgress(1);
            MainWindow.logger.severe("end:" + dir + ":" + paths.size() + ":" + Counters.getFileLoaded().getCount());
            SessionUtil.commitAndClose(s, null);
        }
    }

    /**
     * Check song not already considered, check for duplicates and add to mapping
     *
     * @param song
     */
    private void checkforDuplicate(SongFile song)
    {
        // A record number already seen by this task is skipped, so each song is counted and added
        // to the mapper at most once.
        if (!TaskSongs.taskSongs.contains(song.getRecNo()))
        {
            TaskSongs.taskSongs.add(song.getRecNo());
            Counters.getFileLoaded().increment();
            DuplicateMapperFactory.getMapper().addSong(song);
        }

    }

}
