package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * a relation to another entity.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Relation
{
    @XmlAttribute(name = "type")
    protected String type;

    @XmlElement(name = "target")
    protected Relation.Target target;

    @XmlElement(name = "direction")
    protected DefDirection direction;

    @XmlElement(name = "artist")
    protected Artist artist;

    @XmlElement(name = "work")
    protected Work work;

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the target
     */
    public Relation.Target getTarget()
    {
        return target;
    }

    /**
     * @return the direction
     */
    public DefDirection getDirection()
    {
        return direction;
    }

    /**
     * @return the artist
     */
    public Artist getArtist()
    {
        return artist;
    }

    /**
     * @return the work
     */
    public Work getWork()
    {
        return work;
    }

    /**
     * The target of a relation: the id or URL it points to.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Target
    {
        @XmlValue
        protected String value;

        /**
         * @return the value
         */
        public String getValue()
        {
            return value;
        }
    }
}
