package com.bravaza.amgschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the AMG metadata schema's conductor of a track.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Conductor
{
    private String name;

    /**
     * @return the conductor's name
     */
    public String getName()
    {
        return name;
    }
}
