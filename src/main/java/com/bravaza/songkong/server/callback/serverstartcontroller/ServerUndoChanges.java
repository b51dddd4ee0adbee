/*
 * Handles the options form for the undo-changes task. saveOptions stores where to undo from,
 * whether to undo renames and which fields to undo, then the MinimServer rescan flag, and persists
 * once. Unlike the tagging handlers, it saves no preview option.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.page.UndoChangesPage;

import java.nio.file.Path;
import java.util.List;

public class ServerUndoChanges extends AbstractServerModifySongs
{
    private static ServerUndoChanges instance;

    private ServerUndoChanges()
    {
        // Ties the inherited taskDetail to the undo task. The private constructor limits creation
        // to getInstanceOf.
        taskDetail = new UndoChangesTaskDetail();
    }

    public static ServerUndoChanges getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerUndoChanges();
        }
        return instance;
    }

    @Override
    protected void saveOptions(spark.Request req)
    {
        UserPreferences up = UserPreferences.getInstance();
        setBasicOptions(req, up);
        setSaveOptions(req, up);
        up.saveSettingsAndIgnoreException();
    }

    private void setBasicOptions(spark.Request req, UserPreferences up)
    {
        //Undo location
        UserOption.COMBO_UNDO_LOCATION.getUserPref().setValue(req);

        //Undo rename
        UserOption.IS_UNDO_RENAME.getUserPref().setValue(req);

        //Undo fields
        UserOption.IS_UNDO_SOME_FIELDS.getUserPref().setValue(req);

        //Undo fields
        if ((Boolean)UserOption.IS_UNDO_SOME_FIELDS.getUserPref().getValue())
        {
            // The field list and the artwork flag are read only when undoing some fields is on.
            // Otherwise their earlier stored values remain.
            UserOption.UNDO_FIELDS.getUserPref().setValue(req.queryParams(UserOption.UNDO_FIELDS.getUserPref().getPreferencesName() + "Hidden"));
            UserOption.IS_UNDO_ARTWORK.getUserPref().setValue(req);
        }
    }


    private void setSaveOptions(spark.Request req, UserPreferences up)
    {
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
    }

    @Override
    public String getOptionsPage(List<Path> folder)
    {
        return new UndoChangesPage(folder).createPage(null, null, null, null);
    }
}
