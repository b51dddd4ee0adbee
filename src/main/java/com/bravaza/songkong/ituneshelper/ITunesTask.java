package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.HighPrioritySingleThreadedAnalyzerService;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;

import java.util.concurrent.CountDownLatch;

/**
 * Where iTunesModel is to be updated, then do it here
 */
public class ITunesTask {

    private static CountDownLatch countDownLatch;
    public static ITunesModelCreator iTunesModelCreator;

    public static CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public static ITunesModelCreator getITunesModelCreator() {
        return iTunesModelCreator;
    }

    /**
     * Start creating the iTunes model in the background if an update is due and not already started
     */
    public static void createModel() {
        // Only one creator at a time; it stays set after a run, so a new one starts only after
        // something clears it, as a cancel does.
        if (isReallyUpdateItunes() && (iTunesModelCreator == null)) {
            // A fresh latch with count 1 per run, shared with the creator and returned by
            // getCountDownLatch.
            countDownLatch = new CountDownLatch(1);
            iTunesModelCreator = ITunesModelCreator.getImpl(countDownLatch);
            // A new single-threaded service is made for each run started here.
            AnalyserService createItunesModelService = new HighPrioritySingleThreadedAnalyzerService("ITunesModelWorker");
            createItunesModelService.getExecutorService().submit(iTunesModelCreator);
        }
    }

    /**
     * Do the update to iTunes library
     *
     * @return result of the platform specific update
     * @throws Exception
     */
    public static String updateItunes() throws Exception {
        return UpdateItunesWithChanges.getInstance().updateItunes();
    }

    public static UpdateItunesWithChanges getItunesImpl() {
        return UpdateItunesWithChanges.getInstance();
    }

    /**
     * Check to see if conditions are right for an iTunes update to take place. There are multiple reasons why it
     * could not be right, either because licence is not valid or because user has specified not to update.
     *
     * @return true if update really should be attempted
     */
    public static boolean isReallyUpdateItunes() {
        // Any one of a lite licence, a reverted licence, remote mode or the preference being off
        // stops the update.
        if ((LicenseType.isLite()
                || LicenseType.isLicenseReverted()
                ||  SongKong.songKong.config.isRemote()
                || !GeneralPreferences.getInstance().isUpdateItunes())) {
            return false;
        }
        return true;
    }

}
