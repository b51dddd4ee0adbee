package org.jaudiotagger.tag.vorbiscomment;

/**
 * Stand-in for the tag library's option of which Vorbis comments hold the album artist: ALBUMARTIST,
 * the JRiver name "ALBUM ARTIST", or both.
 */
public enum VorbisAlbumArtistSaveOptions
{
    WRITE_ALBUMARTIST_AND_DELETE_JRIVER_ALBUMARTIST,
    WRITE_JRIVER_ALBUMARTIST_AND_DELETE_ALBUMARTIST,
    WRITE_BOTH
}
