/*
 * Handles the options and base-folder setup for the task that renames files and moves them to
 * other folders. saveOptions copies request values into UserOption preferences in the order
 * preview, basic, naming, moving and save, then persists once. configureFileMapping builds a
 * FileMapping for the chosen paths. When the request carries basefolder0, basefolder1 and so on,
 * it replaces the derived base folders with the submitted ones, pairing them with the mapping's
 * distinct folders in order. verifyMaskAgainstExampleDataFromName looks up a stored filename mask
 * by name and passes it to ServerPreferences for checking.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.callback.ServerPreferences;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.RenameFilesPage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls how files are renamed and/or moved to a different folder
 */
public class ServerRenameFiles extends AbstractServerModifySongs
{
    /**
     * Shared instance, created on the first call of getInstanceOf and then reused.
     */
    private static ServerRenameFiles instance;

    protected ServerRenameFiles()
    {
        // Ties the inherited taskDetail to the rename-files task. configureFileMapping later reads
        // its music-file rule from it.
        taskDetail = new RenameFilesTaskDetail();
    }

    public static ServerRenameFiles getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerRenameFiles();
        }
        return instance;
    }



    protected void saveOptions(spark.Request req)
    {
        UserPreferences up = UserPreferences.getInstance();
        savePreviewOption(req);
        setBasicOptions(req, up);
        setFileNamingOptions(req, up);
        setFileMovingOptions(req, up);
        setSaveOptions(req, up);
        // Persist once, after every option group has been copied from the request.
        up.saveSettingsAndIgnoreException();
    }

    /**
     * Inputs guarded by UserInput.isEnabled are copied only when the request marks them as
     * enabled. A disabled control therefore leaves its stored value untouched.
     */
    private void setBasicOptions(spark.Request req, UserPreferences up)
    {
        //Rename Files
        UserOption.COMBO_RENAME_FILE.getUserPref().setValue(req);

        //Move Folder Contents
        UserOption.COMBO_MOVE_FOLDER_CONTENTS.getUserPref().setValue(req);

        //Use Windows Compatible Names
        if(UserInput.isEnabled(req,UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES))
        {
            UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES.getUserPref().setValue(req);
        }


        //Set Maximum Path Length
        UserOption.IS_SET_MAX_PATH_LENGTH.getUserPref().setValue(req);
        if(!(Boolean)UserOption.IS_SET_MAX_PATH_LENGTH.getUserPref().getValue())
        {
            //do nothing
        }

        //Set Maximum Path Length
        String maxFilePath = UserInput.getTextValue(req,UserOption.MAX_PATH_LENGTH);
        // A null value means the field was absent, so the stored maximum path length is kept. An
        // empty string is not null and would still be stored.
        if(maxFilePath!=null)
        {
            UserOption.MAX_PATH_LENGTH.getUserPref().setValue(maxFilePath);
        }

        //Set Maximum Filename Length
        if(UserInput.isEnabled(req,UserOption.COMBO_WINDOWS_FILE_LENGTH))
        {
            UserOption.COMBO_WINDOWS_FILE_LENGTH.getUserPref().setValue(req);
        }
    }

    private void setSaveOptions(spark.Request req, UserPreferences up)
    {
        //Rescan Minim Server
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
    }

    /**
     * Each mask is stored only when its input is enabled and its text is non-empty, so submitting
     * a blank mask keeps the previous one.
     */
    private void setFileNamingOptions(spark.Request req, UserPreferences up)
    {
        //Remove Ascii Characters
        UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII.getUserPref().setValue(req);

        //Rename Filename Only
        UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY.getUserPref().setValue(req);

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
    }

    /**
     * Each move flag is kept consistent with its folder. If the flag is on but the folder text is
     * null or empty, the flag is switched back off. For example, ticking move with an empty folder
     * box saves the flag as false and keeps the old folder.
     */
    private void setFileMovingOptions(spark.Request req, UserPreferences up)
    {
        //Move To Folder
        UserOption.IS_MOVE_FOLDER.getUserPref().setValue(req);
        if((Boolean) UserOption.IS_MOVE_FOLDER.getUserPref().getValue())
        {
            String moveFolder = UserInput.getTextValue(req, UserOption.MOVE_FOLDER);
            if ((moveFolder != null) && (moveFolder.length() > 0))
            {
                UserOption.MOVE_FOLDER.getUserPref().setValue(moveFolder);
            }
            else
            {
                //Must be entered together
                UserOption.IS_MOVE_FOLDER.getUserPref().setValue(false);
            }
        }

        //Move To Unmatched Folder
        UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().setValue(req);
        if((Boolean) UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().getValue())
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
    }

    /** Configurable Base Folders
     */
    protected FileMapping configureFileMapping(spark.Request request, List<Path> path)
    {
        // The paths are first mapped with their derived base folders. The boolean passed to
        // configureBaseFolders comes from the task detail.
        FileMapping fileMapping = new FileMapping(path, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        // A missing basefolder0 parameter signals that no override was submitted, so the derived
        // mapping is returned unchanged.
        String baseFolder = request.queryParams("basefolder0");
        if(baseFolder==null)
        {
            //No configuration present so use those derived from fileMapping on creation
            return fileMapping;
        }
        else
        {
            List<String>baseFolders = new ArrayList<String>();
            int index=0;
            // Collects basefolder0, basefolder1 and so on until the first missing index, so a gap
            // ends the list. For example, basefolder0 and basefolder2 without basefolder1 yields
            // one folder.
            while(true)
            {
                baseFolder =  request.queryParams("basefolder"+index);
                if(baseFolder==null)
                {
                    break;
                }
                else
                {
                    baseFolders.add(baseFolder);
                    index++;
                }
            }

            // The override must supply exactly one base folder per distinct folder. With 3
            // distinct folders and 2 submitted, the exception message reads "Expected 3 base
            // folders but received 2".
            if(baseFolders.size()!=fileMapping.getDistinctFolders().size())
            {
                throw new IllegalArgumentException("Expected "+fileMapping.getDistinctFolders().size()+" base folders but received "+baseFolders.size());
            }

            //Clear existing mapping
            fileMapping.getPathToBaseMapping().clear();
            // Both directions of the mapping are emptied so that no derived entry survives
            // alongside the submitted ones.
            fileMapping.getBaseToPathMapping().clear();

            //Reset mapping based on configuration
            int i=0;
            // Submitted folders are paired by position with the iteration order of
            // getDistinctFolders, so the page must send them in that same order.
            for(Path p :fileMapping.getDistinctFolders())
            {
                fileMapping.setBaseFolder(p, Paths.get(baseFolders.get(i)));
                i++;
            }
            return fileMapping;
        }

    }


    public String getOptionsPage(List<Path> folder)
    {
        // Builds the rename options page for the selected folders, passing null for all four
        // createPage arguments.
        return new RenameFilesPage(folder).createPage(null, null, null, null);
    }

    /**
     * The request body is used as the mask name. The mask stored under that name is then checked
     * against example data by a new ServerPreferences.
     */
    public String verifyMaskAgainstExampleDataFromName(spark.Request req, spark.Response res)
    {
        String exampleMaskName = req.body();
        MainWindow.logger.severe("exampleMaskName:"+exampleMaskName+":");
        String exampleMask = RenameMaskPreferences.getInstance().getFilenameMaskByName(exampleMaskName);
        return new ServerPreferences().verifyMaskAgainstExampleData(req,exampleMask);
    }
}
