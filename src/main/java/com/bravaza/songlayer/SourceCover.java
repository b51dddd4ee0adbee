package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Where a {@link CoverImage} came from (a checksum of the original data or an address), so that the same
 * picture is not fetched or resized twice.
 */
@Entity
@Table(name = "SourceCover")
public class SourceCover
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(length = 4000)
    private String source;

    private String dataKey;

    /**
     * The image this source gives, joined on the data key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "dataKey", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private CoverImage coverImage;

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getDataKey()
    {
        return dataKey;
    }

    public void setDataKey(String dataKey)
    {
        this.dataKey = dataKey;
    }
}
