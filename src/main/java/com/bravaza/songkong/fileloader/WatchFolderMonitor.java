/*
 * Watches one folder for newly created entries and hands each new subfolder to scanSingleDir once
 * the number of audio files in it stops changing. scanSingleDir submits the audio files directly
 * inside a folder as one LoadFolderWorker job. It then either recurses into each subfolder, or
 * submits all the subfolders together as a single job when LoadFolderHelper judges them to be one
 * group. Each submission first adds its file count to SongKong's maximum progress and drops
 * finished futures from the submitted list. call() must run before close(), because close() uses
 * the watcher that call() creates.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.AnalyserService;
import com.bravaza.songkong.analyse.analyser.SingleThreadedAnalyzerService;
import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class WatchFolderMonitor implements Callable<Boolean> {

    /**
     * Single threaded worker pool used for monitoring Watch Folders
     */
    private static AnalyserService analyserService = new SingleThreadedAnalyzerService("SongLoaderWorker");

    /**
     * The service is static, so every monitor shares this one single-threaded executor.
     */
    public static ExecutorService getExecutorService() {
        return analyserService.getExecutorService();
    }

    /**
     * Futures of the jobs this monitor has submitted; finished ones are removed before each new
     * add.
     */
    private List<Future<Boolean>> submitted = new ArrayList<Future<Boolean>>();
    /**
     * Stays null until call() creates it.
     */
    private WatchService watcher;
    private Path watchFolder;



    public WatchFolderMonitor(Path watchFolder) {
        this.watchFolder = watchFolder;
    }

    /**
     * Only ENTRY_CREATE is registered, so deletions and changes are never reported. The call
     * blocks in listen() until the stop flag is seen, the thread is interrupted or the key becomes
     * invalid, and it always returns false.
     */
    public Boolean call() throws Exception {
        this.watcher = FileSystems.getDefault().newWatchService();
        watchFolder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
        listen();
        return false;
    }

    /**
     * Closing the watcher makes a take() that is blocked in listen() throw
     * ClosedWatchServiceException, which ends call() with that exception.
     */
    public void close() {
        try {
            watcher.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Submits the audio files in this directory and its sub-directories to the LoadFolderWorker pool
     *
     * @param dir
     */
    public void scanSingleDir(Path dir) {
        MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getName());

        //Add any MusicFiles found immmediately under the DiretoryFound
        List<Path> files = FileFilters.getAudioFilesInWatchFolder(dir);
        // A folder with no audio files directly inside it submits nothing here, but its subfolders
        // are still examined below.
        if (files.size() > 0) {
            SongKong.addMaxProgress(files.size());
            submitted.removeIf(Future::isDone);
            submitted.add(LoadFolderWorker.getCompletionService().submit(new LoadFolderWorker(new FolderWithFiles(dir, files))));
        }

        //Now check any the contents of this directory
        List<Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);
        MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getPath() + ":songDirsCount:" + songDirsWithinDir.size());
        if (songDirsWithinDir.size() > 0) {
            // This choice decides between one job per subfolder, through recursion, and a single
            // combined job for all the subfolders.
            boolean isConsiderAsOneGroup = LoadFolderHelper.isConsiderAsOneGroup(songDirsWithinDir);
            if (!isConsiderAsOneGroup) {
                scanSubDirs(songDirsWithinDir);
            } else {
                submitToLoadFolderWorker(dir, songDirsWithinDir);
            }
        }
    }

    /**
     * Scan sub directories found within the selected parent folder checking each
     *
     * @param dirs
     */
    private void scanSubDirs(List<Path> dirs) {

        for (Path songDir : dirs) {


            // Recycle-bin folders are skipped by name before recursing; submitToLoadFolderWorker
            // applies the same check.
            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName())) {
                MainWindow.userInfoLogger.warning("Ignoring " + songDir + " because looks like a recyclebin folder");
                continue;
            }
            scanSingleDir(songDir);
        }
    }

    /**
     * Add given list of folders as a group to the LoadFolderWorker pool
     *
     * @param dir
     * @param songDirsWithinDir
     */
    private void submitToLoadFolderWorker(Path dir, List<Path> songDirsWithinDir) {
        // Folders without audio files are left out of the set but still add zero to the total. For
        // example, subfolders with 10, 0 and 5 files give two entries and add 15 to progress.
        int filesInFolderCount = 0;
        Set<FolderWithFiles> foldersWithFiles = new LinkedHashSet<FolderWithFiles>();
        for (Path songDir : songDirsWithinDir) {

            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName())) {
                MainWindow.userInfoLogger.warning("Ignoring " + songDir + " because looks like a recyclebin folder");
                continue;
            }

            List<Path> filesInFolder = FileFilters.getAudioFilesInFolder(songDir);
            filesInFolderCount = filesInFolderCount + filesInFolder.size();
            if (filesInFolder.size() > 0) {
                foldersWithFiles.add(new FolderWithFiles(songDir, filesInFolder));
            }
        }
        MainWindow.logger.warning("scanSingleDir:GroupSubFolders:" + dir.toFile().getPath() + ":noDirs:" + songDirsWithinDir.size());
        MainWindow.userInfoLogger.warning(">>LoadFolderMulti:" + dir.toString());

        SongKong.addMaxProgress(filesInFolderCount);
        submitted.removeIf(Future::isDone);
        submitted.add(LoadFolderWorker.getCompletionService().submit(new LoadFolderWorker(foldersWithFiles)));

    }

    /**
     * Main body when this is triggered when items are added to a folder we are watching.
     * <p/>
     */
    private void listen() {
        // The stop flag is only checked between keys, because take() blocks until an event
        // arrives.
        while (!SongKong.isStopTask()) {
            // wait for key to be signaled
            WatchKey key;
            try {
                key = watcher.take();
                MainWindow.userInfoLogger.warning("WatchFolderEvent:" + key.toString());
            } catch (InterruptedException x) {
                return;
            }

            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind<?> kind = event.kind();


                // Overflowed events are dropped without rescanning the folder.
                if (kind.equals(StandardWatchEventKinds.OVERFLOW)) {
                    continue;
                }

                // The filename is the
                // context of the event.
                WatchEvent<Path> ev = (WatchEvent<Path>) event;
                Path filename = ev.context();

                try {
                    // The event context is relative to the watched folder, so it is resolved to a
                    // full path. Entries created deeper down are not reported; they are found by
                    // the scan of the new folder.
                    Path child = watchFolder.resolve(filename);
                    MainWindow.userInfoLogger.warning("File/Folder Added:" + child);

                    //THis file was created as result of saving within watch folder
                    if (WatchSongsController.getProcessedFiles().contains(child)) {
                        MainWindow.logger.warning("Ignoring Folder created as result of saving within WatchFolder:" + child);
                        continue;
                    }

                    // if a directory is created, wait until the count of audio files stops changing
                    // before scanning it
                    if (Files.isDirectory(child)) {
                        MainWindow.userInfoLogger.severe(child + ":WaitingForFilesToCompleteCopy");
                        File dir = child.toFile();
                        // Counting repeats every 5 seconds until two counts match. For example, 12
                        // files after 5 s then 12 after 10 s ends the wait. An empty folder
                        // matches the starting 0 after the first wait, and setting the stop flag
                        // also ends the wait before the scan.
                        int oldCount = 0;
                        while (!SongKong.isStopTask()) {
                            Thread.sleep(5 * 1000);
                            CountFilesinFolder.CountFiles countFiles = new CountFilesinFolder.CountFiles("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
                            Files.walkFileTree(child, countFiles);
                            int count = countFiles.getFileCount();
                            MainWindow.userInfoLogger.severe(child + ":FileCount:" + count);
                            if (count == oldCount) {
                                MainWindow.userInfoLogger.severe(child + ":FilesCompletedCopy:" +count);
                                break;
                            } else {
                                oldCount = count;
                            }
                        }
                        scanSingleDir(dir.toPath());
                    }
                    else {
                        MainWindow.userInfoLogger.severe(child + ":FilesAddedDirectlyToWatchFolderNotSupported");
                    }
                } catch (InterruptedException ie) {
                    // Restores the interrupt status and stops listening altogether.
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception x) {
                    MainWindow.logger.log(Level.SEVERE, x.getMessage(), x);
                }

            }

            // reset key and stop if directory no longer accessible
            boolean valid = key.reset();
            if (!valid) {
                break;
            }
        }
    }
}
