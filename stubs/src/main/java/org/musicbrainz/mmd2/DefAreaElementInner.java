package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * an area of a release event.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class DefAreaElementInner
{
    @XmlElement(name = "iso-3166-1-code-list")
    protected Iso31661CodeList iso31661CodeList;

    /**
     * @return the iso31661 code list
     */
    public Iso31661CodeList getIso31661CodeList()
    {
        return iso31661CodeList;
    }
}
