package com.bravaza.amguseredits;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the Naim user edits schema's text the user entered, such as a title.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EditedText
{
    @XmlValue
    private String content;

    /**
     * @return the text
     */
    public String getContent()
    {
        return content;
    }
}
