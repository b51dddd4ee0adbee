package org.musicbrainz.mmd2;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * the data of a track on a medium.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class DefTrackData
{
    @XmlAttribute(name = "id")
    protected String id;

    @XmlElement(name = "position")
    protected BigInteger position;

    @XmlElement(name = "title")
    protected String title;

    @XmlElement(name = "length")
    protected BigInteger length;

    @XmlElement(name = "artist-credit")
    protected ArtistCredit artistCredit;

    @XmlElement(name = "recording")
    protected Recording recording;

    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return the position
     */
    public BigInteger getPosition()
    {
        return position;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @return the length
     */
    public BigInteger getLength()
    {
        return length;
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
     * @return the recording
     */
    public Recording getRecording()
    {
        return recording;
    }

    /**
     * @param value the recording
     */
    public void setRecording(Recording value)
    {
        this.recording = value;
    }
}
