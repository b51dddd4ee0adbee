package com.bravaza.songlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.BatchSize;
import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;

/**
 * The song as the program works on it: its fields and artwork as they are to be written, the name it is to
 * be renamed to and what it has been matched to. Its record number is that of the {@link SongFile} it was
 * loaded from. Every version is audited, so that changes can be reverted.
 */
@Entity
@Table(name = "Song")
@Audited
@AuditOverride(forClass = AbstractSong.class)
public class Song extends AbstractSong
{
    @Id
    private Integer recNo;

    @Column(length = 4000)
    private String newFilename;

    /**
     * Bit set of the matches found, see the program's Matched bits.
     */
    private int matched;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModified;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "recNo")
    @OrderColumn(name = "position")
    @BatchSize(size = 500)
    private List<CoverArt> coverArts = new ArrayList<>();

    public Integer getRecNo()
    {
        return recNo;
    }

    public void setRecNo(Integer recNo)
    {
        this.recNo = recNo;
    }

    public String getNewFilename()
    {
        return newFilename;
    }

    public void setNewFilename(String newFilename)
    {
        this.newFilename = newFilename;
    }

    public int getMatched()
    {
        return matched;
    }

    public void setMatched(int matched)
    {
        this.matched = matched;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public List<CoverArt> getCoverArts()
    {
        return coverArts;
    }

    /**
     * The list is kept as given, so later changes to it change the song's artwork.
     */
    public void setCoverArts(List<CoverArt> coverArts)
    {
        this.coverArts = coverArts;
    }

    /**
     * @return the filename the file had when first loaded
     */
    public String getOrigFilename()
    {
        return getFieldValue(SongFieldKey.ORIGINAL_FILENAME);
    }

    public String getAlbumArtist()
    {
        return getFieldValue(SongFieldKey.ALBUM_ARTIST);
    }

    public String getGrouping()
    {
        return getFieldValue(SongFieldKey.GROUPING);
    }

    public String getAcoustidId()
    {
        return getFieldValue(SongFieldKey.ACOUSTID_ID);
    }

    public String getAcoustidFingerprint()
    {
        return getFieldValue(SongFieldKey.ACOUSTID_FINGERPRINT);
    }

    public String getMusicbrainzReleaseTrackId()
    {
        return getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID);
    }

    public String getMusicbrainzWork()
    {
        return getFieldValue(SongFieldKey.MUSICBRAINZ_WORK);
    }

    public void setAcoustidId(String value)
    {
        setField(SongFieldKey.ACOUSTID_ID, value);
    }

    public void setMusicbrainzRecordingId(String value)
    {
        setField(SongFieldKey.MUSICBRAINZ_RECORDING_ID, value);
    }

    public void setAlbum(String value)
    {
        setField(SongFieldKey.ALBUM, value);
    }

    public void setAlbumArtist(String value)
    {
        setField(SongFieldKey.ALBUM_ARTIST, value);
    }

    public void setAlbumArtists(String value)
    {
        setField(SongFieldKey.ALBUM_ARTISTS, value);
    }

    public void setArtist(String value)
    {
        setField(SongFieldKey.ARTIST, value);
    }

    public void setArtists(String value)
    {
        setField(SongFieldKey.ARTISTS, value);
    }

    public void setTitle(String value)
    {
        setField(SongFieldKey.TITLE, value);
    }

    public void setTrack(String value)
    {
        setField(SongFieldKey.TRACK, value);
    }

    public void setDiscNo(String value)
    {
        setField(SongFieldKey.DISC_NO, value);
    }

    public void setGrouping(String value)
    {
        setField(SongFieldKey.GROUPING, value);
    }

    /**
     * Stores the compilation flag as "true" or "false".
     */
    public void setCompilation(boolean isCompilation)
    {
        setField(SongFieldKey.IS_COMPILATION, String.valueOf(isCompilation));
    }
}
