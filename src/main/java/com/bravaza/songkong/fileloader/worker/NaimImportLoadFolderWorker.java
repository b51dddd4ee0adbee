package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

/**
 * Load the tracks from a folder to the database (so don't need to read tag from file later on), done by a worker thread
 */
public class NaimImportLoadFolderWorker extends LoadFolderWorker {
    public NaimImportLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles) {
        super(foldersWithFiles);
    }

    public NaimImportLoadFolderWorker(FolderWithFiles folderWithFiles) {
        super(folderWithFiles);
    }

    /**
     * Groups are matched by NaimMatcher through the main analyser's plain submit, not
     * submitFromFolderLoader.
     */
    @Override
    protected void submitToNextTask(SongGroup sg) {
        MainAnalyserService.getInstanceOf().submit(this, new NaimMatcher(sg));
    }
}
