package com.bravaza.acoustid.query;

/**
 * Stand-in for the AcoustID client's submission parameters: the whole-request ones (format, user, client, wait) and
 * the ones given per fingerprint.
 */
public enum AcoustIdSubmitParams
{
    FORMAT,
    USER,
    CLIENT,
    WAIT,
    FINGERPRINT,
    DURATION,
    FILEFORMAT,
    MBID,
    ARTIST,
    ALBUMARTIST,
    ALBUM,
    TRACK,
    DISCNO,
    TRACKNO,
    YEAR
}
