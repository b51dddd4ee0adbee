/*
 * Runs on a worker pool for a song group whose songs already carry a MusicBrainz release id,
 * updating those songs from that release inside one Hibernate transaction. The release comes from
 * a cache keyed by the first song's id. Artwork is looked up at most once and shared by every
 * song, and the match info is then recorded. Next the group is either passed to the Discogs
 * matcher, updated from an existing Discogs link, or sent straight to SongSaver tasks, one per
 * song id. The transaction is committed and the session closed before any follow-on task is
 * submitted. Any exception rolls back and returns FALSE, and the finally block closes whatever
 * session is still open.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzUpdateSong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReleaseCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Update a song group from its already known MusicBrainz release, then pass it on to Discogs or for saving
 */
public class MusicBrainzUpdateSongOnly extends AbstractMusicBrainzGroupMatcher implements Callable<Boolean> {

    protected SongGroup songGroup;

    /**
     * Assigned only in call() and read again in the catch and finally blocks, so each instance
     * serves a single run.
     */
    protected Session session;



    public MusicBrainzUpdateSongOnly(SongGroup songGroup) {
        this.songGroup = songGroup;
    }


    /**
     * One static service shared by every instance. Its executor runs these tasks under the given
     * worker name.
     */
    private static AnalyserService analyserService = new AnalyserServiceWithTimeout("UpdateFromMusicbrainzWorker");

    public static ExecutorService getExecutorService() {
        return analyserService.getExecutorService();
    }

    public static AnalyserService getService() {
        return analyserService;
    }


    public SongGroup getSongGroup() {
        return songGroup;
    }

    /**
     * Get the songs from the song group and add those songs metadata from musicbrainz and save in database
     */
    @Override
    public Boolean call() {
        try {
            MainWindow.logger.severe("MusicBrainzUpdateSongOnly:start:"+songGroup.getParent()+":"+songGroup.getSongIds().size());
            session = HibernateUtil.beginTransaction();
            List<Song> songs = songGroup.getSongs(session);
            MusicBrainzUpdateSong updateSong = new MusicBrainzUpdateSong(session);

            // Uses the release id of the first song only, on the basis that the whole group
            // belongs to one release. An empty song list throws NoSuchElementException, which the
            // generic catch turns into FALSE.
            Release release = ReleaseCache.getOrAdd(songs.iterator().next().getMusicbrainzReleaseId());
            CoverImage coverImage = null;
            // When the release cannot be found, the songs are still queued for saving without
            // MusicBrainz changes, and the task reports TRUE.
            if(release==null)
            {
                MainWindow.logger.severe("Unable to find release:"+ songs.iterator().next().getMusicbrainzReleaseId()+ " for "+songs.iterator().next().getFilename());
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                //Write songs back to disk
                for (int songId : songGroup.getSongIds()) {
                    SongSaver.getService().submit(new SongSaver(songId));
                }

                return Boolean.TRUE;
            }
            //Option is checked
            if(UserPreferences.getInstance().isModifyArtwork()) {

                //Get Artwork ONCE only preferbly.
                coverImage = updateSong.lookupArtwork(release);
                if (coverImage != null) {
                    MainWindow.logger.severe("Found CoverImage:" + coverImage.getWidth() + ":" + coverImage.getHeight());
                } else {
                    MainWindow.logger.severe("No CoverImage Found");
                }
            }

            //Can do all songs in the group
            for (Song song : songs) {
                // Each song is matched to its track within the shared release by its own release
                // track id, and the same cover image, possibly null, is applied to all of them.
                updateSong.updateSongFromMusicBrainz(song, release, song.getMusicbrainzReleaseTrackId(), coverImage);
            }

            MatchedToMusicBrainzCache.updateProgressAndCounts(new HashSet<Song>(songs));
            MatchedToMusicBrainzCache.saveMatchInfoForRelease(session,songs);

            // When any song lacks a Discogs link, the group is either queued for a Discogs search
            // or saved directly, depending on the preference. In both cases the transaction is
            // committed first.
            if(!isAllSongsHaveDiscogsLink(songs)) {
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                if(UserPreferences.getInstance().isSearchDiscogs()) {
                    DiscogsSongGroupMatcher.getService().submit(new DiscogsSongGroupMatcher(songGroup));
                }
                else {
                    //Write songs back to disk
                    for(int songId:songGroup.getSongIds()) {
                        SongSaver.getService().submit(new SongSaver(songId));
                    }
                }
            }
            else {
                if (UserPreferences.getInstance().isUseDiscogs()) {
                    String releaseOrMaster = songs.iterator().next().getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
                    // Only the first song's Discogs URL field is parsed. If it gives no release
                    // id, the Discogs update is skipped but the Discogs match info is still saved
                    // below.
                    String discogsReleaseId = DiscogsUpdate.parseReleaseId(releaseOrMaster);
                    if (discogsReleaseId != null) {
                        DiscogsUpdate discogsUpdate = new DiscogsUpdate(session);
                        discogsUpdate.updateMatchedToMusicBrainzSongsFromDiscogs(new HashSet<Song>(songs), discogsReleaseId, release);
                    }

                }
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));

                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                //Write songs back to disk
                for(int songId:songGroup.getSongIds()) {
                    SongSaver.getService().submit(new SongSaver(songId));
                }
            }
        }
        catch(Exception e)
        {
            // The session is null only when the failure happened before the transaction began,
            // which is why each rollback checks for null first.
            MainWindow.logger.log(Level.SEVERE,"----MusicBrainzUpdateSongOnly:end:" + e.getMessage(),e);
            if(session!=null && session.getTransaction()!=null) {
                session.getTransaction().rollback();
            }
            Errors.addError("Unable to Update Song Only:" + songGroup.getParent() + ":" + e.getMessage());
            return Boolean.FALSE;
        }
        catch (OutOfMemoryError ome) {
            if(session!=null && session.getTransaction()!=null) {
                session.getTransaction().rollback();
            }
            ExceptionHandling.handleOutOfMemory(ome);
            return Boolean.FALSE;
        }
        finally {
            // Commits a transaction that is still active and closes a session that is still open.
            // Branches that already closed their session are expected to fail the isOpen check
            // here.
            if(session!=null && session.isOpen()) {
                if(session.getTransaction().isActive()) {
                    session.getTransaction().commit();
                }
                HibernateUtil.closeSession(session);
            }
        }
        return Boolean.TRUE;
    }

}
