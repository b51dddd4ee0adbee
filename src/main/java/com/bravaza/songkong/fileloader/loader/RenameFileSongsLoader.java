/*
 * Loader for renaming files. Both loadWorker overloads create a RenameFilesLoadFolderWorker,
 * either for a single folder with its files or for a set of such folders.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.RenameFilesLoadFolderWorker;

import java.util.Set;

public class RenameFileSongsLoader extends SongLoader {

    public RenameFileSongsLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
    }

    @Override
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        return new RenameFilesLoadFolderWorker(fwf);
    }

    @Override
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        // Used when several folders are handed over as a single unit of work.
        return new RenameFilesLoadFolderWorker(fwf);
    }
}
