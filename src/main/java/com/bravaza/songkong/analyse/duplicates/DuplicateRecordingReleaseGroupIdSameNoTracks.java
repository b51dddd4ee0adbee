/*
 * Builds a duplicate key from recording id, release group id and the track total, so that songs
 * sharing both ids still stay apart when their albums have different numbers of tracks. A song
 * needs two valid UUIDs and a non-empty track total. Any other song is only marked as processed.
 * The report links the recording and a release group link that also shows the track total.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Creates key from recordingId,release GroupId and track total
 *
 * track total is primarily a check against invalid RecordingIds where later tracks of one album are
 * incorrectly identified as for example a Compilation.
 */
public class DuplicateRecordingReleaseGroupIdSameNoTracks extends DuplicateMapper
{
    /**
     * Filled on the first getInstance call and shared by every later caller.
     */
    protected static DuplicateMapper singleton = null;

    private DuplicateRecordingReleaseGroupIdSameNoTracks()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        // Runs first, so songs without usable ids or track total are still marked as processed.
        setSongPreviouslyProcessed(song);

        String recordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String releaseGroupId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String disc = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String track = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String trackTotal = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK_TOTAL);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);

        String key = initKey(song);
        // The track total is compared only for being null or empty, and it is not parsed. For
        // example, "12" and "012" would produce different keys.
        if (UUIDCheck.isUUID(recordingId) && UUIDCheck.isUUID(releaseGroupId) && !Strings.isNullOrEmpty(trackTotal))
        {
            // With equal ids, a song with track total "12" and another with "20" get different
            // keys and are not reported as duplicates.
            key += DuplicateIfHelper.createKey(recordingId, releaseGroupId, trackTotal);
            String sortKey = DuplicateIfHelper.createKey(artist, album, disc, track, title, recordingId, releaseGroupId,
                    trackTotal);

            Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
            Tag releaseGroupLink = DuplicateIfHelper.createMBReleaseGroupLinkWithTrackTotal(releaseGroupId, album, trackTotal);
            String report = DuplicateIfHelper.createLinks(song, recordingLink, releaseGroupLink);
            DuplicateKey dk = new DuplicateKey(key, sortKey, report);
            addAlbumKeyToMap(dk,song);
        }
    }

    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateRecordingReleaseGroupIdSameNoTracks();
        }
        return singleton;
    }
}
