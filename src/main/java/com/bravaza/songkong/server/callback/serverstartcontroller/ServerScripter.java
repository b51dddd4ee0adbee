/*
 * Handles the options form for the scripter task, with one shared handler that holds a
 * ScripterTaskDetail. saveOptions stores the preview option, the overall script and the save flags
 * from the request into UserOption preferences, then persists once. The handler can also resolve a
 * stored filename mask from the name in the request body and pass it to ServerPreferences for
 * verification.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.callback.ServerPreferences;
import com.bravaza.songkong.server.page.ScripterPage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.List;

public class ServerScripter extends AbstractServerModifySongs
{
    /**
     * Shared instance, created lazily by getInstanceOf.
     */
    private static ServerScripter instance;

    protected ServerScripter()
    {
        taskDetail = new  ScripterTaskDetail();
    }

    public static ServerScripter getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerScripter();
        }
        return instance;
    }

    @Override
    protected void saveOptions(spark.Request req)
    {
        UserPreferences up = UserPreferences.getInstance();
        savePreviewOption(req);
        setBasicOptions(req, up);
        setSaveOptions(req, up);
        // Persisting comes last so that the script and every save flag set above are written
        // together.
        up.saveSettingsAndIgnoreException();
    }

    private void setBasicOptions(spark.Request req, UserPreferences up)
    {
        // The overall script is the only basic option, and it is set directly from the request.
        UserOption.OVERALL_SCRIPT.getUserPref().setValue(req);
    }

    private void setSaveOptions(spark.Request req, UserPreferences up)
    {
        //Rescan Minim Server
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);

        //Save genre as text
        UserOption.IS_SAVE_GENRE_AS_TEXT.getUserPref().setValue(req);

        //Save iTunes Info
        UserOption.IS_SAVE_ITUNES.getUserPref().setValue(req);
    }


    public String getOptionsPage(List<Path> folder)
    {
        return new ScripterPage(folder).createPage(null, null, null, null);
    }

    /**
     * The request body is used as the mask name, and the mask found under it is verified against
     * example data.
     */
    public String verifyMaskAgainstExampleDataFromName(spark.Request req, spark.Response res)
    {
        String exampleMaskName = req.body();
        MainWindow.logger.severe("exampleMaskName:"+exampleMaskName+":");
        String exampleMask = RenameMaskPreferences.getInstance().getFilenameMaskByName(exampleMaskName);
        return new ServerPreferences().verifyMaskAgainstExampleData(req,exampleMask);
    }

}
