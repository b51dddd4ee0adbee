/*
 * Registers shell context-menu entries that launch the installed executable on a chosen file or
 * folder with one of three options: buildFixLaunchCommand (-m), buildDeleteDuplicatesLaunchCommand
 * (-d) or buildUndoLaunchCommand (-r). addContextMenu registers all three once per audio format
 * suffix, and addFolderContextMenu registers them once for folders. Both pick an internal name
 * with a "32" variant when the JVM architecture string lacks "64". Every launch string comes from
 * buildLaunchCommand, so changing the executable or its arguments there changes every entry.
 */
package com.bravaza.songkong.Windows;

import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;

public class AddContextMenu
{
    /**
     * Adds Context Menus for all supported file types
     */
    public static void addContextMenu()
    {
        //Try and add to context menu for each filetype
        for (AudioFormat audioFormat : AudioFormat.values())
        {
            // The command and the 32/64 choice do not depend on the format, yet both are
            // recomputed on every pass.
            String launchCmd = buildFixLaunchCommand();

            //Use 32 Command for 32Bit OS
            String internalName ="SongKong.Match";
            String osArch = System.getProperty("os.arch").toLowerCase();
            // os.arch reports the JVM's architecture: for example "amd64" keeps the 64-bit name,
            // while "x86" switches to the 32 name.
            if (!osArch.contains("64"))
            {
                internalName = "SongKong32.Match";
            }

            // Formats with an empty suffix are skipped, since "." alone would not name a file
            // type.
            if (audioFormat.getFileSuffix().length() > 0)
            {
                boolean success = ContextMenuManager.createContextMenu(internalName, InfoMessage.MSG_CONTEXT_FIX_SONGS.getMsg(), "." + audioFormat.getFileSuffix(), launchCmd);
                // Logs the format and whether creation succeeded; a failure does not stop the loop
                // or the later entries.
                MainWindow.logger.warning(audioFormat + ":AddContextMenu:" + success);
            }

            //Delete duplicates
            internalName = "SongKong.DeleteDuplicates";
            launchCmd = buildDeleteDuplicatesLaunchCommand();
            if (!osArch.contains("64"))
            {
                internalName = "SongKong32.DeleteDuplicates";
            }

            if (audioFormat.getFileSuffix().length() > 0)
            {
                boolean success = ContextMenuManager.createContextMenu(internalName,  InfoMessage.MSG_CONTEXT_DELETE_DUPLICATE_SONGS.getMsg(), "." + audioFormat.getFileSuffix(), launchCmd);
                MainWindow.logger.warning(audioFormat + ":AddContextMenu:" + success);
            }

            //Undo Changes
            internalName         = "SongKong.UndoChanges";
            launchCmd = buildUndoLaunchCommand();
            if (!osArch.contains("64"))
            {
                internalName = "SongKong32.UndoChanges";
            }

            if (audioFormat.getFileSuffix().length() > 0)
            {
                boolean success = ContextMenuManager.createContextMenu(internalName, InfoMessage.MSG_CONTEXT_UNDO_CHANGES_TO_SONGS.getMsg(), "." + audioFormat.getFileSuffix(), launchCmd);
                MainWindow.logger.warning(audioFormat + ":AddContextMenu:" + success);
            }
        }
    }

    /**
     * Adds Folder context menu, a single menu shared for all filetypes.
     */
    public static void addFolderContextMenu()
    {
        //Use 32Bit Command on 32Bit OS
        String osArch = System.getProperty("os.arch").toLowerCase();

        //Fix
        String launchCmd = buildFixLaunchCommand();
        String internalName = "SongKong.Match";
        if (!osArch.contains("64"))
        {
            internalName = "SongKong32.Match";
        }
        String displayName = InfoMessage.MSG_CONTEXT_FIX_SONGS.getMsg();
        // The folder entry uses the createContextMenu overload without a suffix, and its result is
        // not checked or logged.
        ContextMenuManager.createContextMenu(internalName, displayName, launchCmd);

        //Delete duplicates
        launchCmd     = buildDeleteDuplicatesLaunchCommand();
        internalName = "SongKong.DeleteDuplicates";
        if (!osArch.contains("64"))
        {
            internalName = "SongKong32.DeleteDuplicates";
        }
        displayName = InfoMessage.MSG_CONTEXT_DELETE_DUPLICATE_SONGS.getMsg();
        ContextMenuManager.createContextMenu(internalName, displayName, launchCmd);

        //Undo Changes
        launchCmd     = buildUndoLaunchCommand();
        internalName = "SongKong.Undo";
        if (!osArch.contains("64"))
        {
            internalName = "SongKong32.Undo";
        }
        displayName = InfoMessage.MSG_CONTEXT_UNDO_CHANGES_TO_SONGS.getMsg();
        ContextMenuManager.createContextMenu(internalName, displayName, launchCmd);
    }

    /**
     * Build launch command
     */
    protected static String buildFixLaunchCommand()
    {
        return buildLaunchCommand("-m");
    }

    /**
     * Build launch command to delete duplicates
     */
    protected static String buildDeleteDuplicatesLaunchCommand()
    {
        return buildLaunchCommand("-d");
    }

    /**
     * Build launch command to undo changes
     */
    protected static String buildUndoLaunchCommand()
    {
        return buildLaunchCommand("-r");
    }

    /**
     * Launch command
     */
    protected static String buildLaunchCommand(String option)
    {
        // For install path P and option -m this yields "P\<exe>" -g -m "%1"; the quotes keep paths
        // with spaces as single arguments, and %1 is the shell placeholder for the clicked item.
        return "\"" + FolderCopying.getWindowsInstallPath() + "\\SongKong.exe\" -g " +option+" \"%1\"";
    }
}
