package com.bravaza.songkong.ui.startdialog;

import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

    /**
     * SwingWorker that lets callers wait until the background operation has actually finished,
     * whether it completed normally or raised an error.
     */
    public abstract class AwaitingWorker<T, V> extends SwingWorker<T, V>
    {
        /**
         * Holds a count of one and is released in finally, so waiters wake whether the operation
         * returns or throws. This holds even if the worker was cancelled and get() has already
         * returned.
         */
        private final CountDownLatch actuallyFinishedLatch = new CountDownLatch(1);

        protected abstract T performOperation() throws Exception;

        /**
         * Final so that subclasses implement performOperation and cannot skip releasing the latch.
         */
        @Override
        protected final T doInBackground() throws Exception
        {
            try
            {
                return performOperation();
            }
            finally
            {
                actuallyFinishedLatch.countDown();
            }
        }

        /**
         * Wait until the background operation has finished
         */
        public void awaitActualCompletion() throws InterruptedException
        {
            // Blocks with no time limit if the worker is never executed.
            actuallyFinishedLatch.await();
        }
    }
