package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * a label and catalogue number of a release.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class LabelInfo
{
    @XmlElement(name = "catalog-number")
    protected String catalogNumber;

    @XmlElement(name = "label")
    protected Label label;

    /**
     * @return the catalog number
     */
    public String getCatalogNumber()
    {
        return catalogNumber;
    }

    /**
     * @return the label
     */
    public Label getLabel()
    {
        return label;
    }
}
