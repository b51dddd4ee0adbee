/*
 * Refreshes the metadata of a song group whose songs already carry a MusicBrainz release id,
 * without searching for a new match. call() loads the group's songs in a Hibernate session,
 * optionally generates fingerprints, and takes the release named by the first song from
 * MusicBrainzReleaseCache, fetching it live when its track list is empty. It then optionally
 * fetches cover art and pairs each song with a track on that release. Paired songs are updated
 * through MusicBrainzUpdateSong and recorded in the match caches. The group then goes to Discogs
 * matching if any song lacks a Discogs link; otherwise it is updated from Discogs and sent to the
 * saver. A counter shared by all instances tracks queued, called, completed and file counts.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.PipelineCount;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzUpdateSong;
import com.bravaza.songkong.analyse.musicbrainz.SaveCoverImage;
import com.bravaza.songkong.analyse.track.TrackWithTrackDiscTotals;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzEntityConverter;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzGetQuerys;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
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

/**
 * Updates a song group already matched to a MusicBrainz release, then passes it on to Discogs or to saving.
 */
public class MusicBrainzUpdateSongAlreadyMatched extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean> {

	// This is a static (class) field so that the counts are shared by all instances
	private static PipelineCount pipelineCount = new PipelineCount();

	/**
	 * These static accessors read and reset the counter shared by every instance of this class.
	 */
	public static int getPipelineQueuedCount() {
		return pipelineCount.getQueuedCount();
	}

	public static int getPipelineCallCount() {
		return pipelineCount.getCallCount();
	}

	public static int getPipelineCompletedCount() {
		return pipelineCount.getCompletedCount();
	}

	public static void resetPipelineCount() {
		pipelineCount.resetCounts();
	}

	public static int getPipelineFileCount() {
		return pipelineCount.getFileCount();

	}


	/* The songs to match */
	public SongGroup songGroup;

	//Hibernate Session
	protected Session session;

	/**
	 * Counts one queued task and one file per song id, so a 12-song group adds 12 to the file
	 * count.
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
	 * Logs the number of songs against the release's total track count, e.g. "3 of 12", followed
	 * by the release title, id and credited artist.
	 */
	public void logMatched(int songsSize, Release release) {
		   MainWindow.userInfoLogger.severe(songGroup.getGCounter()+"Update from MB: "+songGroup.getParent().getFileName() + ":" + songsSize + " of " + ReleaseHelper.countTracksInRelease(release) + " to "+ release.getTitle() + ":" + release.getId() + " by " + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()));
	}

	@Override
	/**
	 * Update songs from the MusicBrainz release they are already matched to
	 *
	 * @return false if stopped or failed
	 */
	public Boolean call()  {
		// Paired with the false-flagged SessionUtil.log call in finally, which marks the end of
		// this task.
		SessionUtil.log(this.getClass().getName(), true);

		try {
			// Only the global stop flag is checked here. Returning early still runs the finally
			// block, which counts the task as completed.
			if (SongKong.isStopTask()) {
				return false;
			}

			pipelineCount.incCallCount();
			MainWindow.logger.warning("MusicBrainzUpdateSongOnly:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

			//Create new Hibernate Session for this group of songs to match
			session = HibernateUtil.beginTransaction();

			//Get Songs
			List<Song> songs = songGroup.getSongs(session);
			// A null song list ends the task with false; the finally block still counts completion
			// and commits and closes the session.
			if (songs == null) {
				return false;
			}

			//Create Fingerprints
			if (UserOption.IS_CREATE_FINGERPRINTS.getBooleanValue()) {
				AcoustIdGroupMatcher acoustIdGroupMatcher = new AcoustIdGroupMatcher(this);
				acoustIdGroupMatcher.generateFingerprints(songs);
			} else {
				// When fingerprints are not generated, each song that already holds both a
				// fingerprint and an AcoustID still counts toward the fingerprint counter and
				// refreshes progress.
				for (Song song : songs) {
					String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
					String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
					if (!Strings.isNullOrEmpty(fingerprint) && !Strings.isNullOrEmpty(acoustid)) {
						Counters.getSongFingerprint().increment();
						SongKong.refreshProgress(2);
					}
				}

			}

			//We only use the first song to determine the release
			Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd(songs.iterator().next().getMusicbrainzReleaseId());

			CoverImage frontCoverImage = null;
			CoverImage backCoverImage = null;
			// Without a release the songs cannot be paired with tracks, so the transaction is
			// committed, the session closed and the group sent straight to the saver; this path
			// returns true.
			if (release == null) {
				MainWindow.logger.warning("Unable to find release:" + songs.iterator().next().getMusicbrainzReleaseId() + " for " + songs.iterator().next().getFilename());
				session.getTransaction().commit();
				HibernateUtil.closeSession(session);
				SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
				return true;
			} else {
				//Cached release has no tracks so refetch it from MusicBrainz
				if (release.getMediumList().getTrackCount() == 0) {
					// A cached release with no tracks is fetched live with its tracks, converted
					// and written back to the cache. If the live fetch returns null, the cached
					// release is kept.
					MainWindow.userInfoLogger.severe( songGroup.getShortKey()+ "Retrieving database from live database because zero tracklisting:" + release.getId());

					org.musicbrainz.mmd2.Release musicbrainzRelease = MusicBrainzGetQuerys.getMusicBrainzAlbumByIdWithTracks(release.getId());
					if (musicbrainzRelease != null) {
						release = new MusicBrainzEntityConverter().convertRelease(musicbrainzRelease);
						MusicBrainzReleaseCache.getInstanceOf().add(release);
					}
				}
			}

			//Get CoverArt for Release
			if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
				// Each cover lookup returns a data key or null, and the image is loaded from
				// ImageCache only for a non-null key. A missing front or back cover therefore
				// leaves that image null for the update.
				String frontCoverImageDataKey = SaveCoverImage.findCreateAndSaveFrontCoverArt(release);
				if (frontCoverImageDataKey != null) {
					frontCoverImage = ImageCache.findImageByDataKey(session, frontCoverImageDataKey);
				}
				String backCoverImageDataKey = SaveCoverImage.findCreateAndSaveBackCoverArt(release);
				if (backCoverImageDataKey != null) {
					backCoverImage = ImageCache.findImageByDataKey(session, backCoverImageDataKey);
				}
			}

			//Find corresponding track for each song so that can use the track to update the song metadata
			LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<Song, Medium.TrackList.Track>();
			// Each song is paired with a track by trying, in order, its release track id, its
			// recording id, then its disc and track numbers; each later lookup runs only when the
			// earlier ones found nothing.
			for (Song song : songs) {
				TrackWithTrackDiscTotals tdt = null;
				if (!Strings.isNullOrEmpty(song.getMusicbrainzReleaseTrackId())) {
					tdt = TrackWithTrackDiscTotals.findTrackInReleaseByTrackId(release, song.getMusicbrainzReleaseTrackId());
				}
				if (tdt == null) {
					if (!Strings.isNullOrEmpty(song.getMusicbrainzRecordingId())) {
						tdt = TrackWithTrackDiscTotals.findTrackInReleaseByRecordingId(release, song.getMusicbrainzRecordingId());
					}
					if (tdt == null) {
						Integer discNo = song.getFieldValueAsInt(SongFieldKey.DISC_NO);
						Integer trackNo = song.getFieldValueAsInt(SongFieldKey.TRACK);
						// A missing disc number defaults to 1, so a song tagged only with track 5
						// is looked up as disc 1 track 5. A missing or non-positive track number
						// skips this lookup.
						if (discNo == null) {
							discNo = 1;
						}

						if (trackNo != null && trackNo > 0) {
							tdt = TrackWithTrackDiscTotals.findTrackInReleaseByDiscNoTrackNo(release, discNo, trackNo);
						}
					}
				}
				//Found Track, Update Song with metadata
				if (tdt != null) {
					// The LinkedHashMap keeps the pairs in the order of the song list.
					songTrackMap.put(song, tdt.getTrack());
				}
				//Cannot find matching track on the release so record an error
				else {
					// An unpaired song is recorded as an error naming the release, file, disc,
					// track and both ids. It stays in songs, so the count and summary updates
					// below still include it.
					Errors.addError(String.format(InfoMessage.MSG_CANNOT_MATCH_TRACK_ON_RELEASE.getMsg(), release.getId(), song.getFilename(), song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO), song.getFieldValueOrEmptyString(SongFieldKey.TRACK), song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID), song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID)));
					Counters.getErrors().increment();
					SongKong.refreshProgress(12);
				}
			}


			// Nothing is updated or logged as matched unless at least one song was paired. The
			// group's earlier messages are cleared first, so its activity log holds only this
			// match.
			if (songTrackMap.size() > 0) {
				songGroup.getMessages().clear();

				//Add Log Message
				ActivityLogMessages.logPreviouslyMatchedMusicBrainzMatch(songGroup, release);

				//Now Update Songs
				MusicBrainzUpdateSong updateSong = new  MusicBrainzUpdateSong(session);
				// Only the paired songs, with their tracks, the release and any cover images
				// found, reach the metadata update.
				updateSong.updateSongsFromMusicBrainz(songTrackMap, release, frontCoverImage, backCoverImage);
				

				//Update Count
				MatchedToMusicBrainzCache.updateProgressAndCounts(new HashSet<Song>(songs));

				//Update Summary
				MatchedToMusicBrainzCache.saveMatchInfoForRelease(session, songs);

				// songs.size() counts every loaded song, including any that could not be paired.
				logMatched(songs.size(), release);
			}

            //If any song doesn't have a Discogs link then match to Discogs
            if (!isAllSongsHaveDiscogsLink(songs)) {

                //Commit any changes to database
                session.getTransaction().commit();
                // On this path the session is committed and closed before the group is handed to
                // the next task.
                HibernateUtil.closeSession(session);

				//Match This group only to Discogs
				if (UserOption.IS_SEARCH_DISCOGS.getBooleanValue()) {

					//Now to discogs
					if (songGroup.getSongIds().size() == 1) {
						// A single-song group goes to DiscogsSongMatcher and a larger group to
						// DiscogsSongGroupMatcher.
						MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(songGroup));
					}
					else {
						MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongGroupMatcher(songGroup));
					}
				}
				else {
					// With Discogs searching off, the group goes straight to saving.
					SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
				}
			}
            else
            {
				//Update from Discogs
				if(UserOption.IS_USE_DISCOGS.getBooleanValue()) {
					// As with the MusicBrainz release, only the first song's Discogs URL chooses
					// the release. A null id skips the Discogs update, but Discogs match info and
					// counts are still saved for all songs.
					String releaseOrMaster = songs.iterator().next().getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
					String discogsReleaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
					if (discogsReleaseId != null) {
						new DiscogsUpdate(session).updateFromDiscogs(new HashSet<Song>(songs), discogsReleaseId, release);
					}
				}



                //Update Discogs Fields
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);

                //Update Count
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));

                //Commit changes
                SessionUtil.commitAndClose(session, songGroup);

                //Submit to Save
                SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
		}
		catch(NetworkRetriesExceededException ne)
		{
			// A search-client network retry failure is passed to ExceptionHandling and ends the
			// task with false.
			MainWindow.userInfoLogger.severe(ne.getClass().getName());
			ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
			return false;
		}
		catch (GenericJDBCException jde)
		{

			// Caught before the general Exception handler, so database failures are rolled back
			// and passed to handleDatabaseException instead of being added as an ordinary song
			// error.
			SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "MusicBrainzUpdateSongOnly:end:" + Strings.nullToEmpty(jde.getMessage()), jde);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey()  + "MusicBrainzUpdateSongOnly:end:" + Strings.nullToEmpty(jde.getMessage()), jde);
			ExceptionHandling.handleDatabaseException(jde);
			return false;
		}
		catch (Exception e) {
			// Any other failure is rolled back, logged to both loggers, recorded as an error
			// naming the group's parent and counted.
			SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey()  + "MusicBrainzUpdateSongOnly:end:" + Strings.nullToEmpty(e.getMessage()), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey()  + "MusicBrainzUpdateSongOnly:end:" + Strings.nullToEmpty(e.getMessage()), e);

			Errors.addError("Unable to Update Song Only:" + songGroup.getParent() + ":" + Strings.nullToEmpty(e.getMessage()), e);
			Counters.getErrors().increment();
			SongKong.refreshProgress(12);
			return false;
		}
		catch (OutOfMemoryError ome) {
			// OutOfMemoryError is an Error, so the Exception handler above does not catch it; the
			// group is passed along to the out-of-memory handling.
			ExceptionHandling.handleOutOfMemory(ome, songGroup);
			SessionUtil.rollback(session);
			return false;
		}
		finally {
			// Runs on every exit, including early returns, so every call is counted as completed
			// and reported to MainAnalyserService.
			pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
			SessionUtil.log(this.getClass().getName(), false);
			MainAnalyserService.getInstanceOf().workDone(this);
		}
		// Reached after any routing branch that does not return earlier, including when no song
		// could be paired.
		return true;
	}
}
