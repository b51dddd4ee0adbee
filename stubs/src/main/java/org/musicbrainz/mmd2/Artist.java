package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * an artist.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "artist")
public class Artist
{
    @XmlAttribute(name = "id")
    protected String id;

    @XmlAttribute(name = "type")
    protected String type;

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "sort-name")
    protected String sortName;

    @XmlElement(name = "country")
    protected String country;

    @XmlElement(name = "alias-list")
    protected AliasList aliasList;

    @XmlElement(name = "tag-list")
    protected TagList tagList;

    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param value the name
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * @return the sort name
     */
    public String getSortName()
    {
        return sortName;
    }

    /**
     * @return the country
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * @return the alias list
     */
    public AliasList getAliasList()
    {
        return aliasList;
    }

    /**
     * @param value the alias list
     */
    public void setAliasList(AliasList value)
    {
        this.aliasList = value;
    }

    /**
     * @return the tag list
     */
    public TagList getTagList()
    {
        return tagList;
    }

    /**
     * @param value the tag list
     */
    public void setTagList(TagList value)
    {
        this.tagList = value;
    }
}
