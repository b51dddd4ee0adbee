/*
 * Groups songs as possible duplicates by the prefix from initKey plus artist, title and AcoustID,
 * falling back to a stored fingerprint or, failing that, a generated one. Each song is marked
 * processed first. Songs without both an artist and a title, or without any usable identifier, are
 * not added. Matches go through addArtistKeyToMap, and the report links the artist, the title and
 * the identifier. getInstance builds the single instance lazily.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import j2html.tags.Tag;

import static j2html.TagCreator.i;

/**
 * Rule is Artist + Titles + CHECKTAG(ACOUSTID_ID)
 */
public class DuplicateArtistTitleAcoustId extends DuplicateMapper
{

    protected static DuplicateMapper singleton;

    /**
     * Private constructor, use getInstance()
     */
    private DuplicateArtistTitleAcoustId()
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
        String acoustId = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        String fingerprint = song.getFirstFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);

        String key = initKey(song);

        // Artist and title are checked before any fingerprint work, so getFingerprint is never
        // called for a song lacking either.
        if (artist.length() > 0 && title.length() > 0)
        {

            //If an acoustid use it
            if (UUIDCheck.isUUID(acoustId))
            {
                // Unlike DuplicateAcoustId, the AcoustID is not lowercased here, so case variants
                // of the same UUID give different keys.
                key += DuplicateIfHelper.createKey(artist, title, acoustId);

                String sortKey = DuplicateIfHelper.createKey(artist, title, acoustId);

                Tag acoustIdLink =  DuplicateIfHelper.createAcoustidLink(acoustId);
                String report = DuplicateIfHelper.createLinks(song, i(artist), i(title), acoustIdLink);
                DuplicateKey dk = new DuplicateKey(key, sortKey, report);
                addArtistKeyToMap(dk, song);
            }
            //If no acoustid but we have a fingerprint use that
            else if (UUIDCheck.isFingerprint(fingerprint))
            {
                createKeyForFingerprint(song, key, fingerprint, artist, title);
            }
            //If no fingerprint try and generate one
            else
            {
                fingerprint = getFingerprint(song);
                if(!Strings.isNullOrEmpty(fingerprint))
                {
                    createKeyForFingerprint(song, key, fingerprint, artist, title);
                }
            }

        }
    }

    protected void createKeyForFingerprint(SongFile song, String key, String fingerprint, String artist, String title)
    {
        // Unlike DuplicateAcoustId.createKeyForFingerprint, this applies no duration filter; the
        // full fingerprint goes into the grouping key, so only exact matches group together.
        key += DuplicateIfHelper.createKey(artist, title, fingerprint);

        // The sort key uses the first 20 characters of the fingerprint plus "...", which assumes a
        // fingerprint of at least 20 characters.
        String sortKey = DuplicateIfHelper.createKey(artist,title,fingerprint.substring(0, 20)+"...");
        String report = DuplicateIfHelper.createLinks(song, i(artist), i(title), DuplicateIfHelper.createFingerprintForReportKeyHeader(fingerprint));
        DuplicateKey dk = new DuplicateKey(key, sortKey, report);
        addArtistKeyToMap(dk, song);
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
            singleton = new DuplicateArtistTitleAcoustId();
        }
        return singleton;
    }
}
