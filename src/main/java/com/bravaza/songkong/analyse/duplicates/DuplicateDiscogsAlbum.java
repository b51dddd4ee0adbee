/*
 * Groups songs that share disc number, track number and Discogs release URL. It builds a lowercase
 * duplicate key, an artist:album:disc:track:title sort key and a report holding one Discogs link,
 * then passes them to the inherited addAlbumKeyToMap.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

public class DuplicateDiscogsAlbum extends DuplicateMapper
{
    protected static DuplicateMapper singleton;

    private DuplicateDiscogsAlbum()
    {
    }

    @Override
    public void addSong(SongFile song)
    {
        this.setSongPreviouslyProcessed(song);

        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String discNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String discogsAlbum = song.getFirstFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);

        String key = initKey(song);

        // Disc and track stay 0 when empty or non-numeric, and the check below then skips the
        // song, so a missing disc tag alone excludes it.
        int disc = 0;
        try
        {
            disc = Integer.parseInt(discNo);
        }
        catch (NumberFormatException nfe)
        {

        }
        int track = 0;
        try
        {
            track = Integer.parseInt(trackNo);
        }
        catch (NumberFormatException nfe)
        {

        }

        // For example, disc "01", track "5" and a release URL give the prefix plus "1:5:" and the
        // lowercased URL. The sort key uses the album artist rather than the track artist.
        if (disc > 0 && track > 0 && discogsAlbum.length() > 0)
        {
            //Generate Duplicate Key
            key += DuplicateIfHelper.createKey(String.valueOf(disc), String.valueOf(track), discogsAlbum);

            //Generate Sort Key
            String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title);

            //Generate Report Key Links
            Tag trackLink = DuplicateIfHelper.createDiscogsAlbumLink(discogsAlbum, discNo, trackNo, title, album);

            DuplicateKey dk = new DuplicateKey(key, sortKey, DuplicateIfHelper.createLinks(song, trackLink));
            addAlbumKeyToMap(dk, song);
        }
    }

    public static DuplicateMapper getInstance() {
        if(singleton==null)
        {
            singleton = new DuplicateDiscogsAlbum();
        }
        return singleton;
    }
}
