package org.musicbrainz.mmd2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * the ISO 3166-1 codes of an area.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Iso31661CodeList
{
    @XmlElement(name = "iso-3166-1-code")
    protected List<String> iso31661Code;

    /**
     * @return the iso31661 code entries, never null
     */
    public List<String> getIso31661Code()
    {
        if (iso31661Code == null)
        {
            iso31661Code = new ArrayList<>();
        }
        return iso31661Code;
    }
}
