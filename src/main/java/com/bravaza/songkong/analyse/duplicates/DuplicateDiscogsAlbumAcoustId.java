/*
 * Matches songs on the same Discogs release position and also requires the same AcoustId, or
 * failing that the same audio fingerprint, so songs at the same release position only match when
 * their recordings also agree. addSong builds the key, sort key and report from tags with
 * DuplicateIfHelper. The result goes to the inherited addArtistKeyToMap rather than the album map
 * used by the plain Discogs grouping. getInstance hands out one shared instance.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

public class DuplicateDiscogsAlbumAcoustId extends DuplicateMapper
{
    protected static DuplicateMapper singleton;

    private DuplicateDiscogsAlbumAcoustId()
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
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);

        String key = initKey(song);

        // Empty or non-numeric disc and track values stay 0, which the guard below rejects.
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

        if (disc > 0 && track > 0 && discogsAlbum.length() > 0)
        {
            // With a valid AcoustId the key is disc:track:url:acoustid, for example "1:5:"
            // followed by the lowercased URL and id. The report shows the Discogs link followed by
            // an AcoustId link.
            if (UUIDCheck.isUUID(acoustId))
            {
                //Generate Duplicate Key
                key += DuplicateIfHelper.createKey(String.valueOf(disc), String.valueOf(track), discogsAlbum, acoustId);

                //Generate Sort Key
                String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title, acoustId);

                //Generate Report Key Links
                Tag trackLink = DuplicateIfHelper.createDiscogsAlbumLink(discogsAlbum, discNo, trackNo, title, album);
                Tag acoustidLink = DuplicateIfHelper.createAcoustidLink(acoustId);
                String report = DuplicateIfHelper.createLinks(song, trackLink, acoustidLink);

                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addArtistKeyToMap(dk, song);
            }
            else if (UUIDCheck.isFingerprint(fingerprint))
            {
                createKeyForFingerprint(song, key, fingerprint, artist, album, disc, track, discNo, trackNo, title, discogsAlbum);
            }
            else
            {
                // There is no usable AcoustId or fingerprint tag, so the inherited getFingerprint
                // supplies one; a null or empty value leaves the song without a key.
                fingerprint = getFingerprint(song);
                if (!Strings.isNullOrEmpty(fingerprint))
                    createKeyForFingerprint(song, key, fingerprint, artist, album, disc, track, discNo, trackNo, title, discogsAlbum);
            }
        }
    }

    /**
     * Unlike the artist/title fingerprint grouping, disc, track and release URL stay in the key
     * alongside the full fingerprint. Its first 20 characters go into the sort key without an
     * ellipsis, so the fingerprint must be at least 20 characters long.
     */
    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String artist, String album,
                                           int disc, int track, String discNo, String trackNo, String title, String discogsAlbum)
    {
        //Generate Duplicate Key
        key += DuplicateIfHelper.createKey(String.valueOf(disc), String.valueOf(track), discogsAlbum, fingerprint);

        //Generate Sort Key
        String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title, fingerprint.substring(0,20));

        //Generate Report Key links
        Tag trackLink = DuplicateIfHelper.createDiscogsAlbumLink(discogsAlbum, discNo, trackNo, title, album);
        String report = DuplicateIfHelper.createLinks(song, trackLink, DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));

        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addArtistKeyToMap(dk, song);
    }


    public static DuplicateMapper getInstance() {
        if(singleton==null)
        {
            singleton = new DuplicateDiscogsAlbumAcoustId();
        }
        return singleton;
    }
}
