/*
 * Controller that applies a preview that was already made; it has no options page. Each call to
 * startTask replaces the task detail with a new instance and then picks one path. A cancel request
 * or a restricted license redirects back to the start page. A request without "start" does
 * nothing. Otherwise it stores sticky help and the profile, runs the task in the executor, and
 * redirects to the progress check route.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerApplyPreview extends AbstractServerModifySongs
{
    private static ServerApplyPreview instance;

    /**
     * Private, so instances come only from getInstanceOf.
     */
    private ServerApplyPreview()
    {
        super();
        taskDetail = new ApplyPreviewDetail();
    }

    public static ServerApplyPreview getInstanceOf()
    {
        if (instance == null)
        {
            instance = new ServerApplyPreview();
        }
        return instance;
    }

    @Override
    protected void saveOptions(Request req)
    {
        // Reads nothing from the request; it only sets the profile from the current task detail.
        ReportCache.setProfileAndSwitchOffLite(taskDetail);
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        // Null, since this task has no options page to show.
        return null;
    }

    @Override
    public String startTask(Request request, Response response)
    {
        MainWindow.logger.severe("Start Task");
        try
        {
            //Renew the task detail
            taskDetail = taskDetail.getClass().getDeclaredConstructor().newInstance();

            //If cancel don't do anything
            if (request.queryParams("cancel") != null)
            {
                recreateStartPageAndRedirectToIt(request, response);
                return "";
            }
            // Checked after cancel, so a cancel request always goes back to the start page
            // whatever the license.
            if (LicenseType.isLite() || LicenseType.isLicenseReverted() || LicenseType.isMelcoLite())
            {
                recreateStartPageAndRedirectToIt(request, response);
                return "";
            }
            // With neither "cancel" nor "start", the method returns an empty body without
            // redirecting or running anything.
            if(request.queryParams("start")==null)
            {
                return "";
            }

            //Sticky help
            UserInput.setStickyHelp(request);

            //Options
            saveOptions(request);

            //Now we have saved current options, begin processing
            runTaskInExecutor(request,null);
            // The progress route is this controller's route path followed by ".check_progress".
            response.redirect(getRoutePath()+".check_progress");
            return "";
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(),e);
            CmdLogger.log("songkong:server unable to run controller:" + e.getMessage());
            return "";
        }
    }

    @Override
    protected AbstractServerModifySongs.Task getTask(Request request,List<Path> paths)
    {
        // The task is built without paths, unlike tasks that act on chosen folders.
        return new AbstractServerModifySongs.Task(null,getController());
    }
}
