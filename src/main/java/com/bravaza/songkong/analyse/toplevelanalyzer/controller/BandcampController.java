/*
 * Runs the Bandcamp task through AbstractModifySongsController, supplying a BandcampSongsLoader,
 * the BandcampReport header and a BandcampAnalyserService. reset() runs the base reset, puts a new
 * Bandcamp analyser service in the inherited analyserService field, then zeroes pipeline and query
 * counters, removes temporary song data and clears cache statistics. The BandcampTaskDetail given
 * at construction is the taskDetail later passed to the report.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.BandcampAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.BandcampSongsLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.bandcampreport.BandcampReport;

/**
 * Processes a group of songs, extracts any BandCamp id and uses to retrieve values
 */
public class BandcampController extends AbstractModifySongsController
{
    public BandcampController()
    {
        // Flag pattern true, true, true, false, true, along with a fresh BandcampTaskDetail.
        super(true,true,true,false, true, new BandcampTaskDetail());
    }

    @Override
    protected void reset()
    {
        super.reset();
        // Set after super.reset(), so the Bandcamp service is the one in place once the base reset
        // has run, and each reset gets a new service.
        analyserService = BandcampAnalyserService.create("Worker");
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        // Static counters are shared across runs, so they are zeroed here to keep one task's
        // counts apart from the next.
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();
        // Only the statistics of the shared caches are cleared, through each cache's
        // getInstanceOf().
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();
        AcousticBrainzCache.getInstanceOf().clearCacheStatistics();
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
    }

     protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        // Builds the loader from the caller's file mapping and subfolder flag.
        return new BandcampSongsLoader(fileMapping,isSubDirs);
    }

    protected void createReportHeader(int currentReportId)
    {
        // Starts the Bandcamp report for this id, using the inherited task detail.
        BandcampReport.createStartOfReport(currentReportId,taskDetail);
    }
}
