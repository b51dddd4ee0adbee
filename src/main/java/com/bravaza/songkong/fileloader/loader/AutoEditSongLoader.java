package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.analyser.task.songsaver.AutoEditSongSaver;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.AutoEditLoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;

import java.util.Set;

/**
 * Loads Songs for auto editing
 * 
 */
public class AutoEditSongLoader extends SongLoader
{
    /**
     * Constructor Entry point when instantiated by different parts of the GUI
     *
     * @param fileMapping contains the  list of audio file and folder paths  found  after recursing root dir
     * @param isSubDirs
     */
    public AutoEditSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        super(fileMapping,isSubDirs);
        // The saver is configured at construction, before any worker can run.
        AutoEditSongSaver.configure();
    }

    /**
     * Create the worker task  to process a folder in own thread
     *
     * @param fwf
     * @return
     */
    @Override
    public LoadFolderWorker loadWorker(FolderWithFiles fwf)
    {
        // One worker handles a single folder. The executor comes from SongLoader because it is not
        // overridden here.
        return new AutoEditLoadFolderWorker(fwf);
    }

    /**
     * Create the worker task  to process a set of folders with files in a thread
     *
     * @param fwf
     * @return
     */
    @Override
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf)
    {
        // One worker handles a whole set of folders.
        return new AutoEditLoadFolderWorker(fwf);
    }

}
