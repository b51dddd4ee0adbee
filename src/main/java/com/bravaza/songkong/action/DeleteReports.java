package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

/**
 * Delete Reports
 */
public class DeleteReports
{

    /**
     * Count the number of files in the folder, the progress bar has 100 steps
     *
     * @param dir
     * @return
     */
    public static long countFiles(Path dir)
    {

        // Files.walk includes the directory itself and any subfolders, but only regular files are
        // counted, so an empty report counts as 0.
        try (Stream<Path> stream = Files.walk(dir))
        {
            return stream.filter(file -> Files.isRegularFile(file)).count();
        }
        catch (IOException ex)
        {
            // If the walk fails, the report still counts as 1, so it keeps some weight in the
            // progress total.
            return 1;
        }
    }

    /**
     * Delete all reports,update the progress bar with proportion of files deleted
     */
    public String deleteReports()
    {
        //Get total  size of all reports
        Map<File, Long> reportsToCount = new LinkedHashMap<File, Long>();

        File reportFolder = Platform.getPlatformReportFolder();
        // The LinkedHashMap keeps the reports in listing order, so they are deleted in the same
        // order they were counted.
        File[] reports = reportFolder.listFiles(new ReportFolderFilter());
        long totalSize = 0;
        for (File report : reports)
        {
            long filesInReport = countFiles(report.toPath());
            reportsToCount.put(report, filesInReport);
            totalSize += filesInReport;
        }

        //Delete the reports and update the progres bar as files are deleted
        long deletedSoFar = 0;
        // Progress is a percentage of files, so the counter restarts at 0 with a maximum of 100.
        Counters.getReportCreation().set(0);
        SongKong.setMaxProgress(100);
        SongKong.refreshProgress(22);


        //Bruteforce is very slow on windows so use different technique
        boolean isWindows = Platform.isWindows();
        for (Map.Entry<File, Long> reportEntry : reportsToCount.entrySet())
        {
            File report = reportEntry.getKey();
            long reportSize = reportEntry.getValue();
            try
            {
                if (isWindows)
                {
                    fastDeleteWindows(report);
                }
                else
                {
                    FileUtils.deleteDirectory(report);
                }

                // Only reports that were actually deleted advance the bar, so if any deletion
                // fails the bar ends below 100.
                deletedSoFar += reportSize;
            }
            catch (Exception e)
            {
                MainWindow.logger.log(Level.SEVERE, "Failed deleting:" + report, e);
            }

            // For example, reports of 30 and 70 files give 30 after the first one and 100 after
            // the second. A total of 0 goes straight to 100, which avoids division by zero.
            int progress = totalSize == 0 ? 100 : (int) (deletedSoFar * 100 / totalSize);
            Counters.getReportCreation().set(progress);
            SongKong.refreshProgress(22);
        }

        //Clear recent reports menu-item
        OpenRecentReportsAction.getInstance().clearList();

        return "";
    }

    /**
     * Use windows rmdir to delete folder, using java API files are deleted bruteforce and this is very ineffecient
     *
     * @param dir
     * @throws IOException
     * @throws InterruptedException
     */
    public static void fastDeleteWindows(File dir) throws IOException, InterruptedException
    {
        // The path is passed as a separate argument, so spaces in it need no quoting.
        ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "rmdir", "/s", "/q", dir.getAbsolutePath());
        Process p = pb.start();
        // Blocks until rmdir exits, so progress is updated only after the folder is gone.
        int exitCode = p.waitFor();
        if (exitCode != 0)
        {
            throw new IOException("rmdir failed with exit code " + exitCode + ":" + dir);
        }
    }

}
