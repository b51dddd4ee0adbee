package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.page.MetaGraterPage;

import java.nio.file.Path;
import java.util.List;

import spark.Request;

/**
 * Server MetaGraterTaskDetail Callback
 */
public class ServerMetaGrater extends AbstractServerModifySongs
{
    private static ServerMetaGrater instance = null;

    protected ServerMetaGrater()
    {
        taskDetail = new MetaGraterTaskDetail();
    }

    /**
     * @return singleton instance
     */
    public static ServerMetaGrater getInstanceOf()
    {
        if (instance == null)
        {
            instance = new ServerMetaGrater();
        }
        return instance;
    }

    /**
     * Save the users page inputw
     * <p>
     * @param req from webpage
     */
    @Override
    protected void saveOptions(Request req)
    {
        UserPreferences up = UserPreferences.getInstance();

        savePreviewOption(req);
        setBasicOptions(req, up);
        setSaveOptions(req, up);
        up.saveSettingsAndIgnoreException();
    }

    /**
     * Save basic options
     * <p>
     *
     * @param req from webpage
     * @param up  userpreferences
     */
    private void setBasicOptions(Request req, UserPreferences up)
    {
        //These options are read from their hidden fields
        UserOption.FIELDS_DELETE.getUserPref().setValue(req.queryParams(UserOption.FIELDS_DELETE.getUserPref().getPreferencesName()+"Hidden"));
        UserOption.FIELDS_ARTWORK_DELETE.getUserPref().setValue(req.queryParams(UserOption.FIELDS_ARTWORK_DELETE .getUserPref().getPreferencesName()+"Hidden"));
    }

    /**
     * Set Save Options
     *
     * @param req
     * @param up
     */
    private void setSaveOptions(Request req, UserPreferences up)
    {
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
        UserOption.IS_FORCE_SAVE.getUserPref().setValue(req);
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        return new MetaGraterPage(currentPaths).createPage(null, null, null, null);
    }
}
