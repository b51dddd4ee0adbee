/*
 * Re-applies MusicBrainz metadata to a group of songs that already hold MusicBrainz release and
 * track ids, then passes the group on to Discogs matching, a Discogs update or saving. call()
 * opens a Hibernate transaction, loads the songs, counts existing fingerprints or generates new
 * ones, and fetches the release through a cache. It then optionally looks up cover art, maps each
 * song to its release track by track id and updates the mapped songs. A static counter shared by
 * every instance tracks queued, called and completed tasks and file totals. Follow-on tasks are
 * submitted to MainAnalyserService with this task as submitter, and workDone is reported from the
 * finally block.
 */
package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.ArtworkReleaseLookup;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzUpdateSong;
import com.bravaza.songkong.analyse.track.TrackWithTrackDiscTotals;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.Session;
import org.hibernate.exception.GenericJDBCException;

public class MusicBrainzUpdateSongAlreadyMatched extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean> {
    /**
     * Shared across all instances, so the totals cover every group in the run until
     * resetPipelineCount clears them.
     */
    private static PipelineCount pipelineCount = new PipelineCount();

    public static int getPipelineQueuedCount() {
        return pipelineCount.getQueuedCount();
    }

    public static int getPipelineCallCount() {
        return pipelineCount.getCallCount();
    }

    public static int getPipelineCompletedCount() {
        return pipelineCount.getCompletedCount();
    }

    public static void resetPipelineCount()
    {
        pipelineCount.resetCounts();

    }
    public static int getPipelineFileCount() {
        return pipelineCount.getFileCount();
    }

    protected SongGroup songGroup;
    /**
     * Kept as a field rather than a local so the catch and finally blocks can roll back or commit
     * the same transaction that call opened.
     */
    protected Session session;

    /**
     * Counting happens at construction, before any call runs: a group of 12 song ids adds 1 to the
     * queued count and 12 to the file count.
     */
    public MusicBrainzUpdateSongAlreadyMatched(SongGroup songGroup) {
        this.songGroup = songGroup;
        pipelineCount.incQueuedCount();
        pipelineCount.incFileCount(songGroup.getSongIds().size());
    }

    public SongGroup getSongGroup() {
        return songGroup;
    }

    /**
     * Reports matched songs against all tracks of the release, for example 3 of 12 when three
     * files of a twelve-track release were updated.
     */
    public void logMatched(int songsSize,Release release)
    {
        MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Update from MB: " + songGroup.getParent().getFileName() + ":" + songsSize + " of " + ReleaseHelper.countTracksInRelease(release) + " to " + release.getTitle() + ":" + release.getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));

    }

    @Override
    public Boolean call() {
        SessionUtil.log(getClass().getName(),true);
        try {
            // A stop request returns before the call count is incremented, yet the finally block
            // still runs, so a stopped task counts as queued and completed but not called.
            if(SongKong.isStopTask())
            {
                return false;
            }
            pipelineCount.incCallCount();
            MainWindow.logger.warning("MusicBrainzUpdateSongOnly:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());
            session = HibernateUtil.beginTransaction();

            List<Song> songs = songGroup.getSongs(session);
            // A null list ends the task as failed; the finally block still commits and closes the
            // session.
            if (songs == null) {
                return false;
            }

            //Step 1 : Add Aid if not already present in file
            if (UserPreferences.getInstance().isAcousticFingperprint()) {

                // With fingerprinting on, AcoustIdGroupMatcher takes the songs and does its own
                // counting, so the loop below runs only when it is off.
                new AcoustIdGroupMatcher(this).generateFingerprints(songs);
            } else {
                // Increment all count because these
                // will not be done by AcoustIdGroupMatcher
                for (Song song : songs) {
                        //If fingerprint already present show count has been done
                    String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
                    String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
                    // Only songs holding both a fingerprint and an AcoustID count as already
                    // fingerprinted; songs with just one of them are not counted.
                    if(!Strings.isNullOrEmpty(fingerprint) &&  !Strings.isNullOrEmpty(acoustid)) {
                        Counters.getSongFingerprint().getCounter().incrementAndGet();
                        SongKong.refreshProgress(2);
                    }
                }
            }
            new MusicBrainzUpdateSong(session);

            // The release is looked up by the first song's release id alone, so the whole group is
            // treated as one release; an empty list would throw NoSuchElementException here, which
            // the general catch handles.
            Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(songs.iterator().next().getMusicbrainzReleaseId());

            CoverImage frontCoverImage = null;
            CoverImage backCoverImage = null;

            // Without a release nothing can be updated, but the songs are still handed to
            // SongSaver and the task reports success.
            if (release == null) //No point continuing
            {
                MainWindow.logger.warning("Unable to find release:" + songs.iterator().next().getMusicbrainzReleaseId() + " for " + songs.iterator().next().getFilename());
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
                return true;
            }

            // Retrieve artwork
            if(UserPreferences.getInstance().isModifyArtwork()) {
                frontCoverImage = new ArtworkReleaseLookup().lookupFrontCover(release, session);
                backCoverImage = new ArtworkReleaseLookup().lookupBackCover(release, session);
            }

            // LinkedHashMap keeps the songs in list order; a song whose track id is not found in
            // the release is logged and left out of the update.
            LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<Song, Medium.TrackList.Track>();
            for (Song song : songs) {
                TrackWithTrackDiscTotals tdt = TrackWithTrackDiscTotals.findTrackInReleaseByTrackId(release, song.getMusicbrainzReleaseTrackId());
                if (tdt != null) {
                    songTrackMap.put(song, tdt.getTrack());
                } else {
                    MainWindow.logger.warning("Unable to find match for " +  song.getRecNo() + ":" + song.getMusicbrainzReleaseTrackId());
                }
            }

            //Update from musicbrainz
            if (songTrackMap.size() > 0) {
                new MusicBrainzUpdateSong(session).updateSongsFromMusicBrainz(songTrackMap, release, frontCoverImage, backCoverImage);

                MatchedToMusicBrainzCache.updateProgressAndCounts(new HashSet<Song>(songs));
                MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);
                logMatched(songs.size(),release);
            }


            //If Discogs link not already set try and match to discogs
            if (!isAllSongsHaveDiscogsLink(songs)) {
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                //Attempt to match to Discogs
                if(UserPreferences.getInstance().isSearchDiscogs())
                {
                    // A single song goes to DiscogsSongMatcher with its one id; larger groups go
                    // to DiscogsSongGroupMatcher.
                    if (songGroup.getSongIds().size() == 1) {
                        MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup, songGroup.getSongIds().get(0)));
                    } else {
                        //Delegate to  a background thread
                        MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
                    }
                }
                else
                {
                    // With Discogs search off, the songs go straight to saving without a Discogs
                    // match.
                    MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
                }
            }
            // if Discogs ID already set update Discogs using this ID
            else {
                if(UserPreferences.getInstance().isUseDiscogs()) {
                    // The Discogs link is read from the first song only; if no release id can be
                    // parsed from it, the update is skipped but match info is still saved.
                    String releaseOrMaster = songs.iterator().next().getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                    String discogsReleaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                    if (discogsReleaseId != null) {
                        new DiscogsUpdate(session).updateMatchedToMusicBrainzSongsFromDiscogs(new HashSet<Song>(songs), discogsReleaseId, release);
                    }
                }
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));

                // Changes are committed before SongSaver is queued, so it is submitted only after
                // the commit.
                SessionUtil.commitAndClose(session, songGroup);
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }


        } catch (NetworkRetriesExceededException ne) {
            // Network failures are passed to the shared handler with no explicit rollback; the
            // finally block commits and closes.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        } catch (GenericJDBCException jde) {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzUpdateSongOnly:end:" + jde.getMessage(), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzUpdateSongOnly:end:" + jde.getMessage(), jde);
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        } catch (Exception e) {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzUpdateSongOnly:end:" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzUpdateSongOnly:end:" + e.getMessage(), e);
            // Any other exception rolls back, records the error against the group's parent and
            // raises the error count.
            SessionUtil.rollback(session);
            Errors.addError("Unable to Update Song Only:" + songGroup.getParent() + ":" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return false;
        } catch (OutOfMemoryError ome) {
            SessionUtil.rollback(session);
            ExceptionHandling.handleOutOfMemory(ome,songGroup);
            return false;
        } finally {
            // Runs on every path, including early returns, so each task that reaches call counts
            // as completed and reports workDone exactly once.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session,songGroup);
            SessionUtil.log(getClass().getName(),false);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        // Reached only when the Discogs branch or the saved-link branch finished without an
        // exception.
        return true;
    }
}
