package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * an alias of an artist.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Alias
{
    @XmlValue
    protected String content;

    @XmlAttribute(name = "locale")
    protected String locale;

    /**
     * @return the content
     */
    public String getContent()
    {
        return content;
    }

    /**
     * @return the locale
     */
    public String getLocale()
    {
        return locale;
    }
}
