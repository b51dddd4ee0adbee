/*
 * Decides once, at class load, which platform-specific subclass acts as the shared instance, and
 * holds the state those subclasses share. Saved albums, deleted files and a closing marker are
 * queued by producers, and the subclass drains them in updateItunes. Because the class implements
 * Callable, the instance can be submitted to the executor returned by getService, and call simply
 * runs updateItunes. The subclasses implement the add*Track hooks to apply edits, moves, additions
 * and deletions, and they can call userCancelBecauseAlreadyAdded to let the user stop the task.
 */
package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.HighPrioritySingleThreadedAnalyzerService;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

/**
 * Singleton for updating iTunes, platform independent.
 * The Platform specific classes contain implementations of the methods.
 */
public abstract class UpdateItunesWithChanges implements Callable<String>
{

    /**
     * Static, so every submitted update shares this one service and its executor.
     */
    private static AnalyserService analyserService = new HighPrioritySingleThreadedAnalyzerService("ITunesUpdate");
    private static Lock lock = new ReentrantLock();

    private static UpdateItunesWithChanges ourInstance;

    /**
     * Windows and OSX get their own subclasses, and any other platform falls through to the Linux
     * implementation.
     */
    static
    {
        if(Platform.isWindows())
        {
            ourInstance = new WindowsUpdateItunesWithChanges();
        }
        else if(Platform.isOSX())
        {
            // On OSX the configuration chooses between the Music variant and the older iTunes
            // variant, so that config must be ready before this class is first loaded.
            if(SongKong.songKong.config.isMacosMusicSupported())
            {
                ourInstance = new OSXUpdateMusicWithChanges();
            }
            else
            {
                ourInstance = new OSXUpdateItunesWithChanges();
            }
        }
        else
        {
            ourInstance = new LinuxUpdateItunesWithChanges();
        }
    }

    /**
     * Single threaded service so that only one iTunes update runs at any one time.
     *
     * @return the executor service for iTunes updates
     */
    public static ExecutorService getService()
    {
        return analyserService.getExecutorService();
    }

    public static UpdateItunesWithChanges getInstance()
    {
        return ourInstance;
    }

    /**
     * A concurrent queue, so producers can add albums while an update task on the executor thread
     * reads them.
     */
    protected ConcurrentLinkedQueue<ITunesAlbum> iTunesSongs = new ConcurrentLinkedQueue<>();
    protected Map<String, Integer> playlists = new HashMap<String, Integer>();

    UpdateItunesWithChanges()
    {
    }

    public void addSavedAlbum(ITunesAlbum iTunesAlbum)
    {
        iTunesSongs.add(iTunesAlbum);
    }

    /**
     * Appends an album built with the flag true after everything queued so far, so it always
     * follows those entries.
     */
    public void finish()
    {
        iTunesSongs.add(new ITunesAlbum(true));
    }

    /**
     * A deletion travels through the same queue as saves, as a one-song album whose song carries
     * the flag true.
     */
    public void addDeletedFile(String filename, Integer recNo)
    {
        ITunesAlbum iTunesAlbum = new ITunesAlbum(new ITunesSong(filename, recNo, true));
        iTunesSongs.add(iTunesAlbum);
    }

    /**
     * Clear the current content in the Queue
     */
    public synchronized void resetList()
    {
        iTunesSongs.clear();
    }


    public abstract void analyseFiles() throws Exception;

    public Map<String, Integer> getPlaylists()
    {
        return playlists;
    }

    public abstract String getPlaylistName();

    public abstract String updateItunes() throws Exception;

    protected abstract boolean addEditedTrack(String sourceFile, ITunesTrack trackSaved, Song lookupSong);

    protected abstract boolean addMovedTrack(String oldFile, ITunesTrack trackSaved, Song lookupSong);

    protected abstract boolean addNewTrack(List<ITunesSong> itunesSongList);

    protected abstract boolean addDeletedTrack(String oldFile, ITunesTrack trackSaved);

    /**
     * Lets the shared instance be passed straight to getService().submit, so the update runs on
     * that executor's thread.
     */
    @Override
    public String call() throws Exception
    {
        return updateItunes();
    }

    /**
     * Returns true only when the user chose to cancel, and false when no dialog was shown or the
     * user chose to continue.
     */
    public boolean userCancelBecauseAlreadyAdded(ITunesTrack song)
    {
        // No prompt is shown without a progress dialog, without a track, or once the user has
        // asked to ignore this warning.
        if(SongKong.mainWindow.dialog!=null && song!=null && !ITunesConfig.getInstance().isIgnoredSongAlreadyAddedWarning())
        {
            List<String> messages = new ArrayList<String>();
            messages.add(TextLabel.ITUNES_ALREADY_ADDED_1.getMsg());
            messages.add(TextLabel.ITUNES_ALREADY_ADDED_2.getMsg());
            messages.add(TextLabel.ITUNES_ALREADY_ADDED_3.getMsg());
            messages.add(TextLabel.ITUNES_ALREADY_ADDED_4.getMsg());
            int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), messages.toArray(), MessageTitle.SONG_ALEADY_IN_ITUNES.getMsg(), JOptionPane.YES_NO_OPTION);
            // Continuing also sets the ignore flag, so later duplicates go through without asking
            // again.
            if (result == JOptionPane.YES_OPTION)
            {
                ITunesConfig.getInstance().setIgnoredSongAlreadyAddedWarning(true);
                return false;
            }
            else
            {

                // Marks the task monitor as cancelled and cancels the dialog's task before
                // returning true, so the caller can stop adding tracks.
                MainWindow.logger.warning("User cancelling because already added these songs to iTunes");
                SongKong.taskMonitor.setUserCancelled(true);
                SongKong.mainWindow.dialog.cancelTask();
                return true;
            }
        }
        return false;
    }
}
