package org.musicbrainz.mmd2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * a medium of a release, with its track list.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Medium
{
    @XmlElement(name = "position")
    protected BigInteger position;

    @XmlElement(name = "format")
    protected String format;

    @XmlElement(name = "track-list")
    protected Medium.TrackList trackList;

    /**
     * @return the position
     */
    public BigInteger getPosition()
    {
        return position;
    }

    /**
     * @return the format
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @return the track list
     */
    public Medium.TrackList getTrackList()
    {
        return trackList;
    }

    /**
     * @param value the track list
     */
    public void setTrackList(Medium.TrackList value)
    {
        this.trackList = value;
    }

    /**
     * The track list of a medium: its tracks, their count and the offset of the first one.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TrackList
    {
        @XmlAttribute(name = "offset")
        protected BigInteger offset;

        @XmlAttribute(name = "count")
        protected BigInteger count;

        @XmlElement(name = "track")
        protected List<Medium.TrackList.Track> defTrack;

        /**
         * @return the offset
         */
        public BigInteger getOffset()
        {
            return offset;
        }

        /**
         * @param value the offset
         */
        public void setOffset(BigInteger value)
        {
            this.offset = value;
        }

        /**
         * @return the count
         */
        public BigInteger getCount()
        {
            return count;
        }

        /**
         * @param value the count
         */
        public void setCount(BigInteger value)
        {
            this.count = value;
        }

        /**
         * @return the def track entries, never null
         */
        public List<Medium.TrackList.Track> getDefTrack()
        {
            if (defTrack == null)
            {
                defTrack = new ArrayList<>();
            }
            return defTrack;
        }

        /**
         * A track of a track list.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Track extends DefTrackData
        {
        }
    }
}
