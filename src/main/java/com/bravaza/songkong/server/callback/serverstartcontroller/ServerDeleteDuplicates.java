/*
 * Serves the web-remote flow for finding duplicate songs and deleting or moving them. startTask
 * reads the submitted form and stores the chosen options in user preferences. It then builds a
 * file mapping over the current remote paths, runs the delete-duplicates controller on its own
 * background thread and redirects the browser to the progress page. createProgress builds that
 * page, and updateProgress is polled for bar data until the controller's static completion flag is
 * set; it then clears the flag and returns the summary route. pauseTask, continueTask and
 * cancelTask act on the shared task monitor and re-render the page built by createProgress.
 * summary renders results and then resets the monitor and counters.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.save.FilesWeCanIgnoreWhenDeletingFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.DeleteDuplicatesController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.DeleteDuplicatesPage;
import com.bravaza.songkong.server.page.DeleteDuplicatesProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.SummaryPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.DeleteDuplicatesCounters;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Delete Duplicates
 */
public class ServerDeleteDuplicates extends AbstractServerModifySongs
{
    /**
     * Assigned only in createProgress and null until then, so pauseTask, continueTask and
     * cancelTask need createProgress to have run first.
     */
    private DeleteDuplicatesProgressPage progressPage;

    /**
     * Created on the first getInstanceOf call and reused afterwards, so the inherited taskDetail
     * is shared by every request.
     */
    private static ServerDeleteDuplicates instance = null;

    private ServerDeleteDuplicates()
    {
        // Supplies isFolderMustHaveValidMusicFiles, which startTask passes to
        // configureBaseFolders.
        taskDetail = new DeleteDuplicatesTaskDetail();
    }

    /**
     * Provide access to Singleton
     *
     * @return
     */
    public static ServerDeleteDuplicates getInstanceOf()
    {
        if (instance == null)
        {
            instance = new ServerDeleteDuplicates();
        }
        return instance;
    }

    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }

    /**
     * Start the remote service
     *
     * @param response
     */
    @Override
    public String startTask(Request request, Response response)
    {
        CmdLogger.log("ServerDeleteDuplicates:startTask");
        try
        {
            // Folders chosen earlier in the remote session; when there are none, the browser is
            // sent back to the start page.
            List<Path> path = CmdRemote.currentPaths;
            // When there are paths but the form has neither a cancel nor a start parameter, no
            // redirect happens and an empty body is returned.
            if (path != null && path.size() > 0)
            {
                //Youve Cancelled
                if (request.queryParams("cancel") != null)
                {
                    UserInput.setStickyHelp(request);
                    StartPage.recreateIndexPage();
                    // Appending the current time gives each redirect a distinct URL, so the
                    // rebuilt index page is fetched rather than a cached copy.
                    response.redirect("/?" + new Date().getTime());
                }
                else if (request.queryParams("start") != null)
                {
                    UserInput.setStickyHelp(request);
                    // Options are written to preferences before the task is built, so the
                    // background run reads the values just submitted, including the preview
                    // setting checked in Task.run.
                    saveOptions(request);
                    FileMapping fileMapping = new FileMapping(path, false);
                    fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
                    Task task = new Task(fileMapping);
                    // A new single-thread executor is made for each start; shutdown after submit
                    // lets the submitted task finish but accepts no more, and the request returns
                    // at once without waiting.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(task);
                    executor.shutdown();
                    response.redirect("/deleteduplicates.check_progress");
                }
            }
            else
            {
                response.redirect("/");
            }
        }
        catch (Throwable e)
        {
            // Any failure, including one from a redirect, is logged and swallowed, and the handler
            // still returns an empty body.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to delete duplicates:" + e.getMessage());
        }
        return "";
    }

    public String pauseTask(Request request, Response response)
    {
        CmdLogger.log("ServerDeleteDuplicates:pauseTask");
        SongKong.pauseTask();
        // Null arguments mean the page is rendered with no error or info message.
        return progressPage.createPage(null, null, null, null);
    }


    public String continueTask(Request request, Response response)
    {
        CmdLogger.log("ServerDeleteDuplicates:continueTask");
        SongKong.continueTask();
        return progressPage.createPage(null, null, null, null);
    }

    public String cancelTask(Request request, Response response)
    {
        // Repeated cancel requests escalate: the first stops the task, the second cancels report
        // creation, and any later one only shows the report-cancel message again.
        if (!SongKong.getTaskMonitor().isUserCancelled())
        {
            CmdLogger.log("---------------ServerDeleteDuplicates:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
            return progressPage.createPage(null, null, null, InfoMessage.MSG_CANCEL_DELETE_DUPLICATES.getMsg());
        }
        else if (!SongKong.getTaskMonitor().isReportCancelled())
        {
            CmdLogger.log("---------------ServerDeleteDuplicates:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
        else
        {
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
    }

    public String createProgress(Request request, Response response)
    {
        // A fresh page replaces any earlier one, and it shows whatever error and info messages the
        // remote session has collected, such as one added by a failed Task.
        progressPage = new DeleteDuplicatesProgressPage(new DeleteDuplicatesTaskDetail());
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
    }

    public String updateProgress(Request request, Response response)
    {
        //Complete
        if (DeleteDuplicatesController.isRemoteCompleted)
        {
            StartPage.recreateIndexPage();
            // The flag is cleared here so that a later run is not seen as complete; the reply is
            // the task detail's route path plus ".summary" rather than progress data.
            DeleteDuplicatesController.isRemoteCompleted = false;
            return new DeleteDuplicatesTaskDetail().getRoutePath() + ".summary";
        }
        //Update
        else
        {
            DeleteDuplicatesCounters fsc = new DeleteDuplicatesCounters();
            // Builds the polling reply from a freshly made counters object.
            String ajaxResponse = AbstractProgressPage.updateProgressBars(fsc);
            return ajaxResponse;
        }
    }

    /**
     * Display Summary
     */
    public String summary(Request request, Response response)
    {
        String summaryPage = new SummaryPage(new DeleteDuplicatesTaskDetail()).createPage(null, null, null, null);
        // The monitor and counters are reset only after the summary page has been built, so the
        // page still shows this run's figures.
        SongKong.taskMonitor.reset();
        Counters.resetCounters();
        return summaryPage;
    }


    protected void saveOptions(final Request req)
    {
        CmdLogger.log("ServerDeleteDuplicates:saveOptions");
        UserPreferences up = UserPreferences.getInstance();
        // The preview, standard, advanced and save options are each set on the preference objects,
        // then written out once with saveSettingsAndIgnoreException.
        savePreviewOption(req);
        setStandardOptions(req);
        setAdvancedOptions(req, up);
        setSaveOptions(req);
        up.saveSettingsAndIgnoreException();
    }

    private void setStandardOptions(final Request req)
    {
        //Whether should be within same format or not
        UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY.getUserPref().setValue(req);

        //Whether should be within same folder or not
        UserOption.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY.getUserPref().setValue(req);

        //What should be checked against
        UserOption.COMBO_DUPLICATE_IF.getUserPref().setValue(req);

        //What action should be take
        UserOption.COMBO_DUPLICATE_ACTION.getUserPref().setValue(req);

        //Move action needs a folder, otherwise fall back to delete
        if (UserOption.COMBO_DUPLICATE_ACTION.getIntValue() == DuplicateAction.DUPLICATE_MOVE.ordinal())
        {
            // Moving needs a target folder; if the field is missing or empty, the action is
            // changed to delete, so a move with no folder becomes a delete.
            String moveFolder = UserInput.getTextValue(req, UserOption.DELETE_DUP_ACTION_FOLDER);
            if ((moveFolder != null) && (moveFolder.length() > 0))
            {
                UserOption.DELETE_DUP_ACTION_FOLDER.getUserPref().setValue(moveFolder);
            }
            else
            {
                // The action is stored as the enum's ordinal in text form, the same form the
                // comparison above reads back with getIntValue.
                UserOption.COMBO_DUPLICATE_ACTION.getUserPref().setValue(String.valueOf(DuplicateAction.DUPLICATE_DELETE.ordinal()));
            }
        }

        //Whether folders can be deleted as well
        UserOption.IS_DUPLICATES_DELETE_FOLDERS.getUserPref().setValue(req);

        //Can get deleted even if doesnt match rules of matching
        if (UserInput.isEnabled(req, UserOption.DELETE_FILES_LIST))
        {
            String deleteFiles = req.queryParams(UserOption.DELETE_FILES_LIST.getOption());

            // The list is written to a temporary file and then moved over the real file, so the
            // real file is replaced whole rather than rewritten in place; readList then reloads
            // it.
            try
            {
                //Overwrite file to put content in it
                Files.write(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteTmp, deleteFiles.getBytes(StandardCharsets.UTF_8));

                //Rename to real file and re-read it in
                Files.move(FilesWeCanIgnoreWhenDeletingFolderFilter.deleteTmp, FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFiles, StandardCopyOption.REPLACE_EXISTING);
                FilesWeCanIgnoreWhenDeletingFolderFilter.readList();
            }
            catch (IOException ioe)
            {
                // On an I/O error only the log records it, readList is skipped and the filter
                // keeps the list it had loaded before, while the options set above still stand.
                MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            }
        }
    }


    /**
     * Each field is a semicolon-separated ranking whose position becomes the index; for example
     * "a;b" sets index 0 to "a" and index 1 to "b". A missing or empty field leaves the stored
     * order as it was, and indexes beyond the submitted count are not cleared.
     */
    private void setAdvancedOptions(final Request req, UserPreferences up)
    {
        //Criteria to use
        String deleteCriteriaOrder = req.queryParams(UserOption.DELETE_CRITERIA.getOption());
        if (Strings.nullToEmpty(deleteCriteriaOrder).length() > 0)
        {
            // String.split drops trailing empty entries, so "a;b;" yields two items.
            String[] order = deleteCriteriaOrder.split(";");
            for (int i = 0; i < order.length; i++)
            {
                up.setPreferredDeletionCriteria(i, order[i]);
            }
        }

        //Preferred audioformats order
        String deleteAudioFormatOrder = req.queryParams(UserOption.DELETE_AUDIOFORMAT.getOption());
        if (Strings.nullToEmpty(deleteAudioFormatOrder).length() > 0)
        {
            String[] order = deleteAudioFormatOrder.split(";");
            for (int i = 0; i < order.length; i++)
            {
                up.setDeletePreferredAudioFormat(i, order[i]);
            }
        }
    }


    private void setSaveOptions(final Request req)
    {
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
    }


    /**
     * Task To Run in a Seperate Thread
     */
    class Task implements Runnable
    {
        /**
         * Captured on the request thread and read later on the executor thread.
         */
        private FileMapping fileMapping;

        public Task(FileMapping fileMapping)
        {
            this.fileMapping = fileMapping;
        }

        /**
         * Actual execution of task
         */
        public void run()
        {
            try
            {

                DeleteDuplicatesController.checkPreviewStatus();

                if (UserPreferences.getInstance().isPreview())
                {
                    CmdLogger.log(InfoMessage.MSG_DELETE_DUPLICATES_START.getMsg());
                }
                else
                {
                    CmdLogger.log(InfoMessage.MSG_DELETE_DUPLICATES_START.getMsg());
                }

                // Counters are reset just before the controller starts, so progress reflects only
                // this run.
                Counters.resetCounters();

                new DeleteDuplicatesController().start(fileMapping);
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                CmdLogger.log("songkong:server unable to start delete duplicates:" + ex.getMessage());
                // The message is queued for the progress page and the completion flag is set, so
                // polling moves on to the summary instead of waiting for a run that never began.
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
                DeleteDuplicatesController.isRemoteCompleted = true;
            }
        }
    }
    /**
     * Display Delete Duplicates Options Page
     */
    public String getOptionsPage(final List<Path> currentPaths)
    {
        return new DeleteDuplicatesPage(currentPaths).createPage(null, null, null, null);
    }
}
