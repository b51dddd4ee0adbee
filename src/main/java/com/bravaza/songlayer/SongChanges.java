package com.bravaza.songlayer;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Records that a task changed a song, so that its report can list the changed songs.
 */
@Entity
@Table(name = "SongChanges")
public class SongChanges
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private Integer reportId;

    private Integer recNo;

    public void setReportId(Integer reportId)
    {
        this.reportId = reportId;
    }

    public void setRecNo(Integer recNo)
    {
        this.recNo = recNo;
    }
}
