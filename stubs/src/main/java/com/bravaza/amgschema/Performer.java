package com.bravaza.amgschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the AMG metadata schema's performer of a track; the disc's credits give the roles of the person with
 * this id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Performer
{
    private String ID;
    private String name;

    /**
     * @return id of the person
     */
    public String getID()
    {
        return ID;
    }

    /**
     * @return the person's name
     */
    public String getName()
    {
        return name;
    }
}
