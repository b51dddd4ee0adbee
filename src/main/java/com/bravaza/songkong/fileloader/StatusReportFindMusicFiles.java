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
 * Traverses the folders under a root folder and submits load workers for the music files found
 *
 */
public class StatusReportFindMusicFiles {
    //Any folder found containing greater than this number of folders in it will be treated as a 'dump' folder
    //and all of the sub folders wil be processed as seperate songs. if limited sub folders then a possible
    //multicd release
    public static final int MIN_FOLDERS_TO_NOT_CHECK_FOR_MULTI_CD_RELEASE = 10;

    /**
     * Shared with the caller, which reads stopTask during the scan and is told through
     * doneTraverse when the scan has ended.
     */
    private StatusReportSongLoader songLoader;

    public StatusReportFindMusicFiles(StatusReportSongLoader songLoader) {
        this.songLoader = songLoader;
    }

    //Submitted tasks
    private List<Future<Boolean>> submitted = new ArrayList<Future<Boolean>>();

    
    /**
     * Starting point for scanning
     *
     * @param scanDir
     * @return the tasks submitted for loading the files found
     */
    public List<Future<Boolean>> scanFolder(Path scanDir)
    {

       MainWindow.logger.log(Level.SEVERE,"Started");
       
        try {
            // Recurses through the whole tree. A runtime exception stops the scan at that point,
            // but workers already submitted stay in the list that is returned.
            scanSingleDir(scanDir);
        } catch (RuntimeException re) {
            MainWindow.logger.log(Level.SEVERE, "Runtime Exception has occurred on Loading Files and Directories",re);
            Errors.addError(re.getMessage());
            MainWindow.logger.log(Level.SEVERE, re.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            //Just continue as normal
        }
        // Set even after a failed scan, so anything waiting on it is never left hanging.
        songLoader.doneTraverse=true;
        return submitted;
    }

    /**
     * Scan a single folder, recursing into its sub folders where needed
     */
    public void scanSingleDir(Path dir) {
        // Checked before any work, so a stop request ends each recursion level without submitting
        // anything more.
        if (SongKong.isStopTask()||songLoader.stopTask) {
            return;
        }
        SongKong.checkIn();
        MainWindow.logger.info("scanSingleDir:" + dir.toFile().getPath());

        //Does this folder contain any music files
        List<Path> files = FileFilters.getAudioFilesInFolder(dir);
        if (files.size() > 0) {
           // Audio files directly in this folder get their own worker, separate from whatever is
           // found in its subfolders.
           submitted.add(StatusReportWorker.getCompletionService().submit(songLoader.loadWorker(new FolderWithFiles(dir, files))));
        }

        //We now check the sub folders (Folder here could be album or sound dump)
        if (songLoader.stopTask) {
            return;
        }

        List<Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);
        MainWindow.logger.info("scanSingleDir:" + dir.toFile().getPath() + ":songDirsCount:" + songDirsWithinDir.size());

        //Either a single album or a large number of seperate songs, no way so many directories are within the the same
        //album, in both cases we want to traverse into these seperately
        if (songDirsWithinDir.size() > MIN_FOLDERS_TO_NOT_CHECK_FOR_MULTI_CD_RELEASE || songDirsWithinDir.size() == 1) {
            // Reached with exactly 1 subfolder or with 11 or more. Exactly 10 falls through to the
            // multi-disc check, because the test is strictly greater than.
            for (Path songDir : songDirsWithinDir) {
                if (SongKong.isStopTask()||songLoader.stopTask) {
                    return;
                }
                SongKong.checkIn();
                //Ignore windows recycle bin
                if(RecycleBinFolderNames.isMatch(songDir.toFile().getName()))
                {
                    MainWindow.userInfoLogger.warning("Ignoring "+songDir+" because looks like a recyclebin folder");
                    continue;
                }
                
                scanSingleDir(songDir);
            }
        }
        //We now have 2-10 subfolders which could be a multicd release folder
        //But we don't want to look any further until we know what level we are at
        // Abbey Road
        //     SubFolder1   <==== Here
        //         SubFolder1A  
        //         SubFolder1B
        //     SubFolder2   <================ We don't want to dig down to this level to looks for music yet cos they could be sub-release
        else if (songDirsWithinDir.size() > 0) {
            //We have a number of subfolders
            // we don't yet know whether they contain subfolders of not
            boolean foldersWithinFolders = false;
            // Looks two levels down: a grandchild folder that holds folders or audio files means
            // the subfolders are not just the discs of one release. Empty grandchildren do not
            // count.
            for (Path dirWithinSongDir : songDirsWithinDir) {
                //If any sub folder of these folders contains folders or music files
                //then these are not just the discs of a single release
                List<Path> subDirs = FileFilters.getFoldersInFolder(dirWithinSongDir);
                for (Path nextSubDir : subDirs) {
                    if (FileFilters.getFoldersInFolder(nextSubDir).size() > 0) {
                        foldersWithinFolders = true;
                        break;
                    }
                    //There is actually a file within this folder
                    if (FileFilters.getAudioFilesInFolder(nextSubDir).size() > 0) {
                        foldersWithinFolders = true;
                        break;
                    }
                }
            }

            // Nested layout, so each subfolder is scanned on its own, the same way as a single
            // subfolder or a dump folder.
            if (foldersWithinFolders) {
                //Must be a big release then, sort through the way above cos we don't know what level things are at
                for (Path songDir : songDirsWithinDir) {
                    if (SongKong.isStopTask()||songLoader.stopTask) {
                        return;
                    }
                    SongKong.checkIn();
                    //Ignore windows recycle bin
                    if(RecycleBinFolderNames.isMatch(songDir.toFile().getName()))
                    {
                        MainWindow.userInfoLogger.warning("Ignoring "+songDir+" because looks like a recyclebin folder");
                        continue;
                    }
                    
                    scanSingleDir(songDir);
                }
            } else {
                if (SongKong.isStopTask()||songLoader.stopTask) {
                    return;
                }
                SongKong.checkIn();
                //group them together into a single worker
                Set<FolderWithFiles> foldersWithFiles = new HashSet<FolderWithFiles>();
                // Only the audio files directly inside each disc folder are collected. For
                // example, Abbey Road with CD1 and CD2 holding tracks becomes one worker with two
                // entries.
                for (Path songDir : songDirsWithinDir) {
                    //Ignore windows recycle bin
                    if(RecycleBinFolderNames.isMatch(songDir.toFile().getName()))
                    {
                        MainWindow.userInfoLogger.warning("Ignoring "+songDir+" because looks like a recyclebin folder");
                        continue;
                    }
                    List<Path> filesInFolder = FileFilters.getAudioFilesInFolder(songDir);
                    if (filesInFolder.size() > 0) {
                        foldersWithFiles.add(new FolderWithFiles(songDir, filesInFolder));
                    }

                }
                MainWindow.logger.info("scanSingleDir:GroupSubFolders:" + dir.toFile().getPath() + "noDirs" + songDirsWithinDir.size());
                // Submitted even when the set is empty, so the caller still receives one future
                // for it to wait on.
                submitted.add(StatusReportWorker.getCompletionService().submit(songLoader.loadWorker(foldersWithFiles)));             
            }
        }

    }

}
