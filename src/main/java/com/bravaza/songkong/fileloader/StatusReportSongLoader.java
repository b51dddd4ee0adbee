/*
 * Loads the music files for a FileMapping that init must set first, along with reset flags, fresh
 * lists and a record-number counter seeded from the cache. run then works through each distinct
 * folder: a folder mapped only to itself is scanned by StatusReportFindMusicFiles, which calls
 * back into loadWorker and sets doneTraverse, while any other folder has its mapped paths sent as
 * one worker. Every worker goes through StatusReportWorker's completion service, and run takes one
 * completion per task before moving to the next folder. The volatile stopTask flag is shared with
 * the scanner so traversal can end early.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.AnalyserService;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.SingleThreadedAnalyzerService;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class StatusReportSongLoader implements Runnable
{

    //Single threaded executor used for loading
    private static AnalyserService analyserService = new SingleThreadedAnalyzerService("SongLoaderWorker");

    /**
     * The analyser service is static, so every instance shares this one single-threaded executor.
     */
    public static ExecutorService getExecutorService()
    {
        return analyserService.getExecutorService();
    }

    /**
     * Emptied at the start of each run, and wrapped as synchronized so it can be touched from more
     * than one thread.
     */
    public Set<String> currentLoadedFilesSet = Collections.synchronizedSet(new HashSet<String>());

    /* When set to true we want to exit as quick as possible. */
    public volatile boolean stopTask;

    //Whether we have finished traversing all the files
    volatile boolean doneTraverse;

    /**
     * These four lists are created anew both in init and at the start of run, so entries never
     * carry over from an earlier load.
     */
    List<String> corruptTags;

    List<String> errors;

    List<String> hiddenFiles;

    List<String> videoFiles;

    //contains all the files and folders we need to process
    FileMapping fileMapping;

    //Load Sub directories by default
    boolean isSubDirs = true;

    //Next  NewSong
    private static AtomicInteger songRecNo = new AtomicInteger(0);

    //Singleton
    private static StatusReportSongLoader mds;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static StatusReportSongLoader getInstanceOf() {
        if (mds == null) {
            mds = new StatusReportSongLoader();
        }
        return mds;
    }

    protected StatusReportSongLoader() {
    }

    /**
     * Load the files of each distinct folder, waiting for each submitted worker to complete
     */
    @Override
    public final void run() {

        // Reset here so files recorded by a previous run are not counted again.
        currentLoadedFilesSet.clear();

        ExecutorService countService = CountFilesinFolder.getService();
        // File counting runs on its own service alongside the loading below, rather than before
        // it.
        countService.submit(new CountFilesinFolder(fileMapping));

        corruptTags = Collections.synchronizedList(new ArrayList<String>());
        hiddenFiles = Collections.synchronizedList(new ArrayList<String>());
        errors = Collections.synchronizedList(new ArrayList<String>());
        videoFiles = Collections.synchronizedList(new ArrayList<String>());


        // Number of completions taken so far; the interrupt handler uses it to know how many tasks
        // are still outstanding.
        int count = 0;
        List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
        try {
            for (Path distinctFolder : fileMapping.getDistinctFolders()) {
                List<Path> paths = fileMapping.getFolderToPathMapping().get(distinctFolder);
                //Folder only mapped to itself, so find the music files within it
                if (paths.size() <= 1 && paths.get(0).equals(distinctFolder)) {
                    if (paths.size() == 1 && paths.get(0).equals(distinctFolder)) {
                        Path path = paths.get(0);
                        MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_STARTED_TO_LOAD_RECORDS.getMsg(path.toString()));
                        MainWindow.logger.log(Level.SEVERE, "Started loading files from " + path.toString());
                        StatusReportFindMusicFiles findFileWorker = new StatusReportFindMusicFiles(this);
                        List<Future<Boolean>> newFutures = findFileWorker.scanFolder(path);
                        futures.addAll(newFutures);
                        // take returns whichever task finishes first, so only the number of takes
                        // matches the new futures, not their identity. For example, a scan that
                        // submits 3 workers causes 3 blocking takes and adds 3 to count.
                        for (Future<Boolean> newFuture : newFutures) {
                            StatusReportWorker.getCompletionService().take();
                            count++;
                        }
                    }
                    // Skips the single-worker path below, because this folder was handled by the
                    // scan.
                    continue;
                }

                //Load all files of this folder in a single worker
                MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_STARTED_TO_LOAD_RECORDS.getMsg(paths.get(0).toString()));
                MainWindow.logger.log(Level.SEVERE, "Started loading " + paths.size() + "files from " + paths.get(0).toString());
                // Taking straight after submitting makes folders load one at a time, even though a
                // completion service is used.
                futures.add(StatusReportWorker.getCompletionService().submit(loadWorker(new FolderWithFiles(distinctFolder, paths))));
                StatusReportWorker.getCompletionService().take();
                count++;
            }

        } catch (InterruptedException ie) {
            MainWindow.logger.log(Level.SEVERE, "SongLoaderInterrupted:" + ie.getMessage(), ie);
            // Setting stopTask makes the scanner return at its next check, and cancel(false) lets
            // tasks that are already running finish.
            stopTask = true;
            for (Future<Boolean> next : futures) {
                next.cancel(false);
            }

            //wait for cancelled tasks to complete
            try {
                // Takes the completions not yet taken. For example, with 5 futures and count at 2,
                // three more takes happen before run ends.
                for (int i = count; i < futures.size(); i++) {
                    StatusReportWorker.getCompletionService().take();
                }
            } catch (InterruptedException consume) {
            }
        }
        catch (Exception ex) {
            // A general failure is logged, added to Errors and counted, and then run goes on to
            // report the loaded count instead of throwing.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(),ex);
            MainWindow.userInfoLogger.log(Level.SEVERE, ex.getMessage(),ex);
            Errors.addError(ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }
        catch (Throwable t) {
            MainWindow.logger.log(Level.SEVERE, t.getMessage(), t);
            // Anything that is not an Exception is logged and then rethrown, so the final report
            // line is not reached.
            throw t;
        }
        // Reports the global loaded-file counter, not the local count of completed tasks.
        MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_FILE_LOADED.getMsg(Counters.getFileLoaded().getCounter().get()));
    }

    public StatusReportWorker loadWorker(FolderWithFiles fwf) {
        return new StatusReportWorker(fwf);
    }

    /**
     * The scanner uses this set form to load the discs of a possible multi-disc release together
     * in one worker.
     */
    public StatusReportWorker loadWorker(Set<FolderWithFiles> fwf) {
        return new StatusReportWorker(fwf);
    }


    /**
     * Must run before run, because run reads fileMapping without checking it and relies on the
     * flags being reset here.
     */
    public final void init(FileMapping fileMapping, boolean isSubDirs) {
        this.fileMapping = fileMapping;
        this.isSubDirs = isSubDirs;
        stopTask = false;
        doneTraverse = false;

        this.corruptTags = Collections.synchronizedList(new ArrayList<String>());
        this.hiddenFiles = Collections.synchronizedList(new ArrayList<String>());
        this.errors = Collections.synchronizedList(new ArrayList<String>());
        this.videoFiles = Collections.synchronizedList(new ArrayList<String>());
        songRecNo.set(SongFileCache.getMaxSongFileRecNo());
        MainWindow.logger.severe("MaxCurrentSongSongRecNo:" + songRecNo.get());
    }

    //Counter for new song record numbers, starting from the highest record number in the cache
    public static AtomicInteger getCurrentNewSongRecNo() {
        return songRecNo;
    }

    
    
                  
}
