package net.bravaza.wikidata;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Stand-in for the Wikidata API schema's object factory, through which JAXB finds the classes of this package.
 */
@XmlRegistry
public class ObjectFactory
{
    /**
     * @return a new, empty answer
     */
    public Api createApi()
    {
        return new Api();
    }
}
