package com.bravaza.amguseredits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the Naim user edits schema's track: the title the user entered for the track that the server
 * identified as the original identifier (an AMG track id, or the track number if there is none).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Track
{
    @XmlAttribute
    private String originalIdentifier;
    private EditedText name;

    /**
     * @return the AMG track id or track number the edit is for
     */
    public String getOriginalIdentifier()
    {
        return originalIdentifier;
    }

    /**
     * @return track title, or null
     */
    public EditedText getName()
    {
        return name;
    }
}
