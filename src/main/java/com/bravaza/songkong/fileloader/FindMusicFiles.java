package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 * Walks a folder tree and submits a LoadFolderWorker task for each folder that holds audio files,
 * or one task for a group of sibling folders that may form a multi CD release.
 */
public class FindMusicFiles
{
    /**
     * If a folder has more sub folders than this they are always scanned separately rather than
     * being considered as a group (such as a multi CD release)
     */
    public static final int MIN_FOLDERS_TO_NOT_CHECK_FOR_MULTI_CD_RELEASE = 10;

    /**
     * Futures of the folder loading tasks submitted so far
     */
    private List<Future<Boolean>> submitted = new ArrayList<Future<Boolean>>();


    private SongLoader songLoader;


    public FindMusicFiles(SongLoader songLoader)
    {
        this.songLoader = songLoader;
    }


    /**
     * Start scanning from the given folder
     * @param scanDir folder to start from
     * @return futures of the folder loading tasks submitted
     */
    public List<Future<Boolean>> scanFolder(Path scanDir)
    {
        MainWindow.logger.log(Level.SEVERE,  "Started");

        //Start the recursive section, this will find folders to load
        try
        {
            // A runtime exception ends the whole walk, but tasks submitted before it are still
            // returned and keep running.
            scanSingleDir(scanDir);
        }
        catch (RuntimeException re)
        {
        	MainWindow.logger.log(Level.SEVERE,  "Runtime Exception has occurred on Loading Files and Directories", re);          
            Errors.addError(re.getMessage());
            MainWindow.logger.log(Level.SEVERE,  re.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }
                
        // Set even after a failure, so the loader knows no more tasks will be added to the list.
        songLoader.doneTraverse = true;
        return submitted;
    }

    
    /**
     * Implements the Scanning to find folders to load
     * 
     *
     * @param dir to scan
     */
    public void scanSingleDir(Path dir)
    {
        //Switch to terminate task gracefully
        if (SongKong.isStopTask() || songLoader.stopTask)
        {
            return;
        }

        //Do we need to pause?
        SongKong.checkIn();

        MainWindow.logger.severe("scanSingleDir:"+dir.toFile().getPath());

        //Does the folder contain audio files
        List<Path> files = FileFilters.getAudioFilesInFolder(dir);
        if(files.size()>0)
        {
            // The folder's own files always get their own task, separate from any group made from
            // its subfolders below.
            submitted.add(LoadFolderWorker.getCompletionService().submit(new LoadFolderWorker(new FolderWithFiles(dir,files))));
        }

        //Get a list of the folders within this folder
        if(songLoader.stopTask)
        {
            return;
        }

        List<Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);
        MainWindow.logger.severe("scanSingleDir:"+dir.toFile().getPath()+":songDirsCount:"+songDirsWithinDir.size());

        //If a large number of subfolders or we only have one we need to process each separately
        if( (songDirsWithinDir.size() > MIN_FOLDERS_TO_NOT_CHECK_FOR_MULTI_CD_RELEASE) || (songDirsWithinDir.size() == 1))
        {
            for (Path songDir: songDirsWithinDir)
            {
                //Switch to terminate task gracefully
                if ((SongKong.isStopTask()) || (songLoader.stopTask))
                {
                    return;
                }

                //Do we need to pause
                SongKong.checkIn();

                scanSingleDir(songDir);
            }
        }
        //Many folders within the folder that might need doing as a group
        else if(songDirsWithinDir.size() > 0)
        {
            //Do the folders within the SongDir also have subfolders ?
            boolean foldersWithinFolders = false;
            // Grouping is ruled out when any subfolder has a folder below it that holds further
            // folders or audio files. The break only leaves the inner loop, so the other
            // subfolders are still listed.
            for (Path dirWithinSongDir: songDirsWithinDir)
            {
                List<Path> subDirs = FileFilters.getFoldersInFolder(dirWithinSongDir);
                for (Path nextSubDir: subDirs)
                {
                    if (FileFilters.getFoldersInFolder(nextSubDir).size() > 0)
                    {
                        foldersWithinFolders = true;
                        break;
                    }
                    else
                    {
                        if (FileFilters.getAudioFilesInFolder(nextSubDir).size() > 0)
                        {
                            foldersWithinFolders = true;
                            break;
                        }
                    }
                }
            }

            //Split it back into individual folders
            if (foldersWithinFolders)
            {
                for (Path songDir: songDirsWithinDir)
                {
                    //Switch to terminate task gracefully
                    if ((SongKong.isStopTask()) || (songLoader.stopTask))
                    {
                        return;
                    }

                    //Do we need to pause
                    SongKong.checkIn();

                    scanSingleDir(songDir);
                }
            }
            //Group all the folders into one unit ?
            else
            {
                //Switch to terminate task gracefully
                if ((SongKong.isStopTask()) || (songLoader.stopTask))
                {
                    return;
                }

                //Do we need to pause
                SongKong.checkIn();

                // Subfolders without audio files are left out of the group. The task is submitted
                // even when none of them have files and the set is empty.
                Set<FolderWithFiles> foldersWithFiles = new HashSet<FolderWithFiles>();
                for (Path songDir: songDirsWithinDir)
                {
                    List<Path> filesInFolder = FileFilters.getAudioFilesInFolder(songDir);
                    if (filesInFolder.size() > 0)
                    {
                        foldersWithFiles.add(new FolderWithFiles(songDir, filesInFolder));
                    }
                }

                MainWindow.logger.severe("scanSingleDir:GroupSubFolders:"+dir.toFile().getPath()+"noDirs"+songDirsWithinDir.size());
                submitted.add(LoadFolderWorker.getCompletionService().submit(new LoadFolderWorker(foldersWithFiles)));
            }
        }

        return;
    }
}
