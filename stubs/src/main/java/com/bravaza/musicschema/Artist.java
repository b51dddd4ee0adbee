package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's artist class: an artist as the search service returns it, read from a
 * MusicBrainz ws/2 artist element.
 */
@XmlRootElement(name = "artist")
public class Artist
{
    @XmlAttribute
    private String id;
    @XmlAttribute
    private String type;
    private String name;
    @XmlElement(name = "sort-name")
    private String sortName;
    @XmlElement(name = "latin-name")
    private String latinName;
    @XmlElement(name = "relation-list")
    private List<RelationList> relationList;

    /** @return the artist id */
    public String getId()
    {
        return id;
    }

    /** @param id the artist id */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return the artist type, such as Person or Group */
    public String getType()
    {
        return type;
    }

    /** @param type the artist type */
    public void setType(String type)
    {
        this.type = type;
    }

    /** @return the name */
    public String getName()
    {
        return name;
    }

    /** @param name the name */
    public void setName(String name)
    {
        this.name = name;
    }

    /** @return the sort name, or null */
    public String getSortName()
    {
        return sortName;
    }

    /** @param sortName the sort name */
    public void setSortName(String sortName)
    {
        this.sortName = sortName;
    }

    /** @return the name in Latin script when the name is written in another, or null */
    public String getLatinName()
    {
        return latinName;
    }

    /** @return the live list of relation lists, one per target type */
    public List<RelationList> getRelationList()
    {
        if (relationList == null)
        {
            relationList = new ArrayList<RelationList>();
        }
        return relationList;
    }
}
