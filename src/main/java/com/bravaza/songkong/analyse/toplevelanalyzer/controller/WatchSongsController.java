/*
 * Runs the fix-songs flow in watch mode: the song loader is a WatchFolderMonitor, the report
 * header comes from WatchSongsReport, and a static set records the paths that have been processed,
 * shared by every instance through getProcessedFiles.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.fileloader.loader.WatchFolderMonitor;
import com.bravaza.songkong.reports.watchsongsreport.WatchSongsReport;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * Watch for changes in directory tree
 */
public class WatchSongsController extends FixSongsController
{
    /*
     * Files that have been processed
     */
    public static Set<Path> processedFiles = new HashSet<Path>();

    /**
     * Get processed files
     *
     * @return
     */
    public static Set<Path> getProcessedFiles()
    {
        // Returns the live static set itself, not a copy, so a caller that adds or removes paths
        // changes it for every controller.
        return processedFiles;
    }

    /**
     * Constructor
     */
    public WatchSongsController()
    {
        // Four flags and the task detail go to the FixSongsController constructor, matched by
        // position.
        super(true,
                true,
                true,
                true,
                new WatchSongsTaskDetail());
    }

    /**
     * Set-up SongLoader
     *
     * @param fileMapping
     * @param isSubDirs
     * @return
     */
    protected SongLoader setupSongLoader(FileMapping fileMapping, boolean isSubDirs)
    {
        // isSubDirs is ignored; the monitor is built from the file mapping alone.
        return new WatchFolderMonitor(fileMapping);
    }

    /**
     * Create Report Header
     *
     * @param currentReportId
     */
    protected void createReportHeader(int currentReportId)
    {
        WatchSongsReport.createStartOfReport(currentReportId, taskDetail);
    }


}
