/*
 * Controller for the automatic edit task, kept as one lazily created instance. saveOptions copies
 * the preview choice and the capitalizer, find-and-replace and trim settings from the request into
 * user options, then saves the preferences. The options page comes from AutoEditPage.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.page.AutoEditPage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import spark.Request;

public class ServerAutoEdit extends AbstractServerModifySongs
{
    private static ServerAutoEdit instance;

    protected ServerAutoEdit()
    {
        super();
        // The task detail is set after super() so that the inherited task logic uses the auto-edit
        // detail.
        taskDetail =  new AutoEditTaskDetail();
    }

    public static ServerAutoEdit getInstanceOf()
    {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if(instance==null)
        {
            instance =  new ServerAutoEdit();
        }
        return instance;
    }

    @Override
    protected void saveOptions(Request req)
    {
        // Any exception is printed and logged but not rethrown. Because the final save is inside
        // the try, a failure in one setter leaves the later setters unrun and
        // saveSettingsAndIgnoreException uncalled.
        try
        {
            UserPreferences up = UserPreferences.getInstance();
            // Inherited helper; it runs before the feature settings, as in the other controllers.
            savePreviewOption(req);
            setBasicOptions(req, up);
            setCapitalizerOptions(req, up);
            setFindReplaceOptions(req, up);
            setTrimOptions(req, up);
            up.saveSettingsAndIgnoreException();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * The three on/off switches for capitalizing, find-and-replace and trimming.
     */
    private void setBasicOptions(Request req, UserPreferences up)
    {
        UserOption.IS_CAPITALIZER.getUserPref().setValue(req);
        UserOption.IS_FIND_AND_REPLACE.getUserPref().setValue(req);
        UserOption.IS_TRIM.getUserPref().setValue(req);
    }

    private void setCapitalizerOptions(Request req, UserPreferences up)
    {

        // Field lists come from a parameter named after the preference plus "Hidden", not from the
        // visible control; a preference named "x" is read from "xHidden".
        UserOption.FIELDS_CAPITALIZER.getUserPref().setValue(req.queryParams(UserOption.FIELDS_CAPITALIZER.getUserPref().getPreferencesName() + "Hidden"));
        UserOption.COMBO_CAPITALIZE.getUserPref().setValue(req);

        UserOption.IS_CAPITALIZER_LOWERCASE.getUserPref().setValue(req);
        // Each word list is replaced only when its switch is on, and the switch has just been
        // updated from this request. When the switch is off, the word list saved earlier is kept.
        if(UserOption.IS_CAPITALIZER_LOWERCASE.getBooleanValue())
        {
            UserOption.CAPITALIZER_LOWERCASE.getUserPref().setValue(req.queryParams(UserOption.CAPITALIZER_LOWERCASE.getUserPref().getPreferencesName() + "Hidden"));
        }

        UserOption.IS_CAPITALIZER_UPPERCASE.getUserPref().setValue(req);
        if(UserOption.IS_CAPITALIZER_UPPERCASE.getBooleanValue())
        {
            UserOption.CAPITALIZER_UPPERCASE.getUserPref().setValue(req.queryParams(UserOption.CAPITALIZER_UPPERCASE.getUserPref().getPreferencesName() + "Hidden"));
        }

        UserOption.IS_CAPITALIZER_KEEP.getUserPref().setValue(req);
        if(UserOption.IS_CAPITALIZER_KEEP.getBooleanValue())
        {
            UserOption.CAPITALIZER_KEEP.getUserPref().setValue(req.queryParams(UserOption.CAPITALIZER_KEEP.getUserPref().getPreferencesName() + "Hidden"));
        }
   }

    private void setFindReplaceOptions(Request req, UserPreferences up)
    {
        // Uses the same "Hidden" parameter convention for the fields that find-and-replace applies
        // to.
        UserOption.FIELDS_FIND_AND_REPLACE.getUserPref().setValue(req.queryParams(UserOption.FIELDS_FIND_AND_REPLACE.getUserPref().getPreferencesName() + "Hidden"));
        UserOption.FIND.getUserPref().setValue(req);
        UserOption.COMBO_FIND_AND_REPLACE_MATCH_AS.getUserPref().setValue(req);
        UserOption.IS_MATCH_CASE.getUserPref().setValue(req);
        UserOption.REPLACE.getUserPref().setValue(req);
    }

    private void setTrimOptions(Request req, UserPreferences up)
    {
        // Uses the same "Hidden" parameter convention for the fields to trim; the three following
        // switches choose trimming at the start, at the end and of doubled spaces.
        UserOption.FIELDS_TRIM.getUserPref().setValue(req.queryParams(UserOption.FIELDS_TRIM.getUserPref().getPreferencesName() + "Hidden"));
        UserOption.IS_TRIM_START.getUserPref().setValue(req);
        UserOption.IS_TRIM_END.getUserPref().setValue(req);
        UserOption.IS_TRIM_DOUBLE.getUserPref().setValue(req);
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        return new AutoEditPage(currentPaths).createPage(null, null, null, null);
    }

}
