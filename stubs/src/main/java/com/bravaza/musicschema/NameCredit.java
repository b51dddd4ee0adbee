package com.bravaza.musicschema;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the maker's name credit class: one artist of an artist credit, with the name it is
 * credited as and the phrase that joins it to the next.
 */
public class NameCredit
{
    @XmlAttribute
    private String joinphrase;
    private String name;
    private Artist artist;

    /** @return the join phrase, or null */
    public String getJoinphrase()
    {
        return joinphrase;
    }

    /** @param joinphrase the join phrase */
    public void setJoinphrase(String joinphrase)
    {
        this.joinphrase = joinphrase;
    }

    /** @return the credited name, or null when it is the artist's own name */
    public String getName()
    {
        return name;
    }

    /** @param name the credited name */
    public void setName(String name)
    {
        this.name = name;
    }

    /** @return the artist */
    public Artist getArtist()
    {
        return artist;
    }

    /** @param artist the artist */
    public void setArtist(Artist artist)
    {
        this.artist = artist;
    }
}
