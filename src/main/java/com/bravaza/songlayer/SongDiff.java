/*
 * Holds one serialised diff per row, keyed by an identity id that is null until insert. recNo is
 * an ordinary column, so several rows may carry the same song.
 */
package com.bravaza.songlayer;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The changes made to one song by the current task, serialised for its report.
 */
@Entity
@Table(name = "SongDiff")
public class SongDiff
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer recNo;

    /**
     * Kept as opaque bytes; this class neither writes nor reads their format.
     */
    @Lob
    private byte[] diff;

    public Integer getRecNo()
    {
        return recNo;
    }

    public void setRecNo(Integer recNo)
    {
        this.recNo = recNo;
    }

    public byte[] getDiff()
    {
        return diff;
    }

    public void setDiff(byte[] diff)
    {
        this.diff = diff;
    }
}
