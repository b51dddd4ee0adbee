/*
 * Saves the charset-fix task's form inputs into the user preferences and builds that task's HTML
 * options page. saveOptions first saves the preview flag, then the charset settings, then the save
 * settings, and persists all of them with one final call. getOptionsPage builds the page for the
 * paths currently chosen.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.page.FixCharsetEncodingPage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import spark.Request;

/**
 * Fix Charset Encoding Task
 */
public class ServerFixCharsetEncoding extends AbstractServerModifySongs
{
    private static ServerFixCharsetEncoding instance = null;

    protected ServerFixCharsetEncoding()
    {
        // Stores the task detail in the inherited taskDetail field, so it is created once for the
        // single shared instance.
        taskDetail = new FixCharsetEncodingTaskDetail();
    }

    /**
     * @return singleton instance
     */
    public static ServerFixCharsetEncoding getInstanceOf()
    {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null)
        {
            instance = new ServerFixCharsetEncoding();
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
        // Persisting only after every option has been updated means the saved settings reflect the
        // whole form.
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
        UserOption.CHARSET.getUserPref().setValue(req);
        UserOption.IS_OVERRIDE_CHARSET_FOR_INFO.getUserPref().setValue(req);
        UserOption.IS_OVERRIDE_CHARSET_FOR_ID3.getUserPref().setValue(req);
        // The field list comes from the request parameter named after the preference with "Hidden"
        // appended, not from the preference's own parameter name.
        UserOption.FIELDS_FIX_CHARSET.getUserPref().setValue(req.queryParams(UserOption.FIELDS_FIX_CHARSET.getUserPref().getPreferencesName()+"Hidden"));
    }

    /**
     * Set Save Options
     *
     * @param req
     * @param up
     */
    private void setSaveOptions(Request req, UserPreferences up)
    {
        UserOption.IS_SAVE_ITUNES.getUserPref().setValue(req);
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        try
        {
            return new FixCharsetEncodingPage(currentPaths).createPage(null, null, null, null);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // A failure while building the page is logged with its stack trace and then rethrown
            // to the caller.
            throw ex;
        }
    }
}
