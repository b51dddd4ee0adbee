package com.bravaza.musicschema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's medium list class: the discs of a release and their total track count.
 */
public class MediumList
{
    @XmlElement(name = "track-count")
    private BigInteger trackCount;
    private List<Medium> medium;

    /** @return the number of tracks on all media */
    public Integer getTrackCount()
    {
        return trackCount == null ? null : trackCount.intValue();
    }

    /** @param trackCount the number of tracks on all media */
    public void setTrackCount(BigInteger trackCount)
    {
        this.trackCount = trackCount;
    }

    /** @return the live list of media */
    public List<Medium> getMedium()
    {
        if (medium == null)
        {
            medium = new ArrayList<Medium>();
        }
        return medium;
    }
}
