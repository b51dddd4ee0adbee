/*
 * Adds to AbstractMatchedToRelease the MusicBrainz release id, the recording id and title, the
 * original release title and two AcoustId strings for one match. Every field is a plain value set
 * by the caller; no method derives one from another.
 */
package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A song a task matched to a MusicBrainz release or recording, for its report.
 */
@Entity
@Table(name = "MatchedToMusicBrainz")
public class MatchedToMusicBrainz extends AbstractMatchedToRelease
{
    private String musicbrainzId;

    private String recordingId;

    /**
     * Both titles get 1000-character columns; the id fields keep the JPA default of 255.
     */
    @Column(length = 1000)
    private String recordingTitle;

    @Column(length = 1000)
    private String originalReleaseTitle;

    /**
     * Two separate AcoustId values, one for the song and one for the album, each written by its
     * own setter.
     */
    private String acoustIdSong;

    private String acoustIdAlbum;

    public String getMusicbrainzId()
    {
        return musicbrainzId;
    }

    public void setMusicbrainzId(String musicbrainzId)
    {
        this.musicbrainzId = musicbrainzId;
    }

    public String getRecordingId()
    {
        return recordingId;
    }

    public void setRecordingId(String recordingId)
    {
        this.recordingId = recordingId;
    }

    public String getRecordingTitle()
    {
        return recordingTitle;
    }

    public void setRecordingTitle(String recordingTitle)
    {
        this.recordingTitle = recordingTitle;
    }

    public void setOriginalReleaseTitle(String originalReleaseTitle)
    {
        this.originalReleaseTitle = originalReleaseTitle;
    }

    public void setAcoustIdSong(String acoustIdSong)
    {
        this.acoustIdSong = acoustIdSong;
    }

    public void setAcoustIdAlbum(String acoustIdAlbum)
    {
        this.acoustIdAlbum = acoustIdAlbum;
    }
}
