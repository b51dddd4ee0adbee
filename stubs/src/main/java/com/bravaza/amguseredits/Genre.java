package com.bravaza.amguseredits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the Naim user edits schema's genre the user chose.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Genre
{
    @XmlValue
    private String value;

    /**
     * @return the genre
     */
    public String getValue()
    {
        return value;
    }
}
