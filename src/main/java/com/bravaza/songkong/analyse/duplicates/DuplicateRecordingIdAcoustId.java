/*
 * Finds songs whose MusicBrainz recording id and AcoustId both match. When a song has no AcoustId,
 * it falls back to an audio fingerprint instead. addSong checks three sources in order: a stored
 * AcoustId, a stored fingerprint, or a fingerprint generated from the file. Whichever it finds is
 * combined with the initKey prefix into a DuplicateKey and passed to addArtistKeyToMap.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Find duplicates where MusicBrainz Recording Id and AcoustId (or fingerprint if no AcoustId) match
 */
public class DuplicateRecordingIdAcoustId extends DuplicateMapper
{
    protected static DuplicateMapper singleton;

    private DuplicateRecordingIdAcoustId()
    {

    }

    @Override
    public void addSong(SongFile song)
    {
        setSongPreviouslyProcessed(song);
        String recordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);

        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
        String key = initKey(song);
        // Without a valid recording id the song is only counted and never compared.
        if (UUIDCheck.isUUID(recordingId))
        {
            if (UUIDCheck.isUUID(acoustId))
            {
                key += DuplicateIfHelper.createKey(recordingId, acoustId);
                String sortKey = DuplicateIfHelper.createKey(artist, title, recordingId, acoustId);
                Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
                Tag acoustIdLink = DuplicateIfHelper.createAcoustidLink(acoustId);
                String report = DuplicateIfHelper.createLinks(song, recordingLink, acoustIdLink);
                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addArtistKeyToMap(dk, song);
            }
            else
            {
                if (UUIDCheck.isFingerprint(fingerprint))
                {
                    createKeyForFingerprint(song, key, fingerprint, recordingId, artist, title);
                }
                else
                {
                    // This reads the audio file, so it is the slow path. It returns null for
                    // formats that cannot be fingerprinted or for missing files, and the song is
                    // then left out of the map.
                    fingerprint = getFingerprint(song);
                    if (!Strings.isNullOrEmpty(fingerprint))
                    {
                        createKeyForFingerprint(song, key, fingerprint, recordingId, artist, title);
                    }
                }
            }
        }
    }

    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String recordingId, String artist, String title)
    {
        // The full fingerprint goes into the key, so two songs only match here when their
        // fingerprints are exactly equal.
        key += DuplicateIfHelper.createKey(recordingId, fingerprint);
        // Only the first 20 characters of the fingerprint go into the sort key, so the fingerprint
        // must be at least that long or substring throws.
        String sortKey = DuplicateIfHelper.createKey(artist,  title, recordingId, fingerprint.substring(0, 20));
        Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
        String report = DuplicateIfHelper.createLinks(song, recordingLink,DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));
        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addArtistKeyToMap(dk, song);
    }

    /**
     * The instance is created lazily on first call and then shared.
     */
    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateRecordingIdAcoustId();
        }
        return singleton;
    }
}
