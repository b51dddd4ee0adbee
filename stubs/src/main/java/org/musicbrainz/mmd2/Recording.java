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
 * a recording.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Recording
{
    @XmlAttribute(name = "id")
    protected String id;

    @XmlElement(name = "title")
    protected String title;

    @XmlElement(name = "artist-credit")
    protected ArtistCredit artistCredit;

    @XmlElement(name = "release-list")
    protected ReleaseList releaseList;

    @XmlElement(name = "relation-list")
    protected List<RelationList> relationList;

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
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the artist credit
     */
    public ArtistCredit getArtistCredit()
    {
        return artistCredit;
    }

    /**
     * @param value the artist credit
     */
    public void setArtistCredit(ArtistCredit value)
    {
        this.artistCredit = value;
    }

    /**
     * @return the release list
     */
    public ReleaseList getReleaseList()
    {
        return releaseList;
    }

    /**
     * @param value the release list
     */
    public void setReleaseList(ReleaseList value)
    {
        this.releaseList = value;
    }

    /**
     * @return the relation list entries, never null
     */
    public List<RelationList> getRelationList()
    {
        if (relationList == null)
        {
            relationList = new ArrayList<>();
        }
        return relationList;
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
