/*
 * Worker whose only own behaviour is to send each song group handed to submitToNextTask, together
 * with this worker, to the shared analyser service as an AddToMusicBrainzAnalyser task.
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.AddToMusicBrainzAnalyser;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

/**
 * Load files for adding to MusicBrainz
 */
public class AddToMusicBrainzLoadFolderWorker extends LoadFolderWorker
{

    /**
     * Takes a set of folders at once; the other constructor takes a single folder.
     */
    public AddToMusicBrainzLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles)
    {
        super(foldersWithFiles);
    }

    public AddToMusicBrainzLoadFolderWorker(FolderWithFiles folderWithFiles)
    {
        super(folderWithFiles);
    }

    @Override
    protected void submitToNextTask(SongGroup sg)
    {
        // Each call wraps the group in a new analyser.
        MainAnalyserService.getInstanceOf().submit(this, new AddToMusicBrainzAnalyser(sg));
    }



}
