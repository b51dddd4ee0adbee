package com.bravaza.musicschema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's release group class: the group of releases of one album, with its
 * types.
 */
public class ReleaseGroup
{
    @XmlAttribute
    private String id;
    private String title;
    @XmlElement(name = "primary-type")
    private String primaryType;
    @XmlElement(name = "secondary-type-list")
    private SecondaryTypeList secondaryTypeList;
    @XmlElement(name = "artist-credit")
    private ArtistCredit artistCredit;

    /** @return the release group id */
    public String getId()
    {
        return id;
    }

    /** @param id the release group id */
    public void setId(String id)
    {
        this.id = id;
    }

    /** @return the title */
    public String getTitle()
    {
        return title;
    }

    /** @param title the title */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /** @return the primary type, such as Album */
    public String getPrimaryType()
    {
        return primaryType;
    }

    /** @param primaryType the primary type */
    public void setPrimaryType(String primaryType)
    {
        this.primaryType = primaryType;
    }

    /** @return the secondary types, or null */
    public SecondaryTypeList getSecondaryTypeList()
    {
        return secondaryTypeList;
    }

    /** @param secondaryTypeList the secondary types */
    public void setSecondaryTypeList(SecondaryTypeList secondaryTypeList)
    {
        this.secondaryTypeList = secondaryTypeList;
    }

    /** @return the group's artist credit when it differs from the release's, or null */
    public ArtistCredit getArtistCredit()
    {
        return artistCredit;
    }

    /** @param artistCredit the group's artist credit */
    public void setArtistCredit(ArtistCredit artistCredit)
    {
        this.artistCredit = artistCredit;
    }
}
