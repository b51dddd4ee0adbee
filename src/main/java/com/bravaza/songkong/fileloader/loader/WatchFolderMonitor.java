package com.bravaza.songkong.fileloader.loader;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SingleThreadedAnalyzerService;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.CountFilesinFolder;
import com.bravaza.songkong.fileloader.FileFilters;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.LoadFolderHelper;
import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class WatchFolderMonitor extends SongLoader {
    /**
     * Static, so every monitor instance shares one single-threaded analyser service and its
     * executor.
     */
    private static AnalyserService analyserService = new SingleThreadedAnalyzerService(SongKongThreadGroup.THREAD_LOAD_SONGLOADER);

    public static ExecutorService getExecutorService(){
        return analyserService.getExecutorService();
    }

    private Path watchFolder;
    private WatchService watcher;

    private final Map<WatchKey, Path> watchedFolders = new HashMap<>();

    private List<Future<Boolean>> submitted = new ArrayList<>();

    /**
     * Watch the first folder of the file mapping for new folders
     *
     * @param fileMapping
     */
    public WatchFolderMonitor(FileMapping fileMapping) {
        super(fileMapping, true);
        MainWindow.userInfoLogger.warning(">>Watch Folder fileMappingSize:" + fileMapping.getPathToBaseMapping().size());
        for (Path path : fileMapping.getPathToBaseMapping().keySet()) {
            MainWindow.userInfoLogger.warning(">>Watch Folder pathToBase:" + path.toString());
        }
        // Only the first key of the mapping is watched, so an empty mapping throws here before any
        // watching starts.
        watchFolder = fileMapping.getPathToBaseMapping().keySet().iterator().next();
        MainWindow.userInfoLogger.warning(">>Watch Folder Listening On:" + watchFolder);
    }

    @Override
    public void run() {
        try {
            MainWindow.userInfoLogger.warning(">Run Watch Folder");

            countFiles();
            MainWindow.userInfoLogger.warning(">>Count Files Submission");

            watcher = FileSystems.getDefault().newWatchService();
            MainWindow.userInfoLogger.warning(">>Watch Folder Initiated");

            //Register the folder to be watched
            registerFolder(watchFolder);
            // Folders created before registration produce no event, so anything copied in before
            // this point is never reported.
            registerExistingChildFolders();
            MainWindow.userInfoLogger.warning(">>Watch Folder Register");

            listen();
        } catch (Throwable ex) {
            // Any failure, including a closed watcher, ends the monitor after logging; it is not
            // restarted here.
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            MainWindow.userInfoLogger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()));
        }
    }

    /**
     * Register the given folder with the watch folder
     *
     * @param folder
     * @throws IOException
     */
    private void registerFolder(Path folder) throws IOException {
        // Only creations are reported; deletes, renames and modifications never produce an event.
        WatchKey key = folder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
        watchedFolders.put(key, folder);
        MainWindow.logger.warning("Watching Folder:" + folder);
    }

    /**
     * Registers direct children only; deeper existing folders get no key, so folders created
     * inside them are not seen.
     */
    private void registerExistingChildFolders() throws IOException {
        try (DirectoryStream<Path> stream =
                     Files.newDirectoryStream(watchFolder)) {
            for (Path child : stream) {
                if (Files.isDirectory(child)) {
                    try {
                        registerFolder(child);
                    } catch (IOException ioe) {
                        MainWindow.logger.log(Level.WARNING, "Unable to watch child folder:" + child, ioe);
                    }
                }
            }
        }
    }

    /**
     * Closing the watcher makes a blocked take() throw ClosedWatchServiceException, which ends
     * listen() through the Throwable handler in run().
     */
    public void close() {
        try {
            watcher.close();
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Drops the workers that have finished, from submitted and from the completion service, which
     * nothing else takes from while watching, so a long watch does not keep every worker it ran.
     */
    private void removeFinishedWorkers() {
        Future<Boolean> done;
        while ((done = getWorkerCompletionService().poll()) != null) {
            submitted.remove(done);
        }
    }

    /**
     * Scan an individual directory in Watch Mode
     *
     * Scan any audio files within this directory and then check for subdirectories and scan
     * them
     *
     * @param dir
     */
    @Override
    public void scanSingleDir(Path dir) {

        MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getName());
        //Albums directly in watch folder
        List<Path> files = FileFilters.getAudioFilesInWatchFolder(dir);
        if (files.size() > 0) {
            SongKong.addMaxProgress(files.size());
            removeFinishedWorkers();
            submitted.add(getWorkerCompletionService().submit(new LoadFolderWorker(new FolderWithFiles(dir, files))));
        }

        //Album subdirectories
        List<Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);
        MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getPath() + ":songDirsCount:" + songDirsWithinDir.size());
        if (songDirsWithinDir.size() > 0) {
            // Either each subfolder is scanned on its own, recursing through scanSingleDir, or all
            // of them are sent to one worker as a single group.
            boolean isConsiderAsOneGroup = LoadFolderHelper.isConsiderAsOneGroup(songDirsWithinDir);

            if (!isConsiderAsOneGroup) {
                scanSubDirs(songDirsWithinDir);
            } else {
                submitToLoadFolderWorker(dir, songDirsWithinDir);
            }
        }

    }

    private void scanSubDirs(List<Path> dirs) {
        for (Path songDir : dirs) {
            if(UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() &&  ExcludedFolderFilter.isExcludedPath(songDir)) {
                String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), songDir);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }
            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName())) {
                String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), songDir);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }
            scanSingleDir(songDir);
        }
    }

    /**
     * We have a List of Paths of Folders we think are groups of songs all belonging to the same album.
     *
     * @param dir
     * @param songDirsWithinDir
     */
    private void submitToLoadFolderWorker(Path dir, List<Path> songDirsWithinDir) {
        int filesInFolderCount = 0;

        //Find the valid music files in the list of folders
        Set<FolderWithFiles> foldersWithFiles = new LinkedHashSet<FolderWithFiles>();
        for (Path songDir : songDirsWithinDir) {
            if(UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() &&  ExcludedFolderFilter.isExcludedPath(songDir)) {
                String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), songDir);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }
            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName())) {
                String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), songDir);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }
            List<Path> filesInFolder = FileFilters.getAudioFilesInFolder(songDir);
            filesInFolderCount+=filesInFolder.size();
            if (filesInFolder.size() > 0) {
                foldersWithFiles.add(new FolderWithFiles(songDir, filesInFolder));
            }
        }

        MainWindow.logger.warning("scanSingleDir:GroupSubFolders:" + dir.toFile().getPath() + ":noDirs:" + songDirsWithinDir.size());
        MainWindow.userInfoLogger.warning(">>LoadFolderMulti:" + dir);

        // A worker is submitted even when every subfolder was skipped or held no audio files, in
        // which case the progress maximum grows by 0.
        SongKong.addMaxProgress(filesInFolderCount);
        removeFinishedWorkers();
        submitted.add(getWorkerCompletionService().submit(new LoadFolderWorker(foldersWithFiles)));
    }


    @SuppressWarnings("unchecked")
    private void listen() {
        // Ends only when the stop flag is seen, the thread is interrupted, or the root folder's key
        // becomes invalid.
        while (true) {
            WatchKey key;

            //If we are stopping no longer monitor
            if (SongKong.isStopTask()) {
                MainWindow.userInfoLogger.warning(">>SongKong is StopTask");
                return;
            }

            try {
                MainWindow.userInfoLogger.warning(">>Waiting to Take Folder");
                key = watcher.take();
                MainWindow.userInfoLogger.warning("WatchFolderEvent:" + key);
            } catch (InterruptedException x) {
                MainWindow.userInfoLogger.log(Level.SEVERE, x.getMessage(), x);
                return;
            }

            Path eventFolder = watchedFolders.get(key);
            if (eventFolder == null) {
                MainWindow.logger.warning("WatchFolderEvent received for unknown key:" + key);
                // Without a reset the key would never be queued again.
                key.reset();
                continue;
            }

            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind<?> kind = event.kind();

                //An OVERFLOW event can occur regardless if events lost or discarded.
                if (kind.equals(StandardWatchEventKinds.OVERFLOW)) {
                    continue;
                }

                //Context will be the relative path to created file
                WatchEvent<Path> ev = (WatchEvent<Path>) event;
                final Path filename = ev.context();

                /**
                 * SongKong does save files into the Watch Folder, these are ignored so that
                 * the saved music files are not scanned again.
                 */
                try {
                    Path child = eventFolder.resolve(filename);
                    MainWindow.userInfoLogger.warning("File/Folder Added:" + child);
                    // Paths written by the save step are skipped here so that saved files are not
                    // loaded again.
                    if (WatchSongsController.getProcessedFiles().contains(child)) {
                        MainWindow.logger.warning("Ignoring Folder created as result of saving within WatchFolder:" + child);
                        MainWindow.userInfoLogger.warning("Ignoring Folder created as result of saving within WatchFolder:" + child);
                    }

                    /*
                     * Only folders being added are supported, files added directly are not scanned
                     */
                    else if  (Files.isDirectory(child)) {
                        MainWindow.userInfoLogger.severe(child + ":WaitingForFilesToCompleteCopy");
                        File dir = child.toFile();
                        // Starting at 0 means a folder that still has no audio files after the
                        // first delay counts as complete at once.
                        int oldCount = 0;
                        //Wait until the number of audio files stops changing
                        while (!SongKong.isStopTask()) {
                            // The option is in seconds; a value of 5 sleeps 5000 ms. The stop flag
                            // is checked only between sleeps, and the folder is still scanned
                            // after a stop.
                            Thread.sleep(UserOption.CHECK_FILES_DELAY.getIntValue() * 1000);
                            CountFilesinFolder.CountFiles countFiles = new CountFilesinFolder.CountFiles("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
                            // Counts the whole tree below the new folder, so copies into nested
                            // subfolders also delay completion.
                            Files.walkFileTree(child, countFiles);
                            int count = countFiles.getFileCount();
                            MainWindow.userInfoLogger.severe(child + ":FileCount:" + count);
                            // The copy counts as finished when two checks one delay apart give the
                            // same count, e.g. 12 then 12.
                            if (count == oldCount) {
                                MainWindow.userInfoLogger.severe(child + ":FilesCompletedCopy:" + count);
                                break;
                            }
                            oldCount = count;
                        }
                        scanSingleDir(dir.toPath());
                        // if a folder is created directly within the watch folder then
                        // register it so folders added within it are also seen
                        if (eventFolder.equals(watchFolder) && Files.isDirectory(child)) {
                            registerFolder(child);
                        }
                    } else {
                        MainWindow.userInfoLogger.severe(child + ":FilesAddedDirectlyToWatchFolderNotSupported");
                    }
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception x) {
                    MainWindow.logger.log(Level.SEVERE, x.getMessage(), x);
                }
            }

            //Reset the key, if no longer valid then this folder is inaccessible so we remove from
            //the list of paths being watched
            boolean valid = key.reset();
            if (!valid) {
                Path invalidFolder = watchedFolders.remove(key);
                // Losing a child folder just drops its key; losing the root folder ends
                // monitoring.
                if(watchFolder.equals(invalidFolder)) {
                    break;
                }
            }
        }
    }
}
