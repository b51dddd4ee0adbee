package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.filename.WindowsFileSystem;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

/**
 * Check filesystem type and locality using the Java FileStore API
 */
public class WindowsFilesystemType
{
    /**
     * Check if the root of the path is on an NTFS, FAT, FAT32 or exFAT filesystem
     */
    public static boolean isNTFSOrFAT32(String newPath)
    {
        // A relative path has no root, so it gives false without touching the file system.
        Path root = Paths.get(newPath).getRoot();
        if(root == null)
        {
            return false;
        }
        try
        {
            FileStore fs = Files.getFileStore(root);
            // Exact, case-sensitive comparison of the store's type name against the constants.
            if (fs.type().equals(WindowsFileSystem.NTFS) || fs.type().equals(WindowsFileSystem.FAT) || fs.type().equals(WindowsFileSystem.FAT32)||fs.type().equals(WindowsFileSystem.EX_FAT))
            {
                return true;
            }
            return false;
        }
        catch(IOException ex)
        {
            // Any failure to read the store is treated as not NTFS/FAT.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return false;
        }
    }

    /**
     * Is dir local to computer drive
     *
     * Just base on Volume Serial Number.
     * @param newPath
     * @return
     */
    public static boolean isLocal(String newPath)
    {
        try
        {
            FileStore fileStore = Files.getFileStore(Paths.get(newPath));
            // A volume serial number of 0 counts as not local. Integer.valueOf(0).equals also
            // handles a null or non-Integer attribute, which counts as local. Any exception,
            // including an unsupported attribute, gives false.
            return !Integer.valueOf(0).equals(fileStore.getAttribute("volume:vsn"));
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return false;
        }
    }
}
