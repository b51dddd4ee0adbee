/*
 * Reverts earlier changes to songs in the selected folders. `start` first resets per-task state,
 * opens a new undo report and begins one Hibernate transaction. For each distinct folder in the
 * file mapping, it looks up database record numbers, either file by file or for the whole folder.
 * It submits one `UndoChanges` task per record to the executor from `UndoChanges.getService()`,
 * waits for all of them, and commits. The undo-location preference decides whether lookups match
 * current filenames or original filenames. The `finally` block builds the report body, closes the
 * session and sets the static volatile flags, so those steps happen whether the run succeeds or
 * fails.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.Completeness;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.UndoChanges;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.UndoChangesReport;
import com.bravaza.songkong.reports.UndoChangesReportCreator;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Finds the songs in the selected folders that are known to the database and submits them to be reverted
 */
public class UndoChangesController
{
    public static volatile boolean isRemoteStarted=false;
    public static volatile boolean isRemoteCompleted=false;
    /**
     * Set to empty at each `start`; nothing in this class sets any other value.
     */
    public static String iTunesPlaylistName = "";
    /**
     * Shared static mapping; `start` overwrites it through `this`, so the latest run decides what
     * `getFileMapping` returns.
     */
    protected static FileMapping fileMapping;
    public static FileMapping getFileMapping()
    {
        return fileMapping;
    }

    public static void setFileMapping(FileMapping fileMapping)
    {
        UndoChangesController.fileMapping = fileMapping;
    }

    public void start(final FileMapping fileMapping) throws InterruptedException, IOException
    {
        SongCache.deleteTemporarySongDataWithMsg();
        // Started is set true and completed false together at the top, so observers see the run as
        // active before any lookup or report work begins.
        isRemoteStarted = true;
        isRemoteCompleted = false;
        MainWindow.userInfoLogger.log(Level.INFO,TextLabel.STARTBUTTON.getMsg());
        SongKong.currentTask = CurrentTask.UNDO_CHANGES;
        this.fileMapping = fileMapping;

        AbstractAcoustidQuery.resetQueryCount();
        AcoustidSubmitter.resetCount();
        UpdateItunesWithChanges.getInstance().resetList();
        Errors.reset();
        iTunesPlaylistName = "";
        TaskSongs.taskSongs.clear();
        // The executor is fetched before the `try` so that both catch blocks can shut it down.
        ExecutorService service = UndoChanges.getService();
        // The report id and the start of the report are created before any folder is checked, so
        // the report body built in `finally` always has a report to fill.
        int currentReportId = ReportCache.incCurrentReport();
        //Write Dummy Record
        MatchedToMusicBrainzCache.writeDummyRecord();
        UndoChangesReport.createNew(currentReportId);
        TagOptions.setTagOptions();
        Session session = null;
        try
        {
            // A single session and transaction serves every lookup. It is committed only after all
            // submitted undo tasks have finished, and the session is closed in `finally` on every
            // path.
            session = HibernateUtil.beginTransaction();

            //For each distinct folder
            MainWindow.logger.warning("Checking Folders:"+fileMapping.getDistinctFolders().size());
            for(Path distinctFolder:fileMapping.getDistinctFolders())
            {
                MainWindow.logger.warning("DistinctFolder:"+distinctFolder);
                //Files located in that folder
                List<java.nio.file.Path> paths = fileMapping.getFolderToPathMapping().get(distinctFolder);
                // The paths for a folder hold either the folder itself, meaning the whole folder
                // was selected, or individual files. For example, with folder `/m/a`, paths
                // `[/m/a/x.mp3]` or `[/m/a/x.mp3, /m/a/y.mp3]` take this branch, while `[/m/a]`
                // takes the whole-folder branch.
                if ((paths.size() > 1) || !paths.get(0).equals(distinctFolder))
                {
                    UndoChangesReport.getInstance().addFilesInFolderChecked(distinctFolder,paths.size());

                    //Get list of songfiles to process for the folder
                    List<Integer> recNos = new ArrayList<Integer>();

                    //Check theses files in this folder
                    MainWindow.logger.warning("Looking for " + paths.size() + " files within this folder");
                    for(Path path:paths)
                    {
                        MainWindow.logger.info("Looking for:"+path);
                        Integer recNo;
                        // The preference is stored as an ordinal. `CURRENT_LOCATION` matches the
                        // file's present absolute path through `SongCache`; any other value
                        // matches the path the file had originally, through `SongFileCache`.
                        if(UserPreferences.getInstance().getUndoLocation()==UndoLocation.CURRENT_LOCATION.ordinal())
                        {
                            recNo = SongCache.findSongFileRecNoByFilename(session,path.toFile().getAbsolutePath());
                        }
                        else
                        {
                            recNo=SongFileCache.findSongFileRecNoByOrigFilename(session,path.toFile().getAbsolutePath());
                        }
                        // A file with no database record is logged, shown to the user and added to
                        // `Errors`, then skipped, so no undo task is created for it.
                        if (recNo == null)
                        {
                            MainWindow.logger.warning("Unable to find " + path.toFile().getAbsolutePath() + " in database so unable undo it");
                            MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_FIND_SONG_IN_FB_TO_UNDO.getMsg(path.toFile().getAbsolutePath()));

                            Errors.addError(InfoMessage.MSG_UNABLE_TO_FIND_SONG_IN_FB_TO_UNDO.getMsg(path.toFile().getAbsolutePath()));
                            continue;
                        }
                        recNos.add(recNo);
                    }
                    // Progress is raised by the number of records found, not by the number of
                    // paths, so files that were not found add nothing to the maximum.
                    SongKong.addMaxProgress(recNos.size());
                    MainWindow.logger.warning("Found " + recNos.size() +" user selected songs in folder to try and revert");
                    MainWindow.userInfoLogger.severe("Found " + recNos.size()+"user selected songs in folder to try and revert");

                    for (Integer recNo : recNos)
                    {
                        // Each record becomes its own task on the shared executor; the returned
                        // futures are not kept, so task outcomes are not checked here.
                        service.submit(new UndoChanges(recNo));
                    }
                }
                //Whole folder selected
                else if (paths.size() == 1 && paths.get(0).equals(distinctFolder))
                {
                    UndoChangesReport.getInstance().addFolderChecked(distinctFolder);
                    if(UserPreferences.getInstance().getUndoLocation()==UndoLocation.CURRENT_LOCATION.ordinal())
                    {
                        // Collects every known song whose current path lies within the folder,
                        // whether or not it is still there.
                        List<Integer> recNos = SongFileCache.findSongFileRecNosWithinFolder(session,distinctFolder.toFile().getAbsolutePath());
                        SongKong.addMaxProgress(recNos.size());
                        // An empty result only logs a message; `addMaxProgress(0)` has already run
                        // and added nothing.
                        if(recNos.size()>0)
                        {
                            MainWindow.logger.warning("Found " + recNos.size() + " songs in folder" + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            MainWindow.userInfoLogger.severe("Found " + recNos.size() + " songs in folder" + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            for(int recNo:recNos)
                            {
                                service.submit(new UndoChanges(recNo));
                            }
                        }
                        else
                        {
                            MainWindow.logger.warning("No songs found in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            MainWindow.userInfoLogger.severe("No songs found in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                        }

                    }
                    else
                    {
                        // Matches songs by the folder they were originally in, so songs since
                        // moved elsewhere are still found and reverted.
                        List<Integer> recNos = SongFileCache.findSongFileRecNosWithinOriginalFolder(session,distinctFolder.toFile().getAbsolutePath());
                        SongKong.addMaxProgress(recNos.size());
                        if(recNos.size()>0)
                        {
                            MainWindow.logger.warning("Found " + recNos.size() + " songs originally in folder" + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            MainWindow.userInfoLogger.severe("Found " + recNos.size() + " songs originally in folder" + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            for(int recNo:recNos)
                            {
                                service.submit(new UndoChanges(recNo));
                            }
                        }
                        else
                        {
                            MainWindow.logger.warning("No songs found that were originally in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            MainWindow.userInfoLogger.severe("No songs found that were originally in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                        }
                    }
                }
            }
            // Shutdown comes only after every folder has been processed, so all tasks are
            // submitted first. `awaitTermination` then blocks until they all end, and the ten-day
            // limit acts as no limit.
            service.shutdown();
            service.awaitTermination(10, TimeUnit.DAYS);
            // The commit is reached only if waiting finished without an exception; an interruption
            // or runtime error leaves the transaction uncommitted.
            session.getTransaction().commit();
        }
        //Interrupted
        catch (InterruptedException ie)
        {
            SongKong.logger.warning("Start:Interrupted Shutting Down tasks immediately");
            // Queued tasks are cancelled here, whether or not the service was already shut down,
            // and running tasks are given 30 seconds.
            if (!service.isTerminated())
            {
                service.shutdownNow();
                service.awaitTermination(30, TimeUnit.SECONDS);
            }
        }
        //A serious error has occurred
        catch (RuntimeException re)
        {
            MainWindow.logger.log(Level.SEVERE, re.getMessage(), re);
            // Forced shutdown is skipped once shutdown has already been requested. A failure
            // during the wait or the commit therefore leaves any remaining tasks to finish on
            // their own.
            if (!service.isTerminated() && !service.isShutdown())
            {
                service.shutdownNow();
                service.awaitTermination(30, TimeUnit.SECONDS);
            }
        }
        // Create the Report
        finally
        {
            try
            {
                // Reports the revert counter kept by `Counters`, which is read only once every
                // task has ended or the run was cut short.
                MainWindow.userInfoLogger.severe("SongsReverted:" + Counters.getRevertSongs().getCounter().get());
                MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg());
                Counters.getReportCreation().getBar().setIndeterminate(false);
                Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
                Completeness.logCounts();
                Counters.getReportCreation().add(10);
                SongKong.refreshProgress(19);
                new UndoChangesReportCreator().createBodyOfReport();
            }
            finally
            {
                //close session if opened
                HibernateUtil.closeSession(session);

                // The flags change only after the report body has been attempted and the session
                // closed, so completed becomes true only when that work is done.
                isRemoteCompleted = true;
                isRemoteStarted=false;
            }
        }
    }
}
