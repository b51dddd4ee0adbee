/*
 * Undoes earlier changes to songs instead of loading them: selected files or folders are looked up
 * in the database, and one UndoChanges task per matching record number is submitted to the worker
 * completion service, with its future added to the inherited futures list. The undo-location
 * preference decides whether lookups match the file's current path or its original path. Each
 * submission opens one Hibernate transaction for all of its lookups and closes it in a finally
 * block.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.analyser.task.UndoChanges;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.undochangesreport.UndoChangesReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionService;

import org.hibernate.Session;

/**
 * Undo Changes Songs
 */
public class UndoChangesSongsLoader extends SongLoader {



    /**
     * Constructor
     *
     * @param fileMapping
     * @param isSubDirs
     */
    public UndoChangesSongsLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
    }

    /**
     * Uses the executor that does all the work
     */
    @Override
    protected void initWorkerExecutorService() {
        // Shares the executor that does all the work rather than the load-only one.
        this.workerExecutorService = PausableExecutor.getSongLoaderDoesAllWorkExecutorService();
    }

    /**
     * No grouped-folder workers are produced here; the processFolder and processFolderWithFiles
     * overrides below submit UndoChanges tasks instead.
     */
    @Override
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        return null;
    }

    /**
     * Add a single MusicFile to be submitted, checks that manually selected file exists within the database
     *
     * @param path
     * @param recNos
     */
    private void addMusicFile(Session session, Path path, List<Integer> recNos) {
        MainWindow.logger.info("Looking for:" + path);
        Integer recNo;
        // The stored preference is compared with the enum ordinal. With current location, the file
        // is matched by its present absolute path; otherwise by the path it had before it was
        // changed.
        if (UserPreferences.getInstance().getUndoLocation() == UndoLocation.CURRENT_LOCATION.ordinal()) {
            recNo = SongCache.findSongFileRecNoByFilename(session, path.toFile().getAbsolutePath());
        } else {
            recNo = SongFileCache.findSongFileRecNoByOrigFilename(session, path.toFile().getAbsolutePath());
        }

        // A null record number means the file is not known to the database, so it is reported as
        // an error and left out of recNos.
        if (recNo != null) {
            recNos.add(recNo);
        } else {
            MainWindow.logger.warning("Unable to find " + path.toFile().getAbsolutePath() + " in database so unable undo it");
            MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_FIND_SONG_IN_FB_TO_UNDO.getMsg(path.toFile().getAbsolutePath()));
            Errors.addError(InfoMessage.MSG_UNABLE_TO_FIND_SONG_IN_FB_TO_UNDO.getMsg(path.toFile().getAbsolutePath()));
        }

    }

    /**
     * Submit the selected music files to the service
     *
     * @param service
     * @param paths
     */
    private void submitMusicFiles(CompletionService service, List<Path> paths) {
        Session session = null;
        try {
            // One session serves every lookup for these paths; the finally block closes it even
            // when a lookup throws, and passes null if beginTransaction itself failed.
            session = HibernateUtil.beginTransaction();

            List<Integer> recNos = new ArrayList<>();
            MainWindow.logger.warning("Looking for " + paths.size() + " files within this folder");
            for (Path path : paths) {
                addMusicFile(session, path, recNos);
            }

            // Progress grows by the number found, not the number requested; for example, 5
            // selected files with 3 found add 3 to the maximum and submit 3 tasks.
            SongKong.addMaxProgress(recNos.size());
            MainWindow.logger.warning("Found " + recNos.size() + " user selected songs in folder to try and undo changes");
            MainWindow.userInfoLogger.severe("Found " + recNos.size() + "user selected songs in folder to try and undo changes");

            // Tasks carry only the record number and are submitted before the session is closed.
            for (Integer recNo : recNos) {
                futures.add(service.submit(new UndoChanges(recNo)));
            }
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Submits files within a folder to the service
     *
     * @param service
     * @param folder
     */
    private void submitFilesWithinFolder(CompletionService service, Path folder) {
        Session session = null;
        try {
            session = HibernateUtil.beginTransaction();

            // The folder is recorded in the undo report before the lookup, so it appears there
            // even when no songs are found.
            UndoChangesReport.getInstance().addFolderChecked(folder);

            //We are looking for files within the folder
            if (UserPreferences.getInstance().getUndoLocation() == UndoLocation.CURRENT_LOCATION.ordinal()) {

                // Finds records whose current location is inside this folder, matched by its
                // absolute path.
                List<Integer> recNos = SongFileCache.findSongFileRecNosWithinFolder(session, folder.toFile().getAbsolutePath());
                SongKong.addMaxProgress(recNos.size());
                // When nothing matches, a warning is recorded and the loop below submits no tasks.
                if (recNos.size() > 0) {
                    MainWindow.logger.warning("Found " + recNos.size() + " songs in folder" + folder.toFile().getAbsolutePath() + " to try and revert");
                    MainWindow.userInfoLogger.severe("Found " + recNos.size() + " songs in folder" + folder.toFile().getAbsolutePath() + " to try and revert");
                } else {
                    String warningMessage = String.format(InfoMessage.MSG_UNDO_NOT_FOUND.getMsg(), folder.toFile().getAbsolutePath());
                    MainWindow.logger.warning(warningMessage);
                    MainWindow.userInfoLogger.severe(warningMessage);
                    Errors.addWarning(warningMessage);
                }
                for (Integer recNo : recNos) {
                    futures.add(service.submit(new UndoChanges(recNo)));
                }
            } else {
                // Same steps as above, but matched against the folder the songs were originally
                // in.
                List<Integer> recNos = SongFileCache.findSongFileRecNosWithinOriginalFolder(session, folder.toFile().getAbsolutePath());
                SongKong.addMaxProgress(recNos.size());
                if (recNos.size() > 0) {
                    MainWindow.logger.warning("Found " + recNos.size() + " songs originally in folder" + folder.toFile().getAbsolutePath() + " to try and revert");
                    MainWindow.userInfoLogger.severe("Found " + recNos.size() + " songs originally in folder" + folder.toFile().getAbsolutePath() + " to try and revert");
                } else {
                    String warningMessage = String.format(InfoMessage.MSG_UNDO_ORIGINALLY_NOT_FOUND.getMsg(), folder.toFile().getAbsolutePath());
                    MainWindow.logger.warning(warningMessage);
                    MainWindow.userInfoLogger.severe(warningMessage);
                    Errors.addWarning(warningMessage);
                }
                for (Integer recNo : recNos) {
                    futures.add(service.submit(new UndoChanges(recNo)));
                }

            }
        } finally {
            HibernateUtil.closeSession(session);
        }

    }

    @Override
    protected void processFolderWithFiles(Path distinctFolder, List<Path> paths) {
        // distinctFolder is not used; only the selected paths are looked up.
        submitMusicFiles(getWorkerCompletionService(), paths);
    }

    @Override
    protected void processFolder(Path path) {
        // Replaces the inherited recursive scan: the folder is resolved through database lookups
        // alone, without listing the filesystem.
        submitFilesWithinFolder(getWorkerCompletionService(), path);
    }

}
