/*
 * Undoes earlier changes to songs. It resets per-run shared state, opens a new revert report under
 * a freshly incremented report id, and then looks up the database record numbers of the songs
 * covered by the user's selection. One RevertChanges task is submitted per record to the executor
 * that RevertChanges supplies. All lookups share one Hibernate transaction. The start method
 * returns only after that executor has been shut down and has finished, or after its wait was
 * interrupted. A folder dropped on its own is expanded to every song stored under it, while
 * selected files are looked up one by one. The undo-location preference chooses whether current or
 * original paths are searched.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.RevertChanges;
import com.bravaza.songkong.analyse.analyser.RevertChangesReport;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.preferences.UserPreferences;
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

public class RevertChangesController
{
    /**
     * Static and shared, and cleared at the start of each run.
     */
    public static String iTunesPlaylistName = "";

    //Top level method to process songs
    public void start(FileMapping fileMapping) throws InterruptedException, IOException
    {
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());
        // Clears counters, the iTunes update list and errors left from any previous run, so this
        // run's figures start from zero.
        SongKong.currentTask = CurrentTask.UNDO_CHANGES;
        AbstractAcoustidQuery.resetQueryCount();
        AcoustidSubmitter.resetCount();
        UpdateItunesWithChanges.getInstance().resetList();
        Errors.reset();
        iTunesPlaylistName = "";
        // Tasks are submitted to this executor while the lookups continue. The executor is shut
        // down and awaited only after every folder has been handled.
        ExecutorService service = RevertChanges.getService();

        //Create new report for whole revert (all folders together)
        int currentReportId = MatchedToMusicBrainzCache.incCurrentReport();
        // The report id is incremented before the dummy record is written and the report is
        // created, so this revert gets an id of its own.
        MatchedToMusicBrainzCache.writeDummyRecord();
        RevertChangesReport.createNew(currentReportId);

        // Called once before any RevertChanges task is submitted.
        TagOptions.setTagOptions();

        //Process the songs
        Session session = null;
        try
        {
            // One transaction covers all lookups across all folders. It is committed only if the
            // whole loop completes.
            session = HibernateUtil.beginTransaction();
            MainWindow.logger.severe("Checking Folders:" + fileMapping.getDistinctFolders().size());
            for (Path distinctFolder : fileMapping.getDistinctFolders())
            {
                MainWindow.logger.severe("DistinctFolder:" + distinctFolder);
                // The code expects a non-empty list for each folder. An empty list makes get(0)
                // throw an IndexOutOfBoundsException, which is caught below and ends the loop
                // before the commit.
                List<Path> paths = fileMapping.getFolderToPathMapping().get(distinctFolder);
                // A single entry equal to the folder itself means the folder was dropped as a
                // whole. For example, /music/A mapped to [/music/A] takes this branch, while
                // [/music/A/x.mp3] or two files take the else branch.
                if (paths.size() <= 1 && paths.get(0).equals(distinctFolder))
                {
                    if (paths.size() == 1 && paths.get(0).equals(distinctFolder))
                    {
                        // If the folder contains only a single file, and that filename is the same as the directory
                        // then the user has dragged a single folder on to SongKong
                        // instead we want to find all files with that folder path
                        ((RevertChangesReport) RevertChangesReport.getInstance()).outputFolder(distinctFolder);
                        // The preference is stored as an int and compared with the enum ordinal.
                        // CURRENT_LOCATION searches by where songs now are, and any other value
                        // searches by where they originally were.
                        if (UserPreferences.getInstance().getUndoLocation() == UndoLocation.CURRENT_LOCATION.ordinal())
                        {
                            List<Integer> recNos = SongCache.findSongRecNosWithinFolder(session, distinctFolder.toFile().getAbsolutePath());
                            // Progress capacity is raised by the number of songs found, which is
                            // zero when none are found, before any task for this folder is
                            // submitted.
                            SongKong.addMaxProgress(recNos.size());
                            if (recNos.size() > 0)
                            {
                                MainWindow.logger.severe("Found " + recNos.size() + " songs in folder" + distinctFolder.toFile().getAbsolutePath() + "to try and revert");
                                MainWindow.userInfoLogger.severe("Found " + recNos.size() + " songs in folder" + distinctFolder.toFile().getAbsolutePath() + "to try and revert");
                                for (Integer recNo : recNos)
                                {
                                    // Each record gets its own task, so songs may be reverted in
                                    // parallel and in any order.
                                    service.submit(new RevertChanges(recNo));
                                }
                            }
                            else
                            {
                                MainWindow.logger.severe("No songs found in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                                MainWindow.userInfoLogger.severe("No songs found in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            }

                        }
                        else
                        {
                            // Matches songs by the folder they were in before earlier changes
                            // moved them, rather than their current folder.
                            List<Integer> recNos = SongCache.findSongRecNosWithinOriginalFolder(session, distinctFolder.toFile().getAbsolutePath());
                            SongKong.addMaxProgress(recNos.size());
                            if (recNos.size() > 0)
                            {
                                MainWindow.logger.severe("Found " + recNos.size() + " songs originally in folder" + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                                MainWindow.userInfoLogger.severe("Found " + recNos.size() + " songs originally in folder" + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                                for (Integer recNo : recNos)
                                {
                                    service.submit(new RevertChanges(recNo));
                                }
                            }
                            else
                            {
                                MainWindow.logger.severe("No songs found that were orignally in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                                MainWindow.userInfoLogger.severe("No songs found that were originally in folder " + distinctFolder.toFile().getAbsolutePath() + " to try and revert");
                            }
                        }


                    }
                }
                else
                {
                    //
                    //Directory contains subdirectories or multiple files so calc how many files within this directory we actually want to include
                    //
                    ((RevertChangesReport) RevertChangesReport.getInstance()).outputFilesInFolderChecked(distinctFolder, paths.size());
                    // Record numbers are collected first and submitted afterwards, so the progress
                    // maximum includes this folder's songs before any of their tasks start.
                    List<Integer> recNos = new ArrayList<Integer>();
                    MainWindow.logger.severe("Looking for " + paths.size() + " files within this folder");
                    for (Path path : paths)
                    {
                        Integer recNo;
                        MainWindow.logger.info("Looking for:" + path);
                        if (UserPreferences.getInstance().getUndoLocation() == UndoLocation.CURRENT_LOCATION.ordinal())
                        {
                            // Exact match on the current absolute path. Null means no stored song
                            // has this path.
                            recNo = SongCache.findSongRecNoByFilename(session, path.toFile().getAbsolutePath());
                        }
                        else
                        {
                            recNo = SongCache.findSongRecNoByOrigFilename(session, path.toFile().getAbsolutePath());
                        }
                        if (recNo != null)
                        {
                            recNos.add(recNo);
                        }
                        else
                        {
                            // A missing file is logged and added to Errors, and the remaining
                            // paths are still processed.
                            MainWindow.logger.severe("Unable to find " + path.toFile().getAbsolutePath() + " in database so unable undo it");
                            MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_FIND_SONG_IN_FB_TO_UNDO.getMsg(path.toFile().getAbsolutePath()));
                            Errors.addError(InfoMessage.MSG_UNABLE_TO_FIND_SONG_IN_FB_TO_UNDO.getMsg(path.toFile().getAbsolutePath()));
                        }

                    }
                    SongKong.addMaxProgress(recNos.size());
                    MainWindow.logger.severe("Found " + recNos.size() + " user selected songs in folder to try and revert");
                    MainWindow.userInfoLogger.severe("Found " + recNos.size() + "user selected songs in folder to try and revert");
                    for (Integer recNo : recNos)
                    {
                        service.submit(new RevertChanges(recNo));
                    }
                }
            }
            // Skipped if a RuntimeException was thrown. Tasks submitted before the failure are not
            // withdrawn and are still awaited below.
            session.getTransaction().commit();
        }
        catch (RuntimeException re)
        {
            // The exception is logged and not rethrown, so start goes on to wait for the tasks
            // already submitted.
            MainWindow.logger.log(Level.SEVERE, re.getMessage(), re);
        }
        finally
        {
            // Runs even if beginTransaction threw, in which case session is still null.
            HibernateUtil.closeSession(session);
        }

        //Wait until finished processing tags
        try
        {
            // The executor is fetched again from RevertChanges before shutting it down. shutdown
            // accepts no new tasks but lets queued ones finish, and the wait is bounded at ten
            // days.
            service = RevertChanges.getService();
            service.shutdown();
            service.awaitTermination(10, TimeUnit.DAYS);
        }
        catch (InterruptedException ie)
        {
            SongKong.logger.severe("Start:Interrupted Shutting Down tasks immediately");
            // When interrupted, running and queued tasks are cancelled, unless the executor has
            // already terminated.
            if (service.isTerminated() == false)
            {
                service.shutdownNow();
            }
        }
        catch (RuntimeException re)
        {
            MainWindow.logger.log(Level.SEVERE, re.getMessage(), re);
        }
        finally
        {
            // Logged on every exit path, with the shared revert counter as updated by the tasks.
            MainWindow.userInfoLogger.severe("SongsReverted:" + Counters.getRevertSongs().getCounter().get());
            MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg());
        }
    }
}
