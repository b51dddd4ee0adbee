package com.bravaza.songkong.analyse.analyser.analyserservice;

/**
 * How to handle when cannot execute, to be passed to SongKongThreadPool
 */
public interface SongKongRejectionExecutionHandler {
    /**
     * Called with the task the pool could not run and the pool itself.
     */
    void rejectedExecution(Runnable r, SongKongThreadPool executor);
}
