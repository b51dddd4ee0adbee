package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generate Acoustid for Songs
 */
public class AcoustIdGroupMatcher
{
    /**
     * Lower bound on duration for an online lookup; a song must be strictly longer, so 16
     * qualifies and 15 does not.
     */
    public static final int MIN_ACOUSTIC_FINGERPRINT_SONG_DURATION = 15;

    /**
     * Reference to parent task
     */
    private CancelableTask parentTask;


    /**
     * Create Analyser
     */
    public AcoustIdGroupMatcher(CancelableTask parentTask)
    {
        this.parentTask = parentTask;
    }

    /**
     * Get Acoust Id for each song
     *
     * @param songs
     */
    public void generateFingerprints(List<Song> songs) throws AcoustidException, FileNotFoundException {

        // Filled by acoustidFingerprintMatch with the songs that have a fingerprint but still need
        // an Acoustid lookup.
        List<Song> songsWithoutFingerprintOrAcoustId = new ArrayList<>();
        for (Song song : songs) {
            acoustidFingerprintMatch(song, songsWithoutFingerprintOrAcoustId);
        }

        //Look up recordings if any song still needs an Acoustid
        if (songsWithoutFingerprintOrAcoustId.size() > 0) {
            Map<Song, Result> results = AcoustId.lookupRecordingsForSongs(songsWithoutFingerprintOrAcoustId);

            //Track results using the cache, so that later on we can get additional info from musicbrainz
            AcoustIdResultCache.getInstanceOf().addToCache(results.values());
        }
    }


    /**
     * Generate Acoustid Fingerprints for track
     *
     * @param song to generate Acoustid Fingerprints for
     * @throws AcoustidException
     * @throws FileNotFoundException
     */
    private void acoustidFingerprintMatch(Song song, List<Song> songs) throws AcoustidException, FileNotFoundException {

        // On stop or cancel the song is skipped before check-in, so it is neither counted nor
        // queued for lookup.
        if(SongKong.isStopTask() || parentTask.isCancelTask())
        {
            return;
        }
        SongKong.checkIn();

        //Generate fingerprint if required
        String fingerprint  = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
        String acoustid     = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);

        //If calculated both then dont calculate again nothing to do
        if ( !Strings.isNullOrEmpty(fingerprint) && !Strings.isNullOrEmpty(acoustid)) {
            Counters.getSongFingerprint().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
            return;
        }

        //Already calculated fingerprint but no Acoustid, so need to lookup online
        if ( !Strings.isNullOrEmpty(fingerprint) && Strings.isNullOrEmpty(acoustid)) {
            //Must be long enough to lookup
            Integer duration = song.getFieldValueAsInt(SongFieldKey.DURATION);
            if(duration != null && duration > MIN_ACOUSTIC_FINGERPRINT_SONG_DURATION) {
                songs.add(song);
                Counters.getSongFingerprint().getCounter().incrementAndGet();
                SongKong.refreshProgress(2);
            }
            return;
        }

        //Not already calculated the fingerprint
        fingerprint = new AcoustId().createAcoustIdFingerprint(song);

        // An empty result means no fingerprint could be made; the song is then neither queued nor
        // counted.
        if(!Strings.isNullOrEmpty(fingerprint)) {
            // Stored on the song so a later run takes the lookup-only path instead of
            // fingerprinting again.
            song.setField(SongFieldKey.ACOUSTID_FINGERPRINT, fingerprint);
            songs.add(song);
            Counters.getSongFingerprint().getCounter().incrementAndGet();
            SongKong.refreshProgress(2);
        }
    }
}
