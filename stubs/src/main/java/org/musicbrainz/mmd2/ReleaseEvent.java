package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * a release event: date and area.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class ReleaseEvent
{
    @XmlElement(name = "date")
    protected String date;

    @XmlElement(name = "area")
    protected DefAreaElementInner area;

    /**
     * @return the date
     */
    public String getDate()
    {
        return date;
    }

    /**
     * @return the area
     */
    public DefAreaElementInner getArea()
    {
        return area;
    }
}
