package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.fileloader.loader.StatusReportSongLoader;
import com.bravaza.songkong.reports.statusreport.StatusReport;

/**
 * Controller for creating a Status Report
 */
public class StatusReportController extends AbstractModifySongsController
{
    /**
     * Constructor
     */
    public StatusReportController()
    {

        // Same flags as UndoChangesController. The only difference from ScripterController is the
        // third flag, which is false here.
        super(true,
                false,
                false,
                false,
                true,
                new StatusReportTaskDetail());
    }

    /**
     * Reset counters and cache statistics
     */
    protected void reset()
    {
        // This list matches ScripterController's reset. If a pipeline counter or cache is added,
        // both lists need the same change, or statistics from the previous run will show up in
        // this report.
        super.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();

        //Artist Cache
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();

        //Release Cache
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();

        //Discogs Cache
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();

        //AcoustID Result Cache
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();

        //AcousticID User Cache
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();

        //AcousticBrainz Cache
        AcousticBrainzCache.getInstanceOf().clearCacheStatistics();

        //ArtistArtwork Cache
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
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
        // The subdirectory flag is passed to the loader unchanged.
        return new StatusReportSongLoader(fileMapping, isSubDirs);
    }

    /**
     * Create Report Header
     *
     * @param currentReportId
     */
    protected void createReportHeader(int currentReportId)
    {
        // taskDetail is the superclass field, used here to write the start of the status report.
        StatusReport.createStartOfReport(currentReportId, taskDetail);
    }


    /**
     * No iTunes Updater is started for this task
     */
    protected void startItunesUpdater()
    {

    }

    /**
     * No iTunes Updater to finish for this task
     * @return null, there are no iTunes Stats
     * @throws InterruptedException
     */
    protected String finishITunesUpdater() throws InterruptedException
    {
        // Callers of finishITunesUpdater must allow for null, because this task produces no iTunes
        // statistics.
        return null;
    }


    /**
     * The Minim Server Library is not rescanned for this task
     */
    public void rescanMinimServer()
    {

    }
}
