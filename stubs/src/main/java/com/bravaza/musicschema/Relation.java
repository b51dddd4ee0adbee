package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the maker's relation class: one relation of an entity, such as a composer, a
 * performer, a URL, an original release or a performed work.
 */
public class Relation
{
    @XmlAttribute
    private String type;
    private Target target;
    private String direction;
    @XmlElement(name = "attribute-list")
    private AttributeList attributeList;
    private String begin;
    private String end;
    private Artist artist;
    private Release release;
    private Place place;
    private Work work;

    /** The target of a relation: an entity id, or the address of a URL relation. */
    public static class Target
    {
        @XmlValue
        private String value;

        /** @return the target id or address */
        public String getValue()
        {
            return value;
        }
    }

    /** The attributes of a relation, such as the instrument played. */
    public static class AttributeList
    {
        private List<String> attribute;

        /** @return the live list of attributes */
        public List<String> getAttribute()
        {
            if (attribute == null)
            {
                attribute = new ArrayList<String>();
            }
            return attribute;
        }
    }

    /** A work at the other end of a performance or parts relation. */
    public static class Work
    {
        @XmlAttribute
        private String id;
        @XmlAttribute
        private String type;
        private String title;
        @XmlElement(name = "relation-list")
        private List<RelationList> relationList;

        /** @return the work id */
        public String getId()
        {
            return id;
        }

        /** @return the work type, or null */
        public String getType()
        {
            return type;
        }

        /** @return the work title */
        public String getTitle()
        {
            return title;
        }

        /** @return the live list of the work's relation lists */
        public List<RelationList> getRelationList()
        {
            if (relationList == null)
            {
                relationList = new ArrayList<RelationList>();
            }
            return relationList;
        }
    }

    /** @return the relation type, such as composer */
    public String getType()
    {
        return type;
    }

    /** @param type the relation type */
    public void setType(String type)
    {
        this.type = type;
    }

    /** @return the target */
    public Target getTarget()
    {
        return target;
    }

    /** @return the direction, forward or backward, or null */
    public String getDirection()
    {
        return direction;
    }

    /** @return the attributes, or null */
    public AttributeList getAttributeList()
    {
        return attributeList;
    }

    /** @return the begin date, or null */
    public String getBegin()
    {
        return begin;
    }

    /** @return the end date, or null */
    public String getEnd()
    {
        return end;
    }

    /** @return the related artist, or null */
    public Artist getArtist()
    {
        return artist;
    }

    /** @param artist the related artist */
    public void setArtist(Artist artist)
    {
        this.artist = artist;
    }

    /** @return the related release, or null */
    public Release getRelease()
    {
        return release;
    }

    /** @return the related place, or null */
    public Place getPlace()
    {
        return place;
    }

    /** @return the related work, or null */
    public Work getWork()
    {
        return work;
    }
}
