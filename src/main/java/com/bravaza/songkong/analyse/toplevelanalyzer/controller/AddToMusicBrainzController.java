/*
 * Runs the add-to-MusicBrainz task by giving AbstractModifySongsController its own song loader,
 * report header and per-run resets. The base class gets a new AddToMusicBrainzTaskDetail at
 * construction, and that same detail reaches AddToMusicBrainzReport through the inherited
 * taskDetail when the header is written. reset() first lets the base class reset, then zeroes
 * static pipeline counters, removes temporary song data and clears cache statistics, so figures
 * from an earlier run don't carry into this one. The iTunes and MinimServer hooks are overridden
 * to do nothing.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.task.AddToMusicBrainzAnalyser;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AddToMusicBrainzTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.AddToMusicBrainzSongLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.addtomusicbrainzreport.AddToMusicBrainzReport;

/**
 *Add groups of songs to MusicBrainz
 */
public class AddToMusicBrainzController extends AbstractModifySongsController
{
    public AddToMusicBrainzController()
    {
        // Passes the flag pattern true, true, false, false, true to the base constructor, together
        // with the detail object used for the report.
        super(true,true,false,false,true,new AddToMusicBrainzTaskDetail());
    }

    @Override
    protected void reset()
    {
        // The base reset runs before the task-specific counters are cleared.
        super.reset();
        AddToMusicBrainzAnalyser.reset();
        SongCache.deleteTemporarySongDataWithMsg();
        Completeness.resetCompletenessCounts();
        SongGroup.resetCounter();
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();
        SongSaver.resetPipelineCount();
        // Only the hit statistics of each shared cache are cleared here; the clear calls touch
        // nothing else.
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
        // The loader is built from the same file mapping and subfolder flag the caller passes in.
        return new AddToMusicBrainzSongLoader(fileMapping,isSubDirs);
    }

    protected void createReportHeader(int currentReportId)
    {
        AddToMusicBrainzReport.createStartOfReport(currentReportId,taskDetail);
    }

    /**
     * Left empty, so starting the task sets up no iTunes updater.
     */
    protected void startItunesUpdater()
    {
    }

    /**
     * Returns null, so callers get no result text from an iTunes update for this task.
     */
    protected String finishITunesUpdater() throws InterruptedException
    {
        return null;
    }

    /**
     * Empty, so no MinimServer rescan follows this task.
     */
    public void rescanMinimServer()
    {

    }

}
