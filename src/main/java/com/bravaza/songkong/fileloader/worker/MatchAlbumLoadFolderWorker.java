package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.MatchAlbumMatcher;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songlayer.SongFile;

import java.util.Set;

/**
 * Load the tracks from multiple sub folders to the database worker thread.
 */

public class MatchAlbumLoadFolderWorker extends LoadFolderWorker {

    /**
     * The parent folder's group becomes the top-level group, and each folder in fwSet becomes one
     * of its disc sub groups.
     */
    private FolderWithFiles parentFolderWithFiles;
    private Set<FolderWithFiles> fwSet;

    /**
     * @param parentFolderWithFiles parent folder and the songs in it
     * @param fwSet                set of folders and the songs under the folder
     */
    public MatchAlbumLoadFolderWorker(FolderWithFiles parentFolderWithFiles, Set<FolderWithFiles> fwSet) {
        this.parentFolderWithFiles = parentFolderWithFiles;
        this.fwSet = fwSet;
    }

    @Override
    protected void submitToNextTask(SongGroup songGroup) {
        MainAnalyserService.getInstanceOf().submit(this, new MatchAlbumMatcher(songGroup));
    }

    /**
     * Unlike the base call(), this checks no stop requests and submits the group without testing
     * for song ids. Completeness is counted only for fwSet songs.
     */
    @Override
    public Boolean call() throws InterruptedException {
        try {
            loadFiles(parentFolderWithFiles, parentFolderWithFiles.getDir());
            for(FolderWithFiles next:fwSet) {
                loadFiles(next, next.getDir());
                //All files will be included in a group so can stop counting them for completeness
                for(SongFile songFile:next.getSongFiles()) {
                    Completeness.countInitialSongData(songFile);
                }
            }
            SongGroup songGroup = parentFolderWithFiles.getSongGroup();
            // Without disc sub folders the parent group is its own single sub group, as for a
            // folder submitted as is.
            if(fwSet.isEmpty()) {
                songGroup.addSubSongGroup(songGroup);
            }
            for(FolderWithFiles next:fwSet) {
                SongGroup subSongGroup = next.getSongGroup();
                subSongGroup.setMultiDisc(true);
                subSongGroup.setSubDiscGroupSize(fwSet.size());
                songGroup.addSubSongGroup(subSongGroup);
                songGroup.addSongIds(subSongGroup.getSongIds());
            }

            submitToNextTask(songGroup);
            return false;
        }
        catch (OutOfMemoryError ome) {
            ExceptionHandling.handleOutOfMemory(ome,null);
            return false;
        }
    }
}
