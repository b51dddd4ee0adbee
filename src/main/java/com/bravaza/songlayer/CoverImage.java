/*
 * Stores a picture's bytes in a row whose id is the MD5 hex of those bytes. The row also holds a
 * thumbnail, a resized copy, and the sizes and MIME types of both. The static helpers work without
 * an instance: createKeyFromData gives the id, convertToByteArray encodes a BufferedImage, and
 * createBufferedImageFromRawData decodes bytes back. The id is not generated, so a caller must set
 * it before the row is persisted, and equal data always yields an equal id.
 */
package com.bravaza.songlayer;

import com.google.common.hash.Hashing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A picture, stored once under the MD5 checksum of its data: the original, a thumbnail for reports and the
 * resized version that is written to files.
 */
@Entity
@Table(name = "CoverImage")
public class CoverImage
{
    /**
     * Shared by all instances; only the decoding helper writes to it, at SEVERE level.
     */
    private static final Logger logger = Logger.getLogger(CoverImage.class.getName());

    @Id
    private String dataKey;

    @Lob
    private byte[] imageData;

    @Lob
    private byte[] thumbnailData;

    private int width;

    private int height;

    private String mimeType;

    private String resizedDataKey;

    @Lob
    private byte[] resizedImageData;

    private String resizedMimeType;

    private int resizedWidth;

    private int resizedHeight;

    private int resizedFileSize;

    /**
     * Inverse side of the relation: the join column belongs to SourceCover's coverImage field, so
     * adding to this list alone writes nothing to the database. The list starts empty, never null,
     * for a new object.
     */
    @OneToMany(mappedBy = "coverImage")
    private List<SourceCover> sourceCovers = new ArrayList<>();

    /**
     * @return the key of this data, the hex MD5 checksum
     */
    public static String createKeyFromData(byte[] data)
    {
        // Guava's HashCode.toString gives lowercase hex, two characters per byte, so the 16-byte
        // MD5 digest becomes a 32-character key.
        return Hashing.md5().hashBytes(data).toString();
    }

    /**
     * @return the image as JPEG data, or as PNG if it cannot be written as JPEG
     */
    public static byte[] convertToByteArray(BufferedImage image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // ImageIO.write returns false when no installed writer accepts this image for the
            // format; the stream is then cleared of any bytes and PNG is tried instead.
            if (!ImageIO.write(image, "jpg", baos))
            {
                baos.reset();
                ImageIO.write(image, "png", baos);
            }
        }
        catch (IOException ex)
        {
            // The IOException is rethrown unchecked so callers need not declare it.
            throw new UncheckedIOException(ex);
        }
        return baos.toByteArray();
    }

    /**
     * @param logDescriptor names the image in the log
     * @return the decoded image, or null if the data cannot be read as an image
     */
    public static BufferedImage createBufferedImageFromRawData(byte[] imageData, String logDescriptor)
    {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(imageData))
        {
            // ImageIO.read also returns null, without throwing, when no reader recognises the
            // bytes, so a null result covers both that case and the logged IOException below.
            return ImageIO.read(bais);
        }
        catch (IOException ex)
        {
            logger.log(Level.SEVERE, "IOException reading image:" + logDescriptor + ":" + ex.getMessage(), ex);
            return null;
        }
    }

    public String getDataKey()
    {
        return dataKey;
    }

    public void setDataKey(String dataKey)
    {
        this.dataKey = dataKey;
    }

    public byte[] getImageData()
    {
        return imageData;
    }

    public void setImageData(byte[] imageData)
    {
        this.imageData = imageData;
    }

    public byte[] getThumbnailData()
    {
        return thumbnailData;
    }

    public void setThumbnailData(byte[] thumbnailData)
    {
        this.thumbnailData = thumbnailData;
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

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getResizedDataKey()
    {
        return resizedDataKey;
    }

    public void setResizedDataKey(String resizedDataKey)
    {
        this.resizedDataKey = resizedDataKey;
    }

    public byte[] getResizedImageData()
    {
        return resizedImageData;
    }

    public void setResizedImageData(byte[] resizedImageData)
    {
        this.resizedImageData = resizedImageData;
    }

    public String getResizedMimeType()
    {
        return resizedMimeType;
    }

    public void setResizedMimeType(String resizedMimeType)
    {
        this.resizedMimeType = resizedMimeType;
    }

    public int getResizedWidth()
    {
        return resizedWidth;
    }

    public void setResizedWidth(int resizedWidth)
    {
        this.resizedWidth = resizedWidth;
    }

    public int getResizedHeight()
    {
        return resizedHeight;
    }

    public void setResizedHeight(int resizedHeight)
    {
        this.resizedHeight = resizedHeight;
    }

    public int getResizedFileSize()
    {
        return resizedFileSize;
    }

    public void setResizedFileSize(int resizedFileSize)
    {
        this.resizedFileSize = resizedFileSize;
    }

    /**
     * @return the sources this image was found at
     */
    public List<SourceCover> getSourceCovers()
    {
        return sourceCovers;
    }
}
