/*
 * Callback contract receiving a Runnable and the SongKongThreadPool handling it.
 */
package com.bravaza.songkong.analyse.analyser;

public interface SongKongRejectionExecutionHandler
{
    public void rejectedExecution(Runnable r, SongKongThreadPool executor);
}
