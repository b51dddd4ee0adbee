package com.bravaza.amgschema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Stand-in for the AMG metadata schema's object factory, through which JAXB finds the classes of this package.
 */
@XmlRegistry
public class ObjectFactory
{
    /**
     * @return a new, empty disc
     */
    public Disc createDisc()
    {
        return new Disc();
    }
}
