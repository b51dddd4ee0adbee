package com.bravaza.songkong.laf.windows;

import com.bravaza.songkong.analyse.filename.WindowsFileSystem;
import com.bravaza.songkong.ui.MainWindow;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

public class WindowsFilesystemType
{
    /**
     * Determine if the drive is NTFS or FAT if it is return true
     *<p> If the path has no root also false
     * @param newPath to check
     */
    public static boolean isNTFSOrFAT32(String newPath)
    {
        //Check path has a root if not return false
        Path root = Paths.get(newPath).getRoot();

        // A relative path such as "music\a.mp3" has no root and is rejected without touching the
        // disk.
        if(root == null)
        {
            return false;
        }
        else
        {
            //Drill down to find filesystem type, which must be Fat or NTFS
            try
            {
                // Only the root is queried, so the rest of the path need not exist.
                FileStore fs = Files.getFileStore(root);
                // FileStore.type() strings are compared by exact equality against the listed
                // types.
                if(fs.type().equals(WindowsFileSystem.NTFS) || fs.type().equals(WindowsFileSystem.FAT)
                    || fs.type().equals(WindowsFileSystem.FAT32) || fs.type().equals(WindowsFileSystem.EX_FAT))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch(IOException io)
            {
                // A failure such as an absent drive is logged and treated as not NTFS or FAT.
                MainWindow.logger.log(Level.SEVERE, io.getMessage(), io);
                return false;
            }
        }
    }



    /**
     * Determine if the path is on a local drive
     *
     * @param newPath to check
     * @return true if local, false if not or if it could not be determined
     */
    public static boolean isLocal(String newPath)
    {
        try
        {
            // The full path is used, so it must exist or this throws. "volume:vsn" is
            // Windows-only; on other platforms getAttribute throws and the result is false.
            FileStore fileStore = Files.getFileStore(Paths.get(newPath));
            //Volume serial for network drive is 0
            return (!Integer.valueOf(0).equals(fileStore.getAttribute("volume:vsn")));
        }
        catch(Exception ex)
        {
            // Every exception, including an unsupported attribute, is logged and reported as not
            // local.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return false;
        }
    }
}
