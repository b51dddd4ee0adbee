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
 * a release.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Release
{
    @XmlAttribute(name = "id")
    protected String id;

    @XmlElement(name = "title")
    protected String title;

    @XmlElement(name = "status")
    protected String status;

    @XmlElement(name = "disambiguation")
    protected String disambiguation;

    @XmlElement(name = "text-representation")
    protected TextRepresentation textRepresentation;

    @XmlElement(name = "artist-credit")
    protected ArtistCredit artistCredit;

    @XmlElement(name = "release-group")
    protected ReleaseGroup releaseGroup;

    @XmlElement(name = "date")
    protected String date;

    @XmlElement(name = "country")
    protected String country;

    @XmlElement(name = "release-event-list")
    protected ReleaseEventList releaseEventList;

    @XmlElement(name = "barcode")
    protected String barcode;

    @XmlElement(name = "asin")
    protected String asin;

    @XmlElement(name = "label-info-list")
    protected LabelInfoList labelInfoList;

    @XmlElement(name = "medium-list")
    protected MediumList mediumList;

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
     * @return the status
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * @return the disambiguation
     */
    public String getDisambiguation()
    {
        return disambiguation;
    }

    /**
     * @return the text representation
     */
    public TextRepresentation getTextRepresentation()
    {
        return textRepresentation;
    }

    /**
     * @return the artist credit
     */
    public ArtistCredit getArtistCredit()
    {
        return artistCredit;
    }

    /**
     * @return the release group
     */
    public ReleaseGroup getReleaseGroup()
    {
        return releaseGroup;
    }

    /**
     * @param value the release group
     */
    public void setReleaseGroup(ReleaseGroup value)
    {
        this.releaseGroup = value;
    }

    /**
     * @return the date
     */
    public String getDate()
    {
        return date;
    }

    /**
     * @return the country
     */
    public String getCountry()
    {
        return country;
    }

    /**
     * @return the release event list
     */
    public ReleaseEventList getReleaseEventList()
    {
        return releaseEventList;
    }

    /**
     * @return the barcode
     */
    public String getBarcode()
    {
        return barcode;
    }

    /**
     * @return the asin
     */
    public String getAsin()
    {
        return asin;
    }

    /**
     * @return the label info list
     */
    public LabelInfoList getLabelInfoList()
    {
        return labelInfoList;
    }

    /**
     * @param value the label info list
     */
    public void setLabelInfoList(LabelInfoList value)
    {
        this.labelInfoList = value;
    }

    /**
     * @return the medium list
     */
    public MediumList getMediumList()
    {
        return mediumList;
    }

    /**
     * @param value the medium list
     */
    public void setMediumList(MediumList value)
    {
        this.mediumList = value;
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
