/*
 * Runs the main analysis pipeline with one worker and a queue of ten, keeping
 * MainAnalyserService's task counting and completion latch.
 */
package com.bravaza.songkong.analyse.analyser.analyserservice;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BandcampAnalyserService extends MainAnalyserService
{
    /**
     * Replaces the shared instance that MainAnalyserService.getInstanceOf returns, so later
     * lookups get this pool.
     */
    public static MainAnalyserService create(String threadGroup)
    {
       mas=new BandcampAnalyserService(threadGroup);
       return mas;
    }

    public BandcampAnalyserService(String threadGroup)
    {
        super(threadGroup);
        // The MainAnalyserService constructor has already dispatched to this override, so the pool
        // is built twice; the field keeps the one built here.
        initExecutorService();
    }

    protected void initExecutorService() {
        int workerSize = 1;
        MainWindow.userInfoLogger.severe("Workers Configuration:" + workerSize);
        // Once the ten-slot queue is full, rejected tasks go to
        // EnsureIncreaseCountIfRunOnCallingThread and run on the submitting thread.
        this.executorService = new TimeoutThreadPoolExecutor(workerSize
                , new SongKongThreadFactory(threadGroup)
                , new LinkedBlockingQueue<Runnable>(10)  //Small batches
                , new EnsureIncreaseCountIfRunOnCallingThread()
                ,TIMEOUT_PER_TASK
                , TimeUnit.MINUTES
        );

    }
}
