/*
 * Persists what a preview-mode task would have written for one song until the preview is applied:
 * its new filename and its cover art previews, on top of what AbstractSong maps. The cover arts
 * sit in their own rows, linked back by recNo, and are loaded, saved and removed together with the
 * song.
 */
package com.bravaza.songlayer;

import java.util.ArrayList;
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

import org.hibernate.annotations.BatchSize;

/**
 * A song as a task in preview mode would have saved it, kept until the preview is applied.
 */
@Entity
@Table(name = "SongPreview")
public class SongPreview extends AbstractSong
{
    /**
     * Assigned by the caller before saving, as no generator is declared.
     */
    @Id
    private Integer recNo;

    @Column(length = 4000)
    private String newFilename;

    /**
     * The recNo column of the cover art table points back here; position keeps the list order
     * across loads, and up to 500 pending collections load per query.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "recNo")
    @OrderColumn(name = "position")
    @BatchSize(size = 500)
    private List<CoverArtPreview> coverArts = new ArrayList<>();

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

    public List<CoverArtPreview> getCoverArts()
    {
        return coverArts;
    }

    public void setCoverArts(List<CoverArtPreview> coverArts)
    {
        this.coverArts = coverArts;
    }
}
