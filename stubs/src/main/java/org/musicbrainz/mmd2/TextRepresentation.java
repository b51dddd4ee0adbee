package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * the language and script of a release.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class TextRepresentation
{
    @XmlElement(name = "language")
    protected String language;

    @XmlElement(name = "script")
    protected String script;

    /**
     * @return the language
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * @return the script
     */
    public String getScript()
    {
        return script;
    }
}
