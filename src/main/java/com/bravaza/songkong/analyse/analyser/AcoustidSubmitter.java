/*
 * Batches songs that already hold both an AcoustID fingerprint and a MusicBrainz recording id into
 * one submission, and keeps a static running total of songs submitted that callers read with
 * getCount and clear with resetCount.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.hibernate.Session;

public class AcoustidSubmitter
{
    /**
     * Shared across all calls; atomic so submissions from concurrent threads add without losing
     * counts.
     */
    private static AtomicInteger count = new AtomicInteger();

    public static int getCount()
    {
        return count.get();
    }

    public static void resetCount()
    {
        count.set(0);
    }

    public static void submitSongsToAcoustId(Session session ,List<Song> songs)
    {
        // A list of zero or one song sends nothing.
        if(songs.size()>1)
        {
            List<AcoustId.TagWithFingerprintWrapper> tfwList = new ArrayList<>();
            //Convert Items to a Wrapper
            for(Song next:songs)
            {
                if((!next.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT).isEmpty())
                   && (!next.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID).isEmpty()))
                {
                    AcoustId.TagWithFingerprintWrapper tw = new AcoustId.TagWithFingerprintWrapper(next,next.getAcoustidFingerprint());
                    tfwList.add(tw);
                }
            }
            if(tfwList.size()>0)
            {
                try
                {
                    new AcoustId().submitListOfFingerprints(tfwList);
                    // Reached only when the submission returns normally, so a failed batch is
                    // logged below and leaves the total unchanged.
                    count.getAndAdd(tfwList.size());
                }
                catch (Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }
}
