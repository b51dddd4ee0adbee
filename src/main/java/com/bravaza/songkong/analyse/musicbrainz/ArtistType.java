/*
 * Holds string constants naming four kinds of artist: person, group, choir and orchestra.
 */
package com.bravaza.songkong.analyse.musicbrainz;

/**
 * Artist Types
 */
public class ArtistType
{
    public static final String PERSON = "Person";
    public static final String GROUP = "Group";
    public static final String CHOIR = "Choir";
    public static final String ORCHESTRA = "Orchestra";
}
