package com.bravaza.musicschema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Stand-in for the maker's medium class: one disc of a release, with its format and tracks.
 */
public class Medium
{
    private String title;
    private String format;
    @XmlElement(name = "track-list")
    private TrackList trackList;

    /** @return the disc title, or null */
    public String getTitle()
    {
        return title;
    }

    /** @return the format, such as CD or Vinyl */
    public String getFormat()
    {
        return format;
    }

    /** @param format the format */
    public void setFormat(String format)
    {
        this.format = format;
    }

    /** @return the tracks */
    public TrackList getTrackList()
    {
        return trackList;
    }

    /** @param trackList the tracks */
    public void setTrackList(TrackList trackList)
    {
        this.trackList = trackList;
    }

    /**
     * The tracks of a medium, in order.
     */
    public static class TrackList
    {
        @XmlElement(name = "track")
        private List<Track> defTrack;

        /** @return the live list of tracks */
        public List<Track> getDefTrack()
        {
            if (defTrack == null)
            {
                defTrack = new ArrayList<Track>();
            }
            return defTrack;
        }

        /**
         * One track of a medium: its position, title and length in seconds, and the recording on it.
         */
        public static class Track
        {
            @XmlAttribute
            private String id;
            private BigInteger position;
            private String title;
            @XmlJavaTypeAdapter(SecondsAdapter.class)
            private BigInteger length;
            @XmlElement(name = "artist-credit")
            private ArtistCredit artistCredit;
            private Recording recording;

            /** @return the track id */
            public String getId()
            {
                return id;
            }

            /** @param id the track id */
            public void setId(String id)
            {
                this.id = id;
            }

            /** @return the position on the medium, from 1 */
            public BigInteger getPosition()
            {
                return position;
            }

            /** @param position the position on the medium */
            public void setPosition(BigInteger position)
            {
                this.position = position;
            }

            /** @return the track title, or null when it is the recording title */
            public String getTitle()
            {
                return title;
            }

            /** @param title the track title */
            public void setTitle(String title)
            {
                this.title = title;
            }

            /** @return the length in seconds, or null */
            public BigInteger getLength()
            {
                return length;
            }

            /** @param length the length in seconds */
            public void setLength(BigInteger length)
            {
                this.length = length;
            }

            /** @return the track artist credit when it differs from the release's, or null */
            public ArtistCredit getArtistCredit()
            {
                return artistCredit;
            }

            /** @param artistCredit the track artist credit */
            public void setArtistCredit(ArtistCredit artistCredit)
            {
                this.artistCredit = artistCredit;
            }

            /** @return the recording */
            public Recording getRecording()
            {
                return recording;
            }

            /** @param recording the recording */
            public void setRecording(Recording recording)
            {
                this.recording = recording;
            }
        }
    }
}
