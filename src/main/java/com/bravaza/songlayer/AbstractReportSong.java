package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * What every song row of a task's report has: the report it belongs to, the record number of the song and
 * its filename.
 */
@MappedSuperclass
public abstract class AbstractReportSong
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer reportId;

    private Integer recNo;

    @Column(length = 4000)
    private String filename;

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public Integer getRecNo()
    {
        return recNo;
    }

    public void setRecNo(Integer recNo)
    {
        this.recNo = recNo;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }
}
