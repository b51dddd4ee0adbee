package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.AddToMusicBrainzLoadFolderWorker;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads Songs for adding to MusicBrainz
 * 
 */
public class AddToMusicBrainzSongLoader extends SongLoader implements Runnable
{
    private static AtomicInteger songRecNo = new AtomicInteger(0);

    /**
     * Constructor Entry point when instantiated by different parts of the GUI
     *
     * @param fileMapping contains the  list of audio file and folder paths  found  after recursing root dir
     * @param isSubDirs
     */
    public AddToMusicBrainzSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        super(fileMapping,isSubDirs);
    }

    /**
     * Create the worker task  to process a folder in own thread
     *
     * @param fwf
     * @return
     */
    @Override
    public AddToMusicBrainzLoadFolderWorker loadWorker(FolderWithFiles fwf)
    {
        // One worker handles a single folder.
        return new AddToMusicBrainzLoadFolderWorker(fwf);
    }

    /**
     * Create the worker task  to process a set of folders with files in a thread
     *
     * @param fwf
     * @return
     */
    @Override
    public AddToMusicBrainzLoadFolderWorker loadWorker(Set<FolderWithFiles> fwf)
    {
        // One worker handles a whole set of folders.
        return new AddToMusicBrainzLoadFolderWorker(fwf);
    }

    /**
     * Use the executor service for song loaders that do all the work
     */
    @Override
    protected void initWorkerExecutorService()
    {

        // Called again whenever the current executor is null or has been shut down.
        workerExecutorService = PausableExecutor.getSongLoaderDoesAllWorkExecutorService();

    }


}
