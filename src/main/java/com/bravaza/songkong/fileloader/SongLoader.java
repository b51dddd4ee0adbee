package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.AnalyserService;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.SingleThreadedAnalyzerService;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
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
import java.util.logging.Level;

/**
 * Load from Folders.
 */
public class SongLoader implements Runnable {
    private static AnalyserService analyserService = new SingleThreadedAnalyzerService("SongLoaderWorker");


    /**
     * @return the executorService
     */
    public static ExecutorService getExecutorService() {
        return analyserService.getExecutorService();
    }

    /**
     * Stop the analyzing.
     */
    public volatile boolean stopTask;

    /**
     * Is finished traversing files on disk
     */
    volatile boolean doneTraverse;


    /**
     * Corrupt tags.
     */
    List<String> corruptTags;

    /**
     * Single errors.
     */
    List<String> errors;

    /**
     * Hidden files.
     */
    List<String> hiddenFiles;

    /**
     * Video files.
     */
    List<String> videoFiles;

    /**
     * Path to be analyzed.
     */
    FileMapping fileMapping;

    /**
     * If is sub dir at all.
     */
    boolean isSubDirs = true;

    /**
     * single ton.
     */
    private static SongLoader mds;

    /**
     * Current task status.
     */
    public Set<String> currentLoadedFilesSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * @return single ton
     */
    public static SongLoader getInstanceOf() {
        if (mds == null) {
            mds = new SongLoader();
        }
        return mds;
    }

    /**
     * Constructor.
     */
    protected SongLoader() {

    }

    /**
     * Scan files and folders using Java NIO.
     */
    @Override
    public final void run() {
        //count files in the background, allowing an accurate progress indicator
        currentLoadedFilesSet.clear();
        // File counting runs on its own service alongside loading, so the progress total can still
        // grow while folders are being loaded.
        ExecutorService countService = CountFilesinFolder.getService();
        countService.submit(new CountFilesinFolder(fileMapping));

        // The result lists are recreated at the start of every run, replacing those set by init,
        // so they only hold this run's entries.
        corruptTags = Collections.synchronizedList(new ArrayList<String>());
        hiddenFiles = Collections.synchronizedList(new ArrayList<String>());
        errors = Collections.synchronizedList(new ArrayList<String>());
        videoFiles = Collections.synchronizedList(new ArrayList<String>());

        int count = 0;
        List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
        try {
            for (Path distinctFolder : fileMapping.getDistinctFolders()) {
                List<Path> paths = fileMapping.getFolderToPathMapping().get(distinctFolder);
                //Paths are not just the folder itself, so submit them as one folder
                if (paths.size() > 1 || !paths.get(0).equals(distinctFolder)) {
                    MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_STARTED_TO_LOAD_RECORDS.getMsg(paths.get(0).toString()));
                    MainWindow.logger.log(Level.SEVERE, "Started loading " + paths.size() + "files from " + paths.get(0).toString());
                    futures.add(LoadFolderWorker.getCompletionService().submit(loadWorker(new FolderWithFiles(distinctFolder, paths))));
                    //Wait for task to complete before proceeding (so easier to handle stopping tasks etc)
                    LoadFolderWorker.getCompletionService().take();
                    count++;
                }
                else if(paths.size() == 1 && paths.get(0).equals(distinctFolder)) {
                    Path path = paths.get(0);
                    MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_STARTED_TO_LOAD_RECORDS.getMsg(path.toString()));
                    MainWindow.logger.log(Level.SEVERE, "Started loading files from " + path.toString());
                    //Find music files in the folder and wait for each submitted task to complete
                    LoadFolderFindMusicFiles findFileWorker = new LoadFolderFindMusicFiles(this);
                    List<Future<Boolean>> newFutures = findFileWorker.scanFolder(path);
                    futures.addAll(newFutures);
                    // One take() per returned future, so the loop waits for as many completions as
                    // scanFolder submitted and count stays equal to the completions consumed.
                    for (Future<Boolean> newFuture : newFutures) {
                        LoadFolderWorker.getCompletionService().take();
                                    count ++;
                    }
                }
            }

        } catch (InterruptedException ie) {
            MainWindow.logger.log(Level.SEVERE, "SongLoaderInterrupted:" + ie.getMessage(), ie);
            // Stop is flagged and every future is cancelled without interrupting a running worker.
            // A completion service still queues cancelled futures as completed, so the drain below
            // receives one entry per outstanding future.
            stopTask = true;
            for (Future<Boolean> next : futures) {
                next.cancel(false);
            }
            //Ensure all tasks really closed
            // count holds the completions already taken, so futures.size() - count more must
            // be taken before the completion service is empty for the next run. An interrupt
            // during this drain is remembered and restored once the drain has finished.
            boolean interruptedAgain = false;
            for (int i = count; i < futures.size(); i++) {
                try {
                    LoadFolderWorker.getCompletionService().take();
                } catch (InterruptedException ie2) {
                    interruptedAgain = true;
                    i--;
                }
            }
            if (interruptedAgain) {
                Thread.currentThread().interrupt();
            }
        } catch (Exception ex) {
            //Broaden just in case
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            MainWindow.userInfoLogger.log(Level.SEVERE, ex.getMessage(), ex);
            Errors.addError(ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
        }  catch (Throwable t) {
            MainWindow.logger.log(Level.SEVERE, t.getMessage(), t);
            // Errors other than Exception are rethrown after logging, so errorHandling and the
            // loaded-files message are skipped.
            throw t;
        }

        // Reached after normal completion, after an interrupt and after any caught Exception.
        errorHandling();

        MainWindow.userInfoLogger.log(Level.INFO, InfoMessage.MSG_FILE_LOADED.getMsg(Counters.getFileLoaded().getCounter().get()));
    }

    /**
     * Handle error.
     */
    private void errorHandling() {

        // Merged into errors in this order: corrupt tags, hidden files, then a video heading
        // followed by the video file names.
        if (!corruptTags.isEmpty()) {
            errors.addAll(corruptTags);
        }
 
        if (!hiddenFiles.isEmpty()) {
            errors.addAll(hiddenFiles);
        }

        if (!videoFiles.isEmpty()) {
            errors.add(InfoMessage.MSG_VIDEO_FILES.getMsg());
            errors.addAll(videoFiles);
        }

        if (!errors.isEmpty()) {
        }
    }

    /**
     * Initialise.
     *
     * @param fileMapping
     * @param isSubDirs
     */
    public final void init(FileMapping fileMapping, boolean isSubDirs) {
        // Stop and traverse flags are reset here, so the singleton can be reused for another run.
        this.fileMapping = fileMapping;
        this.isSubDirs = isSubDirs;
        stopTask = false;
        doneTraverse = false;
        corruptTags = Collections.synchronizedList(new ArrayList<String>());
        hiddenFiles = Collections.synchronizedList(new ArrayList<String>());
        errors = Collections.synchronizedList(new ArrayList<String>());
        videoFiles = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * @param fwf
     * @return
     */
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        // Overridable factory, so a subclass can supply a different worker for each folder.
        return new LoadFolderWorker(fwf);
    }

    /**
     * @param fwf
     * @return
     */
    public LoadFolderWorker loadWorker(Set<FolderWithFiles> fwf) {
        return new LoadFolderWorker(fwf);
    }


}
