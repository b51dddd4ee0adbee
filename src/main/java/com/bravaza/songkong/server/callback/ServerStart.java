/*
 * Turns start-page form posts from the browser into task launches for the web interface, and also
 * handles EULA answers and task completion. processRoutes picks the first task flag present in the
 * query and passes the raw "folder" text to processRoute. processRoute refuses to go on while
 * another remote task runs, then splits the text into paths with getPaths. It can also check that
 * each folder exists and that at least one holds audio files, drops excluded folders, stores the
 * rest in the static CmdRemote.currentPaths and redirects to the task's profile page. Each refusal
 * rebuilds the start page with a message, while an empty string means success.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.action.ExitWithoutGui;
import com.bravaza.songkong.analyse.filename.BaseFolderGuesser;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.DeleteDuplicatesController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.RecentList;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerDeleteDuplicates;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerEditSongs;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerFixSongs;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerMatchAlbum;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerMetaGrater;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerNaimImport;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerRenameFiles;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerStatusReport;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerUndoChanges;
import com.bravaza.songkong.server.callback.serverstartcontroller.ServerWatchSongs;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import spark.Request;
import spark.Response;

public class ServerStart
{

    /**
     * Called when a remote task finishes; the task monitor and counters are cleared first so the
     * start page built next shows no leftover progress, and that page carries any queued remote
     * error and info messages.
     */
    public String processTaskCompleted(Request request, Response response)
    {
        try
        {
            SongKong.taskMonitor.reset();
            Counters.resetCounters();
            return new StartPage().createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null,null);
        }
        catch (Throwable e)
        {
            //Catch all non checked exceptions and errors
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to recreate start page" + e.getMessage());
            // After logging, an empty body is returned, so the caller gets a blank page instead of
            // an exception.
            return "";
        }
    }

    /**
     * Records acceptance in the general preferences and saves them at once, then rebuilds the
     * index page so it reflects the new setting.
     */
    public String eulaAccepted(Request request, Response response)
     {
         MainWindow.logger.severe("eulaAccepted");
         GeneralPreferences.getInstance().setEula(true);
         GeneralPreferences.getInstance().saveSettings();
         StartPage.recreateIndexPage();
         return "";
     }

    /**
     * Queues the shutdown message and sets the redirect to the index page before calling exit, so
     * both are in place when shutdown begins.
     */
    public String eulaRejected(Request request, Response response)
    {
        MainWindow.logger.severe("eulaRejected");

        SongKong.songKong.addRemoteInfoMsg(InfoMessage.MSG_SHUTDOWN_NOW_COMPLETED.getMsg());
        response.redirect("/index.html");

        ExitWithoutGui exit = new ExitWithoutGui();
        exit.exit();
        return "";
    }

    /**
     * Add selected path to recent list.
     *
     * @param path
     */
    private void addToRecentList(Path path)
    {
        RecentList.getInstance().addToRecentList(path.toFile());
        // Settings are saved straight after each add so the recent list persists.
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }


    /* Checks status of songkong tasks and returns appropiate page to indicate task still running if any found
     */
    private String checkForTasksAlreadyRunning()
    {
        // Only when a remote modify-songs task is flagged as started does the current task choose
        // which progress page to show, with an "already started" message in place of a new launch.
        if(AbstractModifySongsController.isRemoteStarted)
        {
            switch(SongKong.currentTask)
            {
                case STATUS_REPORT:
                {
                    return ServerStatusReport.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_STATUS_REPORT_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case FIX_SONGS:
                {
                    return ServerFixSongs.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_FIX_SONGS_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case RENAME_FILES:
                {
                    return ServerRenameFiles.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_RENAME_FILES_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case NAIM_IMPORT:
                {
                    return ServerNaimImport.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_NAIM_IMPORT_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case META_GRATER:
                {
                    return ServerMetaGrater.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_META_GRATER_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case WATCH_SONGS:
                {
                    return ServerWatchSongs.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_WATCH_SONGS_ALREADY_STARTED.getMsg(),null,null,null);
                }
                
                case DELETE_DUPLICATES:
                {
                    return ServerDeleteDuplicates.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_DELETE_DUPS_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case EDIT_SONGS:
                {
                    return ServerEditSongs.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_EDIT_METADATA_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case UNDO_CHANGES:
                {
                    return ServerUndoChanges.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_UNDO_ALREADY_STARTED.getMsg(),null,null,null);
                }

                case MATCH_ALBUM:
                {
                    return ServerMatchAlbum.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_FIX_SONGS_ALREADY_STARTED.getMsg(),null,null,null);
                }

            }
        }
        // Reached when no modify-songs task is flagged, or when the current task matches none of
        // the cases above; a running remote duplicate deletion is checked separately through its
        // own controller flag.
        if(DeleteDuplicatesController.isRemoteStarted)
        {
            return ServerDeleteDuplicates.getInstanceOf().getProgressPage().createPage(InfoMessage.MSG_DELETE_DUPS_ALREADY_STARTED.getMsg(),null,null,null);
        }
        // Null tells the caller that nothing is running and the launch may go ahead.
        return null;
    }


    /**
     * Parse input and extract paths if there are some defined
     * @param folders
     * @param paths
     */
    public String getPaths(String folders, List<Path> paths)
    {
        // Quotes mark a list of several folders; without any quote the whole text is one path,
        // spaces included.
        if(folders.contains("\""))
        {
            //Match all words between quotes
            Pattern p = Pattern.compile("\"([^\"]++)\"");
            // Each find returns the next quoted run, e.g. "C:\Music" "D:\Live" yields C:\Music and
            // D:\Live, while text outside the quotes is ignored.
            Matcher matcher = p.matcher(folders);
            while (matcher.find())
            {
                String nextPath = matcher.group(1);
                try
                {
                    paths.add(Paths.get(nextPath));
                }
                catch (InvalidPathException ex)
                {
                    // An invalid path stops parsing at once and returns the start page with the
                    // exception text; paths added before it stay in the caller's list.
                    return new StartPage().createPage(ex.getMessage(), null, null, null);
                }
            }
        }
        else
        {
            try
            {
                // Paths.get throws InvalidPathException for text the file system cannot represent
                // as a path.
                paths.add(Paths.get(folders));
            }
            catch (InvalidPathException ex)
            {
                return new StartPage().createPage(ex.getMessage(), null, null, null);
            }
        }
        // Null means parsing succeeded, but the list may still be empty, e.g. for text with a
        // single unmatched quote.
        return null;
    }

    /**
     * @param paths
     * @return start page if problem with these folders
     * @throws IOException
     */
    private String returnStartPageContentsIfInvalidFolder(List<Path> paths) throws IOException
    {
        //each folder has to exist and at least one has to contain songs
        boolean filesFound = false;
        // Folders are checked in list order, so the first missing one is reported even when later
        // ones are fine.
        for(Path path:paths)
        {
            if(!Files.exists(path))
            {
                return new StartPage().createPage(InfoMessage.MSG_FOLDER_NOT_EXIST.getMsg(path), null, null, null);
            }

            BaseFolderGuesser.FindFile ff = new BaseFolderGuesser.FindFile("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
            // The whole tree under the folder is walked, and an IOException from the walk
            // propagates to the caller.
            Files.walkFileTree(path, ff);
            Path songFile = ff.getFilepath();
            // One folder with a song is enough; other folders pass as long as they exist.
            if (songFile != null)
            {
                filesFound = true;
            }

        }

        // Also reached with an empty list, so input that parsed to no path at all ends here too.
        if(!filesFound)
        {
            return new StartPage().createPage(InfoMessage.MSG_NO_SONGS_IN_FOLDER.getMsg(), null, null, null);
        }
        return null;
    }

    /**
     * Shared launch path for folder-based tasks. paths is filled in place by getPaths,
     * isCheckFolderExists turns on the existence and song check, and with isRedirectIfOk false the
     * redirect is left to the caller, which then reads an empty result as success.
     */
    private String processRoute(Request request, Response response, String folder, List<Path> paths, String folderMsg, String routePath, boolean isCheckFolderExists, boolean isRedirectIfOk) throws IOException
    {
        List<Path> finalPaths = new ArrayList<>();
        // The running-task check comes first, so a busy server answers with the progress page even
        // when the folder field is empty.
        String result = checkForTasksAlreadyRunning();
        if(result!=null)
        {
            return result;
        }

        // An empty field is answered with the task-specific prompt passed in folderMsg.
        if (folder==null || folder.length()==0)
        {
            return new StartPage().createPage(folderMsg, null, null, null);
        }

        //Return the index page with warning
        String returnPage = getPaths(folder, paths);
        if(returnPage!=null)
        {
            return returnPage;
        }

        if(isCheckFolderExists)
        {
            returnPage = returnStartPageContentsIfInvalidFolder(paths);
            if(returnPage!=null)
            {
                return returnPage;
            }
        }

        //All folders OK
        if(paths.size()==1)
        {
            // A lone folder that is excluded stops the launch outright, and CmdRemote.currentPaths
            // keeps its previous value.
            Path path = paths.iterator().next();
            // The exclusion test applies only when the user option is on.
            if(UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() && ExcludedFolderFilter.isExcludedPath(path))
            {
                String msg = String.format(InfoMessage.MSG_WARNING_EXCLUDED_FOLDER.getMsg(), path);
                MainWindow.userInfoLogger.warning(msg);
                Errors.addInfo(msg);
                return new StartPage().createPage(msg, null, null, null);
            }
            finalPaths.add(path);
            addToRecentList(path);
        }
        else
        {
            //Remove any excluded paths
            for(Path path:paths)
            {
                // With several folders an excluded one is only skipped and logged, and the rest go
                // ahead.
                if(UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() && ExcludedFolderFilter.isExcludedPath(path))
                {
                    String msg = String.format(InfoMessage.MSG_WARNING_EXCLUDED_FOLDER.getMsg(), path);
                    MainWindow.userInfoLogger.warning(msg);
                    Errors.addInfo(msg);
                    continue;
                }
                finalPaths.add(path);
                // Only folders that pass are added to the recent list.
                addToRecentList(path);
            }
        }

        // Set before the emptiness test, so when every folder was excluded the shared list becomes
        // empty instead of keeping the previous selection.
        CmdRemote.currentPaths = finalPaths;
        if(finalPaths.size()==0)
        {
            return new StartPage().createPage(InfoMessage.MSG_WARNING_ALL_EXCLUDED_FOLDERS.getMsg(), null, null, null);
        }
        if(isRedirectIfOk)
        {
            response.redirect(routePath);
        }
        // An empty string means success whether or not a redirect was set.
        return "";
    }

    /**
     * For tasks that need no folder, so only the running-task check comes before the redirect.
     */
    private String processRouteWithoutFolders(Request request, Response response, String routePath) throws IOException
    {
        String result = checkForTasksAlreadyRunning();
        if(result!=null)
        {
            return result;
        }
        response.redirect(routePath);
        return "";
    }

    /**
     * Processes a route request from the start page depending upon what radio option was chosen on start page
     * @param request
     * @param response
     * @return empty string if redirected ok otherwise content of page to display
     */
    public String processRoutes(Request request,Response response)
    {
        try
        {
            // One folder field serves every task; the task is chosen by which submit name is
            // present in the query.
            String folder = request.queryParams("folder");
            List<Path> paths = new ArrayList<>();

            //StatusReport
            if(request.queryParams("statusreport") !=null)
            {
                // Flags are tested in this order and the first one present wins, so a request
                // carrying two flags runs only the earlier task.
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_STATUS_REPORT_NEED_FOLDER.getMsg(), "/statusreport.select_profile", true, true);
            }

            //FixSongs
            if (request.queryParams("fixsongs") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_FIX_SONGS_NEED_FOLDER.getMsg(), "/fixsongs.select_profile", true, true);
            }

            //RenameFiles
            if (request.queryParams("renamefiles") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_RENAME_FILES_NEED_FOLDER.getMsg(), "/renamefiles.select_profile", true, true);
            }

            //Naim Import
            if (request.queryParams("naimimport") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_NAIM_IMPORT_NEED_FOLDER.getMsg(), "/naimimport.select_profile", true, true);
            }

            //MetaGrater
            if (request.queryParams("metagrater") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_META_GRATER_NEED_FOLDER.getMsg(), "/metagrater.select_profile", true, true);
            }

            //WatchSongs
            if (request.queryParams("watchsongs") != null)
            {
                // Watch songs skips the existence and song check (false), so its folder need not
                // exist or hold songs, though it must still parse.
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_WATCH_FOLDER_NEED_FOLDER.getMsg(), "/watchsongs.select_profile",false, true);
            }

            //DeleteDuplicates
            if (request.queryParams("deletedups") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_DELETE_DUPLICATES_NEED_FOLDER.getMsg(), "/deleteduplicates.select_profile",true, true);
            }

            //Undo Changes
            if (request.queryParams("undochanges") != null)
            {
                // Undo changes also launches without the existence and song check.
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_UNDO_CHANGES_NEED_FOLDER.getMsg(), "/undochanges.select_profile", false, true);
            }

            //Auto Edit
            if (request.queryParams("autoedit") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_AUTO_EDIT_NEED_FOLDER.getMsg(), "/autoedit.select_profile", true, true);
            }

            //Scripter
            if (request.queryParams("scripter") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_SCRIPTER_NEED_FOLDER.getMsg(), "/scripter.select_profile", true, true);
            }

            //EditSongs
            if (request.queryParams("editsongs") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_EDIT_SONGS_NEED_FOLDER.getMsg(), "/editsongs.go", true, true);
            }

            //MatchAlbum
            if (request.queryParams("matchalbum") != null)
            {
                String result = processRoute(request, response, folder, paths,
                    InfoMessage.MSG_MATCH_ALBUM_NEED_FOLDER.getMsg(), "/matchalbum.select_profile",true, false);
                //No redirect from processRoute, MatchAlbum does its own processing first and only redirects
                //if that succeeded too
                if(result.equals(""))
                {
                    // ServerMatchAlbum's own processing runs only after the shared checks passed,
                    // and a non-empty result from it is returned as the page without any redirect.
                    result = ServerMatchAlbum.getInstanceOf().processRoute(request,response,folder);
                }
                if(result.equals(""))
                {
                    response.redirect("/matchalbum.select_profile");
                }
                return result;
            }

            //BandCamp
            if (request.queryParams("bandcamp") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_FIX_SONGS_NEED_FOLDER.getMsg(), "/bandcamp.select_profile", true,true);
            }

            //FixCharSetEncoding
            if (request.queryParams("fixcharsetencoding") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_FIX_SONGS_NEED_FOLDER.getMsg(), "/fixencoding.select_profile", true,true);
            }

            //AddToMusicBrainz
            if (request.queryParams("addtomusicbrainz") != null)
            {
                return processRoute(request, response, folder, paths,
                    InfoMessage.MSG_ADD_TO_MUSICBRAINZ_NEED_FOLDER.getMsg(), "/addtomusicbrainz.select_profile", true,true);
            }

            if (request.queryParams("applylastpreview") != null)
            {
                // Apply last preview uses no folder, so only the running-task check applies.
                return processRouteWithoutFolders(request,response,"/applypreview.go");
            }
            // Reached when none of the known task flags is in the query.
            return new StartPage().createPage("Unable to Find Matching Task", null, null, null);
        }
        catch (Throwable e)
        {
            //Catch all non checked exceptions and errors
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to recreate start page" + e.getMessage());
            // Any failure ends here, including an IOException from the folder walk, and the
            // response is an empty body.
            return "";
        }

    }

}
