/*
 * Loads folders like any LoadFolderWorker, but submits each loaded SongGroup to the main analyser
 * service as a BandcampMatcher, so these songs are matched against Bandcamp rather than saved
 * directly.
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.BandcampMatcher;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

public class BandcampLoadFolderWorker extends LoadFolderWorker
{
    public BandcampLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles)
    {
        super(foldersWithFiles);
    }

    public BandcampLoadFolderWorker(FolderWithFiles folderWithFiles)
    {
        super(folderWithFiles);
    }

    @Override
    protected void submitToNextTask(SongGroup sg)
    {
        MainAnalyserService.getInstanceOf().submit(this,new BandcampMatcher(sg));
    }
}
