/*
 * Groups songs as possible duplicates within an album, by the prefix from initKey plus artist,
 * album, title and a positive numeric track number, adding matches through addAlbumKeyToMap. Each
 * song is marked processed first, and songs missing any of these values are left out. The disc
 * number affects only the sort key, not grouping. getInstance builds the single instance lazily.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import static j2html.TagCreator.i;

/**
 * Rule is Artist + Album + Title + Track.
 */
public class DuplicateArtistTitleAlbum extends DuplicateMapper
{

    protected static DuplicateMapper singleton;

    /**
     * Private constructor, use getInstance()
     */
    private DuplicateArtistTitleAlbum()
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
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String discNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);

        String key = initKey(song);

        if (trackNo.length() > 0)
        {
            int track=0;
            try
            {
                // Non-numeric text such as "3/12" fails to parse and leaves 0; "03" parses to 3.
                track = Integer.parseInt(trackNo);
            }
            catch(NumberFormatException nfe)
            {
                //Non numeric track, left as 0 so song is skipped
            }

            if (artist.length() > 0 && album.length() > 0 && title.length() > 0 && track>0)
            {
                // The parsed number is used, not the raw text, so track "03" and track "3" give
                // the same grouping key.
                key += DuplicateIfHelper.createKey(artist, album, title, String.valueOf(track));

                // The sort key uses the raw disc and track text, so it orders songs that share a
                // grouping key but carry different track text.
                String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title);
                String report = DuplicateIfHelper.createLinks(song, i(artist), i(title), i(TrackFormatter.getInstanceOf().formatValue(String.valueOf(track))), i(album));
                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addAlbumKeyToMap(dk, song);
            }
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
            singleton = new DuplicateArtistTitleAlbum();
        }
        return singleton;
    }
}
