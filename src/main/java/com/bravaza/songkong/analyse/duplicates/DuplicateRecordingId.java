/*
 * Finds songs whose MusicBrainz recording id matches. addSong counts the song, then builds a key
 * from the initKey prefix plus the recording id. It passes that key, an artist/title sort key and
 * a report link to addArtistKeyToMap, which may delete or move the lower-quality copies.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Find duplicates where MusicBrainz Recording Id matches
 */
public class DuplicateRecordingId extends DuplicateMapper
{
    protected static DuplicateMapper singleton;
    private DuplicateRecordingId()
    {

    }

    @Override
    public void addSong(SongFile song)
    {
        setSongPreviouslyProcessed(song);
        String recordingId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String key = initKey(song);
        // Songs with no valid recording id, including an empty one, are still counted but never
        // enter the map, so they are never treated as duplicates.
        if (UUIDCheck.isUUID(recordingId))
        {
            key += DuplicateIfHelper.createKey(recordingId);
            String sortKey = DuplicateIfHelper.createKey(artist, title, recordingId);
            Tag recordingLink = DuplicateIfHelper.createMBRecordingLink(recordingId, title);
            String report = DuplicateIfHelper.createLinks(song, recordingLink);
            DuplicateKey dk = new DuplicateKey(key, sortKey, report);
            addArtistKeyToMap(dk, song);
        }
    }

    /**
     * The instance is created on first use and then reused, so later runs see its state unless
     * reset is called.
     */
    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateRecordingId();
        }
        return singleton;
    }
    
}
