package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SingleThreadedAnalyzerService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.toplevelanalyzer.MonitorExecutors;
import com.bravaza.songkong.analyse.toplevelanalyzer.MonitorMemory;
import com.bravaza.songkong.analyse.toplevelanalyzer.TagOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.diskmonitor.DiskSpaceMonitor;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.ituneshelper.ITunesConfig;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.GeneralPreference;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.ReportManager;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.AbstractMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Base top level controller class for Song Analysis
 * <p/>
 * <p>Controller reponsibility is to configure and start up the appropriate type of Songloader, Songanalyser or songsavers
 * <p/>
 * We use several different controllers for Running SongKong as different types of task from Global Reset to Doing Watched folders.
 */
public abstract class AbstractModifySongsController {
    /**
     * Static, so one preview setting is shared by every controller and by isPreview callers.
     */
    private static boolean isPreview;

    private boolean isUseSongLoader;
    private boolean isUseMainAnalyser;
    private boolean isUseSaveAnalyser;
    private boolean isCreateReport;
    private boolean isWaitUntilUserCancels;

    private java.util.concurrent.CountDownLatch externalWait = new CountDownLatch(1);

    protected AbstractTaskDetail taskDetail;

    /**
     * The flags pick which pipeline stages setupAnalyser runs; isWaitUntilUserCancels makes
     * loading wait for an interrupt instead of running to completion.
     */
    public AbstractModifySongsController(boolean useSongLoader, boolean useMainAnalyser, boolean useSaveAnalyser, boolean isWaitUntilUserCancels, boolean isCreateReport, AbstractTaskDetail taskDetail) {
        isUseSongLoader = useSongLoader;
        isUseMainAnalyser = useMainAnalyser;
        isUseSaveAnalyser = useSaveAnalyser;
        this.isWaitUntilUserCancels = isWaitUntilUserCancels;
        this.isCreateReport = isCreateReport;
        this.taskDetail = taskDetail;
    }

    public static void setPreview(boolean preview) {
        isPreview = preview;
    }


    /**
     * Is Task performed as a preview
     *
     * @return
     */
    public static boolean isPreview() {
        return isPreview;
    }

    public static void checkPreviewStatus() {
        // A Lite or reverted license always forces preview, whatever the user preference.
        if(LicenseType.isLite() || LicenseType.isLicenseReverted()) {
            setPreview(true);
        }
        else {
            setPreview(UserPreferences.getInstance().isPreview());
        }
    }

    public static void checkProRequired() {
        //Some tasks only available in Pro
        if (LicenseType.isStandard()) {
            setPreview(true);
        } else {
            setPreview(UserPreferences.getInstance().isPreview());
        }
    }

    public static String iTunesPlaylistName = "";
    protected static AnalyserService songLoaderAnalyserService;
    protected static MainAnalyserService analyserService;
    protected static SongSaverAnalyserService songSaverService;

    public static AnalyserService getSongLoaderAnalyserService() {
        return songLoaderAnalyserService;
    }

    public static MainAnalyserService getAnalyserService() {
        return analyserService;
    }

    public static SongSaverAnalyserService getSongSaverAnalyserService() {
        return songSaverService;
    }

    /**
     * Volatile because these flags are read from threads other than the one running the task.
     */
    public static volatile boolean isRemoteStarted = false;
    public static volatile boolean isRemoteCompleted = false;

    /**
     * Used to describe what files to load for Analysis
     */
    protected static FileMapping fileMapping;

    public static FileMapping getFileMapping() {
        return fileMapping;
    }

    public static void setFileMapping(FileMapping newMapping) {
        fileMapping = newMapping;
    }

    /**
     * Kicks of ItunesAnalyser Thread in background ready for when the worker threads finally have results to drop off
     */
    protected void startItunesUpdater() {
        ExecutorService iTunesService = UpdateItunesWithChanges.getService();
        if (ITunesTask.isReallyUpdateItunes()) {
            ITunesTask.createModel();
            iTunesService.submit(ITunesTask.getItunesImpl());
        }
    }

    /**
     * Measured in minutes.
     */
    public static final int MAX_TIME_TO_WAIT_FOR_ITUNES_UPDATE = 20;

    /**
     * @throws InterruptedException
     */
    protected String finishITunesUpdater() throws InterruptedException {
        ExecutorService iTunesService = UpdateItunesWithChanges.getService();
        if (ITunesTask.isReallyUpdateItunes()) {
            SongKong.logger.warning(">>>>>>>>Update Itunes");
            // finish comes before shutdown so the updater can complete its remaining work; on
            // timeout the warning is recorded and shutdownNow interrupts the updater.
            UpdateItunesWithChanges.getInstance().finish();
            iTunesService.shutdown();

            // Waits up to 20 minutes; the result is false if the updater is still running.
            boolean result = iTunesService.awaitTermination(MAX_TIME_TO_WAIT_FOR_ITUNES_UPDATE, TimeUnit.MINUTES);
            if (result == false) {
                Errors.addWarning(InfoMessage.MSG_ITUNES_TIMEDOUT.getMsg());
                iTunesService.shutdownNow();
            }

            // Returns null if iTunes is not really being updated or no playlist name was produced,
            // so iTunesPlaylistName can be null after a task even though reset sets it to "".
            String playlistName = UpdateItunesWithChanges.getInstance().getPlaylistName();
            if (!Strings.isNullOrEmpty(playlistName)) {
                //Update current configuration with new details
                ITunesConfig.getInstance().configure();
                return playlistName;
            }
        }
        return null;
    }

    /**
     * Prepare for a brand new task  as if SongKong had just been started
     */
    protected void reset() {
        reset(true);
    }

    /**
     * Passing false keeps errors already collected, so a report started after an earlier step can
     * still show them.
     */
    protected void reset(boolean isResetErrors) {
        if (isResetErrors) {
            Errors.reset();
        }
        ReportManager.scheduleReportCleanup();
        TaskSongs.taskSongs.clear();

        //Create new instances for each task
        songLoaderAnalyserService = new SingleThreadedAnalyzerService(SongKongThreadGroup.THREAD_LOAD_SONGLOADER);
        analyserService = MainAnalyserService.create("Worker");

        //If not using songanalyser and are using song saver just use the worker threads
        //because this is should be a simple lightweight operation
        if (!isUseMainAnalyser && isUseSaveAnalyser) {
            // With the analyser off, the saver gets all worker threads instead of its own smaller
            // pool.
            songSaverService = SongSaverAnalyserService.createUseAllThreads(SongKongThreadGroup.THREAD_SONG_SAVER);
        } else {
            songSaverService = SongSaverAnalyserService.create(SongKongThreadGroup.THREAD_SONG_SAVER);
        }
        isRemoteCompleted = false;

        UpdateItunesWithChanges.getInstance().resetList();
        iTunesPlaylistName = "";

        SongSaver.init();
        FailedToLoadFiles.reset();
        UpdateItunesWithChanges.getInstance().resetList();
        TagOptions.setTagOptions();
    }

    /**
     * Sets up and configures the appropriate Songloader
     *
     * @param fileMapping - files that need to be loaded
     * @param startTask   - whether task should be started immediately or manually started later
     * @return songloaded
     */
    protected abstract SongLoader setupSongLoader(FileMapping fileMapping, boolean startTask);

    /**
     * Create a new report id and match details cache
     */
    private void createReportHeader() {
        // The report id is incremented before the header is written, so each task writes under a
        // new id.
        int currentReportId = ReportCache.incCurrentReport();
        MatchedToMusicBrainzCache.writeDummyRecord();
        createReportHeader(currentReportId);
    }

    /**
     * Sets up the analysis pipeline
     * <p/>
     * e.g If not using songanalyser and are using song saver just use the worker threads
     * because this is should be a simple lightweight operation
     *
     * @throws InterruptedException
     */
    protected void setupAnalyser() throws InterruptedException {
        // Started before loading so the iTunes updater is ready when worker threads first drop off
        // results.
        startItunesUpdater();
        if (isCreateReport) {
            createReportHeader();
        }

        // The loader is always created, even when it is not submitted, because its worker executor
        // may still be monitored below.
        SongLoader loader = setupSongLoader(fileMapping, true);
        //if as either case we dont actually want songs to be loaded
        if (isUseSongLoader) {
            songLoaderAnalyserService.getExecutorService().submit(loader);
        }

        //Start Monitors
        if (isUseMainAnalyser || isUseSaveAnalyser) {
            // Only executors actually in use are monitored.
            List<ExecutorService> services = new ArrayList<ExecutorService>();
            if (isUseSongLoader) {
                services.add(loader.getWorkerExecutorService());
            }
            if (isUseMainAnalyser) {
                services.add(analyserService.getExecutorService());
            }
            if (isUseSaveAnalyser) {
                services.add(songSaverService.getExecutorService());
            }
            MonitorExecutors.start(services);
            MonitorMemory.start();
            DiskSpaceMonitor.startDiscMonitor();
        }

        //Song Loader
        if (isUseSongLoader) {
            if (!isWaitUntilUserCancels) {
                ExecutorService es = songLoaderAnalyserService.getExecutorService();
                // awaitTermination returns early only after shutdown, so without this call the
                // thread would sit out the full 365 days even once the loader is idle.
                es.shutdown();
                // 365 days acts as an unbounded wait for the loader to drain its queue.
                es.awaitTermination(365, TimeUnit.DAYS);
                StandardLogging.processLogger.severe(">>Song Loader Finished");
            } else {
                // Only this class can count the private latch down, and it never does, so this
                // wait ends only by interruption; start handles that in its InterruptedException
                // branch by stopping the loader and letting the analyser and saver finish.
                externalWait.await();
            }
        }

        //Wait for Song Analyser to Finish then shutdown and await for it to finish
        if (isUseMainAnalyser) {
            // Called only after loading has ended, so the analyser knows no more songs will arrive
            // and the following await can return.
            analyserService.setSongLoaderCompleted();

            //If the task has been cancelled, then we don't want Analyser to do anymore
            //stopTask.isStopTask() is checked by songloaderService when it is being used
            //but if not being used stopTask needs to be explicity checked
            if (SongKong.isStopTask()) {
                analyserService.closeLatch();
            }
            analyserService.awaitCompletionOfSongsLoadedAndAllTasksCompleted();
            StandardLogging.processLogger.severe(">MainAnalyser Completed");

            //We shutdown as soon as analysis completes
            analyserService.getExecutorService().shutdown();
            StandardLogging.processLogger.severe(">MainAnalyser Shutdown:" + analyserService.getExecutorService().isShutdown());
            //Wait for Savers to complete saving
            analyserService.getExecutorService().awaitTermination(365, TimeUnit.DAYS);
            StandardLogging.processLogger.severe(">MainAnalyser Terminated");
        }

        //Song Saver
        if (isUseSaveAnalyser) {
            // The saver is shut down only after the analyser has terminated, so any work the
            // analyser still hands on is accepted before shutdown starts rejecting new tasks.
            songSaverService.getExecutorService().shutdown();
            StandardLogging.processLogger.severe(">SongSaver Shutdown:" + songSaverService.getExecutorService().isShutdown());
            songSaverService.getExecutorService().awaitTermination(365, TimeUnit.DAYS);
            StandardLogging.processLogger.severe(">SongSaver Finished");
        }

        if (isUseMainAnalyser || isUseSaveAnalyser) {
            MonitorExecutors.cancel();
            MonitorMemory.cancel();
            DiskSpaceMonitor.cancel();
        }
    }

    protected abstract void createReportHeader(int reportId);


    /**
     * Start processing song with options that differ between subclasses
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public void start(FileMapping fileMapping) throws InterruptedException, IOException {
        MainWindow.userInfoLogger.log(Level.INFO, "**********" + TextLabel.STARTBUTTON.getMsg());
        reset();
        isRemoteStarted = true;
        LicenseVerifier.convertLicenseFromLocal();
        // fileMapping is static, so this sets the mapping seen by every controller and by
        // getFileMapping.
        this.fileMapping = fileMapping;
        setCurrentTask();

        //Start Process
        try {
            setupAnalyser();
        } //Interrupt
        //When we cancel when using watched folders the correct way to stop is to stop the SongLoader and then
        //away appropriate for SongAnalyser and Songsaver to finish
        catch (InterruptedException ie) {
            // Outside watched-folder mode an interrupt is a hard stop: analyser tasks are
            // interrupted and given 60 seconds, while the saver gets an orderly shutdown with up
            // to 5 minutes so queued saves can complete.
            if (!isWaitUntilUserCancels) {
                StandardLogging.processLogger.severe(">>>>>> Interrupted - shutting down tasks immediately");
                //Song Analysis
                getAnalyserService().getExecutorService().shutdownNow();
                getAnalyserService().getExecutorService().awaitTermination(60, TimeUnit.SECONDS);
                //Song Saving
                getSongSaverAnalyserService().getExecutorService().shutdown();
                getSongSaverAnalyserService().getExecutorService().awaitTermination(5, TimeUnit.MINUTES);
            } else {
                StandardLogging.processLogger.severe(">>>>>> Watch Folder:Stopped");
                //Song Loading
                getSongLoaderAnalyserService().getExecutorService().shutdownNow();

                //Wait for previous scan if running to complete
                if (isUseMainAnalyser) {
                    analyserService.setSongLoaderCompleted();

                    //If the task has been cancelled, then we don't want Analyser to do anymore
                    //stopTask.isStopTask() is checked by songloaderService when it is being used
                    //but if not being used stopTask needs to be explicity checked
                    if (SongKong.isStopTask()) {
                        analyserService.closeLatch();
                    }
                    analyserService.awaitCompletionOfSongsLoadedAndAllTasksCompleted();
                    StandardLogging.processLogger.severe(">MainAnalyser Completed");

                    //We shutdown as soon as analysis completes
                    analyserService.getExecutorService().shutdown();
                    StandardLogging.processLogger.severe(">MainAnalyser Shutdown:" + analyserService.getExecutorService().isShutdown());
                    //Wait for Savers to complete saving
                    analyserService.getExecutorService().awaitTermination(365, TimeUnit.DAYS);
                    MainWindow.userInfoLogger.severe(">MainAnalyser Terminated");
                }
                StandardLogging.processLogger.severe(">>>>>> Watch Folder:Completed MainAnalyser");

                //Song Save
                if (isUseSaveAnalyser) {
                    //Shutdown and cancel songsave
                    songSaverService.getExecutorService().shutdown();
                    StandardLogging.processLogger.severe(">SongSaver Shutdown:" + songSaverService.getExecutorService().isShutdown());
                    songSaverService.getExecutorService().awaitTermination(365, TimeUnit.DAYS);
                    StandardLogging.processLogger.severe(">SongSaver Finished");

                }
                StandardLogging.processLogger.severe(">>>>>> Watch Folder:Completed SongAnalyser");
            }
        }
        //Runtime Exception
        catch (RuntimeException re) {
            StandardLogging.processLogger.log(Level.SEVERE, ">>>>>> RuntimeException - shutting down tasks immediately" + re.getMessage(), re);

            //Controls the global dialog message
            SongKong.taskMonitor.setGlobalMessage(true);

            //Song Analysis
            getAnalyserService().getExecutorService().shutdownNow();
            getAnalyserService().getExecutorService().awaitTermination(60, TimeUnit.SECONDS);
            //Song Saving
            getSongSaverAnalyserService().getExecutorService().shutdown();
            getSongSaverAnalyserService().getExecutorService().awaitTermination(5, TimeUnit.MINUTES);
        }
        //Throwable
        catch(Throwable t) {
            StandardLogging.processLogger.log(Level.SEVERE, ">>>>>> Throwable - shutting down tasks immediately" + t.getMessage(), t);

            //Controls the global dialog message
            SongKong.taskMonitor.setGlobalMessage(true);

            //Song Analysis
            getAnalyserService().getExecutorService().shutdownNow();
            getAnalyserService().getExecutorService().awaitTermination(60, TimeUnit.SECONDS);
            AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ERROR_OCCURRED.getMsg("\n"+t.getMessage()));

            //Song Saving
            getSongSaverAnalyserService().getExecutorService().shutdown();
            getSongSaverAnalyserService().getExecutorService().awaitTermination(60, TimeUnit.SECONDS);

        }
        finally {
            try {
                // Always runs, including after cancellation or failure, so iTunes is finished,
                // MinimServer rescanned and the report body built from whatever was processed.
                iTunesPlaylistName = finishITunesUpdater();
                MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg());
                rescanMinimServer();
                if (isCreateReport) {
                    // Puts the report progress bar into determinate mode with a range of 0 to
                    // PERCENTAGE_MAXIMUM before building the report body.
                    Counters.getReportCreation().getBar().setIndeterminate(false);
                    Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
                    Counters.getReportCreation().setRemainsIndeterminate(false);
                    Counters.getReportCreation().add(1);
                    Completeness.logCounts();
                    SongKong.refreshProgress(22);
                    createReportBody();
                }
                // setupAnalyser cancels these on its normal path; cancelling here as well covers
                // exits by exception.
                if (isUseMainAnalyser || isUseSaveAnalyser) {
                    MonitorExecutors.cancel();
                    MonitorMemory.cancel();
                    DiskSpaceMonitor.cancel();
                }
            } catch (NetworkRetriesExceededException nree) {
                MainWindow.logger.log(Level.SEVERE, nree.getMessage(), nree);
                //TODO we need to display Dialog to tell user
            } finally {
                //One Use Only
                isRemoteCompleted = true;
                isRemoteStarted = false;
            }
        }
    }

    /**
     * Rescan MinimServer to make sure any changes are reflected
     */
    public void rescanMinimServer() {
        // Rescan is skipped in preview; this checks the user preference directly, not the static
        // preview flag.
        if (UserPreferences.getInstance() != null) {
            if ((BooleanUserPreference.IS_RESCAN_MINIMSERVER.getValue()) && !UserPreferences.getInstance().isPreview()) {
                MinimServer minimServer = new MinimServer(GeneralPreference.MINIMSERVER_URL.getStringValue());
                minimServer.runCmd("rescan");
            }
        }
    }


    /**
     * Start report generation, other parts of process have already finished
     *
     * @throws InterruptedException
     * @throws IOException
     */
    public void start(FileMapping fileMapping, SongSaver songSaver) throws InterruptedException, IOException {
        start(fileMapping, songSaver, true);
    }

    /**
     * This Controller is used to ststart creating the report after a drop based search
     *
     * @param fileMapping
     * @param songSaver
     * @param resetErrors whether we should reset the errors
     * @throws InterruptedException
     * @throws IOException
     */
    public void start(FileMapping fileMapping, SongSaver songSaver, boolean resetErrors) throws InterruptedException, IOException {
        reset(resetErrors);
        isRemoteStarted = true;
        LicenseVerifier.convertLicenseFromLocal();
        this.fileMapping = fileMapping;
        setCurrentTask();

        try {
            //Report details write audiofile objects to database
            createReportHeader();
            // Progress maximum and loaded-file count both come from the song ids, for example 250
            // ids gives a maximum of 250 and 250 files loaded.
            SongKong.setMaxProgress(songSaver.getSongGroup().getSongIds().size());
            Counters.getFileLoaded().set(songSaver.getSongGroup().getSongIds().size());
            SongKong.refreshProgress(1);
            // The saver runs on the calling thread, not on an executor, so this call blocks until
            // saving ends.
            songSaver.call();
        }
        //Runtime Exception
        //We dont expect any problems here but may as well report if we get errors
        //Doesn't show
        catch (RuntimeException re) {
            SongKong.logger.log(Level.SEVERE, ">>>>>> RuntimeException - shutting down tasks immediately" + re.getMessage(), re);

            //Controls the global dialog message
            SongKong.taskMonitor.setGlobalMessage(true);
        }
        //Throwable
        catch(Throwable t) {
            SongKong.logger.log(Level.SEVERE, ">>>>>> Throwable - shutting down tasks immediately" + t.getMessage(), t);

            //Controls the global dialog message
            SongKong.taskMonitor.setGlobalMessage(true);
            AbstractMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ERROR_OCCURRED.getMsg("\n"+t.getMessage()));

        }
        finally {
            try {
                // Unlike the other start, there is no iTunes finishing step here, and the report
                // body is always built.
                rescanMinimServer();
                Counters.getReportCreation().getBar().setIndeterminate(false);
                Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
                Counters.getReportCreation().setRemainsIndeterminate(false);
                Counters.getReportCreation().add(1);
                Completeness.logCounts();
                SongKong.refreshProgress(22);
                createReportBody();

            } catch (NetworkRetriesExceededException nree) {
                MainWindow.logger.log(Level.SEVERE, nree.getMessage(), nree);
                //TODO we need to display Dialog to tell user
            } finally {
                //One Use Only
                isRemoteCompleted = true;
                isRemoteStarted = false;
            }
        }
    }

    /**
     * Create the report
     *
     * @throws InterruptedException
     * @throws IOException
     * @throws NetworkRetriesExceededException
     */
    protected void createReportBody() throws InterruptedException, IOException, NetworkRetriesExceededException {
        // taskDetail must be set before this runs, either by the constructor or by setTaskDetail.
        taskDetail.getReportCreator().createBodyOfReport();
    }

    protected void setCurrentTask() {
        SongKong.currentTask = taskDetail.getCurrentTask();
    }

    /**
     * Replacing the task detail affects later setCurrentTask and createReportBody calls.
     */
    public void setTaskDetail(AbstractTaskDetail taskDetail) {
        this.taskDetail = taskDetail;
    }
}
