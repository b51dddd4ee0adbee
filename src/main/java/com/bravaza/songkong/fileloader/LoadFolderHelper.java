package com.bravaza.songkong.fileloader;

import java.nio.file.Path;
import java.util.List;

/**
 * Contains some static methods to help with Loading Folder
 */
public class LoadFolderHelper {

    /**
     * Should two or more subfolder in a single folder be considered as a single group or multiple groups?
     *
     * They form a single group unless any folder within one of the subfolders itself contains folders or audio
     * files.
     *
     * @param subDirs
     * @return
     */
    public static boolean isConsiderAsOneGroup(List<Path> subDirs) {
        // An empty list counts as one group. Audio directly inside a subDir does not matter; only
        // folders one level deeper are inspected.
        boolean isConsiderAsOneGroup = true;
        for (Path subDir : subDirs) {
            List<Path> subDirsWithinSubDir = FileFilters.getFoldersInFolder(subDir);
            for (Path nextSubDirWithinSubDir : subDirsWithinSubDir) {
                if (FileFilters.getFoldersInFolder(nextSubDirWithinSubDir).size() > 0) {
                    //If any sub folder contains a folder then we dont consider as one
                    isConsiderAsOneGroup = false;
                    // The break leaves only the inner loop. The outer loop continues, but the
                    // result can no longer become true.
                    break;
                }
                if (FileFilters.getAudioFilesInFolder(nextSubDirWithinSubDir).size() > 0) {
                    isConsiderAsOneGroup = false;
                    break;
                }
            }
        }
        return isConsiderAsOneGroup;
    }
}
