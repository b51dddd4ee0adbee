package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class LoadFolderFindMusicFiles
{
    public static final int MIN_FOLDERS_TO_NOT_CHECK_FOR_MULTI_CD_RELEASE = 10;
    /**
     * Futures from every level of the recursion collect here and are returned by scanFolder.
     */
    private List<Future<Boolean>> submitted = new ArrayList<>();

    private SongLoader songLoader;

    public LoadFolderFindMusicFiles(SongLoader songLoader)
    {
        this.songLoader = songLoader;
    }

    /**
     * A RuntimeException anywhere in the recursion ends the whole traversal. It is recorded as an
     * error, and futures already submitted are still returned.
     */
    public List<Future<Boolean>> scanFolder(Path scanDir)
    {
        MainWindow.logger.log(Level.SEVERE, "Started");
        try
        {
            scanSingleDir(scanDir);
        }
        catch (RuntimeException re)
        {
            MainWindow.logger.log(Level.SEVERE, "Runtime Exception has occurred on Loading Files and Directories", re);
            Errors.addError(re.getMessage());
            MainWindow.logger.log(Level.SEVERE, re.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }

        // Mark that traversing the folders has finished
        songLoader.doneTraverse = true;
        return submitted;
    }

    private void scanSubDirs(List<Path> dirs)
    {
        //TODO could be a large number of files, suck up heap ?
        for (Path songDir : dirs)
        {
            // A stop request leaves the remaining sibling folders and their subtrees unscanned.
            if ((SongKong.isStopTask()) || (songLoader.stopTask))
            {
                return;
            }

            SongKong.checkIn();

            // A recycle-bin folder is skipped together with everything below it.
            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName()))
            {
                MainWindow.userInfoLogger.warning("Ignoring " + songDir + " because looks like a recyclebin folder");
            }
            else
            {
                scanSingleDir(songDir);
            }
        }

    }

    /**
     * Scan Folder, if has music files add to worker and then look at its sub folders,
     * <p/>
     * If there are several we then test to see whether they form a group that forms a release otherwise we
     * treat the sub folders as potentially other albums
     *
     * @param dir
     */
    public void scanSingleDir(Path dir)
    {
        // Recursion depth follows folder depth. A folder's own audio files are submitted as one
        // group before its subfolders are examined.
        if ((SongKong.isStopTask()) || (songLoader.stopTask))
        {
            return;
        }

        SongKong.checkIn();

        MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getPath());
        List<Path> files = FileFilters.getAudioFilesInFolder(dir);
        if (files.size() > 0)
        {
            FolderWithFiles fwf = new FolderWithFiles(dir, files);
            MainWindow.userInfoLogger.warning(">>LoadFolder:" + fwf.getSongGroup().getShortKey());
            submitted.add(LoadFolderWorker.getCompletionService().submit(songLoader.loadWorker(fwf)));
        }

        // Only the loader's own stop flag is checked here. The global stop request is checked
        // again at the next folder.
        if (!songLoader.stopTask)
        {
            List<Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);
            MainWindow.logger.warning("scanSingleDir:" + dir.toFile().getPath() + ":songDirsCount:" + songDirsWithinDir.size());

            //only one folder so dont bother checking. Doesnt matter if it does have music files or not
            //hit the exact same combination if we scan if directly.
            if (songDirsWithinDir.size() == 1)
            {
                scanSubDirs(songDirsWithinDir);
            }
            else if (songDirsWithinDir.size() > 0)
            {
                //Decide whether the sub folders should be loaded together as one group
                boolean isConsiderAsOneGroup = LoadFolderHelper.isConsiderAsOneGroup(songDirsWithinDir);
                // When subfolders are grouped they are not scanned recursively, so folders below
                // them are never visited.
                if (!isConsiderAsOneGroup)
                {
                    scanSubDirs(songDirsWithinDir);
                }
                else
                {
                    if ((SongKong.isStopTask()) || (songLoader.stopTask))
                    {
                        return;
                    }

                    SongKong.checkIn();

                    submitToLoadFolderWorker(dir, songDirsWithinDir);
                }
            }
        }
    }

    /**
     * Submits the sub folders of dir that contain music files to the worker as a single group,
     * skipping recycle bin folders.
     *
     * @param dir
     * @param songDirsWithinDir
     */
    private void submitToLoadFolderWorker(Path dir, List<Path> songDirsWithinDir)
    {
        // Keeps the subfolder order. Whether duplicates collapse depends on FolderWithFiles
        // equality.
        Set<FolderWithFiles> foldersWithFiles = new LinkedHashSet<>();
        for (Path songDir : songDirsWithinDir)
        {
            if (RecycleBinFolderNames.isMatch(songDir.toFile().getName()))
            {
                MainWindow.userInfoLogger.warning("Ignoring " + songDir + " because looks like a recyclebin folder");
            }
            else
            {
                List<Path> filesInFolder = FileFilters.getAudioFilesInFolder(songDir);
                // Subfolders without audio files are left out. If none have any, an empty set is
                // still submitted.
                if (filesInFolder.size() > 0)
                {
                    foldersWithFiles.add(new FolderWithFiles(songDir, filesInFolder));
                }
            }
        }
        // The logged count includes subfolders that were skipped or had no audio files.
        MainWindow.logger.warning("scanSingleDir:GroupSubFolders:" + dir.toFile().getPath() + ":noDirs:" + songDirsWithinDir.size());
        MainWindow.userInfoLogger.warning(">>LoadFolderMulti:" + dir.toString());
        submitted.add(LoadFolderWorker.getCompletionService().submit(songLoader.loadWorker(foldersWithFiles)));
    }
}
