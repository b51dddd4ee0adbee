package com.bravaza.songlayer;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * One picture in a song's artwork: which {@link CoverImage} it is, by key, and the facts about it that are
 * written to the tag.
 */
@MappedSuperclass
public abstract class AbstractCoverArt
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Key of the original image.
     */
    private String dataKey;

    /**
     * Key of the resized image that is written to the file.
     */
    private String processedDataKey;

    /**
     * Picture type, as in ID3 (3 is the front cover).
     */
    private int imageType;

    @Column(length = 1000)
    private String description;

    private int width;

    private int height;

    private int fileSize;

    private String mimeType;

    public String getDataKey()
    {
        return dataKey;
    }

    public void setDataKey(String dataKey)
    {
        this.dataKey = dataKey;
    }

    public String getProcessedDataKey()
    {
        return processedDataKey;
    }

    public void setProcessedDataKey(String processedDataKey)
    {
        this.processedDataKey = processedDataKey;
    }

    public int getImageType()
    {
        return imageType;
    }

    public void setImageType(int imageType)
    {
        this.imageType = imageType;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
}
