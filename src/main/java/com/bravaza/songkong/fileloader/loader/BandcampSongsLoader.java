package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.BandcampLoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;

import java.util.Set;

/**
 * Loads Songs for Bandcamp processing
 * 
 */
public class BandcampSongsLoader extends SongLoader
{
    /**
     * Constructor Entry point when instantiated by different parts of the GUI
     *
     * @param fileMapping contains the  list of audio file and folder paths  found  after recursing root dir
     * @param isSubDirs
     */
    public BandcampSongsLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        super(fileMapping,isSubDirs);
    }

    /**
     * Use the Bandcamp executor service
     */
    @Override
    protected void initWorkerExecutorService()
    {
        // Bandcamp workers run on the Bandcamp executor instead of the default. This is called
        // again when it is null or shut down.
        workerExecutorService = PausableExecutor.getBandcampExecutorService();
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
        // One worker handles a single folder.
        return new BandcampLoadFolderWorker(fwf);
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
        return new BandcampLoadFolderWorker(fwf);
    }
}
