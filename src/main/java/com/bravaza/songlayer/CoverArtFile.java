package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * A picture in the artwork of a {@link SongFile}, whose record number it shares.
 */
@Entity
@Table(name = "CoverArtFile")
@Audited
@AuditOverride(forClass = AbstractCoverArt.class)
public class CoverArtFile extends AbstractCoverArt
{
    /**
     * Record number of the owner, written through the owner's list.
     */
    @NotAudited
    @Column(name = "recNo", insertable = false, updatable = false)
    private Integer recNo;
}
