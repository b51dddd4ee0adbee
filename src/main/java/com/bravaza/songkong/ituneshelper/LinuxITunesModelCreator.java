/*
 * Builder used on platforms other than Windows and macOS; its build returns at once, so
 * createITunesModel ends on its first pass.
 */
package com.bravaza.songkong.ituneshelper;

import java.util.concurrent.CountDownLatch;

/**
 * iTunes not supported on Linux
 */
public class LinuxITunesModelCreator extends ITunesModelCreator{

    public LinuxITunesModelCreator(final CountDownLatch latch)

    {
        super(latch);

    }

    /**
     * Does nothing
     */
    protected void createITunesModelInternal() {

    }

}
