/*
 * Runs the delete-duplicates scan. Before scanning it may show a yes/no warning; answering yes
 * cancels the task and no folders are scanned. Otherwise super.run drives the scan. processFolder
 * writes a report line and then walks the folder tree through scanSingleDir, which submits each
 * folder's files and then visits its subfolders, skipping excluded and recycle bin folders.
 * processFolderWithFiles writes a report line and submits one worker for an already known file
 * list. Each submitted worker's future is added to futures.
 */
package com.bravaza.songkong.fileloader.loader;

import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileFilters;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.fileloader.worker.DeleteDuplicatesLoadFolderWorker;
import com.bravaza.songkong.fileloader.worker.LoadFolderWorker;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.deleteduplicatesreport.DeleteDuplicatesReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Recurses down folders, skipping excluded and recycle bin folders.
 */
public class DeleteDuplicatesSongsLoader extends SongLoader {

    /**
     * Reset to false at the start of each run and set to true by warnIfMetadataOnlyMatch when the
     * warning dialog is displayed.
     */
    boolean isAlreadyShown = false;

    public DeleteDuplicatesSongsLoader(FileMapping fileMapping, boolean isSubDirs) {
        super(fileMapping, isSubDirs);
    }

    @Override
    public LoadFolderWorker loadWorker(FolderWithFiles fwf) {
        // The worker gets the folder and the list of files already collected for it.
        return new DeleteDuplicatesLoadFolderWorker(fwf.getDir(), fwf.getFilesInFolder());
    }

    @Override
    protected void initWorkerExecutorService() {
        // Uses the executor service that PausableExecutor supplies for this loader, in place of
        // any executor set by the base class.
        workerExecutorService = PausableExecutor.getSongLoaderDoesAllWorkExecutorService();
    }

    @Override
    public final void run() {
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());
        DeleteDuplicatesReport report = DeleteDuplicatesReport.getInstance();
        isAlreadyShown = false;
        // The options heading is written before the warning check, so it is in the report even
        // when the user cancels.
        report.outputOptionsHeading();
        // Runs in remote or Docker mode skip the dialog and go straight to super.run.
        if (!isAlreadyShown && !SongKong.songKong.config.isRemote() && !SongKong.songKong.config.isDocker()) {
            if (warnIfMetadataOnlyMatch()) {
                // Returning here skips super.run, so nothing is scanned after the user confirms
                // the cancel.
                return;
            }
        }
        super.run();
    }

    private boolean warnIfMetadataOnlyMatch() {
        MainWindow.logger.config(
                DuplicateMapperFactory.getMapper().getPreviouslyProcessedCount() + ":" + DuplicateMapperFactory.getMapper().getCheckedCount() + ":" + Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()].isMetadataOnly());
        // All three must hold: nothing previously processed, at least one song checked, and the
        // selected Duplicateif option is not metadata-only. For example, counts of 0 and 12 with a
        // non-metadata-only option show the dialog, while a previously processed count of 3 does
        // not.
        if (DuplicateMapperFactory.getMapper().getPreviouslyProcessedCount() == 0
                && DuplicateMapperFactory.getMapper().getCheckedCount() > 0
                && Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()].isMetadataOnly() == false) {
            String[] list = new String[2];
            list[0] = TextLabel.DELETE_DUPLICATES_PROCESSED.getMsg();
            list[1] = TextLabel.DELETE_DUPLICATES_PROCESSED2.getMsg();
            isAlreadyShown = true;
            // Only YES cancels. NO or closing the dialog returns false and the run goes on.
            int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), list, TextLabel.DELETE_DUPLICATES_WARNING.getMsg(), JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                // Cancelling sets the flag on the task monitor and stops the task. It then flags
                // the mapper and resets it before reporting true to run.
                SongKong.getTaskMonitor().setUserCancelled(true);
                SongKong.stopTask();
                DuplicateMapperFactory.getMapper().setUserCancelledBecauseNoSongsWithInfo(true);
                DuplicateMapperFactory.getMapper().reset();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void processFolderWithFiles(Path distinctFolder, List<Path> paths) {
        DeleteDuplicatesReport report = DeleteDuplicatesReport.getInstance();
        report.writeToMainSection(Html.rendern(report.outputFilesInFolderChecked(distinctFolder, paths.size())));
        MainWindow.logger.log(Level.SEVERE, TextLabel.STARTBUTTON.getMsg() + "(2):" + distinctFolder);
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg() + "(2):" + distinctFolder);
        // The future is kept in futures together with those submitted by scanSingleDir.
        futures.add(getWorkerCompletionService().submit(loadWorker(new FolderWithFiles(distinctFolder, paths))));
    }


    @Override
    protected void processFolder(Path path) {
        DeleteDuplicatesReport report = DeleteDuplicatesReport.getInstance();
        report.writeToMainSection(Html.rendern(report.outputFolderChecked(path)));
        MainWindow.logger.log(Level.SEVERE, TextLabel.STARTBUTTON.getMsg() + ":" + path);
        MainWindow.userInfoLogger.log(Level.SEVERE, TextLabel.STARTBUTTON.getMsg() + ":" + path);
        // Starts the recursive walk from this folder.
        scanSingleDir(path);
    }

    @Override
    public void scanSingleDir(Path dir) {
        // Allow user to stop at any point
        if (SongKong.isStopTask()) {
            return;
        }

        // Repeated between the stop checks below, so a long walk keeps reporting progress.
        SongKong.checkIn();

        //Get the files in the current directory
        submitFolderWithFiles(dir);

        //Recurse into sub dirs
        List<Path> audioFileDirs = FileFilters.getDuplicatesFoldersInFolder(dir);

        if (SongKong.isStopTask()) {
            return;
        }

        SongKong.checkIn();

        // A null or empty list of subfolders ends the recursion at this folder.
        if (audioFileDirs != null && audioFileDirs.size() > 0) {
            for (Path audioFileDir : audioFileDirs) {
                // The excluded-folder check applies only when the user option is on. An excluded
                // folder is logged, added to Errors as info, and not descended into.
                if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue()
                        && ExcludedFolderFilter.isExcludedPath(audioFileDir)) {
                    String msg = String.format(InfoMessage.MSG_IGNORE_EXCLUDED_FOLDER.getMsg(), audioFileDir);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                }
                //It has already passed the above check so just need to check for recycle bin folders
                else if (RecycleBinFolderNames.isMatch(audioFileDir.toFile().getName())) {
                    String msg = String.format(InfoMessage.MSG_IGNORE_RECYCLE_FILE.getMsg(), audioFileDir);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                }
                else {
                    // Depth of recursion matches the folder depth, and each level submits its own
                    // files first.
                    scanSingleDir(audioFileDir);
                }

                // Checked after every subfolder, so a stop request leaves the remaining siblings
                // unvisited.
                if (SongKong.isStopTask()) {
                    return;
                }
                SongKong.checkIn();
            }
        }
    }

}
