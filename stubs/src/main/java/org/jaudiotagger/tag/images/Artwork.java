package org.jaudiotagger.tag.images;

/**
 * Stand-in for the tag library's Artwork: one embedded image (ID3 APIC frame or FLAC PICTURE block)
 * with its MIME type, description, picture type (-1 while unset) and size.
 */
public class Artwork
{
    private byte[] binaryData;
    private String mimeType = "";
    private String description = "";
    private int pictureType = -1;
    private int width;
    private int height;

    /**
     * @return the image bytes
     */
    public byte[] getBinaryData()
    {
        return binaryData;
    }

    /**
     * @param binaryData the image bytes
     */
    public void setBinaryData(byte[] binaryData)
    {
        this.binaryData = binaryData;
    }

    /**
     * @return the MIME type, such as "image/jpeg"
     */
    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * @param mimeType the MIME type, such as "image/jpeg"
     */
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the ID3 picture type (3 is the front cover), or -1 when unset
     */
    public int getPictureType()
    {
        return pictureType;
    }

    /**
     * @param pictureType the ID3 picture type
     */
    public void setPictureType(int pictureType)
    {
        this.pictureType = pictureType;
    }

    /**
     * @return the width in pixels, 0 when unknown
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * @param width the width in pixels
     */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * @return the height in pixels, 0 when unknown
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * @param height the height in pixels
     */
    public void setHeight(int height)
    {
        this.height = height;
    }
}
