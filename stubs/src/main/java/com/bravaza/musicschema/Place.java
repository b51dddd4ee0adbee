package com.bravaza.musicschema;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the maker's place class: a place where a recording was made.
 */
public class Place
{
    @XmlAttribute
    private String id;
    private String name;

    /** @return the place name */
    public String getName()
    {
        return name;
    }
}
