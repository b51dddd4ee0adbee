package com.bravaza.songkong.analyse.acoustid;

import java.io.Serializable;

/**
 * Artist, title and release that users submitted with an acoustid fingerprint, without a MusicBrainz link.
 */
public class UserSubmittedAcoustidData implements Serializable
{
    private final String acoustId;
    private String artist;
    private String recording;
    private String release;

    public UserSubmittedAcoustidData(String acoustId)
    {
        this.acoustId = acoustId;
    }

    public String getAcoustId()
    {
        return acoustId;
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
     * @return the recording (track) title
     */
    public String getRecording()
    {
        return recording;
    }

    public void setRecording(String recording)
    {
        this.recording = recording;
    }

    /**
     * @return the release (album) title
     */
    public String getRelease()
    {
        return release;
    }

    public void setRelease(String release)
    {
        this.release = release;
    }
}
