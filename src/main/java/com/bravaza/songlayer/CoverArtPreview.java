package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A picture in the artwork of a {@link SongPreview}, whose record number it shares.
 */
@Entity
@Table(name = "CoverArtPreview")
public class CoverArtPreview extends AbstractCoverArt
{
    /**
     * Record number of the owner, written through the owner's list.
     */
    @Column(name = "recNo", insertable = false, updatable = false)
    private Integer recNo;
}
