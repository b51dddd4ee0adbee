/*
 * Walks a folder tree and hands its audio files to background load workers, keeping each submitted
 * future in the inherited futures list. processFolder starts a recursive scan at scanSingleDir.
 * That scan first submits the folder's own files in chunks, then looks at its subfolders: it
 * recurses into a lone subfolder, and when there are several it either recurses into each one or
 * sends all of them as one grouped worker, as LoadFolderHelper decides. Excluded folders, when
 * that option is on, and recycle-bin folders are skipped. The global stop flag and this loader's
 * stopTask are checked before each folder is scanned.
 */
package com.bravaza.songkong.fileloader.loader;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFileFilter;
import com.bravaza.songkong.fileloader.FileFilters;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.LoadFolderHelper;
import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Loads Song Files into database.
 */
public class SongLoader extends AbstractSongLoader {

    /**
     * Largest number of files sent in one worker by submitFolderWithFiles; for example, 2,500
     * accepted files in one folder go out as chunks of 1000, 1000 and 500.
     */
    final int CHUNK_SIZE = 1000;

    /**
     * Constructor
     *
     * @param fileMapping
     * @param isSubDirs
     */
    public SongLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);

    }

    /**
     * Worker
     * @param fwf
     * @return
     */
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        // Factory overloads for the load worker, one for a single folder and one for a set of
        // folders processed together; subclasses override them so the same scanning code submits
        // their own worker types.
        return new LoadFolderWorker(fwf);
    }

    /**
     * Worker
     * @param fwf
     * @return
     */
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        return new LoadFolderWorker(fwf);
    }

    /**
     * Uses the song loader only executor
     */
    @Override
    protected void initWorkerExecutorService() {
        // Picks the PausableExecutor service that runs these workers; subclasses override this to
        // share a different executor.
        this.workerExecutorService = PausableExecutor.getSongLoaderOnlyExecutorService();
    }


    /**
     * We already know we are scanning a folder with user selected files, we need to create a SongGroup and scan it.
     *
     * @param distinctFolder
     * @param paths
     */
    @Override
    protected void processFolderWithFiles(Path distinctFolder, List<Path> paths) {

        // The excluded-folder list is consulted only when the user option is on; an excluded
        // folder is logged, recorded as info, and nothing is submitted for it.
        if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue()) {
            if (ExcludedFolderFilter.isExcludedPath(distinctFolder)) {
                String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), distinctFolder);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                return;
            }
        }

        // paths must hold at least one entry, or get(0) throws. Unlike submitFolderWithFiles,
        // every given path goes into a single worker, whatever the count.
        MainWindow.userInfoLogger.severe(InfoMessage.MSG_STARTED_TO_LOAD_RECORDS.getMsg(paths.get(0).toString()));
        MainWindow.logger.log(Level.SEVERE, "Started loading " + paths.size() + "files from " + paths.get(0).toString());
        futures.add(getWorkerCompletionService()
                .submit(loadWorker(new FolderWithFiles(distinctFolder, paths))));

    }

    /**
     * We need to scan through this folder
     *
     * @param path
     */
    @Override
    protected void processFolder(java.nio.file.Path path) {
        MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_STARTED_TO_LOAD_RECORDS.getMsg(path.toString()));
        // A RuntimeException anywhere in the recursive scan is caught here, so a failing root is
        // logged, counted as one error and the progress refreshed instead of the exception
        // escaping.
        try {
            scanSingleDir(path);
        } catch (RuntimeException re) {
            MainWindow.logger.log(Level.SEVERE, "Runtime Exception has occurred on Loading Files and Directories", re);
            Errors.addError(re.getMessage());
            MainWindow.logger.log(Level.SEVERE, re.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Submit the files within the folder to service
     *
     * @param folder
     */
    public void submitFolderWithFiles(java.nio.file.Path folder) {
        // The directory stream lists only direct entries of the folder, so subfolders are left to
        // scanSingleDir; the filter decides which entries count as audio files.
        AudioFileFilter filter = AudioFileFilter.getInstance();

        List<java.nio.file.Path> currentChunk = new ArrayList<>(CHUNK_SIZE);
        // try-with-resources closes the stream; if the folder cannot be opened, the IOException is
        // recorded and nothing is submitted for it.
        try (DirectoryStream<java.nio.file.Path> stream = Files.newDirectoryStream(folder)) {
            for (java.nio.file.Path path : stream) {
                // Each entry has its own try, so one file that fails the filter check or
                // submission is recorded and the rest of the folder still loads.
                try {
                    if (filter.accept(path)) {
                        currentChunk.add(path);
                        if (currentChunk.size() >= CHUNK_SIZE) {
                            submitChunk(folder, currentChunk);
                            // A fresh list is started instead of clearing, so the list just passed
                            // to submitChunk is not changed afterwards.
                            currentChunk = new ArrayList<>(CHUNK_SIZE);
                        }
                    }
                } catch (Exception e) {
                    Errors.addError(Strings.nullToEmpty(e.getMessage()), e);
                    MainWindow.userInfoLogger.log(Level.SEVERE, ">>" + Strings.nullToEmpty(e.getMessage()));
                }
            }
            // Sends the remainder under CHUNK_SIZE; a folder with no accepted files submits
            // nothing.
            if (!currentChunk.isEmpty()) {
                submitChunk(folder, currentChunk);
            }
        } catch (IOException ioe) {
            Errors.addError(Strings.nullToEmpty(ioe.getMessage()), ioe);
            MainWindow.userInfoLogger.log(Level.SEVERE, ">>" + Strings.nullToEmpty(ioe.getMessage()));
        }
    }


    /**
     * Submit a chunk to service
     *
     * @param parentPath
     * @param chunk
     */
    private void submitChunk(java.nio.file.Path parentPath, List<java.nio.file.Path> chunk) {
        // Sorts the chunk in place into path order; chunks are filled in directory-stream order,
        // so the sort applies within a chunk only.
        Collections.sort(chunk);
        FolderWithFiles fwf = new FolderWithFiles(parentPath, chunk);
        MainWindow.userInfoLogger.warning(">>LoadFolder:" + fwf.getSongGroup().getShortKey());
        futures.add(getWorkerCompletionService().submit(loadWorker(fwf)));
    }

    /**
     * Song are stored in separate directories within Library Track update which are grouped and processed together.
     * <p/>
     * So walk through folders until find folder with audiofile and then treat any folders with audiofiles within here
     * as A GROUP i.e all processed at same time. If theres more than one folder with audio files within we assume its for a
     * different
     * release.
     * <p/>
     * Note that for Compilation all Tracks are contained in seperate child folder so SHOULD be found in GroupSubFolders
     * Block
     *
     * @param dir
     */
    public void scanSingleDir(java.nio.file.Path dir) {

        // The starting folder gets the same exclusion check that scanSubDirs applies to
        // subfolders.
        if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue()) {
            if (ExcludedFolderFilter.isExcludedPath(dir)) {
                String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), dir);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                return;
            }
        }

        // Either the application-wide stop or this loader's own stopTask ends the scan of this
        // folder before anything is submitted.
        if ((SongKong.isStopTask()) || (stopTask)) {
            return;
        } else {
            SongKong.checkIn();
        }

        MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getPath());

        //Submit files within this folder
        submitFolderWithFiles(dir);

        // The folder's own files are already submitted, so they form their own workers even if its
        // subfolders are grouped below.
        if (!stopTask) {
            List<java.nio.file.Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);
            MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getPath() + ":songDirsCount:" + songDirsWithinDir.size());
            // A single subfolder is never grouped; for example, Artist/Album is simply scanned
            // recursively.
            if (songDirsWithinDir.size() == 1) {

                scanSubDirs(songDirsWithinDir);
            } else if (songDirsWithinDir.size() > 0) {
                // With two or more subfolders, the helper's decision picks the path: recurse into
                // each as a separate release, or load them all as one group with no deeper
                // recursion.
                boolean isConsiderAsOneGroup = LoadFolderHelper.isConsiderAsOneGroup(songDirsWithinDir);
                if (!isConsiderAsOneGroup) {
                    scanSubDirs(songDirsWithinDir);
                } else {

                    // Stop is checked again before the grouped submission, since the helper call
                    // may take time.
                    if ((SongKong.isStopTask()) || (stopTask)) {
                        return;
                    } else {
                        SongKong.checkIn();
                    }
                    submitToLoadFolderWorker(dir, songDirsWithinDir);
                }
            }
        }
    }

    /**
     * Scan subDirs
     */
    private void scanSubDirs(List<Path> dirs) {
        // Mutually recursive with scanSingleDir. Once either stop flag is set, the remaining
        // subfolders are skipped and a single message is logged.
        for(java.nio.file.Path songDir : dirs) {
            if ((!SongKong.isStopTask()) && (!stopTask)) {
                SongKong.checkIn();

                if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue()) {
                    if (ExcludedFolderFilter.isExcludedPath(songDir)) {
                        String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), songDir);
                        MainWindow.userInfoLogger.warning(msg);
                        Errors.addInfo(msg);
                        continue;
                    }
                }

                // Only the folder's own name is matched against recycle-bin names, not its full
                // path.
                if (RecycleBinFolderNames.isMatch(songDir.toFile().getName())) {
                    String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), songDir);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                    continue;
                }
                scanSingleDir(songDir);
            }
            else
            {
                MainWindow.logger.severe("SongKong StopTask has been set:" + SongKong.isStopTask() + ":" + stopTask);
                return;
            }
        }
    }

    /**
     * Submit to LoadFolderWorker
     * @param dir
     * @param songDirsWithinDir
     */
    private void submitToLoadFolderWorker(Path dir, List<Path> songDirsWithinDir) {
        // Keeps subfolders in listing order and drops any FolderWithFiles equal to one already
        // added.
        Set<FolderWithFiles> foldersWithFiles = new LinkedHashSet<>();
        for (java.nio.file.Path songDir : songDirsWithinDir) {

            if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue()) {
                if (ExcludedFolderFilter.isExcludedPath(songDir)) {
                    String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), songDir);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                    continue;
                }
            }

            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName())) {
                String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), songDir);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }

            List<java.nio.file.Path> filesInFolder = FileFilters.getAudioFilesInFolder(songDir);
            // Subfolders without audio files are left out; the set is submitted even if every
            // subfolder was skipped.
            if (filesInFolder.size() > 0) {
                foldersWithFiles.add(new FolderWithFiles(songDir, filesInFolder));
            }
        }
        // The logged count includes subfolders skipped above.
        MainWindow.logger.warning("scanSingleDir:GroupSubFolders:" + dir.toFile().getPath() + ":noDirs:" + songDirsWithinDir.size());
        MainWindow.userInfoLogger.severe(">>LoadFolderMulti:" + dir.toString());
        futures.add(getWorkerCompletionService().submit(loadWorker(foldersWithFiles)));
    }
}
