package com.bravaza.bandcamp;

/**
 * Stand-in for the Bandcamp client's roles that an album's credits name people in, other than performers.
 */
public enum Role
{
    COMPOSER,
    PRODUCER,
    REMIXER,
    ENGINEER,
    DJMIXER,
    MIXER,
    LYRICIST,
    ARRANGER,
    MASTERING
}
