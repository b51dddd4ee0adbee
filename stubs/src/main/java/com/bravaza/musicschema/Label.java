package com.bravaza.musicschema;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the maker's label class: a record label.
 */
public class Label
{
    @XmlAttribute
    private String id;
    private String name;

    /** @return the label id */
    public String getId()
    {
        return id;
    }

    /** @param id the label id */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return the label name */
    public String getName()
    {
        return name;
    }

    /** @param name the label name */
    public void setName(String name)
    {
        this.name = name;
    }
}
