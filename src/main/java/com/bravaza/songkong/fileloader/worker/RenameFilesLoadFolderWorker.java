/*
 * Loads folders with the inherited LoadFolderWorker logic, then sends each song group to the song
 * saver service as a rename-files saver task instead of to matching; the constructors only pass a
 * folder or folder set to the superclass.
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.RenameFilesSongSaver;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

/**
 * Rename Files
 */
public class RenameFilesLoadFolderWorker extends LoadFolderWorker {
    public RenameFilesLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles) {
        super(foldersWithFiles);
    }

    public RenameFilesLoadFolderWorker(FolderWithFiles folderWithFiles) {
        super(folderWithFiles);
    }

    /**
     * This is the single hand-off point for the base class, so every non-empty group it builds
     * reaches RenameFilesSongSaver rather than StartMatcher.
     */
    @Override
    protected void submitToNextTask(SongGroup sg) {
        SongSaverAnalyserService.getInstanceOf().submit(this, new RenameFilesSongSaver("RenameFiles", sg));
    }
}
