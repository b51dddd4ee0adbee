package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.worker.StatusReportLoadFolderWorker;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * For StatusReport we have a slightly different SongLoader
 */
public class StatusReportSongLoader extends SongLoader implements Runnable {

    /**
     * This is static, so it is shared by every instance and starts at 0 once per run of the class
     * loader.
     */
    private static AtomicInteger songRecNo = new AtomicInteger(0);

    /**
     * Constructor
     *
     * @param fileMapping
     * @param isSubDirs
     */
    public StatusReportSongLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
    }

    /**
     * Worker
     *
     * @param fwf
     * @return
     */
    @Override
    public StatusReportLoadFolderWorker loadWorker(FolderWithFiles fwf) {
        return new StatusReportLoadFolderWorker(fwf);
    }

    /**
     * Worker
     *
     * @param fwf
     * @return
     */
    @Override
    public StatusReportLoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        return new StatusReportLoadFolderWorker(fwf);
    }

    /**
     * Uses the executor that does all the work
     */
    @Override
    protected void initWorkerExecutorService() {
        // Unlike SongLoader, these workers run on the does-all-work executor.
        this.workerExecutorService = PausableExecutor.getSongLoaderDoesAllWorkExecutorService();
    }

    /**
     * This returns the shared counter itself, so changes made through it are seen by every caller.
     */
    public static AtomicInteger getCurrentNewSongRecNo() {
        return songRecNo;
    }
}
