/*
 * Loads folders like any LoadFolderWorker, but sends each loaded SongGroup straight to the song
 * saver service, wrapped in an AutoEditSongSaver labelled "AutoEdit", instead of to a matcher.
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.AutoEditSongSaver;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

public class AutoEditLoadFolderWorker extends LoadFolderWorker
{
    /**
     * Either constructor can be used: one takes a set of folders and the other a single folder,
     * and both pass it unchanged to LoadFolderWorker.
     */
    public AutoEditLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles)
    {
        super(foldersWithFiles);
    }

    public AutoEditLoadFolderWorker(FolderWithFiles folderWithFiles)
    {
        super(folderWithFiles);
    }

    @Override
    protected void submitToNextTask(SongGroup sg)
    {

        SongSaverAnalyserService.getInstanceOf().submit(this,new AutoEditSongSaver("AutoEdit",sg));
    }
}
