/*
 * Static helpers that decode, scale, re-encode and attach album artwork to songs. Raw CoverImage
 * bytes are decoded with ImageIO, scaled to square output by repeated halving plus a final bicubic
 * draw, or re-encoded as JPEG or PNG, with the new data handed to ImageCache.updateCoverImage. The
 * song-updating methods turn a CoverImage into CoverArt entries on the song's artwork list,
 * choosing to add, keep or replace according to the user's embed option. They record front or back
 * artwork in the song's matched bit mask, and bump the found-artwork counter only when a bit goes
 * from clear to set. Those song paths check SongKong.isStopTask() first and return false without
 * changes once it is set.
 */
package com.bravaza.songkong.analyse.general;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.AbstractCoverArt;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.hibernate.Session;

public class ArtworkHelper {
    /**
     * Upper bound, in bytes, on raw data that createBufferedImageFromRawData will decode: 40 *
     * 1000 * 1000 is 40,000,000 bytes, and anything longer is logged and yields null before
     * ImageIO is touched.
     */
    public static final int MAX_IMAGE_SIZE = 40 * 1000 * 1000;
    public static final String IMAGES_FOLDER = "images";
    /**
     * This and the next constant are substrings matched against IIOException messages in
     * createBufferedImageFromRawData; a match is only logged instead of also being recorded
     * through Errors.
     */
    public static final String INVALID_ICC_PROFILE_DUPLICATE_SEQUENCE_NUMBERS = "Invalid icc profile: duplicate sequence numbers";
    public static final String UNSUPPORTED_IMAGE_TYPE = "Unsupported Image Type";

    /**
     * Resize the cover image to the user's maximum artwork size if required.
     *
     * @param session
     * @param source     prefix used in log messages
     * @param coverImage source artwork is in this format
     * @return resized coverImage, or null if the image is too small to use
     */
    public static CoverImage resizeImage(Session session, final String source, CoverImage coverImage) {
        // The preference value is cast straight to Integer, so the stored option must hold an
        // Integer; it is the target side length, because the resized output is square.
        int maxImageSize = (Integer) UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue();

        //Image is too small to use
        if (coverImage.getWidth() < UserOption.ARTWORK_MIN_SIZE.getIntValue()) {
            MainWindow.logger.severe(source + ":ImageIsTooSmall");
            return null;
        }

        //Data size is already correct so nothing to do
        if (coverImage.getResizedWidth() == maxImageSize) {
            MainWindow.logger.severe(source + ":ResizedWithMatchesWidth");
            return coverImage;
        }

        //Create the buffered Image from the raw data
        BufferedImage buffered = createBufferedImageFromRawData(coverImage.getImageData(), "");

            /*Its bigger than the max size so we need to resize, We keep the unscaled data,
                and rescaled the returned byte[]*/
        if (buffered != null && coverImage.getResizedWidth() == coverImage.getWidth() && coverImage.getWidth() > maxImageSize) {
            MainWindow.logger.severe(source + ":ResizeSmaller:" + coverImage.getWidth() + ":" + coverImage.getResizedWidth() + ":" + maxImageSize);
            buffered = resizeFinalImage(buffered, maxImageSize);
            coverImage = ImageCache.updateCoverImage(coverImage, buffered);
        }
        //Its smaller than the maximum size but larger than the minimum so we use it however irrespective of format
        //Image is not resized and resized data is unscaled original
        else if (coverImage.getResizedWidth() < coverImage.getWidth() && coverImage.getWidth() <= maxImageSize) {
            MainWindow.logger.severe(source + ":ResizeToOriginalSize:" + coverImage.getWidth() + ":" + coverImage.getResizedWidth() + ":" + maxImageSize);
            coverImage = ImageCache.updateCoverImage(coverImage, buffered);
        }
        //Its larger than the maximum and so we need to resize
        else if (buffered != null && coverImage.getResizedWidth() < coverImage.getWidth() && coverImage.getWidth() > maxImageSize) {
            MainWindow.logger.severe(source + ":ResizeLarger:" + coverImage.getWidth() + ":" + coverImage.getResizedWidth() + ":" + maxImageSize);
            buffered = resizeFinalImage(buffered, maxImageSize);
            coverImage = ImageCache.updateCoverImage(coverImage, buffered);
        }
        // The returned reference is whatever ImageCache.updateCoverImage produced when a branch
        // ran, otherwise the argument itself.
        return coverImage;
    }

    /**
     * Resizes an image to the final artwork size.
     *
     * @param srcImage the source image
     * @param size     the desired output size (output is square)
     * @return a BufferedImage resized to size x size
     */
    public static BufferedImage resizeFinalImage(final Image srcImage, final int size) {
        // Both this method and resizeToThumbnail delegate to resizeUsingImageIO, so changing that
        // method changes both outputs.
        return ArtworkHelper.resizeUsingImageIO(srcImage, size);
    }

    /**
     * Resizes an image to thumbnail size.
     *
     * @param srcImage the source image
     * @param size     the desired output size (output is square)
     * @return a BufferedImage resized to size x size
     */
    public static BufferedImage resizeToThumbnail(final Image srcImage, final int size) {
        return ArtworkHelper.resizeUsingImageIO(srcImage, size);
    }


    /**
     * Resizes an image to a square of the specified size.
     * <p>
     * The image is converted to an RGB BufferedImage if necessary, then halved in steps while
     * either dimension is at least twice the target, and finally drawn into a size x size image
     * using bicubic interpolation on a white background.
     *
     * @param srcImage the source image
     * @param size     the desired output size (output is square)
     * @return a BufferedImage resized to size x size
     */
    public static BufferedImage resizeUsingImageIO(final Image srcImage, final int size) {
        BufferedImage original;

        // Convert the source image to a BufferedImage in TYPE_INT_RGB if necessary.
        if (srcImage instanceof BufferedImage) {
            original = (BufferedImage) srcImage;
        } else {
            // The source must already be loaded: with a null observer, getWidth and getHeight
            // return -1 for an image whose size is not yet known.
            int w = srcImage.getWidth(null);
            int h = srcImage.getHeight(null);
            original = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            Graphics2D g = original.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.drawImage(srcImage, 0, 0, null);
            g.dispose();
        }

        // Get the current dimensions.
        int w = original.getWidth();
        int h = original.getHeight();
        MainWindow.logger.finest("High-quality resize: src w=" + w + ", h=" + h + " -> target size=" + size);

        /*
         * Progressively resize the image by a factor of 2 while either dimension is at least twice the target.
         */
        BufferedImage current = original;
        // Example: 1200x1200 to 500 halves once to 600x600, then stops because 300 is below 500,
        // leaving the final draw to scale 600 to 500.
        while (w / 2 >= size || h / 2 >= size) {
            // Math.max stops one side dropping below the target while the other is still large;
            // for example, 2000x1000 to 500 goes to 1000x500, then 500x500, then stops because 250
            // is below 500.
            w = Math.max(size, w / 2);
            h = Math.max(size, h / 2);

            // Each intermediate step gets a fresh white-backed RGB canvas, so any alpha in the
            // source is flattened here.
            BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = tmp.createGraphics();
            try {
                // Apply rendering hints to improve quality.
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, w, h);
                // Scaling by at most half per step means each bicubic draw samples neighbouring
                // source pixels instead of skipping most of them, as a single large reduction
                // would.
                g2d.drawImage(current, 0, 0, w, h, null);
            } finally {
                g2d.dispose();
            }
            current = tmp;
        }

        // Final resize step: create the final RGB image and draw the current image into it.
        BufferedImage finalImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = finalImage.createGraphics();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, size, size);
            g2d.drawImage(current, 0, 0, size, size, null);
        } finally {
            g2d.dispose();
        }
        return finalImage;
    }

    /**
     * Create a CoverArt referring to the data keys of the given CoverImage.
     *
     * @param coverImage
     * @param pictureType
     * @param description
     * @return
     */
    public static CoverArt createCoverArtFromCoverImage(CoverImage coverImage, int pictureType, String description) {
        // The data key points at the original image and the processed key at the resized one;
        // width, height and file size describe the resized data, while the mime type comes from
        // getMimeType.
        CoverArt coverart = new CoverArt();

        coverart.setDataKey(coverImage.getDataKey());
        coverart.setProcessedDataKey(coverImage.getResizedDataKey());
        coverart.setImageType(pictureType);
        //Limit description to 255 characters
        if (Strings.nullToEmpty(description).length() > 255) {
            description = description.substring(0, 255);
        }
        coverart.setDescription(description);
        coverart.setWidth(coverImage.getResizedWidth());
        coverart.setHeight(coverImage.getResizedHeight());
        coverart.setFileSize(coverImage.getResizedFileSize());
        coverart.setMimeType(coverImage.getMimeType());
        // A missing resized key is recorded as an error with a fresh stack trace, but the CoverArt
        // is still returned with a null processed key.
        if (coverImage.getResizedDataKey() == null) {
            Errors.addError("createCoverArtFromCoverImage:ResizedDataKeyIsNull", new Exception());
        }
        return coverart;
    }


    /**
     * Records that existing front or back artwork was accepted without change by setting its
     * matched bit; any other picture type leaves the song untouched.
     */
    private static void setArtworkMatchedButNotModified(Song song, int pictureType) {
        if (pictureType == PictureTypeLabel.FRONT_COVER.getType()) {
            // The int mask is widened to BigInteger only for bit tests; the counter and progress
            // refresh fire only when the bit was clear, so repeated calls for one song count it
            // once.
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            if (!matched.testBit(Matched.ARTWORK.getBitNo())) {
                Counters.getFoundArtwork().incrementAndGet(song);
                SongKong.refreshProgress(7);
            }
            song.setMatched(matched.setBit(Matched.ARTWORK.getBitNo()).intValue());
        } else if (pictureType == PictureTypeLabel.BACK_COVER.getType()) {
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            if (!matched.testBit(Matched.BACK_ARTWORK.getBitNo())) {
                Counters.getFoundArtwork().incrementAndGet(song);
                SongKong.refreshProgress(7);
            }
            song.setMatched(matched.setBit(Matched.BACK_ARTWORK.getBitNo()).intValue());
        }
    }

    /**
     * Same bookkeeping as setArtworkMatchedButNotModified, but it also sets the matching modified
     * bit, which the callers use after adding or overwriting an entry; the found counter still
     * depends only on the matched bit.
     */
    private static void setArtworkMatchedAndModified(Song song, int pictureType) {
        if (pictureType == PictureTypeLabel.FRONT_COVER.getType()) {
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            if (!matched.testBit(Matched.ARTWORK.getBitNo())) {
                Counters.getFoundArtwork().incrementAndGet(song);
                SongKong.refreshProgress(7);
            }
            song.setMatched(matched.setBit(Matched.ARTWORK.getBitNo()).setBit(Matched.ARTWORK_MODIFIED.getBitNo()).intValue());
        } else if (pictureType == PictureTypeLabel.BACK_COVER.getType()) {
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            if (!matched.testBit(Matched.BACK_ARTWORK.getBitNo())) {
                Counters.getFoundArtwork().incrementAndGet(song);
                SongKong.refreshProgress(7);
            }
            song.setMatched(matched.setBit(Matched.BACK_ARTWORK.getBitNo()).setBit(Matched.BACK_ARTWORK_MODIFIED.getBitNo()).intValue());
        }
    }

    /**
     * Artist images are added by type and description without touching the matched mask, unlike
     * front and back cover art.
     */
    public static boolean updateSongWithArtworkAndSort(Song song, CoverImage artistImage, int pictureType, String description) {
            boolean result = updateSongWithArtistArtwork(song, artistImage, pictureType, description);
            return result;
    }

    public static boolean updateSongWithFrontCoverArtAndSort(Song song, CoverImage coverImage, String description) {
        // When front cover searching is turned off, nothing is checked or changed and false is
        // returned; otherwise the front embed option decides whether existing front art is kept,
        // replaced, or replaced only by a wider image.
        if ((Boolean) (UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue())) {
            boolean result = updateSongWithFrontOrBackCoverArt(song, coverImage, PictureTypeLabel.FRONT_COVER, description, UserOption.COMBO_SAVE_ARTWORK_EMBED.getIntValue());
            return result;
        }
        return false;
    }

    public static boolean updateSongWithBackCoverArtAndSort(Song song, CoverImage coverImage, String description) {
        // Mirror of the front cover path, using the back cover preferences and so ending in the
        // BACK_ARTWORK bits.
        if ((Boolean) (UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue())) {
            boolean result = updateSongWithFrontOrBackCoverArt(song, coverImage, PictureTypeLabel.BACK_COVER, description, UserOption.COMBO_SAVE_BACK_COVER_EMBED.getIntValue());
            return result;
        }
        return false;
    }

    /**
     * Type and exact description must both match; the first match in list order wins, and null
     * means none.
     */
    private static CoverArt findArtworkForTypeAndDescription(List<CoverArt> coverartList, int pictureType, String description) {
        for (CoverArt ca : coverartList) {
            if (ca.getImageType() == pictureType && ca.getDescription().equals(description)) {
                return ca;
            }
        }
        return null;
    }

    /**
     * Returns the first entry of the given type in list order, or null when none matches or the
     * list is empty.
     */
    public static CoverArt findArtworkForType(List<CoverArt> coverartList, int pictureType) {
        for (CoverArt ca : coverartList) {
            if (ca.getImageType() == pictureType) {
                return ca;
            }
        }
        return null;
    }

    /**
     * Returns true whenever it finishes normally, including when a matching entry already exists;
     * false only means the task was stopped or an exception was caught and reported.
     */
    private static boolean updateSongWithArtistArtwork(Song song, CoverImage artistImage, int pictureType, String description) {
        if (SongKong.isStopTask()) {
            return false;
        }
        try {
            List<CoverArt> coverartList = song.getCoverArts();
            // A null list is replaced by a new one attached to the song before the add, so later
            // reads of song.getCoverArts() see the new entry.
            if (coverartList == null) {
                coverartList = new ArrayList<>();
                song.setCoverArts(coverartList);
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(artistImage, pictureType, description);
                coverartList.add(coverart);
                return true;
            } else if (coverartList.size() == 0) {
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(artistImage, pictureType, description);
                coverartList.add(coverart);
                return true;
            } else {
                // Type plus description is the identity here, so two artist images with different
                // descriptions both stay on the list; new entries are appended at the end.
                CoverArt ca = findArtworkForTypeAndDescription(coverartList, pictureType, description);
                //Entry exists so do nothing
                if (ca != null) {
                    return true;
                } else {
                    CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(artistImage, pictureType, description);
                    coverartList.add(coverart);
                    return true;
                }
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, song.getRecNo() + ":" + song.getFilename() + "Failed to update artwork:" + ex.getMessage(), ex);
            Errors.addError(song.getRecNo() + ":" + song.getFilename() + ":Failed to update artwork:" + ex.getMessage(), ex);
        }
        return false;

    }

    /**
     * Update existing artwork list with this coverart
     *
     * @param song
     * @param coverImage
     * @param pictureTypeLabel
     * @param description
     * @param embedArtworkOption
     * @return true if the song artwork was handled
     */
    private static boolean updateSongWithFrontOrBackCoverArt(Song song, CoverImage coverImage, PictureTypeLabel pictureTypeLabel, String description, int embedArtworkOption) {
        if (SongKong.isStopTask()) {
            return false;
        }
        try {
            List<CoverArt> artworkList = song.getCoverArts();
            // With no existing artwork there is nothing to compare, so the image is added and
            // flagged as modified whatever the embed option.
            if (artworkList == null) {
                artworkList = new ArrayList<>();
                song.setCoverArts(artworkList);
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(coverImage, pictureTypeLabel.getType(), description);
                artworkList.add(coverart);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            } else if (artworkList.size() == 0) {
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(coverImage, pictureTypeLabel.getType(), description);
                artworkList.add(coverart);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            } else if (embedArtworkOption == ReplaceCoverArtFieldOptions.IF_EMPTY.ordinal()) {
                for (CoverArt ca : artworkList) {
                    //Artwork of the requested front or back cover type already exists
                    if (ca.getImageType() == pictureTypeLabel.getType() && (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType() || ca.getImageType() == PictureTypeLabel.BACK_COVER.getType())) {
                        setArtworkMatchedButNotModified(song, pictureTypeLabel.getType());
                        return true;
                    }
                }

                //Not found so add at front
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(coverImage, pictureTypeLabel.getType(), description);
                // Inserting at index 0 puts the new cover ahead of every other entry in the list.
                artworkList.add(0, coverart);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            } else if (embedArtworkOption == ReplaceCoverArtFieldOptions.ALWAYS_REPLACE.ordinal()) {
                for (CoverArt ca : artworkList) {
                    //Only match on front cover artwork (or back cover if thats what we are looking for)
                    if (ca.getImageType() == pictureTypeLabel.getType()) {
                        // The mask is read before any change, so alwaysReplace can tell whether
                        // this artwork bit was already set before this call.
                        BigInteger matched = BigInteger.valueOf(song.getMatched());
                        if (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()) {
                            return alwaysReplace(song, ca, coverImage, matched, pictureTypeLabel, Matched.ARTWORK.getBitNo());
                        } else if (ca.getImageType() == PictureTypeLabel.BACK_COVER.getType()) {
                            return alwaysReplace(song, ca, coverImage, matched, pictureTypeLabel, Matched.BACK_ARTWORK.getBitNo());
                        }
                    }
                }
                //Not found so add at front
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(coverImage, pictureTypeLabel.getType(), description);
                artworkList.add(0, coverart);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            } else if (embedArtworkOption == ReplaceCoverArtFieldOptions.REPLACE_IF_BETTER.ordinal()) {
                for (CoverArt ca : artworkList) {
                    //If replacing artwork of the same type
                    if (ca.getImageType() == pictureTypeLabel.getType()) {
                        //And our imageData is larger
                        if (coverImage.getResizedWidth() > ca.getWidth()) {
                            ArtworkHelper.updateCoverArtFromCoverImage(ca, coverImage);
                            setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                            return true;
                        } else {
                            setArtworkMatchedButNotModified(song, pictureTypeLabel.getType());
                            return true;
                        }
                    }
                }
                //Not found so add at front
                CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(coverImage, pictureTypeLabel.getType(), description);
                artworkList.add(0, coverart);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any exception is logged and added to Errors, then false is returned; entries already
            // added before the failure stay on the list.
            MainWindow.logger.log(Level.SEVERE, song.getRecNo() + ":" + song.getFilename() + "Failed to update coverArt" + ex.getMessage(), ex);
            Errors.addError(song.getRecNo() + ":" + song.getFilename() + ":Failed to update coverArt:" + ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * testBit selects the front or back matched bit, and matched is the mask as it was before this
     * call.
     */
    private static boolean alwaysReplace(Song song, CoverArt ca, CoverImage coverImage, BigInteger matched, PictureTypeLabel pictureTypeLabel, int testBit) {
        // While the bit is clear, the existing art is overwritten unless it already holds the same
        // image at the same width with the same processed key.
        if (!matched.testBit(testBit)) {
            //Is this artwork already from same source
            if (coverImage.getDataKey().equals(ca.getDataKey()) && coverImage.getResizedWidth() == ca.getWidth()) {
                //Resized dataKey differs so we need to update
                if (Objects.equals(coverImage.getResizedDataKey(), ca.getProcessedDataKey())) {
                    setArtworkMatchedButNotModified(song, pictureTypeLabel.getType());
                    return true;
                } else {
                    ArtworkHelper.updateCoverArtFromCoverImage(ca, coverImage);
                    setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                    return true;
                }
            } //From a different source
            else {
                ArtworkHelper.updateCoverArtFromCoverImage(ca, coverImage);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            }
        } else {
            //Even if always replace has been set if the current cover is bigger than our replacement, we
            //should use the original.
            if (coverImage.getResizedWidth() > ca.getWidth()) {
                ArtworkHelper.updateCoverArtFromCoverImage(ca, coverImage);
                setArtworkMatchedAndModified(song, pictureTypeLabel.getType());
                return true;
            } else {
                return true;
            }
        }
    }


    /**
     * Generate BufferedImage from rawData
     *
     * @param imageData
     * @param logDescriptor
     * @return
     */
    public static BufferedImage createBufferedImageFromRawData(byte[] imageData, String logDescriptor) {
        // imageData must be non-null, since its length is read before the try block; over-limit
        // data returns null without an Errors entry.
        if (imageData.length > MAX_IMAGE_SIZE) {
            Logger.getLogger("com.bravaza.songlayer.CoverImage").severe("ImageSizeTooLargeToProcess:" + logDescriptor);
            return null;
        }
        try (ByteArrayInputStream bais = new ByteArrayInputStream(imageData)) {
            // ImageIO.read returns null when no installed reader recognises the bytes, so callers
            // get null both for unknown formats and for caught failures.
            return ImageIO.read(bais);
        } catch (IIOException ex) {
            // Known ICC profile and unsupported-type failures are only logged; every other
            // IIOException is recorded through Errors with the descriptor and message.
            if (ex.getMessage().contains(INVALID_ICC_PROFILE_DUPLICATE_SEQUENCE_NUMBERS)) {
                Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "IIOException reading image:" + logDescriptor + ":" + ex.getMessage(), ex);
            } else if (ex.getMessage().contains(UNSUPPORTED_IMAGE_TYPE)) {
                Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "IIOException reading image:" + logDescriptor + ":" + ex.getMessage(), ex);
            } else {
            	Errors.addError(InfoMessage.UNABLE_TO_LOAD_COVERART.getMsg(logDescriptor+ ":" +Strings.nullToEmpty(ex.getMessage())), ex);
            }
        } catch (IOException ex) {
            // Plain IOExceptions are logged and then passed to
            // ExceptionHandling.handleIOException; every catch falls through to the null return.
            Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "IOException reading image:" + logDescriptor + ":" + Strings.nullToEmpty(ex.getMessage()), ex);
            ExceptionHandling.handleIOException(ex);
        } catch (Exception ex) {
            Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "IOException reading image:" + logDescriptor + ":" + Strings.nullToEmpty(ex.getMessage()), ex);
        }
        return null;
    }

    /**
     * Replace any front cover artwork of the song with the user's edited cover image.
     *
     * @param song
     * @param coverImage
     * @return
     */
    public static boolean updateSongWithCoverArtworkFromUserEdit(Song song, CoverImage coverImage) {
        if (SongKong.isStopTask()) {
            return false;
        }
        // The new front cover takes the song's album field as its description.
        CoverArt coverart = ArtworkHelper.createCoverArtFromCoverImage(coverImage, PictureTypeLabel.FRONT_COVER.getType(), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
        try {
            List<CoverArt> coverartList = song.getCoverArts();
            if (coverartList == null) {
                coverartList = new ArrayList<>();
                song.setCoverArts(coverartList);
                coverartList.add(coverart);
                return true;
            } else if (coverartList.size() == 0) {
                coverartList = new ArrayList<>();
                song.setCoverArts(coverartList);
                coverartList.add(coverart);
                return true;
            } else {
                // Copying first and removing from the copy leaves the song's previous list
                // unmodified; every front cover is dropped, so [front, back, front] becomes [new
                // front, back].
                List<CoverArt> newCoverartList = new ArrayList<>();
                for (Iterator<CoverArt> i = coverartList.iterator(); i.hasNext(); ) {
                    newCoverartList.add(i.next());
                }
                for (Iterator<CoverArt> i = newCoverartList.iterator(); i.hasNext(); ) {
                    CoverArt ca = i.next();
                    if (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()) {
                        i.remove();
                    }
                }
                newCoverartList.add(0, coverart);
                song.setCoverArts(newCoverartList);
                return true;
            }
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, song.getRecNo() + ":" + song.getFilename() + "Failed to add CoverArt:" + ex.getMessage(), ex);
            Errors.addError(song.getRecNo() + ":" + song.getFilename() + ":Failed to add CoverArt:" + ex.getMessage(), ex);
        }
        return false;
    }


    /**
     * If the image data is WEBP, rewrite it as JPEG.
     *
     * @param imageData
     * @return the original or rewritten data, or null if the format is not recognised or conversion fails
     */
    public static byte[] rewriteByteDataIfFormatisNotTaggerFormatSupported(byte[] imageData) {
        // reader is declared outside the try so the finally block can dispose of it even when
        // reading fails.
        javax.imageio.ImageReader reader = null;
        try (javax.imageio.stream.ImageInputStream iis = ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(imageData))) {
            java.util.Iterator<javax.imageio.ImageReader> readers = ImageIO.getImageReaders(iis);
            // Unrecognised bytes return null, not the input, so a caller cannot tell an unknown
            // format from a failed conversion.
            if (!readers.hasNext()) {
                return null;
            }
            reader = readers.next();
            String format = reader.getFormatName(); 
            // Only WEBP is rewritten; every other recognised format returns the same array that
            // was passed in.
            if ("WEBP".equalsIgnoreCase(format)) {
                // A reader from getImageReaders has no input yet, so the same stream is attached
                // before the first image, index 0, is read.
                reader.setInput(iis);
                java.awt.image.BufferedImage img = reader.read(0);

                // Copying into TYPE_INT_RGB drops any alpha channel, so the JPEG writer receives
                // an opaque three-channel image.
                java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(img.getWidth(), img.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g=rgb.createGraphics();
                g.drawImage(img, 0, 0, null);
                g.dispose();
                img = rgb;

                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                // ImageIO.write uses the writer's default quality here, unlike writeJpeg, which
                // sets it explicitly.
                javax.imageio.ImageIO.write(img, "JPG".toLowerCase(), baos);
                baos.flush();
                imageData=baos.toByteArray();
                baos.close();
            }
        }catch (Exception ex) {
            // Any failure during detection, decoding or writing is printed and turned into a null
            // return.
            ex.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
        return imageData;
    }

    /**
     * Convert artwork to jpeg
     *
     * @param coverImage
     * @param logDescriptor
     */
    public static CoverImage convertToJpeg(CoverImage coverImage, String logDescriptor) {
        // A null image passes through unchanged.
        if (coverImage == null) {
            return coverImage;
        }

        // The check uses the mime type of the resized data, matching the data chosen below, and
        // accepts both JPEG spellings.
        if (coverImage.getResizedMimeType().equals("image/jpeg") || coverImage.getResizedMimeType().equals("image/jpg")) {
            return coverImage;
        }

        // Resized data is preferred, and the original is used only when no resized data exists;
        // empty or missing data leaves the image unchanged.
        byte[] currentImageData = coverImage.getResizedImageData() != null ? coverImage.getResizedImageData() : coverImage.getImageData();
        if (currentImageData == null || currentImageData.length == 0) {
            return coverImage;
        }

        MainWindow.logger.severe("ConvertImageToJpg:" + logDescriptor);
        // If this decode yields null, convertToJpegCompatibleImage throws on the width call and
        // the catch below leaves the image unconverted.
        BufferedImage image = CoverImage.createBufferedImageFromRawData(currentImageData, logDescriptor);
        try {
            //Create JPEG-compatible RGB image (no alpha, opaque).
            BufferedImage workingImage = convertToJpegCompatibleImage(image);

            // Quality 1.0 is the highest JPEG setting; the same CoverImage reference is returned
            // on every path, with ImageCache.updateCoverImage given the new bytes and the decoded
            // image.
            byte[] jpegData = writeJpeg(workingImage, 1.0f);
            ImageCache.updateCoverImage(jpegData, coverImage,workingImage);
            return coverImage;
        } catch (Exception ex) {
            //Do nothing if unable to convert
            Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "UnableToConvertArtworkToJpeg:" + logDescriptor, ex);
        }

        return coverImage;
    }

    /**
     * PNG counterpart of convertToJpeg, with the same null, mime type and data checks, but the
     * decoded image is written without RGB flattening, so any alpha channel is kept.
     */
    public static CoverImage convertToPng(CoverImage coverImage, String logDescriptor) {
        if (coverImage == null) {
            return coverImage;
        }

        if (coverImage.getResizedMimeType().equals("image/png")) {
            return coverImage;
        }

        byte[] currentImageData = coverImage.getResizedImageData() != null ? coverImage.getResizedImageData() : coverImage.getImageData();
        if (currentImageData == null || currentImageData.length == 0) {
            return coverImage;
        }

        MainWindow.logger.severe("ConvertImageToPng:" + logDescriptor);
        BufferedImage image = CoverImage.createBufferedImageFromRawData(currentImageData, logDescriptor);
        try {
            // The 1.0 quality only takes effect if the PNG writer reports that it can write
            // compressed output.
            byte[] pngData = writePng(image, 1.0f);
            ImageCache.updateCoverImage(pngData, coverImage,image);
            return coverImage;
        } catch (Exception ex) {
            //Do nothing if unable to convert
            Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "UnableToConvertArtworkToJpeg:" + logDescriptor, ex);
        }

        return coverImage;
    }

    /**
     * Shrinks artwork to fit a byte budget by first lowering JPEG quality at full size, then
     * scaling down by 10% at a time; any stored result is JPEG.
     */
    public static CoverImage reduceArtworkToMaxFileSize(CoverImage coverImage, int maxFileSizeKb, String logDescriptor) {
        if (coverImage == null) {
            return coverImage;
        }

        // If maxFileSizeKb is invalid just return the image unchanged.
        if (maxFileSizeKb <= 0) {
            return coverImage;
        }

        // Kilobytes count as 1024 bytes, so a maxFileSizeKb of 500 gives a limit of 512,000 bytes.
        final int maxBytes = maxFileSizeKb * 1024;

        byte[] currentImageData = coverImage.getResizedImageData() != null ? coverImage.getResizedImageData() : coverImage.getImageData();
        if (currentImageData == null || currentImageData.length == 0) {
            return coverImage;
        }

        // Data already within the limit is returned untouched, even when it is not JPEG.
        if (currentImageData.length <= maxBytes) {
            return coverImage;
        }

        BufferedImage image = CoverImage.createBufferedImageFromRawData(currentImageData, logDescriptor);
        if (image == null) {
            Logger.getLogger("com.bravaza.songlayer.CoverImage").warning("UnableToResizeArtworkToMaxFileSize:" + logDescriptor);
            return coverImage;
        }

        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();

        try {
            // Create a JPEG-compatible RGB image once.
            BufferedImage workingImage = convertToJpegCompatibleImage(image);

            // Eleven quality steps run from 0.92 down to 0.52 in steps of 0.04; the first output
            // that fits is kept, so the result has the highest listed quality that meets the limit
            // at that size.
            float[] qualities = {0.92f, 0.88f, 0.84f, 0.80f, 0.76f, 0.72f, 0.68f, 0.64f, 0.60f, 0.56f, 0.52f};

            // First try JPEG compression at full size.
            for (final float quality : qualities) {
                byte[] jpegData = writeJpeg(workingImage, quality);
                if (jpegData.length <= maxBytes) {
                    ImageCache.updateCoverImage(jpegData, coverImage,workingImage);
                    return coverImage;
                }
            }

            // If still too big, progressively reduce size.
            final int minLargestDimension = 300;
            double scale = 0.90d;

            // Each pass scales the previous pass's image by 0.90, so reductions compound: a
            // 1000-pixel side runs 900, 810, 729 and on to 348, 313 and 282, then stops, because
            // the check comes before the scale, so the last attempt can fall below 300.
            while (Math.max(workingImage.getWidth(), workingImage.getHeight()) > minLargestDimension) {
                // Math.max(1, ...) keeps a thin image's short side from rounding to zero, which
                // BufferedImage would reject.
                final int newWidth = Math.max(1, (int) Math.round(workingImage.getWidth() * scale));
                final int newHeight = Math.max(1, (int) Math.round(workingImage.getHeight() * scale));

                // This calls the private width-and-height overload, not the CoverImage resizeImage
                // above; the aspect ratio is kept because both sides use the same scale.
                workingImage = resizeImage(workingImage, newWidth, newHeight);

                for (final float quality : qualities) {
                    byte[] jpegData = writeJpeg(workingImage, quality);
                    if (jpegData.length <= maxBytes) {
                        ImageCache.updateCoverImage(jpegData, coverImage,workingImage);
                        return coverImage;
                    }
                }
            }

            // Nothing worked well enough, but still update to the smallest attempt, if smaller than original.
            byte[] jpegData = writeJpeg(workingImage, 0.52f);
            if (jpegData.length < currentImageData.length) {
                ImageCache.updateCoverImage(jpegData, coverImage,workingImage);
                Logger.getLogger("com.bravaza.songlayer.CoverImage").warning("UnableToReduceArtworkBelowMaxFileSize:" + logDescriptor
                        + ":maxFileSizeKb=" + maxFileSizeKb + ":actualFileSizeKb=" + (jpegData.length / 1024));
                return coverImage;
            }
        } catch (IOException ioe) {
            Logger.getLogger("com.bravaza.songlayer.CoverImage").log(Level.SEVERE, "UnableToReduceArtworkToMaxFileSize:" + logDescriptor, ioe);
            return coverImage;
        }

        return coverImage;
    }

    /**
     * Create an opaque RGB image suitable for JPEG encoding.
     */
    private static BufferedImage convertToJpegCompatibleImage(BufferedImage source) {
        // TYPE_INT_RGB prevents transparency being encoded into the JPEG output.
        BufferedImage rgbImage = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgbImage.createGraphics();
        try {
            // Painting white first makes transparent source pixels come out white instead of the
            // zero-valued black a new TYPE_INT_RGB image starts with.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, source.getWidth(), source.getHeight());
            g.drawImage(source, 0, 0, null);
        } finally {
            g.dispose();
        }
        return rgbImage;
    }

    /**
     * Resize an image using bicubic interpolation.
     */
    private static BufferedImage resizeImage(BufferedImage source, int newWidth, int newHeight) {
        // No background is painted, so transparent source pixels would show the initial black; the
        // only caller passes an image already made opaque by convertToJpegCompatibleImage.
        BufferedImage resized = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = resized.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(source, 0, 0, newWidth, newHeight, null);
        } finally {
            g.dispose();
        }
        return resized;
    }

    /**
     * Write a JPEG using an explicit quality factor.
     */
    private static byte[] writeJpeg(BufferedImage image, float quality) throws IOException {
        // The first registered JPEG writer is used; a missing writer becomes an IOException, so
        // the callers' IOException handling covers it.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG ImageWriter available");
        }

        ImageWriter writer = writers.next();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            // MODE_EXPLICIT must be set before setCompressionQuality is accepted; 1.0 asks for the
            // highest quality and lower values for smaller files.
            if (param.canWriteCompressed()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(quality);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Closing the output stream at the end of this block flushes its buffered bytes into
            // baos, which is why toByteArray is called only afterwards.
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(baos)) {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(image, null, null), param);
            }

            return baos.toByteArray();
        } finally {
            // dispose releases the writer's resources and runs even when writing throws.
            writer.dispose();
        }
    }

    /**
     * Same steps as writeJpeg, but with the first PNG writer; the quality applies only when that
     * writer reports compression support.
     */
    private static byte[] writePng(BufferedImage image, float quality) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG ImageWriter available");
        }

        ImageWriter writer = writers.next();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (param.canWriteCompressed()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(quality);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(baos)) {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(image, null, null), param);
            }

            return baos.toByteArray();
        } finally {
            writer.dispose();
        }
    }

	/**
	 * Builds a separate CoverArt with the same keys, type, description, dimensions, size and mime
	 * type, so later setter calls on the copy leave origCoverArt's fields alone.
	 */
	public static CoverArt copyCoverArtToNewCoverArt(AbstractCoverArt origCoverArt) {
        CoverArt coverArt = new CoverArt();
        coverArt.setDataKey(origCoverArt.getDataKey());
        coverArt.setProcessedDataKey(origCoverArt.getProcessedDataKey());
        coverArt.setImageType(origCoverArt.getImageType());
        coverArt.setDescription(origCoverArt.getDescription());
        coverArt.setWidth(origCoverArt.getWidth());
        coverArt.setHeight(origCoverArt.getHeight());
        coverArt.setFileSize(origCoverArt.getFileSize());
        coverArt.setMimeType(origCoverArt.getMimeType());
        // As in createCoverArtFromCoverImage, a null processed key is reported, but the copy is
        // still returned.
        if (origCoverArt.getProcessedDataKey() == null) {
            Errors.addError("copyCoverArtToNewCoverArtGet:ProcessedDataKeyIsNull", new Exception());
        }
		return coverArt;
	}
	
	/**
	 * Use Resized values
	 * @param ca
	 * @param coverImage
	 */
	public static void updateCoverArtFromCoverImage(CoverArt ca, CoverImage coverImage) {
        // The data key stays that of the original image, while width, height, processed key, file
        // size and mime type all come from the resized data; image type and description keep their
        // current values.
        ca.setDataKey(coverImage.getDataKey());
		ca.setWidth(coverImage.getResizedWidth());
		ca.setHeight(coverImage.getResizedHeight());
        ca.setProcessedDataKey(coverImage.getResizedDataKey());
        ca.setFileSize(coverImage.getResizedFileSize());
		ca.setMimeType(coverImage.getResizedMimeType());
	}
}
