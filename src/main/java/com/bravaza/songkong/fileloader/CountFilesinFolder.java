/*
 * Counts the music files under each folder in a FileMapping and passes the total to SongKong as
 * the progress maximum. call walks every distinct folder with a fresh CountFiles visitor. The
 * visitor prunes system, recycle-bin, archive and user-excluded directories and counts files whose
 * lowercased name ends in one of the AudioFormat suffixes. Errors on single files or directories
 * are logged and the walk continues, while an exception escaping a walk stops the loop and is
 * reported through handleException. getService exposes the executor of a static analyser service
 * shared by all instances.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.analyserservice.AnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SingleThreadedAnalyzerService;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Count the number of files (that we can process) in the folder to be scanned, need to check all walkable folders,
 * but dont include files that are in folders we are not allowed to process
 */
public class CountFilesinFolder implements Callable<Boolean>
{
    private static AnalyserService analyserService = new SingleThreadedAnalyzerService("SongLoaderCountFiles");

    //Tracks the folders have to analyse the audio file
    protected FileMapping fileMapping;

    public static ExecutorService getService()
    {
        return analyserService.getExecutorService();
    }

    public static class CountFiles extends SimpleFileVisitor<Path>
    {
        // Counts the files found
        private int              fileCount = 0;
        /**
         * Compiled once per visitor and applied to the lowercased file name, so matching ignores
         * case: "Song.MP3" counts.
         */
        private Pattern          pattern;

        public CountFiles(String regex)
        {
            this.pattern = Pattern.compile(regex);
        }

        @Override
        public FileVisitResult preVisitDirectory(final Path dir, BasicFileAttributes attrs) throws IOException
        {
            try
            {
                // Each check below returns SKIP_SUBTREE, so nothing beneath a pruned directory is
                // counted. The root passed to walkFileTree is checked too, so an excluded root
                // yields zero.
                if (dir.toFile().getName().equals(".AppleDouble"))
                {
                    return FileVisitResult.SKIP_SUBTREE;
                }

                //Ignore the proc folder on Linux
                if (dir.toString().equals("/proc"))
                {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                
                //Ignore the dev folder on Linux
                if (dir.toString().equals("/dev"))
                {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                
                if (dir.toFile().getName().equals(".Anas.bak"))
                {
                    return FileVisitResult.SKIP_SUBTREE;
                }

                // Matched on the lowercased full path, so "Backup.TAR" directories are skipped
                // too.
                if (dir.toString().toLowerCase().endsWith(".tar"))
                {
                    return FileVisitResult.SKIP_SUBTREE;
                }

                //Excluded Path
                if (UserOption.IS_USE_EXCLUDED_FOLDER_LIST.getBooleanValue() && ExcludedFolderFilter.isExcludedPath(dir))
                {
                    MainWindow.logger.log(Level.SEVERE, "Ignoring because in Excluded Folder" + dir.toString());
                    return FileVisitResult.SKIP_SUBTREE;
                }

                if (RecycleBinFolderNames.isMatch(dir.toFile().getName()))
                {
                    MainWindow.logger.log(Level.SEVERE, "Ignoring " + dir.toString());
                    return FileVisitResult.SKIP_SUBTREE;
                }

                if (dir.toFile().getName().equals("@eaDir"))
                {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                // Default handling continues into the directory.
                return super.preVisitDirectory(dir, attrs);
            }
            catch (IOException ie)
            {
                // An IOException from any check skips this directory rather than aborting the
                // whole walk.
                MainWindow.logger.warning("Unable to count files in(1):" + dir + ":" + ie.getMessage());
                return FileVisitResult.SKIP_SUBTREE;
            }
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr)
        {
            try
            {
                // getFileName is null only for a root path, which is then not counted.
                Path name = file.getFileName();
                //Dont count file if not a supported type
                if (name != null && pattern.matcher(name.toString().toLowerCase(Locale.UK)).matches())
                {
                    this.fileCount++;
                }
                return FileVisitResult.CONTINUE;
            }
            catch (Exception e)
            {
                // A failure on one file is logged and counting continues.
                MainWindow.logger.warning("Unable to count file(1):" + file + ":" + e.getMessage());
                return FileVisitResult.CONTINUE;
            }
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException
        {
            // Failures on paths ending in ".tar" are only logged. For others the superclass
            // rethrows exc, which is caught below, so every failed file lets the walk continue
            // uncounted.
            if (file.toString().endsWith(".tar"))
            {
                MainWindow.logger.log(Level.SEVERE, exc.getMessage());
            }
            else
            {
                try
                {
                    return super.visitFileFailed(file, exc);
                }
                catch (IOException ie)
                {
                    MainWindow.logger.warning("Unable to count file(2):" + file);
                    return FileVisitResult.CONTINUE;
                }
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException
        {
            try
            {
                // The superclass rethrows a non-null exc from iterating the directory; catching it
                // keeps the walk going to sibling directories.
                return super.postVisitDirectory(dir, exc);
            }
            catch (IOException ie)
            {
                MainWindow.logger.warning("Unable to count files in dir(2):" + dir);
                return FileVisitResult.CONTINUE;
            }
        }

        /**
         * Read after walkFileTree returns; call creates a new visitor per folder, so counts never
         * carry over between folders.
         */
        public int getFileCount()
        {
            return fileCount;
        }
    }

    public CountFilesinFolder(FileMapping fileMapping)
    {
        this.fileMapping = fileMapping;
    }

    @Override
    public Boolean call()
    {
        int totalCount = 0;

        try
        {
            for (Path path : fileMapping.getDistinctFolders())
            {
                // The suffix list matches AudioFormat's thirteen non-NONE suffixes.
                CountFiles countFiles = new CountFiles("^.*[.](?:mp3|mp4|m4p|m4b|m4a|ogg|flac|wma|wav|aif|aiff|aifc|dsf)$");
                Files.walkFileTree(path, countFiles);
                totalCount += countFiles.getFileCount();
            }
        }
        catch (Exception e)
        {
            // An exception escaping a walk skips the remaining folders; the partial total is still
            // logged and set as the progress maximum.
            handleException(e);
        }

        MainWindow.userInfoLogger.severe("--Music File Count:" + totalCount);
        MainWindow.logger.warning("--Music File Count:" + totalCount);
        SongKong.setMaxProgress(totalCount);
        // Always returns true, even after an error.
        return true;
    }

    /**
     * Records the failure in the log, the Errors list and the error counter, then refreshes
     * progress.
     */
    public void handleException(Exception e)
    {
        MainWindow.logger.log(Level.SEVERE, "Unable to count files:" + e.getMessage(), e);

        Errors.addError("Unable to count files:" + e.getMessage());
        MainWindow.logger.log(Level.SEVERE, e.getMessage());
        Counters.getErrors().increment();
        SongKong.refreshProgress(12);
    }


}
