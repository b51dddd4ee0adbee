/*
 * Builds duplicate keys for a song from artist, album, title and track number plus its AcoustId,
 * falling back to an audio fingerprint when no valid AcoustId is present. addSong reads the tag
 * values and, when enough of them are present, uses DuplicateIfHelper to build three strings: a
 * lowercase key that songs must share to be grouped, a sort key that orders the report, and an
 * HTML report fragment. These are wrapped in a DuplicateKey and passed to the inherited
 * addAlbumKeyToMap. getInstance hands out one shared instance.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.TagCreator;
import j2html.tags.Tag;

public class DuplicateArtistTitleAlbumAcoustId extends DuplicateMapper
{
    protected static DuplicateMapper singleton;

    private DuplicateArtistTitleAlbumAcoustId()
    {
    }

    /**
     * Group by Artist:Album:Title:Track:AcoustId, or by Artist:Title:Fingerprint when the track has no AcoustId
     * but does have a fingerprint.
     */
    @Override
    public void addSong(SongFile song)
    {
        // Called before any check, so it runs even for songs that end up with no key.
        this.setSongPreviouslyProcessed(song);

        String title = song.getFirstFieldValueOrEmptyString(SongFieldKey.TITLE);
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        String discNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFirstFieldValueOrEmptyString(SongFieldKey.TRACK);
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);

        String key = initKey(song);

        if (trackNo.length() > 0)
        {
            int track = 0;
            try
            {
                // A track value such as "3/12" fails to parse and leaves track at 0, which the
                // check below then rejects.
                track = Integer.parseInt(trackNo);
            }
            catch (NumberFormatException nfe)
            {

            }

            int disc = 1;
            if (discNo.length() > 0)
            {
                try
                {
                    disc = Integer.parseInt(discNo);
                }
                catch (NumberFormatException nfe)
                {

                }
            }
            // All three text fields must be non-empty and the parsed track positive; otherwise the
            // song gets no key.
            if (artist.length() > 0 && album.length() > 0 && title.length() > 0 && track > 0)
            {
                // The key uses the parsed track, so "03" and "3" both become "3". For example,
                // Abba, Gold, SOS and 03 give the prefix plus "abba:gold:sos:3:" and the
                // lowercased AcoustId, while the sort key keeps the raw disc and track text.
                if (UUIDCheck.isUUID(acoustId))
                {
                    //Generate Duplicate Key
                    key += DuplicateIfHelper.createKey(artist, album, title, String.valueOf(track), acoustId);

                    //Generate Sort Key
                    String sortKey = DuplicateIfHelper.createKey(artist, album, discNo, trackNo, title, acoustId);

                    //Generate Report Key Links
                    Tag acoustIdLink = DuplicateIfHelper.createAcoustidLink(acoustId);
                    String report = DuplicateIfHelper.createLinks(song, TagCreator.i(artist), TagCreator.i(album), TagCreator.i(title), TagCreator.i(trackNo), acoustIdLink);

                    DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                    addAlbumKeyToMap(dk, song);
                }
                else if (UUIDCheck.isFingerprint(fingerprint))
                {
                    createKeyForFingerprint(song, key, fingerprint, artist, album, title, discNo, track);
                }
                else
                {
                    // Neither tag holds a usable value, so the inherited getFingerprint supplies
                    // one; a null or empty result leaves the song ungrouped.
                    fingerprint = getFingerprint(song);
                    if (!Strings.isNullOrEmpty(fingerprint))
                        createKeyForFingerprint(song, key, fingerprint, artist, album, title, discNo, track);
                }
            }
        }
    }

    /**
     * Only artist, title and the full fingerprint form the key, so matching audio on different
     * albums or track numbers still groups together; album, disc and track appear only in the sort
     * key and the report. The fingerprint needs at least 20 characters because its first 20 are
     * cut out for the sort key.
     */
    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String artist, String album,
                                           String title, String discNo, int track)
    {
        //Generate Duplicate Key
        key += DuplicateIfHelper.createKey(artist, title, fingerprint);

        //Generate Sort Key
        String sortKey = DuplicateIfHelper.createKey(artist, album, title, discNo, String.valueOf(track), fingerprint.substring(0,20) + "...");

        //Generate Report Keys
        String report = DuplicateIfHelper.createLinks(song, TagCreator.i(artist), TagCreator.i(title), TagCreator.i(TrackFormatter.getInstanceOf().formatValue(String.valueOf(track))), TagCreator.i(album),
                DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));

        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addAlbumKeyToMap(dk, song);
    }

    public static DuplicateMapper getInstance() {
        if(singleton==null)
        {
            singleton = new DuplicateArtistTitleAlbumAcoustId();
        }
        return singleton;
    }
}
