package org.musicbrainz.mmd2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * the folksonomy tags of an entity.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class TagList
{
    @XmlElement(name = "tag")
    protected List<Tag> tag;

    /**
     * @return the tag entries, never null
     */
    public List<Tag> getTag()
    {
        if (tag == null)
        {
            tag = new ArrayList<>();
        }
        return tag;
    }
}
