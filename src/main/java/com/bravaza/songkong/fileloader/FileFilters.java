package com.bravaza.songkong.fileloader;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Get Files in directories, using relevant FileFilters in the AudioFileFilter etc
 */
public class FileFilters
{
    /**
     * Get music (audio) files of supported type in this folder.
     * NewDirectoryStream, only gets immediate children not further in sub folders
     *
     * @return sorted list of audio files
     */
    public static List<Path> getAudioFilesInFolder(Path parentPath)
    {
        List<Path> files = new ArrayList<Path>();
        AudioFileFilter filter = AudioFileFilter.getInstance();
        // If the folder cannot be opened, the error is recorded and an empty list is returned. A
        // failure on one entry is recorded and only that entry is skipped.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(parentPath))
        {
            for (Path path : stream)
            {
                try
                {
                    if (filter.accept(path))
                    {
                        files.add(path);
                    }
                }
                catch (Exception e)
                {
                    Errors.addError(Strings.nullToEmpty(e.getMessage()), e);
                }

            }
        }
        catch (IOException ioe)
        {
            Errors.addError(Strings.nullToEmpty(ioe.getMessage()), ioe);
            MainWindow.userInfoLogger.log(Level.SEVERE, ">>" + Strings.nullToEmpty(ioe.getMessage()));
        }

        // Sorted by Path natural order, so the result does not depend on the order the file system
        // lists entries.
        Collections.sort(files);
        return files;

    }

    /**
     * Get music (audio) files accepted by the watch folder filter in this folder.
     * NewDirectoryStream, only gets immediate children not further in sub folders
     *
     * @return sorted list of audio files
     */
    public static List<Path> getAudioFilesInWatchFolder(Path parentPath)
    {
        List<Path> files = new ArrayList<Path>();

        // Filtering happens inside the stream. If the folder cannot be opened, the error is
        // recorded and an empty list is returned.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(parentPath, WatchFolderAudioFileFilter.getInstance()))
        {
            for (Path path : stream)
            {
                files.add(path);
            }
        }
        catch (IOException ioe)
        {
            Errors.addError(Strings.nullToEmpty(ioe.getMessage()), ioe);
            MainWindow.userInfoLogger.log(Level.SEVERE, ">>" + Strings.nullToEmpty(ioe.getMessage()));
        }

        Collections.sort(files);
        return files;

    }

    /**
     * Get list of folders in this folder.
     * NewDirectoryStream, only gets immediate children not further in sub folders
     *
     * @return sorted list of folders
     */
    public static List<Path> getFoldersInFolder(Path parentPath)
    {
        List<Path> files = new ArrayList<Path>();

        // Only readable, non-link subfolders that DirFilter accepts are listed.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(parentPath, DirFilter.getInstance()))
        {
            for (Path path : stream)
            {
                files.add(path);
            }
        }
        catch (IOException ioe)
        {
            Errors.addError(Strings.nullToEmpty(ioe.getMessage()), ioe);
            MainWindow.userInfoLogger.log(Level.SEVERE, ">>" + Strings.nullToEmpty(ioe.getMessage()));
        }
        Collections.sort(files);
        return files;

    }

    /**
     * Get list of folders in this folder, or an empty list if this folder is the folder duplicates are moved to.
     * NewDirectoryStream, only gets immediate children not further in sub folders
     *
     * @return sorted list of folders
     */
    public static List<Path> getDuplicatesFoldersInFolder(Path parentPath)
    {
        //If we are Moving Duplicates, then we dont process the duplicate folder
        if (UserOption.COMBO_DUPLICATE_ACTION.getIntValue() == DuplicateAction.DUPLICATE_MOVE.ordinal())
        {
            Path moveDupsFolder = Paths.get(UserOption.DELETE_DUP_ACTION_FOLDER.getTextValue());
            // Paths are compared with equals, without resolving or normalising, so the setting
            // must name the folder in the same form as parentPath.
            if (parentPath.equals(moveDupsFolder))
            {
                // The subfolders of the duplicates folder are never listed.
                return new ArrayList<Path>();
            }
            else
            {
                return FileFilters.getFoldersInFolder(parentPath);
            }
        }
        else
        {
            return FileFilters.getFoldersInFolder(parentPath);
        }
    }

}
