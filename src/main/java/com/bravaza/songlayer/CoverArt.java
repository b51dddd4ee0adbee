package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.AuditOverride;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * A picture in the artwork of a {@link Song}, whose record number it shares.
 */
@Entity
@Table(name = "CoverArt")
@Audited
@AuditOverride(forClass = AbstractCoverArt.class)
public class CoverArt extends AbstractCoverArt
{
    /**
     * Record number of the owner, written through the owner's list.
     */
    @NotAudited
    @Column(name = "recNo", insertable = false, updatable = false)
    private Integer recNo;

    @Transient
    private CoverImage coverImage;

    /**
     * @return the image set by {@link #setCoverImage}, if any
     */
    public CoverImage getCoverImage()
    {
        return coverImage;
    }

    /**
     * Use this image for the picture; the picture then refers to it by its key.
     */
    public void setCoverImage(CoverImage coverImage)
    {
        this.coverImage = coverImage;
        setDataKey(coverImage.getDataKey());
    }
}
