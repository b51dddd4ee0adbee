/*
 * Loader for the Scripter task. Its constructor configures ScripterSongSaver, and both loadWorker
 * overloads create a ScripterLoadFolderWorker for a single folder or a set of folders.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.analyser.task.songsaver.ScripterSongSaver;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.ScripterLoadFolderWorker;

import java.util.Set;

public class ScripterSongLoader extends SongLoader {

    public ScripterSongLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
        // Called once per loader, after the base constructor and before any worker can be created.
        ScripterSongSaver.configure();
    }

    @Override
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        return new ScripterLoadFolderWorker(fwf);
    }

    @Override
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        // Used when several folders are handed over as a single unit of work.
        return new ScripterLoadFolderWorker(fwf);
    }
}
