/*
 * Runs the full automatic tagging job on the modify-songs base with the loader, main analyser and
 * saver all switched on. The protected constructor lets subclasses choose those switches and
 * supply their own task detail. reset clears the song cache's temporary data, the completeness
 * counts and the pipeline counter of every matcher stage. It also clears the statistics of seven
 * lookup caches, so figures from a previous run do not carry over. The factory methods supply a
 * plain SongLoader and the FixSongsReport opening.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer.controller;

import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.task.DiscogsMultiFolderSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongGroupMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.DiscogsUpdateSongGroup;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzMetadataMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher1;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher2;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher3;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongGroupMatcher4;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzSongMatcher;
import com.bravaza.songkong.analyse.analyser.task.MusicBrainzUpdateSongAlreadyMatched;
import com.bravaza.songkong.analyse.analyser.task.NaimMatcher;
import com.bravaza.songkong.analyse.analyser.task.SongPrematcherMatcher;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.analyser.task.songsaver.SongSaver;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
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
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;

/**
 * Control the automatic tagging of files commands
 *
 */
public class FixSongsController extends AbstractModifySongsController
{
    public FixSongsController()
    {
        // Loader, main analyser and saver are on, and the run does not wait for the user to
        // cancel. The fifth flag is true, the same value the protected constructor hard-codes.
        super(true,true,true,false,true,new FixSongsTaskDetail());
    }

    /**
     * Forwards the four chosen flags in order and always passes true as the fifth, so a subclass
     * cannot change that flag through this constructor.
     */
    protected FixSongsController(boolean isUseSongLoader, boolean isUseMainAnalyser, boolean isUseSaveAnalyser, boolean isWaitUntilUserCancels, AbstractTaskDetail taskDetail)
    {
        super(isUseSongLoader,isUseMainAnalyser,isUseSaveAnalyser,isWaitUntilUserCancels,true,taskDetail);
    }

    protected void reset()
    {
        // Calling the base reset first keeps its clears in place. A subclass that overrides reset
        // without calling this version would skip every reset below.
        super.reset();
        
        //Clear temporary data (just in case)
        SongCache.deleteTemporarySongDataWithMsg();

        //Clear Completeness Counts
        Completeness.resetCompletenessCounts();

        //Clear Song Pipeline counter
        SongGroup.resetCounter();
        // Every stage is zeroed here, from prematching through the four MusicBrainz group matchers
        // and the Discogs matchers to the saver. Each count sits at class level, so it would
        // otherwise grow across runs.
        AbstractAcoustidQuery.resetQueryCount();
        SongPrematcherMatcher.resetPipelineCount();
        AcoustidSubmitter.resetCount();
        StartMatcher.resetPipelineCount();
        NaimMatcher.resetPipelineCount();
        DiscogsSongGroupMatcher.resetPipelineCount();
        DiscogsMultiFolderSongGroupMatcher.resetPipelineCount();
        MusicBrainzSongGroupMatcher1.resetPipelineCount();
        MusicBrainzSongGroupMatcher2.resetPipelineCount();
        MusicBrainzSongGroupMatcher3.resetPipelineCount();
        MusicBrainzSongGroupMatcher4.resetPipelineCount();
        MusicBrainzMetadataMatcher.resetPipelineCount();
        MusicBrainzUpdateSongAlreadyMatched.resetPipelineCount();
        MusicBrainzSongMatcher.resetPipelineCount();
        DiscogsSongMatcher.resetPipelineCount();
        DiscogsUpdateSongGroup.resetPipelineCount();
        SongSaver.resetPipelineCount();

        //Clear Cache statistics
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();
        // Clears statistics on each cache instance returned by getInstanceOf, one call per cache,
        // for seven caches in all.
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();
        AcousticBrainzCache.getInstanceOf().clearCacheStatistics();
        ArtistArtworkCache.getInstanceOf().clearCacheStatistics();
    }

    /**
     * Create SongLoader
     */
    protected SongLoader setupSongLoader(FileMapping fileMapping,boolean isSubDirs)
    {
        // Builds the base SongLoader unchanged; the sibling controllers return their own loader
        // subclasses here instead.
        return new SongLoader(fileMapping,isSubDirs);
    }

    /**
     * Create Start of Report
     */
    protected void createReportHeader(int currentReportId)
    {
        // Writes the report opening from taskDetail, which is whatever detail reached the base
        // constructor. A subclass using the protected constructor therefore gets its own detail
        // here without overriding this method.
        FixSongsReport.createStartOfReport(currentReportId,taskDetail);
    }
}
