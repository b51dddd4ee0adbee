package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.ArtistLookup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songlayer.CoverImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Artist Artwork
 */
public class ArtistArtwork
{
    /**
     * Find existing combined artistArtwork if it exists
     *
     * @param combinedId
     * @return cachedImage or null if it doesnt exist
     */
    public static CoverImage lookupExistingCombinedArtistArtwork(String combinedId)
    {
        // Null is returned both when the task is stopping and when artwork modification is off, so
        // callers cannot tell these apart from "not cached".
        if (SongKong.isStopTask())
        {
            return null;
        }

        if (!UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            return null;
        }

        //Look for this image in the image cache
        return ImageCache.findImageBySource(combinedId);
    }


    /**
     * Join BufferedImages into a single image and resize if necessary both horizonatally and vertically
     *
     * @param bufferedImages images to be joined
     * @return resized joined image
     */
    public static BufferedImage joinBufferedImage(List<BufferedImage> bufferedImages)
    {
        // Up to three images are laid side by side. With four or more, only the first four are
        // tiled two by two and the rest are dropped. An empty list throws
        // IndexOutOfBoundsException because both helpers read element 0.
        if (bufferedImages.size() <= 3)
        {
            return joinBufferedImagesThreeOrLess(bufferedImages);
        }
        else
        {
            return joinBufferedImagesFour(bufferedImages.subList(0, 4));
        }
    }

    /**
     * Join BufferedImages side by side into a single image
     *
     * @param bufferedImages images to be joined
     * @return resized joined image
     */
    private static BufferedImage joinBufferedImagesThreeOrLess(List<BufferedImage> bufferedImages)
    {
        // Determine the width and height of the combined image
        int totalWidth = 0;
        // The height comes from the first image only, so a taller image is cut off at the bottom
        // and a shorter one leaves white below it.
        int totalHeight = bufferedImages.get(0).getHeight();
        for (BufferedImage bi : bufferedImages)
        {
            totalWidth += bi.getWidth();
        }

        // Create a new buffered image with the size to join images
        BufferedImage newImage = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);


        //Fill the background white
        Graphics2D g2 = newImage.createGraphics();
        Color oldColor = g2.getColor();
        g2.setPaint(Color.WHITE);
        // The white fill shows through wherever the images do not cover, including transparent
        // pixels.
        g2.fillRect(0, 0, totalWidth, totalHeight);
        g2.setColor(oldColor);

        //Write images
        g2.drawImage(bufferedImages.get(0), null, 0, 0);
        // Each image starts where the previous one ended, so x offsets are running sums of the
        // widths.
        int widthAlreadyWritten = bufferedImages.get(0).getWidth();

        for (int i = 1; i < bufferedImages.size(); i++)
        {
            g2.drawImage(bufferedImages.get(i), null, widthAlreadyWritten, 0);
            widthAlreadyWritten += bufferedImages.get(i).getWidth();
        }
        g2.dispose();

        // For example, three 300x300 images give a 900x300 canvas before resizing.
        return ArtworkHelper.resizeToThumbnail(newImage, totalHeight);
    }

    /**
     * Join BufferedImages into a single image as four quadrents
     *
     * @param bufferedImages images to be joined
     * @return resized joined image
     */
    private static BufferedImage joinBufferedImagesFour(List<BufferedImage> bufferedImages)
    {
        // Determine the width and height of the combined image
        int sizeOfTile = bufferedImages.get(0).getWidth();
        // Every tile is assumed to be as wide as the first image; for example, four 250-wide
        // images give a 500x500 canvas.
        int totalSize = sizeOfTile * 2;

        // Create a new buffered image with the size to join images
        BufferedImage newImage = new BufferedImage(totalSize, totalSize, BufferedImage.TYPE_INT_ARGB);


        //Specifies what pixels to fill
        Graphics2D g2 = newImage.createGraphics();
        Color oldColor = g2.getColor();
        g2.setPaint(Color.WHITE);
        g2.fillRect(0, 0, sizeOfTile * 2, sizeOfTile * 2);
        g2.setColor(oldColor);

        //Write images
        g2.drawImage(bufferedImages.get(0), null, 0, 0);
        g2.drawImage(bufferedImages.get(1), null, sizeOfTile, 0);
        g2.drawImage(bufferedImages.get(2), null, 0, sizeOfTile);
        // Placement order is top-left, top-right, bottom-left, bottom-right.
        g2.drawImage(bufferedImages.get(3), null, sizeOfTile, sizeOfTile);
        g2.dispose();

        return ArtworkHelper.resizeToThumbnail(newImage, totalSize);
    }


    /**
     * Resize images so all scaled to the smallest width
     *
     * @param coverImages
     * @return list of images all same width
     */
    public static List<BufferedImage> resizeImagesToTheSmallestWidth(List<CoverImage> coverImages)
    {
        //Convert to buffered Images
        List<BufferedImage> bufferedImages = new ArrayList<BufferedImage>();
        for (CoverImage coverImage : coverImages)
        {
            // Images that fail to decode are dropped, so the result may be shorter than the input.
            BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(coverImage.getImageData(), "");
            if (bi != null)
            {
                bufferedImages.add(bi);
            }
        }

        //Resize based on the smallest buffered image
        List<BufferedImage> resizedImages = new ArrayList<BufferedImage>();

        // If nothing decodes, minWidth stays at MAX_VALUE and the returned list is empty.
        int minWidth = Integer.MAX_VALUE;
        for (BufferedImage bi : bufferedImages)
        {
            if (bi.getWidth() < minWidth)
            {
                minWidth = bi.getWidth();
            }
        }
        for (BufferedImage bi : bufferedImages)
        {
            // For example, widths 500, 300 and 400 are all scaled to 300.
            resizedImages.add(ArtworkHelper.resizeFinalImage(bi, minWidth));
        }
        return resizedImages;
    }


    /**
     * Combines the images, encodes the result as JPEG and stores it in the image cache under key.
     * Returns null if the join gives null or encoding fails.
     */
    public static CoverImage combineImagesAndSaveAsCoverImage(List<CoverImage> images, String key)
    {
        //Create individual buffered images all the same size
        List<BufferedImage> resizedImages = resizeImagesToTheSmallestWidth(images);

        //Join them together
        BufferedImage combined = joinBufferedImage(resizedImages);

        if (combined != null)
        {
            ByteArrayOutputStream baos;
            try
            {
                baos = new ByteArrayOutputStream();
                ImageIO.write(combined, "jpg", baos);
                baos.flush();
                byte[] imageInByte = baos.toByteArray();
                baos.close();

                //Save to the image cache
                CoverImage releaseArtistImage = ImageCache.saveNewCoverImage(combined, imageInByte, key, CoverImage.createKeyFromData(imageInByte), UserOption.ARTIST_ARTWORK_MIN_SIZE.getIntValue(), UserOption.ARTIST_ARTWORK_MAX_SIZE.getIntValue());
                return releaseArtistImage;
            }
            catch (IOException ioe) //Should never happen
            {
                // The error is recorded and null is returned rather than thrown.
                Errors.addError(ioe.getMessage());
            }
        }
        return null;
    }

    /**
     * Retrieve the image from the url and set it on the artistCoverImage, unless the url is already cached as invalid
     * <p/>
     * Whether an image was found is recorded in the cache
     *
     * @param artistCoverImage cover data to be saved into
     * @param imageUrl         image url
     */
    public static void getImageAndSave(ArtistCoverImage artistCoverImage, String imageUrl)
    {
        // The cache is keyed by url. A url already marked invalid is skipped without a request,
        // while unseen or valid urls are fetched again.
        ArtistLookup al = ArtistArtworkCache.getInstanceOf().get(imageUrl);
        if ((al == null) || al.isValid())
        {
            try
            {
                //Check SongKong can connect to this image url and get some data
                CoverImage coverImage = ArtistArtwork.getImageFromUrl(imageUrl, artistCoverImage.getArtist().getId());
                if (coverImage != null)
                {
                    artistCoverImage.setCoverImage(coverImage);

                    //Add to cache
                    ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(imageUrl, true));
                }
                else
                {
                    //Record nothing found in cache
                    ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(imageUrl, false));
                }
            }
            catch (Exception ex)
            {
                //Record nothing found in cache
                ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(imageUrl, false));
            }
        }
    }


    /**
     * Get image directly from the url
     *
     * @param imageUrl image url
     * @param id       id to relate to item
     * @return coverart
     */
    public static CoverImage getImageFromUrl(String imageUrl, String id)
    {
        CoverImage coverImage = null;
        // Returns null when no bytes come back or they cannot be decoded as an image.
        byte[] imageData = RemoteArtworkLookup.getDirectImage(imageUrl, id);
        if (imageData != null)
        {
            BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData, imageUrl);
            if (bi != null)
            {
                coverImage = ImageCache.createNewCoverImageFromData(bi, imageData);
            }
        }
        return coverImage;
    }
}
