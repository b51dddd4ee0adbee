package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * one artist of an artist credit, with its credited name and join phrase.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class NameCredit
{
    @XmlAttribute(name = "joinphrase")
    protected String joinphrase;

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "artist")
    protected Artist artist;

    /**
     * @return the joinphrase
     */
    public String getJoinphrase()
    {
        return joinphrase;
    }

    /**
     * @param value the joinphrase
     */
    public void setJoinphrase(String value)
    {
        this.joinphrase = value;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param value the name
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * @return the artist
     */
    public Artist getArtist()
    {
        return artist;
    }

    /**
     * @param value the artist
     */
    public void setArtist(Artist value)
    {
        this.artist = value;
    }
}
