/*
 * Names the three kinds of value a song field can hold.
 */
package com.bravaza.songkong.text;

public enum SongFieldDataType
{
    BOOLEAN,
    TEXT,
    SMALL_NUMBER;

}
