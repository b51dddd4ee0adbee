/*
 * Clears a folder of files matching configured glob patterns, then removes directories left empty,
 * so the folder can be deleted. Patterns come from a UTF-8 text file in the platform preferences
 * folder, one per line. They are joined into a single brace alternative and cached. The Finder
 * visitor deletes matching files as it reaches them and empty directories after their contents.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

public class FilesWeCanIgnoreWhenDeletingFolderFilter {

    public static String DELETE_FILES_FILE = "delete_files.txt";
    public static String DELETE_FILES_TMP = "delete_files.tmp";

    public static Path deleteFiles = (new File(Platform.getPlatformPreferencesFolder(), DELETE_FILES_FILE)).toPath();
    public static Path deleteTmp = (new File(Platform.getPlatformPreferencesFolder(), DELETE_FILES_TMP)).toPath();

    /**
     * The field is null until the first read. After that it holds the joined pattern, or an empty
     * string if the file had no lines or could not be read, so deleteFilesAndSubFolders triggers
     * at most one read.
     */
    private static String globPattern = null;

    public static void readList()
    {
        try {
            List<String> patterns = Files.readAllLines(deleteFiles, StandardCharsets.UTF_8);
            StringBuilder glob = new StringBuilder();
            for(String next:patterns)
            {
                // Lines "*.nfo" and "*.log" give "*.nfo,*.log," here, which is trimmed and wrapped
                // below into "{*.nfo,*.log}" to match either.
                glob.append(next + ",");
            }
            if(glob.length() > 0) {
                glob.setLength(glob.length() - 1);
                globPattern = "{" + glob + "}";
            }
            else
            {
                globPattern = "";
            }
        }
        catch (Exception ex)
        {
            Errors.addError(ex.getMessage(), ex);
            globPattern = "";
        }

    }
    /**
     * Delete files of certain patterns as these don't prevent the folder being deleted
     *
     * @param folder
     */
    public static void deleteFilesAndSubFolders(Path folder)
    {
        //Delete unwanted patterns
        if(globPattern == null)
        {
            readList();
        }
        try {
            // Any exception from the walk stops it and is logged rather than passed to the caller.
            // This includes the IOException rethrown by postVisitDirectory.
            Files.walkFileTree(folder, new Finder(globPattern));
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }

    }

    /**
     * Search for Files that match certain patterns and delete them so folder can be deleted
     */
    public static class Finder extends SimpleFileVisitor<Path> {

        private final PathMatcher matcher;

        Finder(String pattern) {
            matcher = FileSystems.getDefault().getPathMatcher("glob:"+pattern);
        }

        void find(Path file) {
            // Only the last name element is matched, so a pattern such as "*.txt" applies to the
            // file name whatever its directory.
            Path fileName = file.getFileName();
            if (fileName != null && matcher.matches(fileName)) {
                MainWindow.logger.severe("Deleting file:"+file);
                FileUtils.deleteQuietly(file.toFile());
            }
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            find(file);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException ex)
        {
            // An unreadable entry is logged and skipped so one bad file does not abort the
            // cleanup.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
        {
            // A directory listing error is rethrown, ending the whole walk before this directory
            // can be deleted.
            if (exc != null)
            {
                throw exc;
            }
            //If this is an empty folder delete
            if (dir.toFile().listFiles().length == 0)
            {
                // Post-visit also runs for the starting folder, so it too is removed here if
                // nothing remains in it.
                MainWindow.logger.severe("Deleting Empty subfolder:" + dir);
                Errors.addInfo("Deleting Empty subfolder:" + dir);
                FileUtils.deleteQuietly(dir.toFile());
            }
            return FileVisitResult.CONTINUE;
        }
    }


}
