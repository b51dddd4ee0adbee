/*
 * Loads one folder's song files as a Callable task and feeds each song into the duplicate mapper.
 * call() hands the record-number list, folder and paths to loadFiles, which opens a Hibernate
 * transaction and gets the folder's songs already in the database. It then has categoriseFiles
 * sort the paths into valid, out-of-date and new files, and each group is processed in turn. Every
 * resulting song goes through incCountAndAddToDuplicateMapper, where the static TaskSongs set lets
 * a record be counted and mapped once across all workers. The session is committed and closed in a
 * finally block.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.analyse.analyser.AnalyserService;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.UnlimitedQueueAnalyserServiceWithTimeout;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.LoadFiles;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.hibernate.Session;

/**
 * Load song files from the folder and check for possible duplicates
 *
 */
public class DeleteDuplicatesLoadFolderWorker extends LoadFiles implements Callable<Boolean>
{
    /**
     * Static, so every worker instance shares the one analyser service and executor returned by
     * getService and getExecutorService.
     */
    private static AnalyserService analyserService = new UnlimitedQueueAnalyserServiceWithTimeout(SongKongThreadGroup.THREAD_LOAD_DELETE_SONG_WORKER);
    /**
     * Holds the same list object the caller passed in, and record numbers of newly mapped songs
     * are appended to it, so the caller sees them.
     */
    List<Integer>   recNos;

    Path dir;
    List<Path> files;

    public static ExecutorService getExecutorService()
    {
        return analyserService.getExecutorService();
    }

    public static AnalyserService getService()
    {
        return analyserService;
    }

    public DeleteDuplicatesLoadFolderWorker(List<Integer>recNos,Path dir,List<Path>files)
    {
        MainWindow.logger.info("init:"+dir+":"+recNos.size()+":"+files.size()+":"+Counters.getFileLoaded().getCounter().get());
        this.recNos = recNos;
        this.dir = dir;
        this.files = files;
    }

    /** Load all files in the folder and then find duplicates
     */
    @Override
    public Boolean call()
    {
        SongKong.checkIn();
        // A cancelled run also returns true; only an exception escaping loadFiles ends the call
        // without a result.
        loadFiles(recNos, dir,files);

        return true;
    }

    private void loadFiles(List<Integer>recNos,Path dir,List<Path> paths)
    {
        MainWindow.logger.info("start:"+dir+":"+recNos.size()+":"+paths.size()+":"+Counters.getFileLoaded().getCounter().get());

        //If user has cancelled return quickly
        if (SongKong.isStopTask())
        {
            MainWindow.logger.severe("stop:"+dir+":"+recNos.size()+":"+files.size()+":"+Counters.getFileLoaded().getCounter().get());
            // Returning here comes before the try, so a cancelled folder neither opens a session
            // nor refreshes progress in the finally block.
            return;
        }

        Session session = null;
        try        {
            List<File> newFiles = new ArrayList<>();
            List<SongFile> validFiles = new ArrayList<>();
            List<SongFile> outOfDateFiles = new ArrayList<>();

            session = HibernateUtil.beginTransaction();
            Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(session, dir);
            // The three empty lists created above are passed in to be filled from the paths,
            // matched against the database map just read.
            categoriseFiles(fileNameToDatabaseMap, session, paths, newFiles, validFiles, outOfDateFiles);



            validFiles(validFiles);
            //Add valid files to duplicate lookup list, unless we have already considered this file
            for(SongFile song: validFiles)
            {
                incCountAndAddToDuplicateMapper(song);
            }

            //Update out of date files and then schedule them for duplicate checking
            updateOutOfDateFiles(session, outOfDateFiles);
            for(SongFile song: outOfDateFiles)
            {
                incCountAndAddToDuplicateMapper(song);
            }


            //Add new files and then schedule those for duplicate checking
            List<SongFile> newSongs = addNewFiles(newFiles);
            for(SongFile song: newSongs)
            {
                 incCountAndAddToDuplicateMapper(song);
            }



        } finally {
            SongKong.refreshProgress(1);
            MainWindow.logger.severe("end:"+dir+":"+recNos.size()+":"+paths.size()+":"+Counters.getFileLoaded().getCounter().get());
            // Also runs when beginTransaction itself threw, in which case session is still null
            // when handed here.
            SessionUtil.commitAndClose(session, null);
        }



    }

    /** Increase count and add to duplicate mapper, only if not already added to task songs */
    private void incCountAndAddToDuplicateMapper(SongFile song)
    {
        // A record number already in the shared set, for example 42 added by an earlier folder,
        // leaves the counter, recNos and mapper unchanged.
        if(!TaskSongs.taskSongs.contains(song.getRecNo()))
        {
            TaskSongs.taskSongs.add(song.getRecNo());
            Counters.getFileLoaded().getCounter().incrementAndGet();
            recNos.add(song.getRecNo());
            DuplicateMapperFactory.getMapper().addSong(song);
        }
    }
}
