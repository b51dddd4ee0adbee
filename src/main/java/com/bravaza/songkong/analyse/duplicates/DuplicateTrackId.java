/*
 * Builds a duplicate key from the MusicBrainz release track id alone, so songs tagged with the
 * same track id are grouped as duplicates. Songs whose track id is not a valid UUID are only
 * marked as processed. The report for each key is a single rendered link to the track.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

/**
 * Creates key from release track id
 */
public class DuplicateTrackId extends DuplicateMapper
{
    protected static DuplicateMapper singleton = null;

    private DuplicateTrackId()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        // Runs before the id check, so invalid songs are still recorded as processed.
        setSongPreviouslyProcessed(song);

        String trackId = song.getFirstFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String discNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);

        String key = initKey(song);
        // Only the release track id decides whether a key is made. Title and the other tags affect
        // only sorting and display.
        if (UUIDCheck.isUUID(trackId))
        {
            key += DuplicateIfHelper.createKey(trackId);
            // Orders the report by album artist, album, disc, track number and title, with the
            // track id last.
            String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title, trackId);

            Tag trackLink = DuplicateIfHelper.createMBTrackLink(trackId, album, title);
            // The report is the rendered track link alone, without the song details that
            // createLinks adds in the other mappers.
            DuplicateKey dk = new DuplicateKey(key, sortKey, Html.rendern(trackLink));
            addAlbumKeyToMap(dk,song);
        }
    }

    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateTrackId();
        }
        return singleton;
    }
}
