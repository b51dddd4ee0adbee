package com.bravaza.songkong.analyse.acoustid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One MusicBrainz recording that an acoustid points to, with the releases that recording appears on.
 */
public class AcoustIdPair implements Serializable
{
    private String acoustId;
    private String recordingId;
    private String title;
    private String artist;
    private Integer duration;
    private int sources;
    private List<ReleaseIdType> releases = new ArrayList<>();

    /**
     * @return the acoustid this recording was found for
     */
    public String getId()
    {
        return acoustId;
    }

    public String getAcoustId()
    {
        return acoustId;
    }

    public void setAcoustId(String acoustId)
    {
        this.acoustId = acoustId;
    }

    public String getRecordingId()
    {
        return recordingId;
    }

    public void setRecordingId(String recordingId)
    {
        this.recordingId = recordingId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    /**
     * @return duration in seconds, null if acoustid gave none
     */
    public Integer getDuration()
    {
        return duration;
    }

    public void setDuration(Integer duration)
    {
        this.duration = duration;
    }

    /**
     * @return how many submissions link the acoustid to this recording
     */
    public int getSources()
    {
        return sources;
    }

    public void setSources(int sources)
    {
        this.sources = sources;
    }

    public List<ReleaseIdType> getReleases()
    {
        return releases;
    }

    public void addRelease(ReleaseIdType release)
    {
        releases.add(release);
    }
}
