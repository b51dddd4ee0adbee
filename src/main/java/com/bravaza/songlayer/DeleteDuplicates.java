/*
 * One row pairs a report id with a song's record number, both set by the caller. The id comes from
 * a database identity column, so it is null until insert.
 */
package com.bravaza.songlayer;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Records a song that a delete duplicates task dealt with.
 */
@Entity
@Table(name = "DeleteDuplicates")
public class DeleteDuplicates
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
