package com.bravaza.amgschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the AMG metadata schema's composer of a track.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Composer
{
    private String name;

    /**
     * @return the composer's name
     */
    public String getName()
    {
        return name;
    }
}
