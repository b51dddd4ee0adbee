package net.bravaza.wikidata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the Wikidata API schema: the XML answer ({@code <api>}) of {@code wbgetentities} with the English
 * Wikipedia sitelink of an entity, or of {@code wbgetclaims} with an entity's image (property P18). Only the parts
 * that are read are bound; the rest of an answer is ignored.
 */
@XmlRootElement(name = "api")
@XmlAccessorType(XmlAccessType.FIELD)
public class Api
{
    private Entities entities;
    private Claims claims;

    /**
     * @return the entities of a wbgetentities answer, or null
     */
    public Entities getEntities()
    {
        return entities;
    }

    /**
     * @return the claims of a wbgetclaims answer, or null
     */
    public Claims getClaims()
    {
        return claims;
    }

    /**
     * The entities asked for.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Entities
    {
        private Entity entity;

        /**
         * @return the entity, or null
         */
        public Entity getEntity()
        {
            return entity;
        }
    }

    /**
     * An entity with its sitelinks.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Entity
    {
        private Sitelinks sitelinks;

        /**
         * @return the sitelinks, or null
         */
        public Sitelinks getSitelinks()
        {
            return sitelinks;
        }
    }

    /**
     * The sitelinks of an entity, filtered to one site.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Sitelinks
    {
        private Sitelink sitelink;

        /**
         * @return the sitelink, or null
         */
        public Sitelink getSitelink()
        {
            return sitelink;
        }
    }

    /**
     * A page of a site about the entity.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Sitelink
    {
        @XmlAttribute
        private String title;

        /**
         * @return the page title
         */
        public String getTitle()
        {
            return title;
        }
    }

    /**
     * The claims asked for.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Claims
    {
        private Property property;

        /**
         * @return the property's claims, or null
         */
        public Property getProperty()
        {
            return property;
        }
    }

    /**
     * The claims of one property.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Property
    {
        private Claim claim;

        /**
         * @return the first claim, or null
         */
        public Claim getClaim()
        {
            return claim;
        }
    }

    /**
     * A claim.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Claim
    {
        private Mainsnak mainsnak;

        /**
         * @return its main value, or null
         */
        public Mainsnak getMainsnak()
        {
            return mainsnak;
        }
    }

    /**
     * The main value of a claim.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Mainsnak
    {
        private Datavalue datavalue;

        /**
         * @return the value, or null
         */
        public Datavalue getDatavalue()
        {
            return datavalue;
        }
    }

    /**
     * A value, for the image property the file name on Wikimedia Commons.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Datavalue
    {
        @XmlAttribute
        private String value;

        /**
         * @return the value
         */
        public String getValue()
        {
            return value;
        }
    }
}
