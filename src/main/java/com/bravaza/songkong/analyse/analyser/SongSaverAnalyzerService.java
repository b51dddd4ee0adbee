/*
 * Gives the inherited analyser service an executor with a single worker thread, created by the
 * project's thread factory for the given thread group.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.Executors;

public class SongSaverAnalyzerService extends AnalyserService
{
    public SongSaverAnalyzerService(String threadGroup)
    {
        super(threadGroup);
    }

    @Override
    protected void initExecutorService()
    {
        // With one worker, submitted tasks run one at a time in submission order, and the rest
        // wait in the fixed pool's unbounded queue.
        int workerSize = 1;
        executorService = Executors.newFixedThreadPool(workerSize, new SongKongThreadFactory(threadGroup));
    }
}
