/*
 * Treats the selected folder as a single album. scanSingleDir asks findAlbumFolder to resolve it,
 * descending while exactly one usable subfolder has music anywhere below it. submitAlbumFolder
 * then collects that folder's audio files plus those of its immediate subfolders into one
 * MatchAlbumLoadFolderWorker. The worker is submitted, and its future is added to futures. Every
 * step honours SongKong.isStopTask and the inherited stopTask flag.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.filename.BaseFolderGuesser;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileFilters;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.fileloader.worker.MatchAlbumLoadFolderWorker;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MatchAlbumSongsLoader extends SongLoader {

    public MatchAlbumSongsLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
    }


    /**
     * Resolves the selected folder to an album folder and submits it as a single unit.
     *
     * @param dir
     */
    public void scanSingleDir(Path dir)
    {
        // Allow user to stop at any point
        if (SongKong.isStopTask() || stopTask==true)
        {
            // A stop request means no album folder is looked for and nothing is submitted.
            return;
        }

        SongKong.checkIn();
        MainWindow.logger.warning("MatchAlbum scanSingleDir:"+dir);
        Path albumFolder = findAlbumFolder(dir);
        // Null comes from a stop request or from finding no music below the selected folder.
        // Either way nothing is submitted.
        if(albumFolder==null) {
            MainWindow.logger.severe("MatchAlbum unable to locate album folder below:"+dir);
            return;
        }
        MainWindow.logger.warning("MatchAlbum resolved selected folder:"+dir+":to album folder:"+albumFolder);
        submitAlbumFolder(albumFolder);
    }

    /**
     * Find album folder, descending into sub folders while only one of them contains music, until a folder with music files is found
     *
     * @param dir
     * @return
     */
    private Path findAlbumFolder(Path dir) {
        // Allow user to stop at any point
        if (SongKong.isStopTask() || stopTask==true)
        {
            return null;
        }

        SongKong.checkIn();

        // Audio files directly in a folder make it the album folder, even if its subfolders hold
        // more music.
        List<Path> files = FileFilters.getAudioFilesInFolder(dir);
        if (!files.isEmpty()) {
            return dir;
        }

        //Recurse into sub dirs
        List<Path> childFolders = FileFilters.getFoldersInFolder(dir);
        List<Path> foldersContainingMusic = new ArrayList<Path>();

        for (Path childFolder : childFolders) {
            // Excluded subfolders are skipped only when the user option is on. Recycle bin folders
            // are always skipped.
            if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue()) {
                if (ExcludedFolderFilter.isExcludedPath(childFolder)) {
                    String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), childFolder);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                    continue;
                }
            }
            //Ignore any recycle bin files
            if (RecycleBinFolderNames.isMatch(childFolder.toFile().getName()))
            {
                String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), childFolder);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }
            // The whole subtree of each child is searched, not just its top level.
            if(containsMusic(childFolder)) {
                foldersContainingMusic.add(childFolder);
            }
        }
        // For example, if dir has no audio and children A (music) and B (none), the search
        // descends into A. If both A and B have music, dir itself is returned. If neither has
        // music, the result is null.
        if(foldersContainingMusic.isEmpty()) {
            return  null;
        }
        else if(foldersContainingMusic.size() == 1) {
            return findAlbumFolder(foldersContainingMusic.get(0));
        }
        else
        {
            return dir;
        }
    }


    /**
     * Does the given file or any of its sub directories contain music ?
     *
     * @param dir
     * @return
     */
    private boolean containsMusic(Path dir) {
        // FindFile is given a pattern of audio file extensions. After the walk, a non-null
        // getFilepath is taken to mean music was found.
        BaseFolderGuesser.FindFile ff = new BaseFolderGuesser.FindFile("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
        try
        {
            Files.walkFileTree(dir, ff);
            return ff.getFilepath() != null;
        }
        catch (Exception ex)
        {
            MainWindow.logger.warning("Unable to check folder for music:" + dir + ":"+ ex.getMessage());
            return false;
        }
    }

    private void submitAlbumFolder(Path dir)
    {
        // The count is used only in the log line below.
        int fileCount = 0;

        List<Path> files = FileFilters.getAudioFilesInFolder(dir);
        fileCount+=files.size();
        FolderWithFiles parentFolder = new FolderWithFiles(dir, files);
        List<FolderWithFiles> subFolders = new ArrayList<FolderWithFiles>();

        //Recurse into sub dirs
        List<Path> songDirsWithinDir = FileFilters.getFoldersInFolder(dir);

        // Only one level of subfolders is gathered. Deeper folders are not included, and
        // subfolders with no audio files of their own are dropped.
        for (Path subFolder : songDirsWithinDir)
        {
            if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue())
            {
                if (ExcludedFolderFilter.isExcludedPath(subFolder))
                {
                    String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), subFolder);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                    continue;
                }
            }
            //Ignore any recycle bin files
            if (RecycleBinFolderNames.isMatch(subFolder.toFile().getName()))
            {
                String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), subFolder);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                continue;
            }
            List<Path> filesInSubFolder = FileFilters.getAudioFilesInFolder(subFolder);
            if(!filesInSubFolder.isEmpty()) {
                fileCount+=filesInSubFolder.size();
                subFolders.add(new FolderWithFiles(subFolder, filesInSubFolder));
            }
        }
        MainWindow.logger.warning("MatchAlbum submitting:"+dir+":files:"+fileCount + ":subFolders:"+subFolders.size());
        // Subfolders are passed as a HashSet, so their discovery order is not kept.
        MatchAlbumLoadFolderWorker malw = new MatchAlbumLoadFolderWorker(parentFolder, new HashSet<FolderWithFiles>(subFolders));
        futures.add(getWorkerCompletionService().submit(malw));

    }
}
