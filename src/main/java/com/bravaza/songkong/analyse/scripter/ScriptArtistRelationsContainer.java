/*
 * Holds four parallel String arrays for a list of artist relations: type, artist name, artist id
 * and attributes. The arrays share one index per relation and are filled in place through the
 * getters.
 */
package com.bravaza.songkong.analyse.scripter;

public class ScriptArtistRelationsContainer
{
    private String[] relations;
    private String[] artists;
    private String[] artistIds;
    private String[] attributes;

    public ScriptArtistRelationsContainer(int size)
    {
        relations = new String[size];
        artists = new String[size];
        artistIds = new String[size];
        attributes = new String[size];
    }
    public String[] getRelations()
    {
        return relations;
    }

    public String[] getArtists()
    {
        return artists;
    }

    public String[] getArtistIds()
    {
        return artistIds;
    }

    public String[] getAttributes()
    {
        return attributes;
    }
}
