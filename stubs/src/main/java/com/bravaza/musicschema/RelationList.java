package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the maker's relation list class: the relations of an entity to entities of one
 * target type, such as artist, work or url.
 */
public class RelationList
{
    @XmlAttribute(name = "target-type")
    private String targetType;
    private List<Relation> relation;

    /** @return the target type */
    public String getTargetType()
    {
        return targetType;
    }

    /** @param targetType the target type */
    public void setTargetType(String targetType)
    {
        this.targetType = targetType;
    }

    /** @return the live list of relations */
    public List<Relation> getRelation()
    {
        if (relation == null)
        {
            relation = new ArrayList<Relation>();
        }
        return relation;
    }
}
