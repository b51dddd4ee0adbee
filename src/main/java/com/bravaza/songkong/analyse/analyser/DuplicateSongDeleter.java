/*
 * Deletes one song by id as a task run on a shared executor, returning false if the run has been
 * stopped. In preview mode the deletion is only counted; otherwise the counter and progress are
 * updated only when the cache reports a successful delete.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.toplevelanalyzer.DeleteDuplicatesController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.ui.MainWindow;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Deletes a duplicate song
 */
public class DuplicateSongDeleter implements Callable<Boolean>
{
    /**
     * Static, so every instance shares one executor, which getService exposes for submitting these
     * tasks.
     */
    private static AnalyserService analyserService = new AnalyserService("SongSaverWorker");

    private Integer songId;

    public DuplicateSongDeleter(int songId)
    {
        this.songId = songId;
    }

    public static ExecutorService getService()
    {
        return analyserService.getExecutorService();
    }

    /**
     * Delete the song unless the task has been stopped
     *
     * @return true if the song was deleted (or counted in preview mode)
     */
    @Override
    public Boolean call() 
    {
        // Checked before checkIn, so a stopped run neither checks in nor deletes anything.
        if(SongKong.isStopTask())
        {
            return false;
        }
        else
        {
            SongKong.checkIn();
            return deleteSong();
        }
    }


    private boolean deleteSong()
    {
        MainWindow.logger.severe("Delete Duplicate Song:" + songId);
        if(DeleteDuplicatesController.isPreview())
        {
            //Preview only, count without deleting
            Counters.getDeleteDuplicates().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
            return true;
        }
        else if(SongCache.deleteSong(songId))
        {
            Counters.getDeleteDuplicates().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
            return true;
        }
        // Reached when the cache delete fails; nothing is counted and progress is not refreshed.
        return false;
    }

}
