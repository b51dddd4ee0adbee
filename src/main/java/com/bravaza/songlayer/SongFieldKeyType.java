package com.bravaza.songlayer;

/**
 * Kind of data a {@link SongFieldKey} holds.
 */
public enum SongFieldKeyType
{
    TEXT,
    BINARY
}
