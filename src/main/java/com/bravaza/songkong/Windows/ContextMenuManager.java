package com.bravaza.songkong.Windows;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.util.logging.Level;

/**
 * Adds entries to the Windows Explorer context menu by writing shell verbs into the current
 * user's registry classes, so no administrator rights are needed. Does nothing on other platforms.
 */
public class ContextMenuManager
{
    private static final String CLASSES = "Software\\Classes\\";

    /** Verbs for files of one type, whatever program the type is associated with */
    private static final String FILE_TYPE_SHELL = CLASSES + "SystemFileAssociations\\%s\\shell\\%s";

    /** Verbs for folders */
    private static final String FOLDER_SHELL = CLASSES + "Directory\\shell\\%s";

    private ContextMenuManager()
    {
    }

    /**
     * Add a menu entry for files with this suffix
     *
     * @param internalName name of the verb, e.g. SongKong.Match
     * @param displayName  text of the menu entry
     * @param fileSuffix   suffix with its dot, e.g. .mp3
     * @param launchCmd    command run on the clicked file, %1 is replaced by its path
     * @return true if the entry was written
     */
    public static boolean createContextMenu(String internalName, String displayName, String fileSuffix, String launchCmd)
    {
        return createVerb(String.format(FILE_TYPE_SHELL, fileSuffix, internalName), displayName, launchCmd);
    }

    /**
     * Add a menu entry for folders
     *
     * @param internalName name of the verb, e.g. SongKong.Match
     * @param displayName  text of the menu entry
     * @param launchCmd    command run on the clicked folder, %1 is replaced by its path
     * @return true if the entry was written
     */
    public static boolean createContextMenu(String internalName, String displayName, String launchCmd)
    {
        return createVerb(String.format(FOLDER_SHELL, internalName), displayName, launchCmd);
    }

    private static boolean createVerb(String verbKey, String displayName, String launchCmd)
    {
        if (!Platform.isWindows())
        {
            return false;
        }
        try
        {
            String commandKey = verbKey + "\\command";
            Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, commandKey);
            Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, verbKey, "", displayName);
            Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, commandKey, "", launchCmd);
            return true;
        }
        catch (Win32Exception | UnsatisfiedLinkError ex)
        {
            MainWindow.logger.log(Level.WARNING, "Unable to add context menu " + verbKey + ":" + ex.getMessage(), ex);
            return false;
        }
    }
}
