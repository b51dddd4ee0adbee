/*
 * Web-remote handlers that save edits the user made to a set of songs. getTask builds a file
 * mapping for the first current path, using the base folder named in the request. It also builds a
 * Task that writes the submitted field changes for the listed song record numbers and then runs
 * the controller with an EditSongsSongSaver. The overridden saveOptions reads the artwork size and
 * rescan settings from form fields. The two-argument saveOptions instead takes the artwork size
 * from the raw request body. This flow has no options page.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.songsaver.EditSongsSongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.EditSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import spark.QueryParamsMap;
import spark.Request;
import spark.Response;

/**
 * Edit Songs
 */
public class ServerEditSongs extends AbstractServerModifySongs
{
    /**
     * The name of the form field that holds the base folder for the edited path.
     */
    public static final String FIELDNAME_BASEFOLDER = "basefolder";

    private static ServerEditSongs instance = null;

    private ServerEditSongs()
    {
        // The task detail for edit songs, held in the inherited field.
        taskDetail = new EditSongsTaskDetail();
    }

    /**
     * Provide access to Singleton
     * @return
     */
    public static ServerEditSongs getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerEditSongs();
        }
        return instance;
    }

    /**
     * File mapping for the path, based on the base folder sent with the request
     *
     * @param request
     * @param path
     * @return
     */
    protected FileMapping configureFileMapping(final Request request,final Path path)
    {
        // If the field is absent, baseFolder is null and Paths.get below throws
        // NullPointerException.
        String baseFolder = request.queryParams(FIELDNAME_BASEFOLDER);

        FileMapping fileMapping = new FileMapping(path);

        //Replace the default mappings with the base folder from the request
        fileMapping.getPathToBaseMapping().clear();
        // Both directions are cleared so that the only mapping left is the one set next, between
        // the path and the requested base folder.
        fileMapping.getBaseToPathMapping().clear();
        fileMapping.setBaseFolder(path, Paths.get(baseFolder));
        return fileMapping;

    }

    @Override
    protected void saveOptions(final Request req)
    {
        UserOption.ARTWORK_MAX_SIZE.getUserPref().setValue(req);
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
        UserPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    @Override
    protected AbstractServerModifySongs.Task getTask(Request request, List<Path> paths)
    {
        // Only the first current path is used; an empty list throws IndexOutOfBoundsException.
        return new Task(configureFileMapping(request,paths.get(0)),getController(),request.queryMap());
    }

    /**
     * Task To Run in a Seperate Thread
     */
    class Task extends AbstractServerModifySongs.Task
    {
        private QueryParamsMap queryMap;

        public Task(FileMapping fileMapping,AbstractModifySongsController controller,QueryParamsMap queryMap)
        {
            super(fileMapping,controller);
            this.queryMap = queryMap;
        }

        public void run()
        {
            try
            {
                // Preview is turned off, so the edits are always written to the files.
                AbstractModifySongsController.setPreview(false);
                // Counters are reset so progress reflects only this run.
                Counters.resetCounters();

                List<Integer> recNos = getRecNos(queryMap);

                SaveSongEditsHelper helper = new SaveSongEditsHelper();
                helper.saveUserChanges(recNos, queryMap, false);


                // The group is keyed on the first mapped path and holds exactly the songs whose
                // changes were just saved.
                SongGroup songGroup = new SongGroup(fileMapping.getPaths().iterator().next());
                songGroup.addSongIds(recNos);
                controller.start(fileMapping,new EditSongsSongSaver("cancel",songGroup));
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                CmdLogger.log("songkong:server unable to start edit songs:" + ex.getMessage());
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
                // Setting the flag lets progress polling finish instead of waiting for a run that
                // failed to start.
                EditSongsController.isRemoteCompleted = true;
            }
        }
    }

    /**
     * Obtain recnos from query map
     * @param queryMap
     * @return
     */
    private List<Integer> getRecNos(QueryParamsMap queryMap)
    {
        // SONGS is a comma-separated list; for example "3,7" gives [3, 7]. A non-integer or empty
        // entry makes Integer.valueOf throw NumberFormatException.
        String[] nos = queryMap.value("SONGS").split(",");
        List<Integer> recNos = new ArrayList<Integer>();
        for(String no:nos)
        {
            recNos.add(Integer.valueOf(no));
        }
        return recNos;
    }




    /**
     * No options page
     * @param currentPaths
     * @return
     */
    public String getOptionsPage(final List<Path> currentPaths)
    {
        // Returns null because this flow has no options page.
        return null;
    }

    public String updateArtwork(Request request, Response response)
    {
        return new SaveSongEditsHelper().updateArtwork(request, response);
    }

    /**
     * Save Options
     *
     * @param request
     * @param response
     * @return
     */
    public String saveOptions(Request request, Response response)
    {
        try
        {
            // The whole request body is taken as the value; any exception is logged, and an empty
            // string is returned either way.
            UserOption.ARTWORK_MAX_SIZE.getUserPref().setValue(request.body());
            UserPreferences.getInstance().saveSettingsAndIgnoreException();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        return "";
    }


}
