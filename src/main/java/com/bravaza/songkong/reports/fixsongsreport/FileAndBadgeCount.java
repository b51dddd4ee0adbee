/*
 * Mutable holder pairing a file with a running track count and a separate track total.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import java.io.File;

public class FileAndBadgeCount
{
    private File file;
    private int  trackCount;
    private int trackTotal;

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public int getTrackCount()
    {
        return trackCount;
    }

    public void setTrackCount(int trackCount)
    {
        this.trackCount = trackCount;
    }

    /**
     * Adds to the running count instead of replacing it, so repeated calls accumulate;
     * setTrackCount overwrites it.
     */
    public void addTrackCount(int trackCount) { this.trackCount += trackCount;  }

    public int getTrackTotal()
    {
        return trackTotal;
    }

    public void setTrackTotal(int trackCount)
    {
        this.trackTotal = trackCount;
    }


}
