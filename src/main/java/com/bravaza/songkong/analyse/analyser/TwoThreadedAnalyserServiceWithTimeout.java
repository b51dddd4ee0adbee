package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.util.SongKongThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This kind of service is used for processes that should no longer
 * be interrupted and should complete fully unless they do not complete
 * within a reasonable amount of time.
 */
public class TwoThreadedAnalyserServiceWithTimeout extends AnalyserService {

    /**
     * In minutes, so a task is cancelled after 30 minutes on a worker thread.
     */
    private final static int TIMEOUT_PER_TASK = 30;


    public TwoThreadedAnalyserServiceWithTimeout(String threadGroup) {
        super(threadGroup);
    }

    @Override
    protected void initExecutorService() {
        // Two workers and a bounded queue; when the queue is full, the submitter runs the task
        // itself, without a timeout.
        executorService=new TimeoutThreadPoolExecutor(2, new SongKongThreadFactory(threadGroup), new LinkedBlockingQueue<Runnable>(BOUNDED_QUEUE_SIZE), TIMEOUT_PER_TASK, TimeUnit.MINUTES);
    }
}
