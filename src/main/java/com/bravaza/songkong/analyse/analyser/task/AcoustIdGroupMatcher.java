package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generate fingerprints for a group of songs and look up AcoustIds for those songs that do not already have one,
 * caching the results
 *
 */
public class AcoustIdGroupMatcher  {
    private CancelableTask parentTask;

    /**
     * Songs with an existing fingerprint are queued for lookup only when their duration is
     * strictly greater than this value.
     */
    public static final int MIN_ACOUSTIC_FINGERPRINT_SONG_DURATION = 15;

    public AcoustIdGroupMatcher(CancelableTask parentTask)
    {
        this.parentTask = parentTask;
    }

    /**
     * Generate fingerprints for songs and look up AcoustIds for those that do not already have one
     *
     * @param songs
     * @throws AcoustidException
     * @throws FileNotFoundException
     */
    public void generateFingerprints(List<Song> songs)throws AcoustidException, FileNotFoundException  {
        //Only get AcoustId for list of songs that do not already have one
        List<Song> songsWithoutFingerprintOrAcoustId = new ArrayList<Song>();

        // After a stop or cancel, each remaining song returns at once, but songs already collected
        // are still looked up below.
        for (Song song : songs) {
            acoustidFingerprintMatch(song, songsWithoutFingerprintOrAcoustId);
        }

        // With an empty list no lookup call is made. Only the result values are cached; the song
        // keys are dropped.
        if (songsWithoutFingerprintOrAcoustId.size() > 0) {
            Map<Song, Result> results = AcoustId.lookupRecordingsForSongs(songsWithoutFingerprintOrAcoustId);
            //Add results to cache
            AcoustIdResultCache.getInstanceOf().addToCache(results.values());
        }
    }

    /**
     * Generate fingerprint for song if needed and add it to the list of songs needing an AcoustId lookup
     *
     * @param song on which the task is to be performed
     * @throws FileNotFoundException
     */
    private void acoustidFingerprintMatch(Song song, List<Song> songs) throws AcoustidException, FileNotFoundException {
        // Checked per song so a stop or cancel ends fingerprinting between songs rather than after
        // the whole group.
        if (SongKong.isStopTask() || parentTask.isCancelTask()) {
            return;
        } else {
            SongKong.checkIn();
            String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
            String acoustid = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);

            //Already have fingerprint and acoustid, nothing more to do
            if (!Strings.isNullOrEmpty(fingerprint) && !Strings.isNullOrEmpty(acoustid)) {
                Counters.getSongFingerprint().increment();
                SongKong.refreshProgress(2);
                return;
                //If already have fingerprint just need acoustid lookup service
            } else if (!Strings.isNullOrEmpty(fingerprint) && Strings.isNullOrEmpty(acoustid)) {
                Integer duration = song.getFieldValueAsInt(SongFieldKey.DURATION);
                // A missing duration or one at or below the minimum skips the song with no counter
                // update, so the fingerprint count can be lower than the group size.
                if (duration != null && duration > MIN_ACOUSTIC_FINGERPRINT_SONG_DURATION) {
                    songs.add(song);
                    Counters.getSongFingerprint().increment();
                    SongKong.refreshProgress(2);
                    return;
                } else {
                    return;
                }
                //Need both fingerprint and acoustid lookup service
            } else {
                fingerprint = new AcoustId().createAcoustIdFingerprint(song);
                if (!Strings.isNullOrEmpty(fingerprint)) {
                    // The fingerprint is stored on the song before lookup; if generation returns
                    // empty, the song is neither queued nor counted.
                    song.setField(SongFieldKey.ACOUSTID_FINGERPRINT, fingerprint);
                    songs.add(song);
                    Counters.getSongFingerprint().increment();
                    SongKong.refreshProgress(2);
                }
                return;
            }
        }
    }
}
