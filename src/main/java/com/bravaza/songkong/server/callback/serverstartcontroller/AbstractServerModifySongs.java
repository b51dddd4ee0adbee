package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.server.page.SummaryPage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SongKongThreadFactory;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Run task and specific report creation on the server rather than the desktop.
 */
public abstract class AbstractServerModifySongs {

    public final static String HIDDEN = "Hidden";

    /**
     * The progress page
     */
    protected AbstractProgressPage progressPage;

    /**
     * Allows task to be cancelled
     */
    protected ExecutorService currentExecutor;
    /**
     * Represents all information about this task so can use some
     * kind of pattern and can be reused
     */
    protected AbstractTaskDetail taskDetail;

    public AbstractProgressPage getProgressPage()
    {
        return progressPage;
    }

    public String getRoutePath()
    {
       return taskDetail.getRoutePath();
    }

    /**
     *
     * @param paths
     * @return
     */
    protected Task getTask(Request request, List<Path> paths)
    {
        return new Task(configureFileMapping(request, paths), getController());
    }

    /**
     * Runs the task as a thread
     *
     * @param request
     * @param paths
     */
    protected void runTaskInExecutor(Request request, List<Path> paths) {
        //Create the options used for the task
        Task task = getTask(request, paths);

        // A fresh single-thread executor is needed once cancelTask has called shutdownNow, because
        // a shut-down executor rejects new tasks. While the executor is live, submitted tasks
        // queue and run one at a time in submission order.
        if (currentExecutor == null || currentExecutor.isShutdown() || currentExecutor.isTerminated()) {
            currentExecutor = Executors.newSingleThreadExecutor(new SongKongThreadFactory(getThreadGroup()));
        }
        //Progress polling must not see the previous task as completed
        AbstractModifySongsController.isRemoteCompleted = false;
        currentExecutor.submit(task);
     }

    /**
     * Both paths are made absolute and normalized before the check, so ".." segments are collapsed
     * first. With base /prefs, "a/../b.xml" gives /prefs/b.xml and is accepted, while "../x.xml"
     * gives /x.xml and throws. startsWith compares whole path elements, so /prefs2/x.xml is
     * rejected even though its text begins with "/prefs".
     */
    private static Path resolveProfilePath(String selectedProfilePath)
    {
        Path base = Paths.get(String.valueOf(Platform.getPlatformPreferencesFolder())).toAbsolutePath().normalize();
        Path profilePath = base.resolve(selectedProfilePath).toAbsolutePath().normalize();
        if (!profilePath.startsWith(base))
        {
            throw new IllegalArgumentException("Profile is not within preferences folder:" + selectedProfilePath);
        }
        return profilePath;
    }

    /**
     * Puts back the profile recorded by setCurrentProfile. A null name leaves the active profile
     * as it is. Only a file name is stored, so it is looked up directly in the preferences folder.
     */
    protected void restoreCurrentProfile()
    {
        String currentProfileFilename = taskDetail.getCurrentProfile();
        if(currentProfileFilename!=null)
        {
             Profile currentProfile = new Profile((new File(Platform.getPlatformPreferencesFolder(),currentProfileFilename)).toPath());
             UserPreferences.switchProfiles(currentProfile);
        }
    }


    /**
     * Starts the Task
     *
     * @param request
     * @param response
     * @return
     */
    public String startTask(Request request, Response response) {
        MainWindow.logger.severe("Start Task");
        try {
            //TaskDetail are frequently reused so we need a fresh instance for each duration so value
            //set in one task cant interfere in another
            taskDetail = taskDetail.getClass().getDeclaredConstructor().newInstance();

            //FileOpen point
            List<Path> paths = CmdRemote.currentPaths;
            // Without selected paths nothing runs and the browser is sent back to the root page.
            if (paths != null && paths.size() > 0) {
                //Cancel
                if (request.queryParams("cancel") != null) {
                    // Cancel is tested before start, so a request carrying both parameters
                    // cancels.
                    recreateStartPageAndRedirectToIt(request, response);
                    return "";
                }

                //Start not requested
                else if(request.queryParams("start")==null) {
                    // A request with neither parameter changes nothing and returns an empty body.
                    return "";

                }
                //Its Okay
                else
                {
                    //Need for redrawing state on startup
                    UserInput.setStickyHelp(request);

                    //Save any options avaialable
                    saveOptions(request);
                    //Run in background thread
                    runTaskInExecutor(request,paths);

                    //Either they press check and we show them the progress or it automatically shown
                    response.redirect(getRoutePath() + ".check_progress");

                    return "";
                }

            } else {
                MainWindow.logger.severe("No Folder Attribute");
                response.redirect("/");
                return "";
            }
        } catch (Throwable e) {
            // Throwable is caught, so any failure is only logged and an empty body is returned,
            // with no redirect.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to run controller:" + e.getMessage());

        }
        return "";
    }

    /**
     * Creates and runs specified operation, no need to check profile it will be a good default.
     *
     * @param request
     * @param response
     * @return
     */
    public String startTaskImmediately(Request request, Response response) {
        MainWindow.logger.severe("Start Task");

        try {

            // The profile parameter must resolve inside the preferences folder. Otherwise
            // resolveProfilePath throws, the catch below logs it, and no task starts.
            String selectedProfilePath = request.queryParams("profile");
            Profile selected = new Profile(resolveProfilePath(selectedProfilePath));
            //Ensures we reset it to what was originally chosen
            taskDetail.setCurrentProfile(selected.getPath().getFileName().toString());
            UserPreferences.switchProfiles(selected);
            //Cleared because we have probably switched profiles, and if is already empty it wont make any difference.
            //Tracks might get matched to the wrong album otherwise
            if(taskDetail instanceof MatchAlbumTaskDetail)
            {
                // Clears and saves the ID only when one is set, so an already empty value causes
                // no save.
                if(!Strings.isNullOrEmpty(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue()))
                {
                    UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getUserPref().setValue("");
                    UserPreferences.getInstance().saveSettings();
                }
            }
            //TaskDetail are frequently reused so we need a fresh instance for each duration so value
            //set in one task cant interfere in another
            taskDetail = taskDetail.getClass().getDeclaredConstructor().newInstance();

            //FileOpen point
            List<Path> paths = CmdRemote.currentPaths;
            // The profile switch and ID clearing above have already happened even when no paths
            // are selected.
            if (paths != null && paths.size() > 0) {
                //Save additional options
                savePreviewOption(request);

                // The preview choice is saved before the task is submitted, because the background
                // task reads the preview setting when it starts.
                UserPreferences.getInstance().saveSettingsAndIgnoreException();
                //Need for redrawing state on startup
                UserInput.setStickyHelp(request);
                //Run in background thread
                runTaskInExecutor(request, paths);

                //Either they press check and we show them the progress or it automatically shown
                response.redirect(getRoutePath() + ".check_progress");
            }
            //No folders selected
            else {
                MainWindow.logger.severe("No Folder Attribute");
                response.redirect("/");
            }
        } catch (Throwable e) {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to run controller:" + e.getMessage());
        }
        return "";
    }

    /**
     * Only tasks offering a preview-only option touch IS_PREVIEW. Premium tasks are forced into
     * preview unless the licence is premium or Melco. Standard tasks are forced into preview on
     * lite, reverted or Melco lite licences. Every other case takes the value from the request.
     */
    protected void savePreviewOption(Request request)
    {
        if (taskDetail.isPreviewOnlyOption()) {
            if (taskDetail.isPremiumLicenseRequired()) {
                if (!LicenseType.getPremium()&&!LicenseType.isMelco()) {
                    UserOption.IS_PREVIEW.getUserPref().setValue(Boolean.valueOf(true));
                } else {
                    UserOption.IS_PREVIEW.getUserPref().setValue(request);
                }
            } else if (taskDetail.isStandardLicenseRequired()) {
                if (LicenseType.isLite() || LicenseType.isLicenseReverted()||LicenseType.isMelcoLite()) {
                    UserOption.IS_PREVIEW.getUserPref().setValue(Boolean.valueOf(true));
                } else {
                    UserOption.IS_PREVIEW.getUserPref().setValue(request);
                }
            } else {
                UserOption.IS_PREVIEW.getUserPref().setValue(request);
            }
        }
    }

    /**
     * Save this specific services options that require being saved
     *
     * @param request
     */
    abstract protected void saveOptions(Request request);

    /**
     * Pauses the task
     *
     * @param request
     * @param response
     * @return
     */
    public String pauseTask(Request request, Response response) {
        // progressPage is assigned in createProgress, so pause, continue and cancel expect that
        // page to have been created first.
        SongKong.pauseTask();
        return progressPage.createPage(null,null,null,null);

    }

    /**
     * Continues the paused task
     *
     * @param request
     * @param response
     * @return
     */
    public String continueTask(Request request, Response response) {
        SongKong.continueTask();
        return progressPage.createPage(null,null,null,null);
     }

    /**
     * Override if need to
     *
     * @param request
     * @return
     */
    protected FileMapping configureFileMapping(Request request, List<Path> path) {
        FileMapping fileMapping = new FileMapping(path,false);
        // How base folders are worked out depends on whether a folder must contain valid music
        // files for this task.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        return fileMapping;
    }

    /**
     * Save the run task in an instance so it can be run in background.
     *
     */
    class Task implements Runnable {
        protected FileMapping fileMapping;

        AbstractModifySongsController controller;

        public Task(FileMapping fileMapping, AbstractModifySongsController controller) {
            this.fileMapping = fileMapping;
            this.controller = controller;
        }

        /**
         * Preview status is checked and counters are reset before the controller starts, so
         * progress starts from zero for each run.
         */
        @Override
        public void run() {
            try {
                //Check preview status
                AbstractModifySongsController.checkPreviewStatus();
                //Reset all counters
                Counters.resetCounters();

                //If preview we need to create the preview profile they may want to apply later.
                if(UserPreferences.getInstance().isPreview())
                {
                    // In preview mode the preview profile is copied so the previewed settings can
                    // be applied later.
                    ReportCache.copyPreviewProfileToApplyLastPreview(taskDetail);
                }

                controller.start(fileMapping);
            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("songkong:server unable to start controller:" + ex.getMessage());
                // Stored so updatedCounters and createProgress can show the failure on the
                // progress page.
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
            } finally {
                // Set whatever the outcome, so updateProgress moves the client to the summary page
                // even after a failure.
                AbstractModifySongsController.isRemoteCompleted = true;
            }
        }
    }

    /**
     * Use a specific instance with more functionality appropriate to task
     * @return controller
     */
    public AbstractModifySongsController getController() {
        return taskDetail.getController();
    }

    /**
     * Specify a thread group so can use song kong thread factory
     * @return thread group name
     */
    public String getThreadGroup() {
        return taskDetail.getThreadGroup();
    }



    /**
     * Message to display when operation cancelled
     *
     * @return message
     */
    protected String getTaskCancelledMsg() {
        return taskDetail.getTaskCancelledMsg();
    }

    /**
     * Message to display when report creation cancelled
     *
     * @return message
     */
    protected String getReportCancelledMsg() {
        return taskDetail.getReportCancelledMsg();
    }

    /**
     * Create the specific progress page for this task
     * @return
     */
    protected AbstractProgressPage initProgressPage() {
        return taskDetail.getProgressPage();
    }

    /**
     * Return the report instance for this task.
     *
     * @return the report
     */
    public AbstractReport getReportInstance() {
        return taskDetail.getReport();
    }

    /**
     * Return counters object for this task.
     *
     * @return
     */
    public Counters getCounters() {
        return taskDetail.getCounters();
    }

    /**
     * Cancel the operation and or cancel the report creation
     * <p/>
     * Times we might cancel request:
     * <ol>
     * <li>During task, cancel task and start creating report</li>
     * <li>Duringt report creatiom, cancel report creation and the task</li>
     * </ol>
     *
     * @param request
     * @param response
     * @return
     */
    public String cancelTask(Request request, Response response) {
        //Task hasnt yet been cancelled by the user
        if (!SongKong.getTaskMonitor().isUserCancelled()) {
            // First cancel: stop the task, mark it user-cancelled and skip straight to report
            // creation.
            CmdLogger.log("---------------cancelTask");
            SongKong.stopTask();

            //Ensure the progress bars correctly updated when cancelled
            Counters.getReportCreation().getBar().setMaximum(Counters.PERCENTAGE_MAXIMUM);
            Counters.getReportCreation().setRemainsIndeterminate(false);
            Counters.getReportCreation().add(5);
            //Its been cancelled
            SongKong.getTaskMonitor().setUserCancelled(true);
            //Request auto ensures we skip to report creation
            SongKong.getTaskMonitor().setReportStarted(true);            
            // shutdownNow interrupts the running task; runTaskInExecutor builds a new executor for
            // the next run.
            if (currentExecutor != null) {
                currentExecutor.shutdownNow();
            }
            return progressPage.createPage(null,null,null,getTaskCancelledMsg());
         }
        //Task has been cancelled by user, and is creating report, but has not yet cancelled report creation
        else if (SongKong.getTaskMonitor().isUserCancelled() && SongKong.getTaskMonitor().isReportStarted() && !SongKong.getTaskMonitor().isReportCancelled()) {
            // Second cancel while the report is being built: stop report creation too.
            CmdLogger.log("---------------cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
            return progressPage.createPage(null,null,null,getReportCancelledMsg());
         }
        else
        {
            // Further cancels change no state and only redraw the page with the report-cancelled
            // message.
            return progressPage.createPage(null,null,null,getReportCancelledMsg());
        }
    }


    /**
     * Create the progressof the task .
     *
     * @param request
     * @param response
     * @return
     */
    public String createProgress(Request request, Response response) {
        try {
            // The page is rebuilt on each call, and pause, continue and cancel use this field
            // afterwards.
            progressPage = initProgressPage();
            return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(),SongKong.songKong.getRemoteInfoMsg(),null,null);
        } catch (Exception ex) {
            // Failures are printed and an empty body is returned, leaving any previous page in the
            // field.
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Check the progress of the running task, if the task is completed then we return the url for the summary page
     *
     * @param request
     * @param response
     * @return progress
     */
    public  String updateProgress(Request request, Response response) {
        // The client gets either a summary route or a counters string and must tell them apart.
        if (AbstractModifySongsController.isRemoteCompleted) {
            return taskDetail.getRoutePath() + ".summary";
        } else {
            return updatedCounters();
        }
    }

    /**
     * Update the fields for the page to match up to the counter and whether the proccess is paused.
     *
     * @return correct format for the client to interpret
     */
    protected String updatedCounters() {
        // Response format: progress bar data, then ":PAUSED" or ":CONTINUE", then optionally ":"
        // and a danger alert div, e.g. "<bars>:CONTINUE:<div ...>msg</div>".
        String ajaxResponse = AbstractProgressPage.updateProgressBars(getCounters());
        if (SongKong.getTaskMonitor().getPause().isPaused()) {
            ajaxResponse += ":PAUSED";
        } else {
            ajaxResponse += ":CONTINUE";
        }

        String msg = SongKong.songKong.getRemoteErrorMsg();
        if (msg != null) {
            ajaxResponse += (":" + Html.rendern(TagCreator.div(msg).withClasses(BSAlert.bsAlert(), BSAlert.bsAlertDanger())));

        }
        return ajaxResponse;
    }

    /**
     * Once profile is selected needs to be loaded and switched with current profile, unless cancel
     *
     * @param request
     * @param response
     * @param currentPaths
     * @return
     */
    public String processSelectedProfile(Request request, Response response, List<Path> currentPaths) {
        //Cancel returns to startpage
        if (request.queryParams("cancel") != null)
        {
            // Cancel returns to the profile in use before this selection.
            restoreCurrentProfile();
            StartPage.recreateIndexPage();
            // The timestamp makes each redirect URL unique, so the browser cannot serve a cached
            // start page.
            response.redirect("/?" + new Date().getTime());
            return "";
        }
        else
        {
            setCurrentProfileSwitchItAndCopyIsPreviewValue(request, response);
            return getOptionsPage(currentPaths);
        }
    }

    /**
     * Only the file name of the selected profile is stored, which matches how
     * restoreCurrentProfile looks it up. The preview option is decided after the switch, against
     * the newly active profile.
     */
    protected void setCurrentProfileSwitchItAndCopyIsPreviewValue(Request request, Response response)
    {
        String selectedProfilePath = request.queryParams("profile");
        Profile selected = new Profile(resolveProfilePath(selectedProfilePath));
        taskDetail.setCurrentProfile(selected.getPath().getFileName().toString());
        UserPreferences.switchProfiles(selected);
        savePreviewOption(request);
    }


    abstract public String getOptionsPage(List<Path> currentPaths);

    /**
     * Just create a fresh new index page and let user reselect
     *
     * @param request
     * @param response
     */
    protected void recreateStartPageAndRedirectToIt(Request request, Response response) {
        UserInput.setStickyHelp(request);
        StartPage.recreateIndexPage();
        response.redirect("/?" + new Date().getTime());
    }

    /**
     * Create the summary report
     *
     * @param request
     * @param response
     * @return
     */
    public String summary(Request request, Response response) {
        // The page is rendered before the task monitor and counters are reset. Resetting
        // afterwards lets a new task start.
        String summaryPage = new SummaryPage(taskDetail).createPage(null,null,null,null);
        //Allow these to be called again now the operation has been completed, so can start a new task etc
        SongKong.taskMonitor.reset();
        Counters.resetCounters();
        return summaryPage;
    }

}
