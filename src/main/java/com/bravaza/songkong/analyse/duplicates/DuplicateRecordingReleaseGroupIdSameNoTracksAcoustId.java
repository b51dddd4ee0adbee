/*
 * Builds a duplicate key from recording id, release group id, track total and an audio identity,
 * so a match needs the same ids, the same album size and the same audio. The audio identity is the
 * AcoustId when it is a valid UUID, else the stored fingerprint if it passes
 * UUIDCheck.isFingerprint, else a fingerprint from getFingerprint. The two fingerprint cases share
 * createKeyForFingerprint. A song lacking valid ids, a track total or any audio identity is only
 * marked as processed.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Creates key from recordingId,release GroupId ,track total and acoustId or fingerprint
 *
 * track total is primarily a check against invalid RecordingIds where later tracks of one album are
 * incorrectly identified as for example a Compilation.
 */
public class DuplicateRecordingReleaseGroupIdSameNoTracksAcoustId extends DuplicateMapper
{
    protected static DuplicateMapper singleton = null;

    private DuplicateRecordingReleaseGroupIdSameNoTracksAcoustId()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        // Marked before every check, so a song is processed once whether or not it produces a key.
        setSongPreviouslyProcessed(song);

        String recordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String releaseGroupId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String disc = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String track = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String trackTotal = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK_TOTAL);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);

        String key = initKey(song);
        // These preconditions gate every branch below; the audio identity is looked at only after
        // they pass.
        if (UUIDCheck.isUUID(recordingId) && UUIDCheck.isUUID(releaseGroupId) && !Strings.isNullOrEmpty(trackTotal))
        {
            // A valid AcoustId wins over any fingerprint.
            if (UUIDCheck.isUUID(acoustId))
            {
                // Key parts are recording id, release group id, track total and AcoustId, combined
                // by createKey.
                key += DuplicateIfHelper.createKey(recordingId, releaseGroupId, trackTotal, acoustId);
                String sortKey = DuplicateIfHelper.createKey(artist, album, disc, track, title, recordingId, releaseGroupId,
                        trackTotal, acoustId);

                Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
                Tag releaseGroupLink = DuplicateIfHelper.createMBReleaseGroupLinkWithTrackTotal(releaseGroupId, album, trackTotal);
                Tag acoustIdLink = DuplicateIfHelper.createAcoustidLink(acoustId);
                String report = DuplicateIfHelper.createLinks(song, recordingLink, releaseGroupLink, acoustIdLink);
                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addAlbumKeyToMap(dk,song);
            }
            else if(UUIDCheck.isFingerprint(fingerprint))
            {
                createKeyForFingerprint(song, key, fingerprint, recordingId, releaseGroupId, artist, album, disc, track,
                        title, trackTotal);

            }
            else
            {
                // Used only when neither the stored AcoustId nor the stored fingerprint is usable.
                // A null or empty result means no key is added.
                fingerprint = getFingerprint(song);
                if(!Strings.isNullOrEmpty(fingerprint))
                {
                    createKeyForFingerprint(song, key, fingerprint, recordingId, releaseGroupId, artist, album, disc, track,
                            title, trackTotal);
                }
            }
        }
    }

    /**
     * Builds the key by plain string joining instead of DuplicateIfHelper.createKey, then adds it
     * with a fingerprint report header.
     */
    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String recordingId, String releaseGroupId,
                                           String artist, String album, String disc, String track, String title,
                                           String trackTotal)
    {
        // Recording id, release group id and fingerprint are lowercased, but the track total is
        // appended as stored. For parts r, g, 12 and f the suffix is "r:g:12:f". The full
        // fingerprint is used, so no minimum length applies here.
        key+=recordingId.toLowerCase() + ":" + releaseGroupId.toLowerCase() + ":" +trackTotal+":"+fingerprint.toLowerCase();
        // Unlike the AcoustId branch, this sort key omits both the track total and the
        // fingerprint. It ends at the release group id.
        String sortKey =artist + ":" +  album + ":" +  disc + ":" + track + ":" + title+":"+recordingId + ":" + releaseGroupId;
        Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
        // Shows the track total beside the release group link, the same as the AcoustId branch.
        Tag releaseGroupLink = DuplicateIfHelper.createMBReleaseGroupLinkWithTrackTotal(releaseGroupId, album, trackTotal);
        String report = DuplicateIfHelper.createLinks(song, recordingLink, releaseGroupLink,
                DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));

        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addAlbumKeyToMap(dk,song);
    }

    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateRecordingReleaseGroupIdSameNoTracksAcoustId();
        }
        return singleton;
    }
}
