/*
 * Builds a duplicate key from the release track id plus an audio identity, so songs match only
 * when they share the track id and their audio also agrees. The audio identity is the AcoustId if
 * it is a valid UUID, else the stored fingerprint if accepted by UUIDCheck.isFingerprint, else one
 * from getFingerprint. Both fingerprint cases go through createKeyForFingerprint. Songs with an
 * invalid track id or no audio identity are only marked as processed.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Creates key from release track id and acoustid or fingerprint if necessary
 */
public class DuplicateTrackIdAcoustId extends DuplicateMapper
{
    protected static DuplicateMapper singleton = null;

    private DuplicateTrackIdAcoustId()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        // Set first, so every song passed in is marked as processed regardless of outcome.
        setSongPreviouslyProcessed(song);

        String trackId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        // The sort key here uses the track ARTIST tag, where DuplicateTrackId uses ALBUM_ARTIST.
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String discNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);

        String key = initKey(song);
        if (UUIDCheck.isUUID(trackId))
        {
            // A valid AcoustId takes priority over a stored fingerprint.
            if (UUIDCheck.isUUID(acoustId))
            {
                key += DuplicateIfHelper.createKey(trackId, acoustId);
                // The sort key holds only tags and the track id, never the AcoustId, so songs in
                // one group sort by their tags.
                String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title, trackId);

                Tag trackLink = DuplicateIfHelper.createMBTrackLink(trackId, album, title);
                Tag acoustIdLink = DuplicateIfHelper.createAcoustidLink(acoustId);
                String report = DuplicateIfHelper.createLinks(song, trackLink, acoustIdLink);
                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addAlbumKeyToMap(dk,song);
            }
            else if(UUIDCheck.isFingerprint(fingerprint))
            {
                createKeyForFingerprint(song, key, fingerprint, trackId, artist, album, discNo, trackNo, title);
            }
            else
            {
                // Fallback when neither stored value is usable. A null or empty fingerprint leaves
                // the song unkeyed.
                fingerprint = getFingerprint(song);
                if(!Strings.isNullOrEmpty(fingerprint))
                {
                    createKeyForFingerprint(song, key, fingerprint, trackId, artist, album, discNo, trackNo, title);
                }
            }
        }
    }

    /**
     * Appends the track id and full fingerprint to the prefix key, then adds it with a report
     * headed by the fingerprint instead of an AcoustId link.
     */
    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String trackId, String artist, String album, String discNo, String trackNo, String title)
    {
        key += DuplicateIfHelper.createKey(trackId, fingerprint);
        // Same sort key as the AcoustId branch, so both branches order entries alike.
        String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title, trackId);
        Tag trackLink = DuplicateIfHelper.createMBTrackLink(trackId, album, title);
        String report = DuplicateIfHelper.createLinks(song,  trackLink,
                DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));
        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addAlbumKeyToMap(dk,song);
    }

    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateTrackIdAcoustId();
        }
        return singleton;
    }
}
