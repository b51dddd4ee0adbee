/*
 * Handles the web requests for the delete-duplicates task. startTask saves the submitted options
 * into UserPreferences and runs a DeleteDuplicatesController on its own background thread, then
 * sends the browser to the progress page. createProgress builds the progress page that pauseTask,
 * continueTask and cancelTask reuse, so it has to run before them or they call a null page.
 * updateProgress is polled until the static DeleteDuplicatesController.isRemoteCompleted flag is
 * set; it then clears the shared task state and returns the report URL.
 */
package com.bravaza.songkong.server.callback;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.duplicates.DuplicateAction;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.toplevelanalyzer.DeleteDuplicatesController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.DeleteDuplicatesReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.DeleteDuplicatesProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.DeleteDuplicatesCounters;

import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerDeleteDuplicates 
{
    /**
     * Assigned by createProgress and read by the pause, continue and cancel handlers; it is null
     * until the first progress page is built.
     */
    private DeleteDuplicatesProgressPage progressPage;
    
	private static ServerDeleteDuplicates instance;
	
	private ServerDeleteDuplicates()
	{
	}
	
	/**
	 * Returns the single shared handler, creating it on first call, so the progress page persists
	 * between requests.
	 */
	public static ServerDeleteDuplicates getInstanceOf()
	{
		if(instance==null)
		{
			instance = new ServerDeleteDuplicates();
		}
		return instance;
    }
    
    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }
    
	//Handle request to start the task
	public String startTask(Request request, Response response)
	{
        CmdLogger.log("ServerDeleteDuplicates:startTask");
        try
        {
            Path path = CmdRemote.currentPath;
            // With no folder chosen there is nothing to scan, so the browser is sent back to the
            // start page.
            if (path == null)
            {
            	response.redirect("/");
                return "";
            }

            // On cancel, the help setting is kept, the index page is rebuilt, and the current time
            // in milliseconds is appended as the query string, giving a distinct URL on each
            // redirect.
            if (request.queryParams("cancel") != null)
            {
                UserInput.setStickyHelp(request);
                StartPage.recreateIndexPage();
            	response.redirect("/?"+new Date().getTime());
                return "";
            }
            
            // Options are saved before the task is built, because Task.run reads the preview
            // preference from UserPreferences. If neither start nor cancel is present, nothing
            // happens and an empty body is returned.
            if (request.queryParams("start") != null)
            {
            	UserInput.setStickyHelp(request);
                saveOptions(request);
                FileMapping fileMapping = new FileMapping(path);
                fileMapping.configureBaseFolders(false);
                Task task = new Task(fileMapping);
                // A fresh single-thread executor runs the task. shutdown still lets the submitted
                // task finish but accepts no more work, so this request returns straight away.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(task);
                executor.shutdown();
                response.redirect("/deleteduplicates.check_progress");
            }
        }
        catch (Throwable e)
        {
            // Any failure, including one thrown from saveOptions, is only logged, and the response
            // body stays empty.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to delete duplicates:" + e.getMessage());
        }
        return "";
	}

	public String pauseTask(Request request, Response response)
	{
        CmdLogger.log("ServerDeleteDuplicates:pauseTask");
        // Pauses the shared task, then redraws the current progress page with no error, info or
        // extra message.
        SongKong.pauseTask();
        return progressPage.createPage(null, null,null, null);
	}

	public String continueTask(Request request, Response response)
	{
		CmdLogger.log("ServerDeleteDuplicates:continueTask");
		SongKong.continueTask();
		return progressPage.createPage(null, null,null, null);
	}

	public String cancelTask(Request request, Response response)
	{
        // The first cancel stops the task itself. A second cancel, while the report is still being
        // written, cancels report creation. Any later cancel just repeats the report-cancel
        // message.
        if(!SongKong.getTaskMonitor().isUserCancelled())
		{
            CmdLogger.log("---------------ServerDeleteDuplicates:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
			return progressPage.createPage(null,null,null, InfoMessage.MSG_CANCEL_DELETE_DUPLICATES.getMsg());
		}
		else if(!SongKong.getTaskMonitor().isReportCancelled())
		{
            CmdLogger.log("---------------ServerDeleteDuplicates:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
			return progressPage.createPage(null,null,null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
		}
		else
			return progressPage.createPage(null,null,null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
	}

	/**
     * Create the progress page for the task
     */
	public String createProgress(Request request, Response response)
	{
        // A new page object is made on each call, and the later handlers reuse the latest one.
        progressPage = new DeleteDuplicatesProgressPage();
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
	}

	public String updateProgress(Request request, Response response)
	{
        // The flag is set by the controller, or by Task.run on failure. It is cleared here
        // together with the task monitor and counters so the next run starts from zero, and the
        // report URL tells the polling page where to go next.
        if(DeleteDuplicatesController.isRemoteCompleted)
        {
            StartPage.recreateIndexPage();

            DeleteDuplicatesController.isRemoteCompleted = false;
            SongKong.taskMonitor.reset();
            Counters.resetCounters();

            return DeleteDuplicatesReport.getInstance().getReport().getUrl();
        }
        else
        {
            // While the task runs, each poll returns the current counter values rendered by
            // updateProgressBars.
            DeleteDuplicatesCounters counters = new DeleteDuplicatesCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
            return ajaxResponse;
        }
    }

	/**
     * Save UserInput into preferences
     */
	protected void saveOptions(Request req)
	{
        CmdLogger.log("ServerDeleteDuplicates:saveOptions");
        UserPreferences up = UserPreferences.getInstance();
        // For these three license checks, preview is forced on whatever the submitted checkbox
        // says.
        if(LicenseType.isLite() || LicenseType.isLicenseReverted() || LicenseType.isFull() )
        {
            up.setDuplicatesPreview(true);
        }
        else
        {
            up.setDuplicatesPreview(UserInput.isEnabled(req, UserOption.DUPLICATES_PREVIEW));
        }
        up.setFindDuplicatesWithinAudioFormat(UserInput.isEnabled(req, UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY));
        up.setDuplicateIf(UserInput.getSelectedValue(req,UserOption.DUPLICATE_IF));
        up.setDuplicateAction(UserInput.getSelectedValue(req,UserOption.DUPLICATE_ACTION));
        // The destination folder is read only when the chosen action's ordinal differs from
        // DUPLICATE_DELETE's, that is, when files are not simply deleted.
        if(up.getDuplicateAction()!=DuplicateAction.DUPLICATE_DELETE.ordinal())
        {
            up.setDuplicatesFolder(UserInput.getTextValue(req,UserOption.DELETE_DUP_ACTION_FOLDER));
        }

        // Criteria arrive as one semicolon-separated string, and each entry is stored at its
        // position; for example "a;b;c" sets slot 0 to a, 1 to b and 2 to c. The loop runs for the
        // number of DeletionCriteria values, so the string must hold at least that many entries or
        // indexing order throws.
        String deleteCriteriaOrder =req.queryParams(UserOption.DELETE_CRITERIA.getOption());
        if(Strings.nullToEmpty(deleteCriteriaOrder).length()>0)
        {
            String order[] = deleteCriteriaOrder.split(";");
            for(int i =0; i < DeletionCriteria.values().length;i++)
            {
                up.setPreferredDeletionCriteria(i,order[i]);
            }
        }
        // Audio formats loop over the submitted entries instead, so any number of them is stored
        // by position.
        String deleteAudioFormatOrder =req.queryParams(UserOption.DELETE_AUDIOFORMAT.getOption());
        if(Strings.nullToEmpty(deleteAudioFormatOrder).length()>0)
        {
            String order[] = deleteAudioFormatOrder.split(";");
            for(int i =0; i < order.length;i++)
            {
                up.setDeletePreferredAudioFormat(i,order[i]);
            }
        }
        // Settings are written once, after all the fields above have been set.
        up.saveSettingsAndIgnoreException();
    }

    /**
     * Runs on the executor thread with the FileMapping built in startTask, whose base folders have
     * already been configured.
     */
    class Task implements Runnable
    {
        private FileMapping fileMapping;

        public Task(FileMapping fileMapping)
        {
            this.fileMapping = fileMapping;
        }
        public void run()
        {
            try
            {
                DeleteDuplicatesController.checkPreviewStatus();
                if(UserPreferences.getInstance().isDuplicatesPreview())
            	{
                    CmdLogger.log(InfoMessage.MSG_DELETE_DUPLICATES_START.getMsg());
                }
                else
                {
                    CmdLogger.log(InfoMessage.MSG_DELETE_DUPLICATES_START.getMsg());
                }

                // Counters are reset before the controller starts, so the progress bars reflect
                // only this run.
                Counters.resetCounters();
                DeleteDuplicatesController dedupliateController = new DeleteDuplicatesController();
                dedupliateController.start(fileMapping);
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                CmdLogger.log("songkong:server unable to start delete duplicates:" + ex.getMessage());
                // The error is queued for the next createProgress page. Setting the completion
                // flag makes updateProgress stop polling, reset state and return the report URL.
                SongKong.songKong.addRemoteErrorMsg(ex.getMessage());
                DeleteDuplicatesController.isRemoteCompleted = true;
            }
        }
    }
}
