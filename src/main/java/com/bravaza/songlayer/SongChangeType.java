package com.bravaza.songlayer;

/**
 * How a field differs between the file as it was and the song as it is now.
 */
public enum SongChangeType
{
    ADD,
    DELETE,
    EDIT,
    NOCHANGE
}
