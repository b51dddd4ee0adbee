package org.musicbrainz.mmd2;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * a folksonomy tag.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Tag
{
    @XmlElement(name = "name")
    protected String name;

    @XmlAttribute(name = "count")
    protected BigInteger count;

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the number of votes for the tag, or null
     */
    public BigInteger getCount()
    {
        return count;
    }
}
