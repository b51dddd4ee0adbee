/*
 * Holds a set of folders and answers whether a given folder is in it. The set is read lazily from
 * a UTF-8 text file in the platform preferences folder, one path per line. Stored and queried
 * paths are both made absolute and normalized, so "x/../y" and "y" compare equal.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExcludedFolderFilter
{
    public static String EXCLUDED_FOLDER_FILE = "excluded_folder.txt";
    public static String EXCLUDED_FOLDER_TMP = "excluded_folder.tmp";

    public static Path excludedFolder = (new File(Platform.getPlatformPreferencesFolder(), EXCLUDED_FOLDER_FILE)).toPath();
    public static Path excludedTmp = (new File(Platform.getPlatformPreferencesFolder(), EXCLUDED_FOLDER_TMP)).toPath();
    private static Set<Path> paths = null;

    public static void readList()
    {
        try {
            // The set is created before the file is read. If reading fails, the error is recorded
            // and the set keeps whatever it holds, possibly nothing, so unread folders are not
            // excluded. No further read is attempted.
            paths = new HashSet<Path>();
            List<String> folders = Files.readAllLines(excludedFolder,StandardCharsets.UTF_8);
            for(String next:folders)
            {
                paths.add(Paths.get(next).toAbsolutePath().normalize());
            }
        }
        catch (Exception ex)
        {
            Errors.addError(ex.getMessage(), ex);
        }

    }
    public static boolean isExcludedPath(Path folder)
    {
        if(paths == null)
        {
            // The first query triggers the load.
            readList();
        }
        return paths.contains(folder.toAbsolutePath().normalize());
    }

}
