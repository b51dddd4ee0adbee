/*
 * Extends the base metadata change record with the numeric picture type of the changed image and a
 * text description of that type, held through plain getters and setters.
 */
package com.bravaza.songkong.reports.fixsongsreport;

/**
 * Record Artwork Change metadata
 */
public class ArtworkMetadataChange extends MetadataChange
{
    //Image type and its description
    private int imageType;
    private String imageTypeDescription;

    public String getImageTypeDescription()
    {
        return imageTypeDescription;
    }

    public void setImageTypeDescription(String imageTypeDescription)
    {
        this.imageTypeDescription = imageTypeDescription;
    }

    public int getImageType()
    {
        return imageType;
    }

    public void setImageType(int imageType)
    {
        this.imageType = imageType;
    }
}
