package org.musicbrainz.mmd2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * the relations of an entity to entities of one target type.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class RelationList
{
    @XmlAttribute(name = "target-type")
    protected String targetType;

    @XmlElement(name = "relation")
    protected List<Relation> relation;

    /**
     * @return the target type
     */
    public String getTargetType()
    {
        return targetType;
    }

    /**
     * @param value the target type
     */
    public void setTargetType(String value)
    {
        this.targetType = value;
    }

    /**
     * @return the relation entries, never null
     */
    public List<Relation> getRelation()
    {
        if (relation == null)
        {
            relation = new ArrayList<>();
        }
        return relation;
    }
}
