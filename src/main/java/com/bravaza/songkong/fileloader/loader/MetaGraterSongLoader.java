/*
 * Loader for the MetaGrater task. Both loadWorker overloads create a MetaGraterLoadFolderWorker,
 * one for a single folder with its files and one for a set of such folders.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.MetaGraterLoadFolderWorker;

import java.util.Set;

public class MetaGraterSongLoader extends SongLoader {

    public MetaGraterSongLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
    }

    @Override
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        return new MetaGraterLoadFolderWorker(fwf);
    }

    @Override
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        // Used when several folders are handed over as a single unit of work.
        return new MetaGraterLoadFolderWorker(fwf);
    }

}
