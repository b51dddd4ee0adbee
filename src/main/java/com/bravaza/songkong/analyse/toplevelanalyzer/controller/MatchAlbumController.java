/*
 * Matches one album against candidate releases and keeps the outcome where callers can read it
 * after the run. start runs the base job, then copies the scores and failure message that
 * MatchAlbumMatcher holds in static fields into this class's own static fields, which the two
 * getters return. reset empties MatchAlbumMatcher.scores before each run, and that is why start
 * copies the list instead of keeping a reference to it. Because both fields are static, they hold
 * the latest completed run's values for every caller and stay null until the first start returns.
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
import com.bravaza.songkong.analyse.analyser.task.MatchAlbumMatcher;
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
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.MatchAlbumSongsLoader;
import com.bravaza.songkong.fileloader.loader.SongLoader;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.reports.matchalbumreport.MatchAlbumReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Control the matching of an album to the releases that match it
 *
 */
public class MatchAlbumController extends AbstractModifySongsController
{
    /**
     * Holds the scores of the last completed run. It is replaced by a fresh list on each start,
     * never appended to, and is null before the first run.
     */
    private static List<Score> matchingReleases;
    /**
     * Holds the value MatchAlbumMatcher.failedToMatchErrorMessage had when the last start
     * returned; it is null until then.
     */
    private static String failedToMatchErrorMessage;

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it changes what
     * later callers see until the next start replaces it.
     */
    public static List<Score> getMatchingReleases()
    {
        return matchingReleases;
    }

    /**
     * Reports only the message captured at the end of the last start, not the matcher's current
     * value during a run.
     */
    public static String getFailedToMatchErrorMessage()
    {
        return failedToMatchErrorMessage;
    }

    public MatchAlbumController()
    {
        // Loader and main analyser are on, the saver is off, and there is no waiting for cancel.
        // The fifth flag is false here, the only controller shown that passes false for it.
        super(true, true, false, false, false, new MatchAlbumTaskDetail());
    }

    protected void reset()
    {
        // The base reset runs first, then the matcher's shared score list is emptied so a new
        // album does not start with the previous album's scores. matchingReleases is a separate
        // list and keeps its entries through this clear.
        super.reset();

        //Clear Scores
        MatchAlbumMatcher.scores.clear();

        //Clear temporary data (just in case)
        SongCache.deleteTemporarySongDataWithMsg();

        //Clear Completeness Counts
        Completeness.resetCompletenessCounts();

        //Clear Song Pipeline counter
        SongGroup.resetCounter();
        // These are the same counters FixSongsController resets, since this run also uses the main
        // analyser stages.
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
        // Cache statistics are cleared for the same seven caches as the other full-match
        // controllers.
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
        // Wraps the mapping and sub-directory flag in the album-matching loader.
        return new MatchAlbumSongsLoader(fileMapping,isSubDirs);
    }

    /**
     * Create Start of Report
     */
    protected void createReportHeader(int currentReportId)
    {
        // Writes the report opening for this id from the MatchAlbumTaskDetail given to the base
        // constructor.
        MatchAlbumReport.createStartOfReport(currentReportId, taskDetail);
    }

    /**
     * Start, then keep the matching scores and any error message in static fields
     * so they can be retrieved afterwards
     *
     * @throws InterruptedException
     * @throws IOException
     */
    @Override
    public void start(FileMapping fileMapping) throws InterruptedException,IOException
    {
        // The whole base job runs first. If it throws, the lines below are skipped and both static
        // fields keep the previous run's values.
        super.start(fileMapping);
        // Takes a new list because the matcher's list is cleared by the next reset. For example,
        // if this run found 3 scores, matchingReleases still holds those 3 after a later reset
        // empties MatchAlbumMatcher.scores.
        matchingReleases = new ArrayList<Score>(MatchAlbumMatcher.scores);
        // The message is read only after super.start returns, so it reflects this run.
        failedToMatchErrorMessage = MatchAlbumMatcher.failedToMatchErrorMessage;
        // The message is written to both logs on every completed start, whatever the match
        // outcome.
        CmdLogger.writeToBothLogs(failedToMatchErrorMessage);
    }
}
