package com.bravaza.songkong.analyse.toplevelanalyzer;

/**
 * Types of match found for a song, each with its own bit number.
 */
public enum Matched
{
    /**
     * At least one match based on a MusicBrainz song
     */
    MUSICBRAINZ_SONG(1),

    /**
     * At least one match based on a MusicBrainz release
     */
    MUSICBRAINZ_RELEASE(2),

    /**
     * At least one match based on Discogs
     */
    DISCOGS_RELEASE(3),

    /**
     * At least one match has same Acoustid for the Acoustid server
     */
    ACOUSTID_SONG(4),

    /**
     * At least one match is from the AllMusicGuide
     */
    AMG(5),

    /**
     * At least one match has same Artwork
     */
    ARTWORK(6),

    /**
     * At least one match has same Acoustid release
     */
    ACOUSTID_RELEASE(7),

    /**
     * At least one match has modified Artwork
     */
    ARTWORK_MODIFIED(8),

    /**
     * At least one match has a Back Cover Art
     */
    BACK_ARTWORK(9),

    /**
     * At least one match has modified Back Cover Art
     */
    BACK_ARTWORK_MODIFIED(10);

    /**
     * Bit numbers run from 1 to 10 with no gaps or repeats, and none uses 0. Each currently equals
     * the ordinal plus one. Callers read getBitNo rather than the ordinal, so reordering constants
     * keeps their numbers, but a new constant needs an unused number.
     */
    private int bitNo;

    Matched(int bitNo)
    {
        this.bitNo = bitNo;
    }

    public int getBitNo() { return bitNo; }
}
