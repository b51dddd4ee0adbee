/*
 * Handles the options form for the status report task. It stores the field-completeness selection
 * and the minimum artwork width from the request, then persists the preferences.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.page.StatusReportPage;

import java.nio.file.Path;
import java.util.List;

public class ServerStatusReport extends AbstractServerModifySongs
{
    private static ServerStatusReport instance;

    /**
     * The private constructor leaves getInstanceOf as the only way to obtain the handler.
     */
    private ServerStatusReport()
    {
        taskDetail = new StatusReportTaskDetail();
    }

    public static ServerStatusReport getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerStatusReport();
        }
        return instance;
    }



    protected void saveOptions(spark.Request req)
    {
        UserPreferences up = UserPreferences.getInstance();

        // The selected fields arrive in the parameter named after the preference plus "Hidden" and
        // are stored as that raw string. No preview option is saved by this handler.
        UserOption.FIELDS_COMPLETENESS.getUserPref().setValue(req.queryParams(UserOption.FIELDS_COMPLETENESS.getUserPref().getPreferencesName() + "Hidden"));

        //Artwork Completeness
        UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH.getUserPref().setValue(req);

        up.saveSettingsAndIgnoreException();
    }

    @Override
    public String getOptionsPage(List<Path> folder)
    {
        return new StatusReportPage(folder).createPage(null,null,null,null);
    }
}
