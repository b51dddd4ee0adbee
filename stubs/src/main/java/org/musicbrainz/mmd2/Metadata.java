package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding class of the same name (mmd-2.0 schema):
 * the root of every MusicBrainz XML web service document.
 * Only the members the program uses; JAXB reads it from the catalogue documents of the stand-in services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "metadata")
public class Metadata
{
    @XmlElement(name = "release")
    protected Release release;

    @XmlElement(name = "artist")
    protected Artist artist;

    @XmlElement(name = "recording")
    protected Recording recording;

    @XmlElement(name = "release-group")
    protected ReleaseGroup releaseGroup;

    @XmlElement(name = "work")
    protected Work work;

    @XmlElement(name = "release-list")
    protected ReleaseList releaseList;

    @XmlElement(name = "recording-list")
    protected RecordingList recordingList;

    @XmlElement(name = "artist-list")
    protected ArtistList artistList;

    @XmlElement(name = "label-list")
    protected LabelList labelList;

    @XmlElement(name = "release-group-list")
    protected ReleaseGroupList releaseGroupList;

    /**
     * @return the release
     */
    public Release getRelease()
    {
        return release;
    }

    /**
     * @param value the release
     */
    public void setRelease(Release value)
    {
        this.release = value;
    }

    /**
     * @return the artist
     */
    public Artist getArtist()
    {
        return artist;
    }

    /**
     * @param value the artist
     */
    public void setArtist(Artist value)
    {
        this.artist = value;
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
     * @return the work
     */
    public Work getWork()
    {
        return work;
    }

    /**
     * @param value the work
     */
    public void setWork(Work value)
    {
        this.work = value;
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
     * @return the recording list
     */
    public RecordingList getRecordingList()
    {
        return recordingList;
    }

    /**
     * @param value the recording list
     */
    public void setRecordingList(RecordingList value)
    {
        this.recordingList = value;
    }

    /**
     * @return the artist list
     */
    public ArtistList getArtistList()
    {
        return artistList;
    }

    /**
     * @param value the artist list
     */
    public void setArtistList(ArtistList value)
    {
        this.artistList = value;
    }

    /**
     * @return the label list
     */
    public LabelList getLabelList()
    {
        return labelList;
    }

    /**
     * @param value the label list
     */
    public void setLabelList(LabelList value)
    {
        this.labelList = value;
    }

    /**
     * @return the release group list
     */
    public ReleaseGroupList getReleaseGroupList()
    {
        return releaseGroupList;
    }

    /**
     * @param value the release group list
     */
    public void setReleaseGroupList(ReleaseGroupList value)
    {
        this.releaseGroupList = value;
    }
}
