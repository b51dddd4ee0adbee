package com.bravaza.amguseredits;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Stand-in for the Naim user edits schema's object factory, through which JAXB finds the classes of this package.
 */
@XmlRegistry
public class ObjectFactory
{
    /**
     * @return a new, empty album
     */
    public Album createAlbum()
    {
        return new Album();
    }
}
