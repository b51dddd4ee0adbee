/*
 * Groups songs as possible duplicates using the prefix from initKey plus the song's AcoustID,
 * falling back to a stored fingerprint or, failing that, a generated one. addSong marks each song
 * as processed whether or not it gets a key. It then builds a grouping key, a sort key and report
 * text into a DuplicateKey and passes that to addArtistKeyToMap. A song with no usable AcoustID
 * and no fingerprint is not added to the map. The single instance is created on the first call to
 * getInstance.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 *
 * Artist + ACOUSTID_ID / ACOUSTID_fingerprint (May not need entire fingerprint)
 */
public class DuplicateAcoustId extends DuplicateMapper
{

    protected static DuplicateMapper singleton;

    /**
     * Private constructor, use getInstance()
     */
    private DuplicateAcoustId()
    {
    }

    /**
     * Add song to map if it has essential metadata
     * @param song
     */
    @Override
    public void addSong(SongFile song)
    {
        // Done before any check, so the song is marked processed even when it is then skipped for
        // lacking an ID or fingerprint.
        setSongPreviouslyProcessed(song);
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String disc = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String track = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);

        String key = initKey(song);

        //If an acoustid use it
        if (UUIDCheck.isUUID(acoustId))
        {
            // Lowercased so that the same UUID written in upper and lower case gives one key; the
            // sort key below uses the AcoustID as found.
            key += acoustId.toLowerCase();

            String sortKey = DuplicateIfHelper.createKey(artist,album,disc,track,title,acoustId);

            Tag acoustIdLink =  DuplicateIfHelper.createAcoustidLink(acoustId);
            String report =DuplicateIfHelper.createLinks(song, acoustIdLink);
            DuplicateKey dk = new DuplicateKey(key, sortKey, report);
            addArtistKeyToMap(dk, song);
        }
        //If no acoustid but we have a fingerprint use that
        else if (UUIDCheck.isFingerprint(fingerprint))
        {
            createKeyForFingerprint(song, key, fingerprint, artist,  album,  disc,  track,  title);
        }
        //If no fingerprint try and generate one
        else
        {
            // Only reached when neither field holds a valid value; a null or empty result leaves
            // the song out of the map.
            fingerprint = getFingerprint(song);
            if(!Strings.isNullOrEmpty(fingerprint))
            {
                createKeyForFingerprint(song, key, fingerprint, artist,  album,  disc,  track,  title);
            }
        }
    }

    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String artist, String album, String disc, String track, String title)
    {
        //Don't bother with short songs
        int duration =Integer.parseInt(song.getFieldValue(SongFieldKey.DURATION));
        // Songs with a duration under 20 are dropped before any key is built; the duration text
        // must parse as an integer.
        if(duration<20)
        {
            return;
        }
        // The full fingerprint goes into the grouping key, so only songs with exactly equal
        // fingerprints group together, while the sort key and report use just its first 20
        // characters, which assumes it is at least 20 long.
        key += fingerprint;

        String sortKey = DuplicateIfHelper.createKey(artist,album,disc,track,title,fingerprint.substring(0, 20));

        String report = fingerprint.substring(0,20) + "...";
        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addArtistKeyToMap(dk, song);
    }

    /**
     * Lazy initialized singleton
     *
     * @return
     */
    public static DuplicateMapper getInstance()
    {
        // Lazy creation with no locking, so concurrent first calls could each build an instance.
        if (singleton == null)
        {
            singleton = new DuplicateAcoustId();
        }
        return singleton;
    }
}
