/*
 * Builds a duplicate-matching key for a song from its MusicBrainz recording id and release group
 * id, so songs sharing both ids are grouped through addAlbumKeyToMap in the parent mapper. A song
 * whose ids both pass UUIDCheck.isUUID gets a key, a sort key and an HTML report of its links.
 * Other songs are only marked as processed.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Creates key from recordingId and release GroupId
 */
public class DuplicateRecordingReleaseGroupId extends DuplicateMapper
{
    /**
     * Filled on the first getInstance call and returned to every later caller.
     */
    protected static DuplicateMapper singleton = null;

    private DuplicateRecordingReleaseGroupId()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        // Runs before the id check, so a song is marked as processed even when it yields no key.
        setSongPreviouslyProcessed(song);

        String recordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String releaseGroupId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String disc = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String track = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);

        // initKey supplies the prefix, and the id part is appended to it so that grouping also
        // respects whatever that prefix holds.
        String key = initKey(song);
        // Both ids must be valid UUIDs, otherwise the song adds nothing to the map.
        if (UUIDCheck.isUUID(recordingId) && UUIDCheck.isUUID(releaseGroupId))
        {
            key += DuplicateIfHelper.createKey(recordingId, releaseGroupId);
            // The sort key leads with album artist, album, disc, track and title, so report
            // entries order by those tags before the ids.
            String sortKey = DuplicateIfHelper.createKey(artist, album, disc, track, title, recordingId, releaseGroupId);

            Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
            Tag releaseGroupLink = DuplicateIfHelper.createMBReleaseGroupLink(releaseGroupId, album);
            String report = DuplicateIfHelper.createLinks(song, recordingLink, releaseGroupLink);
            DuplicateKey dk = new DuplicateKey(key, sortKey, report);
            addAlbumKeyToMap(dk,song);
        }
    }

    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateRecordingReleaseGroupId();
        }
        return singleton;
    }
}
