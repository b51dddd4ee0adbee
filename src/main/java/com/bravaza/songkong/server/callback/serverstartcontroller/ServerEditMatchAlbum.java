/*
 * Web-remote handlers that save an album match the user picked, either directly or after the user
 * has edited song fields. Both save entry points clear the shared completion flag and pass the
 * request and current paths to the inherited runTaskInExecutor. They then redirect to this class's
 * route path plus ".check_progress". The Task either applies the chosen release from the earlier
 * match results when IS_SKIP_EDIT is set, or first writes the submitted edits. In both cases it
 * then runs the controller with a MatchAlbumSongSaver over the affected songs. updateProgress
 * polls the completion flag, and the remaining overrides supply the controller, thread group,
 * messages, progress page, report and counters.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.songsaver.MatchAlbumSongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.matchalbumreport.MatchAlbumReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.MatchAlbumPage;
import com.bravaza.songkong.server.page.MatchAlbumSaveProgressPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.MatchAlbumCounters;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumHelper;
import com.bravaza.songkong.ui.swingstartcontroller.FinishMatchToOneAlbumTask;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import spark.QueryParamsMap;
import spark.Request;
import spark.Response;

/**
 * Handles editing and saving selected match
 */
public class ServerEditMatchAlbum extends AbstractServerModifySongs
{
    /**
     * Created on the first getInstanceOf call and reused for every request afterwards.
     */
    private static ServerEditMatchAlbum instance = null;

    /**
     * Unlike the other handlers here, this constructor sets no taskDetail.
     */
    protected ServerEditMatchAlbum()
    {
    }

    /**
     * Provide access to Singleton
     *
     * @return
     */
    public static ServerEditMatchAlbum getInstanceOf()
    {
        if (instance == null)
        {
            instance = new ServerEditMatchAlbum();
        }
        return instance;
    }


    /**
     * No options are stored for this step.
     */
    @Override
    protected void saveOptions(final Request req)
    {

    }

    @Override
    public String getOptionsPage(final List<Path> currentPaths)
    {
        return new MatchAlbumPage(currentPaths).createPage(null, null, null, null);
    }

    @Override
    public AbstractModifySongsController getController()
    {
        // A new controller is returned on each call, so each run gets its own instance.
        return new MatchAlbumController();
    }


    @Override
    public String getThreadGroup()
    {
        // The same thread group constant as used for fixing songs remotely.
        return SongKongThreadGroup.THREAD_REMOTE_FIX_SONGS;
    }

    @Override
    protected String getTaskCancelledMsg()
    {
        return InfoMessage.MSG_MATCH_ONE_ALBUM_CANCELLED.getMsg();
    }

    @Override
    protected String getReportCancelledMsg()
    {
        return InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg();
    }

    /**
     * Create the progress page
     *
     * @return
     */
    @Override
    protected AbstractProgressPage initProgressPage()
    {
        return new MatchAlbumSaveProgressPage();
    }

    @Override
    public AbstractReport getReportInstance()
    {
        return MatchAlbumReport.getInstance();
    }

    @Override
    public Counters getCounters()
    {
        return new MatchAlbumCounters();
    }

    /**
     * Route
     *
     * @return
     */
    @Override
    public String getRoutePath()
    {
        // Base for the progress redirect; note that the summary route returned by updateProgress
        // is not built from it.
        return "/matchalbum_edit";
    }

    /**
     * Called once edits have been made and ready to save
     *
     * @param request
     * @param response
     * @return
     */
    public String processSaveSelectReleaseWithEdits(Request request, Response response)
    {
        try
        {
            // Cleared before starting so that a completion left over from an earlier run is not
            // seen by the first progress poll.
            AbstractModifySongsController.isRemoteCompleted = false;

            List<Path> paths = CmdRemote.currentPaths;
            if (paths != null && paths.size() > 0)
            {
                //Youve Cancelled
                if (request.queryParams("cancel") != null)
                {
                    recreateStartPageAndRedirectToIt(request, response);
                }
                else if (request.queryParams("start") != null)
                {
                    // Only a start parameter runs the task; without cancel or start nothing
                    // happens and an empty body is returned.
                    runTaskInExecutor(request, paths);
                    response.redirect(getRoutePath() + ".check_progress");
                }
            }
            else
            {
                // No paths means there is nothing to save, so the browser is sent to the start
                // page.
                MainWindow.logger.severe("No Folder Attribute");
                response.redirect("/");
            }
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(),e);
            CmdLogger.log("songkong:server unable to run controller:" + e.getMessage());
        }
        return "";
    }

    /**
     * Saving of the selected release without edits
     *
     * @param request
     * @param response
     * @return
     */
    public String processSaveSelectRelease(Request request, Response response)
    {
        try
        {
            AbstractModifySongsController.isRemoteCompleted = false;

            List<Path> paths = CmdRemote.currentPaths;
            if (paths != null && paths.size() > 0)
            {
                //Doesnt allow for Previewing or cancelling
                runTaskInExecutor(request, paths);
                response.redirect(getRoutePath() + ".check_progress");
            }
            else
            {
                MainWindow.logger.severe("No Folder Attribute");
                response.redirect("/");
            }
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE,e.getMessage(),e);
            CmdLogger.log("songkong:server unable to run controller:" + e.getMessage());
        }
        return "";
    }


    @Override
    protected Task getTask(Request request, List<Path> paths)
    {
        // The file mapping comes from the controller's static state set during the earlier match
        // step, and the paths argument is not used.
        return new Task(AbstractModifySongsController.getFileMapping(), getController(), request.queryMap());
    }

    /**
     * Task To Run in a Seperate Thread, allows for edits to be made to selected release
     */
    class Task extends AbstractServerModifySongs.Task
    {
        /**
         * The form values are kept so the background thread can read them after the request
         * handler has returned.
         */
        private QueryParamsMap queryMap;

        public Task(FileMapping fileMapping, AbstractModifySongsController controller, QueryParamsMap queryMap)
        {
            super(fileMapping, controller);
            this.queryMap = queryMap;
        }

        public void run()
        {
            try
            {
                if (UserOption.IS_SKIP_EDIT.getBooleanValue())
                {
                    // selectedRelease is an index into the releases found by the earlier match;
                    // for example "2" selects the third one. Text that is not a number throws
                    // NumberFormatException, and an index out of range throws too; either is
                    // caught below.
                    String releaseIndex = queryMap.value("selectedRelease");
                    int selectedReleaseIndex = Integer.parseInt(releaseIndex);
                    Score score = MatchAlbumController.getMatchingReleases().get(selectedReleaseIndex);
                    MatchAlbumHelper mah = new MatchAlbumHelper(score);
                    // The chosen release's data is written to the database before the songs are
                    // saved.
                    mah.updateFromMatchAndSaveToDatabase();

                    // The group is keyed on the first path of the mapping and holds only the songs
                    // the release matched.
                    SongGroup songGroup = new SongGroup(fileMapping.getPaths().iterator().next());
                    List<Integer> songIds = score.getMatchedSongRecNos();
                    songGroup.addSongIds(songIds);
                    // Match counts are updated before the save starts.
                    FinishMatchToOneAlbumTask.updateMatchCounts(score, songGroup);
                    controller.start(fileMapping, new MatchAlbumSongSaver("cancel", songGroup));

                }
                else
                {
                    // In the edit branch the songs come from the SONGS form field instead of from
                    // the match, and the user's changes are written first.
                    List<Integer> recNos = getRecNos(queryMap);

                    SaveSongEditsHelper helper = new SaveSongEditsHelper();
                    helper.saveUserChanges(recNos, queryMap, true);

                    SongGroup songGroup = new SongGroup(fileMapping.getPaths().iterator().next());
                    songGroup.addSongIds(recNos);
                    controller.start(fileMapping, new MatchAlbumSongSaver("cancel", songGroup));
                }


            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                CmdLogger.log("songkong:server unable to save match one album:" + ex.getMessage());
                // The exception class is included in the queued message, and the completion flag
                // is set so polling ends rather than waiting.
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
                AbstractModifySongsController.isRemoteCompleted = true;
            }
        }
    }

    /**
     * Obtain recnos from query map
     *
     * @param queryMap
     * @return
     */
    private List<Integer> getRecNos(QueryParamsMap queryMap)
    {
        // SONGS is a comma-separated list; for example "12,15" gives [12, 15]. Any entry that is
        // not an integer, including an empty one, makes Integer.valueOf throw
        // NumberFormatException.
        String[] nos = queryMap.value("SONGS").split(",");
        List<Integer> recNos = new ArrayList<Integer>();
        for (String no : nos)
        {
            recNos.add(Integer.valueOf(no));
        }
        return recNos;
    }

    public String updateArtwork(Request request, Response response)
    {
        // Delegated to the same helper that ServerEditSongs uses.
        return new SaveSongEditsHelper().updateArtwork(request, response);
    }

    /**
     * Update Progress Counters
     *
     * @param request
     * @param response
     * @return
     */
    @Override
    public String updateProgress(Request request, Response response)
    {
        if (AbstractModifySongsController.isRemoteCompleted)
        {
            // Returns the match-album summary route, and unlike ServerDeleteDuplicates it leaves
            // the completion flag set.
            return "/matchalbum.summary";
        }
        else
        {
            // Returns counter data from the inherited helper while the run is still going.
            return updatedCounters();
        }
    }

}
