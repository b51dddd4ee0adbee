/*
 * Folder loading is inherited from LoadFolderWorker; this subclass only changes where each loaded
 * song group goes, handing it to the shared song-saver service.
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.ScripterSongSaver;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

/**
 * Loads folders and passes each song group on to the Scripter song saver.
 */
public class ScripterLoadFolderWorker extends LoadFolderWorker
{
    /**
     * Accepts many folders or, in the other constructor, one folder; both only delegate to the
     * parent.
     */
    public ScripterLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles)
    {
        super(foldersWithFiles);
    }

    public ScripterLoadFolderWorker(FolderWithFiles folderWithFiles)
    {
        super(folderWithFiles);
    }

    /**
     * Submit for saving
     */
    @Override
    protected void submitToNextTask(SongGroup sg)
    {
        // Each group gets its own saver, labelled "Scripter", and this worker is passed as the
        // submitter.
        SongSaverAnalyserService.getInstanceOf().submit(this, new ScripterSongSaver("Scripter", sg));
    }
}
