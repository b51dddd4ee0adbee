/*
 * Builds a duplicate key from recording id and release group id plus an audio identity, so songs
 * match only when their ids agree and their audio identity also agrees. The audio identity is the
 * AcoustId when it is a valid UUID, otherwise the stored fingerprint if UUIDCheck.isFingerprint
 * accepts it, otherwise a fingerprint from the parent's getFingerprint. Both fingerprint paths go
 * through createKeyForFingerprint. A song that yields no audio identity, or whose ids are not
 * valid UUIDs, is only marked as processed.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Creates key from recording Id and release GroupId and acoustId or fingerprint if necessary
 */
public class DuplicateRecordingReleaseGroupIdAcoustId extends DuplicateMapper
{
    protected static DuplicateMapper singleton = null;

    private DuplicateRecordingReleaseGroupIdAcoustId()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        // Marked before any check, so songs rejected below still count as processed.
        setSongPreviouslyProcessed(song);

        String recordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String releaseGroupId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID);
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
        String disc = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String track = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        // Unlike the recording-only mapper, the sort key here uses the track ARTIST field rather
        // than ALBUM_ARTIST.
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String key = initKey(song);
        // The id pair is required on every path, and the audio identity is only consulted once it
        // passes.
        if (UUIDCheck.isUUID(recordingId) && UUIDCheck.isUUID(releaseGroupId))
        {
            // A stored AcoustId takes precedence over any fingerprint, even when one is present.
            if (UUIDCheck.isUUID(acoustId))
            {
                key += DuplicateIfHelper.createKey(recordingId, releaseGroupId, acoustId);
                String sortKey = DuplicateIfHelper.createKey(artist, album, disc, track, title, recordingId, releaseGroupId,
                        acoustId);
                Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
                Tag releaseGroupLink = DuplicateIfHelper.createMBReleaseGroupLink(releaseGroupId, album);
                Tag acoustIdLink = DuplicateIfHelper.createAcoustidLink(acoustId);
                String report = DuplicateIfHelper.createLinks(song, recordingLink, releaseGroupLink, acoustIdLink);
                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addAlbumKeyToMap(dk,song);
            }
            else if(UUIDCheck.isFingerprint(fingerprint))
            {
                // Reached only when the AcoustId is not a valid UUID but the stored fingerprint
                // passes the fingerprint check.
                createKeyForFingerprint(song, key, fingerprint, recordingId, releaseGroupId, artist, album, disc, track,
                        title);
            }
            else
            {
                // Last resort when neither stored value is usable. A null or empty result leaves
                // the song without a key.
                fingerprint = getFingerprint(song);
                if(!Strings.isNullOrEmpty(fingerprint))
                {
                    createKeyForFingerprint(song, key, fingerprint, recordingId, releaseGroupId, artist, album, disc, track,
                            title);
                }
            }
        }
    }

    /**
     * Appends recording id, release group id and the full fingerprint to the prefix key, so
     * matching uses the whole fingerprint. Only the sort key shortens it.
     */
    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String recordingId, String releaseGroupId,
                                           String artist, String album, String disc, String track, String title)
    {
        key += DuplicateIfHelper.createKey(recordingId, releaseGroupId, fingerprint);
        // The sort key carries only the first 20 characters of the fingerprint followed by "...".
        // The fingerprint must therefore be at least 20 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String sortKey = DuplicateIfHelper.createKey(artist, album, disc, track, title, recordingId, releaseGroupId,
                fingerprint.substring(0,20)+"...");
        Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
        Tag releaseGroupLink= DuplicateIfHelper.createMBReleaseGroupLink(releaseGroupId, album);
        // The report header shows the fingerprint in place of the AcoustId link used on the other
        // branch.
        String report = DuplicateIfHelper.createLinks(song, recordingLink, releaseGroupLink,
                DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));
        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addAlbumKeyToMap(dk,song);
    }

    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateRecordingReleaseGroupIdAcoustId();
        }
        return singleton;
    }
}
