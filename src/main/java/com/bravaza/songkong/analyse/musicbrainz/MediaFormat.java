/*
 * Lists four media formats, each with a display name and a distinct power-of-two bit value, so
 * several formats fit in one int bit mask.
 */
package com.bravaza.songkong.analyse.musicbrainz;

public enum MediaFormat
{
    CD("CD", 1),
    VINYL ("Vinyl", 2),
    CASSETTE ("Cassette", 4),
    DIGITAL_MEDIA ("Digital Media", 8);

    private String value;
    private int bitNo;

    MediaFormat(String value, int bitNo)
    {
        this.value = value;
        this.bitNo = bitNo;
    }

    public String getValue()
    {
        return value;
    }

    public int getBitNo()
    {
        return bitNo;
    }
}
