/*
 * Extends ServerFixSongs's option handling for the folder-watching task. saveOptions first runs
 * the inherited save, then stores renaming and moving options and persists a second time.
 * setFormatOptions adds a check-files delay on top of the inherited format options. The renaming
 * rules follow those of ServerRenameFiles, except that the maximum path length is read only when
 * its flag is set.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.WatchSongsPage;

import java.nio.file.Path;
import java.util.List;

/** Monitor folders for changes
 *
 */

public class ServerWatchSongs extends ServerFixSongs
{
    private static ServerWatchSongs instance;


    private ServerWatchSongs()
    {
        // This runs after the ServerFixSongs constructor, so this assignment decides the task
        // detail the shared handler uses.
        taskDetail = new WatchSongsTaskDetail();

    }

    public static ServerWatchSongs getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerWatchSongs();
        }
        return instance;
    }

    public String getOptionsPage(List<Path> folder)
    {
        return new WatchSongsPage(folder).createPage(null, null, null, null);
    }

    @Override
    protected void saveOptions(spark.Request req)
    {
        // The inherited options are stored and saved first. The renaming options follow and are
        // persisted by the second save below.
        super.saveOptions(req);

        UserPreferences up = UserPreferences.getInstance();
        setRenamingOptions(req,up);
        up.saveSettingsAndIgnoreException();
    }

    /**
     * Masks are stored only when enabled and non-empty. Each move flag is turned back off when its
     * folder text is null or empty, so the flag and folder stay consistent.
     */
    protected void setRenamingOptions(spark.Request req,UserPreferences up)
    {
        //Rename Files
        UserOption.COMBO_RENAME_FILE.getUserPref().setValue(req);

        //Rename mask
        if(UserInput.isEnabled(req,UserOption.RENAME_MASK))
        {
            String renameMask = UserInput.getTextValue(req, UserOption.RENAME_MASK);
            if(!Strings.isNullOrEmpty(renameMask))
            {
                UserOption.RENAME_MASK.getUserPref().setValue(renameMask);
            }
        }

        //Compilation Mask
        if(UserInput.isEnabled(req,UserOption.COMPILATION_MASK))
        {
            String compMask = UserInput.getTextValue(req, UserOption.COMPILATION_MASK);
            if(!Strings.isNullOrEmpty(compMask))
            {
                UserOption.COMPILATION_MASK.getUserPref().setValue(compMask);
            }
        }

        //Is Remove Ascii
        UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII.getUserPref().setValue(req);

        //Is Rename Filename Only
        UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY.getUserPref().setValue(req);

        //Is Move To Folder
        UserOption.IS_MOVE_FOLDER.getUserPref().setValue(req);

        // getBooleanValue reads the flag that was just stored from the request, so the folder text
        // is examined only when moving is on.
        if (UserOption.IS_MOVE_FOLDER.getBooleanValue())
        {
            String moveFolder = UserInput.getTextValue(req, UserOption.MOVE_FOLDER);
            if ((moveFolder != null) && (moveFolder.length() > 0))
            {
                UserOption.MOVE_FOLDER.getUserPref().setValue(moveFolder);
            } else
            {
                //Must be entered together
                UserOption.IS_MOVE_FOLDER.getUserPref().setValue(false);
            }
        }

        //Is Move To Unmatched Folder
        UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().setValue(req);
        if (UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue())
        {
            String moveUnmatchedFolder = UserInput.getTextValue(req, UserOption.MOVE_UNMATCHED_FOLDER);
            if ((moveUnmatchedFolder != null) && (moveUnmatchedFolder.length() > 0))
            {
                UserOption.MOVE_UNMATCHED_FOLDER.getUserPref().setValue(moveUnmatchedFolder);
            } else
            {
                //Must be entered together
                UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().setValue(false);
            }
        }

        //Move Folder Contents
        UserOption.COMBO_MOVE_FOLDER_CONTENTS.getUserPref().setValue(req);

        //Use Windows Compatible Names
        if(UserInput.isEnabled(req,UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES))
        {
            UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES.getUserPref().setValue(req);
        }

        //Set Maximum Path Length
        UserOption.IS_SET_MAX_PATH_LENGTH.getUserPref().setValue(req);
        // The maximum path length is read only while the limit flag is set, so turning the limit
        // off keeps the old length stored.
        if(UserOption.IS_SET_MAX_PATH_LENGTH.getBooleanValue())
        {
            String maxFilePath = UserInput.getTextValue(req,UserOption.MAX_PATH_LENGTH);
            if(maxFilePath!=null)
            {
                UserOption.MAX_PATH_LENGTH.getUserPref().setValue(maxFilePath);
            }
        }

        //Set Maximum Filename Length
        if(UserInput.isEnabled(req,UserOption.COMBO_WINDOWS_FILE_LENGTH))
        {
            UserOption.COMBO_WINDOWS_FILE_LENGTH.getUserPref().setValue(req);
        }

    }
    protected void setFormatOptions(spark.Request req, UserPreferences up)
    {
        // The inherited format options are set first, then the delay before files are checked.
        super.setFormatOptions(req,up);
        UserOption.CHECK_FILES_DELAY.getUserPref().setValue(req);
    }
}
