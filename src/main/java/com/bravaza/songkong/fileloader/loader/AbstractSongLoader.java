package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.CountFilesinFolder;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 * Goes through the folders/files found delegating to subclasses what to do next
 */
public abstract class AbstractSongLoader implements Runnable
{
    /**
     * Used by songkong to create Tasks to process files
     */
    protected ExecutorService workerExecutorService;

    /**
     * Must be overriden in subclass to allow configured executor service to be used
     */
    protected abstract void initWorkerExecutorService();

    /**
     * Used by songkong to queue tasks for processing and wait for their completion
     */

    private CompletionService workerCompletionService;

    /**
     * Init the completion service
     */
    private void initWorkerCompletionService()
    {
        // Wraps whatever executor is current at the time of the first use.
        workerCompletionService = new ExecutorCompletionService<Boolean>(getWorkerExecutorService());

    }

    public ExecutorService getWorkerExecutorService()
    {
        // A shut-down executor is replaced by asking the subclass for a new one.
        if ((workerExecutorService == null) || (workerExecutorService.isShutdown()))
        {
            initWorkerExecutorService();
        }
        return workerExecutorService;
    }

    public CompletionService<Boolean> getWorkerCompletionService()
    {
        // Created once. Later calls keep the executor obtained on the first call.
        if (workerCompletionService == null)
        {
            initWorkerCompletionService();
        }
        return workerCompletionService;
    }

    /**
     * The application has been requested to stop by the user
     */
    public volatile boolean stopTask;

    /**
     * Holds a list of files with corrupt tags
     */
    List<String> corruptTags = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Holds a list of hidden files that have been ignored
     */
    List<String> hiddenFiles = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Holds a list of file errors
     */
    List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Holds a list of video files that are found but not processed
     */
    List<String> videoFiles = Collections.synchronizedList(new ArrayList<String>());


    /**
     * Contains the list of audio file and folder paths  found  after recursing root dir
     */
    FileMapping fileMapping;

    /**
     * Options
     * <p>
     * if true scan sub dirs
     */
    boolean isSubDirs;

    /**
     * Constructor Entry point when instantiated by different parts of the GUI
     *
     * @param fileMapping contains the  list of audio file and folder paths  found  after recursing root dir
     * @param isSubDirs
     */
    protected AbstractSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        this.fileMapping = fileMapping;
        this.isSubDirs = isSubDirs;

    }

    /**
     * futures holds every submitted task. futureTasksCounter counts the completions already taken,
     * so the interrupt path knows how many are still outstanding.
     */
    protected List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();
    protected int futureTasksCounter = 0;


    /**
     * Deal with errors if there are any
     */
    protected void errorHandling()
    {
        // All problem lists are merged into errors. Video files are preceded by a heading message.
        if (!corruptTags.isEmpty())
        {
            errors.addAll(corruptTags);
        }
        if (!hiddenFiles.isEmpty())
        {
            errors.addAll(hiddenFiles);
        }
        if (!videoFiles.isEmpty())
        {
            //Video Files
            errors.add(InfoMessage.MSG_VIDEO_FILES.getMsg());
            errors.addAll(videoFiles);
        }

        if (!errors.isEmpty())
        {

        }
    }

    /**
     * Set of all processed folders and files
     */
    public Set<String> currentLoadedFilesSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Count the files in the background
     */
    protected void countFiles()
    {
        // Counting runs on its own service, so loading does not wait for the count.
        ExecutorService countService = CountFilesinFolder.getService();
        countService.submit(new CountFilesinFolder(fileMapping));
    }

    /**
     * Process each folder found then wait for the submitted tasks to complete
     */
    @Override
    public void run()
    {
        countFiles();

        try
        {
            for (Path distinctFolder : fileMapping.getDistinctFolders())
            {
                //Skip excluded folders
                if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue())
                {
                    // Excluded folders are logged and recorded as info, not as errors.
                    if (ExcludedFolderFilter.isExcludedPath(distinctFolder))
                    {
                        String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), distinctFolder);
                        MainWindow.userInfoLogger.warning(msg);
                        Errors.addInfo(msg);
                        continue;
                    }
                }


                // The mapping must hold a non-empty list for each distinct folder, or get(0)
                // fails.
                List<Path> paths = fileMapping.getFolderToPathMapping().get(distinctFolder);
                // A folder mapped only to itself is loaded whole. Otherwise only the listed files
                // are loaded, e.g. A -> [A] goes to processFolder, but A -> [A/x.mp3] goes to
                // processFolderWithFiles.
                if (paths.size() > 1 || !paths.get(0).equals(distinctFolder))
                {
                    processFolderWithFiles(distinctFolder, paths);
                }
                else if (paths.size() == 1 && paths.get(0).equals(distinctFolder))
                {
                    processFolder(distinctFolder);
                }
            }
             // Blocks until every submitted task has completed.
             processFutures();
        }
        catch (InterruptedException ie)
        {
            MainWindow.logger.log(Level.SEVERE,"SongLoaderInterrupted:" + ie.getMessage(), ie);
            // stopTask tells running tasks that check it to finish early.
            stopTask = true;
            //Cancel everything
            for (Future<Boolean> next : futures)
            {
                // cancel(false) does not interrupt tasks already running. It only stops those not
                // yet started.
                next.cancel(false);
            }

            //Wait for them to all finished
            try
            {
                // Takes the completions still owed, e.g. 10 submitted and 4 taken means 6 more.
                // Cancelled tasks also come through the completion service.
                for (int i = futureTasksCounter; i < futures.size(); i++)
                {
                    getWorkerCompletionService().take();
                }
            } catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }

        }
        catch (Exception ex)
        {
            // Ordinary exceptions are logged and counted as errors, and run still continues to
            // errorHandling.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(), ex);
            MainWindow.userInfoLogger.log(Level.SEVERE,ex.getMessage(), ex);
            Errors.addError(ex.getMessage());
            MainWindow.logger.log(Level.SEVERE,ex.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch (Throwable t)
        {
            MainWindow.logger.log(Level.SEVERE,t.getMessage(), t);
            // Non-Exception throwables are rethrown, so errorHandling and the final log are
            // skipped.
            throw t;
        }

        errorHandling();

        //User Log
        MainWindow.userInfoLogger.log(Level.INFO,InfoMessage.MSG_FILE_LOADED.getMsg(Counters.getFileLoaded().getCount()));

    }



    /**
     * Process Folder Individually
     * @param folder
     */
    protected abstract void processFolderWithFiles(Path folder, List<Path> fileList);

    /**
     * Process Folder
     * @param folder
     */
    protected abstract void processFolder(Path folder);


    /**
     * Wait for each submitted task to terminate before continuing
     *
     * @throws InterruptedException
     */
    protected void processFutures() throws InterruptedException
    {
        // One take per submitted task. Tasks may finish in any order; only the count matters.
        for (Future<Boolean> newFuture : futures)
        {
            getWorkerCompletionService().take();
            futureTasksCounter++;
        }
    }
}
