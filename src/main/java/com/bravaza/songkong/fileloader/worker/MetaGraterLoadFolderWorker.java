/*
 * Loads folders exactly as LoadFolderWorker does, including multi-disc merging and per-release
 * splitting, but hands each resulting song group to the song saver service as a MetaGrater saver
 * task rather than to matching.
 */
package com.bravaza.songkong.fileloader.worker;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.MetaGraterSongSaver;
import com.bravaza.songkong.fileloader.FolderWithFiles;

import java.util.Set;

public class MetaGraterLoadFolderWorker extends LoadFolderWorker {

    public MetaGraterLoadFolderWorker(Set<FolderWithFiles> foldersWithFiles) {
        super(foldersWithFiles);
    }

    public MetaGraterLoadFolderWorker(FolderWithFiles folderWithFiles) {
        super(folderWithFiles);
    }

    /**
     * Every submit path inherited from LoadFolderWorker ends here, so overriding this one method
     * redirects all groups.
     */
    @Override
    protected void submitToNextTask(SongGroup sg) {
        SongSaverAnalyserService.getInstanceOf().submit(this, new MetaGraterSongSaver("MetaGrater", sg));
    }
}
