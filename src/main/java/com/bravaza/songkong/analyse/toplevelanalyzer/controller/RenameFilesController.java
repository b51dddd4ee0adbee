/*
 * Builds the rename-files report by loading songs with a rename-specific loader and saving them,
 * with the main analyser off. Its reset is line for line the same as FixSongsController's. It
 * clears temporary song data, completeness counts, the song group counter, every matcher stage's
 * pipeline count and the statistics of seven lookup caches. The factory methods supply the rename
 * loader and the report opening built from RenameFilesTaskDetail.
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
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.RenameFileSongsLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.reports.renamefilesreport.RenameFilesReport;

/**
 * Control the building of Rename Files report
 *
 */
public class RenameFilesController extends AbstractModifySongsController
{
    public RenameFilesController()
    {
        // Loader and saver are on, the main analyser is off, there is no waiting for cancel, and
        // the fifth flag is true, the same flags as the encoding and Meta Grater controllers.
        super(true,false,true,false,true,new RenameFilesTaskDetail());
    }

    protected void reset()
    {
        // The base reset runs first, then the shared clears, so every count shown in the report
        // starts from zero.
        super.reset();
        
        //Clear temporary data (just in case)
        SongCache.deleteTemporarySongDataWithMsg();

        //Clear Completeness Counts
        Completeness.resetCompletenessCounts();

        //Clear Song Pipeline counter
        SongGroup.resetCounter();

        // Resets the full stage list, including the MusicBrainz and Discogs matchers, exactly as
        // FixSongsController does.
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
        // Clears statistics for the same seven caches as FixSongsController.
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
        // Wraps the mapping and sub-directory flag in the rename-files loader.
        return new RenameFileSongsLoader(fileMapping,isSubDirs);
    }

    /**
     * Create Start of Report
     */
    protected void createReportHeader(int currentReportId)
    {
        // Writes the report opening for this id from the RenameFilesTaskDetail held by the base.
        RenameFilesReport.createStartOfReport(currentReportId,taskDetail);
    }
}
