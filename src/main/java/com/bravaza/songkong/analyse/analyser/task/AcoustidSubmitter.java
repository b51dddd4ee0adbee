/*
 * Submits AcoustID fingerprints paired with MusicBrainz recording ids in one batch call, and keeps
 * a static count of submitted songs. The count is shared by every call and can be read or reset at
 * any time. It is an AtomicInteger, so concurrent submissions add to it without losing updates.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.hibernate.Session;

public class AcoustidSubmitter {

    /**
     * Number of songs submitted to Acoustid in this session
     */
    private static AtomicInteger count = new AtomicInteger();

    public static int getCount() {
        return count.get();
    }

    public static void resetCount() {
        count.set(0);
    }

    /**
     * Submit Songs to Acoustid, only songs that already have an
     * Acoustid fingerprint and a recording id are submitted
     *
     * @param songs
     */
    public static void submitSongsToAcoustId(final Session session,final List<Song> songs) {
        // Lists with zero or one song submit nothing and leave the count unchanged.
        if (songs.size() > 1) {
            List<AcoustId.TagWithFingerprintWrapper> tfwList = new ArrayList<>();
            for (Song song : songs) {
                // A song is skipped unless it has both a fingerprint and a recording id. Songs
                // lacking either are left out of the batch without any message.
                if(song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT).isEmpty() ||
                        song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID).isEmpty())
                {
                    continue;
                }
                AcoustId.TagWithFingerprintWrapper tw = new AcoustId.TagWithFingerprintWrapper(song, song.getAcoustidFingerprint());
                tfwList.add(tw);
            }
            if (tfwList.size() > 0) {
                try {
                    new AcoustId().submitListOfFingerprints(tfwList);
                    // The count grows only after the batch submit returns normally. If it throws,
                    // the error is logged and the count stays as it was, so it records successful
                    // batches only.
                    count.getAndAdd(tfwList.size());
                } catch (Exception ex) {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }
}
