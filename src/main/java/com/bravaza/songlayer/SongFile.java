/*
 * Maps an audio file's row: a database-generated recNo, the first-load filename, timestamp
 * strings, a folder song count and an ordered list of CoverArtFile rows saved and loaded with the
 * file. The getStoredValue and setStoredValue overrides route ORIGINAL_FILENAME to the
 * origFilename column and every other key to AbstractSong's storage. The audio accessors at the
 * end go through getFieldValue and setField with fixed keys.
 */
package com.bravaza.songlayer;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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
 * An audio file as last read from disc: its tag fields, its audio facts and the artwork it holds. Every
 * version is audited, the first being the file as it was before the program changed it.
 */
@Entity
@Table(name = "SongFile")
@Audited
@AuditOverride(forClass = AbstractSong.class)
public class SongFile extends AbstractSong
{
    /**
     * Generated by the database on insert, so it is null for a new object until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer recNo;

    /**
     * Where the file was when it was first loaded.
     */
    @Column(length = 4000)
    private String origFilename;

    /**
     * lastModified is a TIMESTAMP column, while the time strings below are kept as text exactly as
     * set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModified;

    private String lastModifiedTime;

    private String creationTime;

    private String parentLastModifiedTime;

    private String parentCreationTime;

    /**
     * An unset count reads as 0.
     */
    private int noOfSongsInFolder;

    /**
     * Cascade ALL saves and deletes the artwork with the file, and EAGER loads it with every file.
     * The recNo join column on the CoverArtFile table links each row to this file, and position
     * keeps list order. BatchSize 500 lets Hibernate fetch the artwork of up to 500 files in one
     * query.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "recNo")
    @OrderColumn(name = "position")
    @BatchSize(size = 500)
    private List<CoverArtFile> coverArts = new ArrayList<>();

    /**
     * No-argument constructor for JPA; it leaves every field unset.
     */
    protected SongFile()
    {
    }

    /**
     * A new file record for the file with this path.
     */
    public SongFile(String filename)
    {
        // Only the filename is set; recNo stays null until the row is inserted.
        setFilename(filename);
    }

    /**
     * The original filename is kept in its own column, so that files can be found by it.
     */
    @Override
    protected String getStoredValue(SongFieldKey key)
    {
        // For example, getStoredValue(ORIGINAL_FILENAME) returns origFilename, or null if unset,
        // without consulting the superclass.
        return key == SongFieldKey.ORIGINAL_FILENAME ? origFilename : super.getStoredValue(key);
    }

    @Override
    protected void setStoredValue(SongFieldKey key, String value)
    {
        if (key == SongFieldKey.ORIGINAL_FILENAME)
        {
            // An empty string is stored as null, so after setStoredValue(ORIGINAL_FILENAME, "")
            // the getter returns null, not "".
            origFilename = Strings.emptyToNull(value);
        }
        else
        {
            super.setStoredValue(key, value);
        }
    }

    public Integer getRecNo()
    {
        return recNo;
    }

    public void setRecNo(Integer recNo)
    {
        this.recNo = recNo;
    }

    /**
     * Unlike setStoredValue, this stores the value unchanged, so an empty string is kept as such.
     */
    public void setOrigFilename(String origFilename)
    {
        this.origFilename = origFilename;
    }

    public Date getLastModified()
    {
        return lastModified;
    }

    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }

    public String getLastModifiedTime()
    {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime)
    {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(String creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getParentLastModifiedTime()
    {
        return parentLastModifiedTime;
    }

    public void setParentLastModifiedTime(String parentLastModifiedTime)
    {
        this.parentLastModifiedTime = parentLastModifiedTime;
    }

    public String getParentCreationTime()
    {
        return parentCreationTime;
    }

    public void setParentCreationTime(String parentCreationTime)
    {
        this.parentCreationTime = parentCreationTime;
    }

    public int getNoOfSongsInFolder()
    {
        return noOfSongsInFolder;
    }

    public void setNoOfSongsInFolder(int noOfSongsInFolder)
    {
        this.noOfSongsInFolder = noOfSongsInFolder;
    }

    /**
     * Returns the mapped list itself; additions and removals made to it reach the database through
     * the cascade.
     */
    public List<CoverArtFile> getCoverArts()
    {
        return coverArts;
    }

    /**
     * The list is kept as given, so later changes to it change the file's artwork.
     */
    public void setCoverArts(List<CoverArtFile> coverArts)
    {
        this.coverArts = coverArts;
    }

    /**
     * The bit rate is read back as text through the field store, like every audio value set below.
     */
    public String getAudioBitRate()
    {
        return getFieldValue(SongFieldKey.AUDIO_BIT_RATE);
    }

    public void setAudioBitRate(String value)
    {
        setField(SongFieldKey.AUDIO_BIT_RATE, value);
    }

    public void setAudioBitsPerSample(String value)
    {
        setField(SongFieldKey.AUDIO_BITS_PER_SAMPLE, value);
    }

    public void setAudioSampleRate(String value)
    {
        setField(SongFieldKey.AUDIO_SAMPLE_RATE, value);
    }

    public void setAudioFormat(String value)
    {
        setField(SongFieldKey.AUDIO_FORMAT, value);
    }

    public void setAudioencoder(String value)
    {
        setField(SongFieldKey.AUDIO_ENCODER, value);
    }

    public void setAudioChannels(String value)
    {
        setField(SongFieldKey.AUDIO_CHANNELS, value);
    }

    public void setDuration(String value)
    {
        setField(SongFieldKey.DURATION, value);
    }

    public void setFilesize(String value)
    {
        setField(SongFieldKey.FILE_SIZE, value);
    }

    public void setFileSuffix(String value)
    {
        setField(SongFieldKey.FILE_SUFFIX, value);
    }
}
