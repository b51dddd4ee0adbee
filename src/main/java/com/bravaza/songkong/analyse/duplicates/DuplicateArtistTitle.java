/*
 * Groups songs as possible duplicates when the prefix from initKey plus their first artist and
 * first title values match. Each song is marked processed first, and songs lacking either value
 * are not added. The single instance is built lazily by getInstance.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import static j2html.TagCreator.i;

/**
 * Artist + Titles
 */
public class DuplicateArtistTitle extends DuplicateMapper
{

    protected static DuplicateMapper singleton;

    /**
     * Private constructor, use getInstance()
     */
    private DuplicateArtistTitle()
    {
    }

    /**
     * Add song to map if it has essential metadata
     * @param song
     */
    @Override
    public void addSong(SongFile song)
    {
        setSongPreviouslyProcessed(song);
        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);

        String key = initKey(song);

        // Both values must be non-empty; the sort key is the same artist and title composite, but
        // without the initKey prefix that the grouping key carries.
        if (artist.length() > 0 && title.length() > 0)
        {
            key += DuplicateIfHelper.createKey(artist, title);

            String sortKey = DuplicateIfHelper.createKey(artist, title);
            String report = DuplicateIfHelper.createLinks(song, i(artist), i(title));
            DuplicateKey dk = new DuplicateKey(key, sortKey, report);
            addArtistKeyToMap(dk, song);
        }
    }

    /**
     * Lazy initialized singleton
     *
     * @return
     */
    public static DuplicateMapper getInstance()
    {
        if (singleton == null)
        {
            singleton = new DuplicateArtistTitle();
        }
        return singleton;
    }
}
