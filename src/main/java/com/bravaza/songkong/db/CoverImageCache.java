package com.bravaza.songkong.db;

import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.TagCreator;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.SourceCover;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.type.StandardBasicTypes;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Cover Image cache handling
 */
public class CoverImageCache {
    public static final int THUMBNAIL_SIZE = 200;

    /**
     * Specifies Max Image size that will fit into Flac
     */
    public static final int MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT = 16777000;


    /**
     * If we have coverArt from this source return it, using a new session
     *
     * @param src
     * @return
     */
    public static CoverImage findCoverImageBySource(String src) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            return findCoverImageBySource(session, src);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            HibernateUtil.closeSession(session);
        }
        return null;
    }


    /**
     * If we have coverArt from this source return it
     *
     * @param session
     * @param source
     * @return
     */
    public static CoverImage findCoverImageBySource(Session session, String source) {
        try {
            Criteria c = session.createCriteria(CoverImage.class, "coverImage");
            c.createAlias("coverImage.sourceCovers", "src");
            c.setLockMode(LockMode.NONE)
                    .setFetchMode("sourceCovers", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("src.source", source));
            // The join gives one row per source. DISTINCT_ROOT_ENTITY collapses these into one
            // CoverImage, and uniqueResult then fails only if two different images share the
            // source.
            return (CoverImage) c.uniqueResult();
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * If we have coverArt from these sources return them
     *
     * @param session
     * @param sources
     * @return
     */
    public static Map<String, CoverImage> findCoverImagesBySource(Session session, Set<String> sources) {
        try {
            Map<String, CoverImage> coverImageMap=new HashMap<String, CoverImage>();
            Criteria c = session.createCriteria(CoverImage.class, "coverImage");
            c.createAlias("coverImage.sourceCovers", "src");
            c.setLockMode(LockMode.NONE)
                    .setFetchMode("sourceCovers", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("src.source",sources));
                    List<CoverImage> coverImages = c.list();
            for(CoverImage coverImage:coverImages){
                for(SourceCover   srcCover: coverImage.getSourceCovers()){
                    // Keys are the sources of each image's SourceCovers. If two images carry the
                    // same source, the later one in the list wins.
                    coverImageMap.put(srcCover.getSource(),coverImage);
                }
            }
            return coverImageMap;
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * If already have CoverImage with this data key return it
     *
     * @param session
     * @param dataKey
     * @return
     */
    public static CoverImage findCoverImageByDataKey(Session session, String dataKey) {
        try {
            Query q = session.createQuery("from CoverImage t1 where t1.dataKey=:dataKey");
            q.setParameter("dataKey", dataKey, StandardBasicTypes.STRING);
            // At most one row is taken, so duplicate data keys do not raise a uniqueness error.
            CoverImage result = (CoverImage) q.setMaxResults(1).uniqueResult();
            return result;
        } catch (HibernateException he) {
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
            ExceptionHandling.handleHibernateException(he);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * If already have CoverImages for the data keys of these cover art files return them
     *
     * @param session
     * @param coverArtList
     * @return
     */
    public static Map<String, CoverImage> findCoverImageForCoverArtFile(Session session, List<CoverArtFile> coverArtList) {
        Set<String> dataKeys = new HashSet<String>();
        for (CoverArtFile ca : coverArtList) {
            // Files with identical art share one data key, so the set collapses them into one
            // lookup.
            dataKeys.add(ca.getDataKey());
        }
        return findCoverImagesByDataKey(session, dataKeys);
    }

    /**
     * If already have CoverImages with these data keys return them
     *
     * @param session
     * @param dataKeys
     * @return
     */
    public static Map<String, CoverImage> findCoverImagesByDataKey(Session session, Set<String> dataKeys) {
        Map<String, CoverImage> coverImageMap = new HashMap<String, CoverImage>();
        try {
            List<CoverImage> coverImages = session.createCriteria(CoverImage.class)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("dataKey", dataKeys))
                    .list();
            for (CoverImage ci : coverImages) {
                // Keys are data keys, and a key with no stored image is simply absent from the
                // map.
                coverImageMap.put(ci.getDataKey(), ci);
            }
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // Returning from finally means callers always get a map. It is empty when the query
            // threw or matched nothing, and this overload never returns null.
            return coverImageMap;
        }
    }

    /**
     * If already have CoverImages with these data keys return them, using a new session
     *
     * @param dataKeys
     * @return
     */
    public static Map<String, CoverImage> findCoverImagesByDataKey(Set<String> dataKeys) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            Map<String, CoverImage> coverImageMap = new HashMap<String, CoverImage>();
            List<CoverImage> coverImages = session.createCriteria(CoverImage.class)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("dataKey", dataKeys))
                    .list();
            for (CoverImage ci : coverImages) {
                coverImageMap.put(ci.getDataKey(), ci);
            }
            return coverImageMap;
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            HibernateUtil.closeSession(session);
        }
        // Unlike the overload that takes a session, this one returns null when Hibernate fails.
        return null;
    }

    /**
     * Save  when it definitely doesnt exist
     *
     * @param coverImage
     * @return
     */
    public static CoverImage saveNewCoverImage(CoverImage coverImage) {
        Session session = null;
        try {
            // The session comes back with a transaction already open. The commit below and the
            // close in finally both depend on that.
            session = HibernateUtil.beginTransaction();
            session.save(coverImage);
            session.getTransaction().commit();
            return coverImage;
        } catch (ConstraintViolationException cve) {
            // A unique constraint clash gives null, and the caller gets no CoverImage back.
            MainWindow.logger.warning(coverImage.getDataKey() + ":" + cve.getMessage());
            return null;
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Create CoverImage if it doesn't already exist, otherwise update to use it if necessary
     *
     * @param buffered
     * @param imageData image binary data, not of the final size required, but of the size read from file, this is
     *                  contains the data stored but may need to be resized
     * @param source
     * @param key
     * @return
     */
    public static CoverImage saveNewCoverImage(BufferedImage buffered, byte[] imageData, String source, String key) {
        // imageData must not be null, because its length is read before anything else.
        MainWindow.logger.warning("----Creating new  Artwork for Source:" + source + "size:" + imageData.length);
        Session session = null;
        CoverImage coverImage = null;
        try {
            session = HibernateUtil.beginTransaction();
            coverImage = findCoverImageByDataKey(session, key);
            if (coverImage == null) {
                //Create Thumbnails
                BufferedImage thumb = ArtworkHelper.resizeToThumbnail(
                        buffered, THUMBNAIL_SIZE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // ImageIO expects an informal format name, here "jpg", so thumbnails are always
                // stored as JPEG.
                ImageIO.write(thumb, "JPG".toLowerCase(), baos);
                coverImage = new CoverImage();
                coverImage.setDataKey(key);

                //Note: at this stage imageData is the original binary image data, not resized or stripped
                coverImage.setImageData(imageData);
                coverImage.setThumbnailData(baos.toByteArray());
                coverImage.setWidth(buffered.getWidth());
                coverImage.setHeight(buffered.getHeight());
                coverImage.setMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));

                //Rezize etc
                coverImage = resizeDataForNewCoverImageBySource(buffered, imageData, coverImage);

                //Source Stores the Original checksum for this image which may not be the same as the data key
                //once resized
                SourceCover srcCover = new SourceCover();
                srcCover.setSource(source);

                //If we already have the resized version just reference it, otherwise save the new one
                CoverImage resizedImageCheck = findCoverImageByDataKey(session, coverImage.getDataKey());
                if (resizedImageCheck != null) {
                    MainWindow.logger.warning("----We already have resized Artwork for Source:" + source);
                    srcCover.setDataKey(resizedImageCheck.getDataKey());
                    session.save(srcCover);
                    return resizedImageCheck;
                }
                srcCover.setDataKey(coverImage.getDataKey());
                MainWindow.logger.warning("----Saving Artwork for Source:" + source);
                session.save(coverImage);
                session.save(srcCover);
                return coverImage;
            }
            //We already have a CoverImage for this key
            else {
                //Which may need resizing, but first check to see we have this image encoded with this size the image
                //Maybe a smaller version just created
                int maxImageSize = UserPreferences.getInstance().getMaxImageSize();

                //Do this now, even if we have to drop the image reference later
                SourceCover srcCover = new SourceCover();
                srcCover.setSource(source);
                srcCover.setDataKey(key);
                session.save(srcCover);

                // An image narrower than the minimum size gives null, and no resized data is
                // updated.
                if (coverImage.getWidth() < UserPreferences.getInstance().getMinImageSize()) {
                    return null;
                }

                // Example with a max size of 1000. A resized width of 1200 is reduced to 1000, and
                // a width of exactly 1000 is kept. A resized width of 800 from a 1500 original is
                // redone at 1000. A resized width of 600 from a 900 original is redone at 900. A
                // resized width equal to the original is kept.
                if (coverImage.getResizedWidth() > maxImageSize) {
                    // Resizing works from the incoming image, which has the same original data key
                    // as the stored one, rather than from the stored resized bytes.
                    BufferedImage resizedImage = ArtworkHelper.resizeFinalImage(buffered, maxImageSize);
                    imageData = CoverImage.convertToByteArray(resizedImage);
                    coverImage.setResizedImageData(imageData);
                    coverImage.setResizedWidth(resizedImage.getWidth());
                    coverImage.setResizedHeight(resizedImage.getHeight());
                    session.merge(coverImage);
                    return coverImage;
                } else if (coverImage.getResizedWidth() == maxImageSize) {
                    return coverImage;
                } else {
                    //Resized is lower than max size but original is still bigger, no harm reduce to the max
                    //Possibly a smaller version than the previous one we created
                    if ((coverImage.getResizedWidth() < maxImageSize) && (coverImage.getWidth() > maxImageSize)) {
                        BufferedImage resizedImage = ArtworkHelper.resizeFinalImage(buffered, maxImageSize);
                        imageData = CoverImage.convertToByteArray(resizedImage);
                        coverImage.setResizedImageData(imageData);
                        coverImage.setResizedWidth(resizedImage.getWidth());
                        coverImage.setResizedHeight(resizedImage.getHeight());
                        session.merge(coverImage);
                        return coverImage;
                    }
                    //Original is smaller than max size and it hasnt been cropped as resized We can convert the stored resized image
                    //to the original sized if we havent yet, notice resize width equals width
                    else if ((coverImage.getResizedWidth() < maxImageSize) && (coverImage.getWidth() <= maxImageSize) && (coverImage.getResizedWidth() < coverImage.getWidth())) {
                        BufferedImage resizedImage = ArtworkHelper.resizeFinalImage(buffered, coverImage.getWidth());
                        imageData = CoverImage.convertToByteArray(resizedImage);
                        coverImage.setResizedImageData(imageData);
                        coverImage.setResizedWidth(resizedImage.getWidth());
                        coverImage.setResizedHeight(resizedImage.getHeight());
                        session.merge(coverImage);
                        return coverImage;
                    }


                    //Originally over the max size so we cant do anything better, but maybe the first image
                    //is abnormally low re-encode it
                    else if (coverImage.getResizedWidth() >= coverImage.getWidth()) {
                        return coverImage;
                    }
                    //Original is smaller than max size and it has be cropped as resized
                    else {
                        BufferedImage resizedImage = ArtworkHelper.resizeFinalImage(buffered, coverImage.getWidth());
                        imageData = CoverImage.convertToByteArray(resizedImage);
                        coverImage.setResizedImageData(imageData);
                        coverImage.setResizedWidth(resizedImage.getWidth());
                        coverImage.setResizedHeight(resizedImage.getHeight());
                        session.merge(coverImage);
                        return coverImage;
                    }
                }
            }

        }
        //Another thread created record at about the same time as we tried to create it
        catch (ConstraintViolationException cve) {
            MainWindow.logger.log(Level.SEVERE, "----CoverImage already exists:" + source + ":" + key, cve);
            MainWindow.userInfoLogger.warning("----CoverImage already exists:" + source + ":" + key);
            SessionUtil.rollback(session);
            SessionUtil.commitAndClose(session);
            // The session is reassigned so the finally block commits and closes this new session,
            // not the old one.
            session = HibernateUtil.beginTransaction();
            coverImage = findCoverImageByDataKey(session, key);
            return coverImage;

        } catch (HibernateException ex) {
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            // The rollback comes before the commit in finally, so nothing from the failed attempt
            // is committed.
            SessionUtil.rollback(session);
            return null;
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, "Failed Creating Image" + ex.getMessage(), ex);
            return null;
        } finally {
            // Every path ends here. Early returns, including the null for an undersized image,
            // still commit what was saved, such as the source row.
            SessionUtil.commitAndClose(session);
        }
    }

    /**
     * Determine if and how to resize a CoverImage, we have to be careful that when we save and resized Image it does not
     * contain more bytes than can be stored in the Flac Container. To be safe we check does image smaller
     * to begin with, if we do we dont, if we dont reencode it to be safe.
     */
    private static CoverImage resizeDataForNewCoverImageBySource(BufferedImage buffered, byte[] imageData, CoverImage coverImage) {
        //Max Image Size is a Global setting, its the maximum width of large selected images will be resized to if necessary
        int maxImageSize = UserPreferences.getInstance().getMaxImageSize();

        //Image is smaller than Minimum Size so we dont want to use it at all so just store it as is
        if (coverImage.getWidth() < UserPreferences.getInstance().getMinImageSize()) {
            // Undersized images are kept exactly as read, with no resizing and no FLAC size check.
            coverImage.setResizedImageData(imageData);
            coverImage.setResizedWidth(buffered.getWidth());
            coverImage.setResizedHeight(buffered.getHeight());
        }

        //We still store the Original read from the cover art, but we dont want to have to resize on the fly and to ensure
        //that the new coverart shows in the Cover Art view we store the new resized as well. This may mean that we
        //actually store the image twice if the image doesnt get resized, but this overhead is acceptable
        else if (coverImage.getWidth() <= maxImageSize) {
            //We dont need to resize
            coverImage.setResizedImageData(imageData);
            coverImage.setResizedWidth(buffered.getWidth());
            coverImage.setResizedHeight(buffered.getHeight());
            //But it may still be too big
            if (coverImage.getImageData().length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                int widthStep = 0;
                // The width shrinks by a growing step each pass (0, then 500, then 1000, ...), so
                // the first pass only re-encodes at the same width. A 4000 wide image goes 4000,
                // 4000, 3500, 2500 until the encoded bytes fit.
                while (imageData.length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                    MainWindow.logger.severe("Reconverting Image too many bytes:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                    buffered = ArtworkHelper.resizeFinalImage(buffered, buffered.getWidth() - widthStep);
                    imageData = CoverImage.convertToByteArray(buffered);
                    widthStep += 500;
                }
                MainWindow.logger.severe(">>Saving Image:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                updateCoverImageWithNewImageData(coverImage, buffered, imageData);
            }
        }
        //Wider than Max Set so resize it
        else {
            // The image is resized to the max width first. Only if the encoded result is still
            // over the FLAC limit does the shrinking loop below run.
            buffered = ArtworkHelper.resizeFinalImage(buffered, maxImageSize);
            MainWindow.logger.severe("Resizing OverLarge Image To Size:" + buffered.getWidth() + "x" + buffered.getHeight() + ":oldSize:" + imageData.length);
            imageData = CoverImage.convertToByteArray(buffered);
            updateCoverImageWithNewImageData(coverImage, buffered, imageData);
            //Even after re-encoding the file may have to big after reduce it a bit more
            if (coverImage.getImageData().length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                int widthStep = 0;
                while (imageData.length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                    MainWindow.logger.severe("Reconverting Image too many bytes:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                    buffered = ArtworkHelper.resizeFinalImage(buffered, buffered.getWidth() - widthStep);
                    imageData = CoverImage.convertToByteArray(buffered);
                    widthStep += 500;
                }
                MainWindow.logger.severe(">>Saving Image:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                updateCoverImageWithNewImageData(coverImage, buffered, imageData);
            } else {
                MainWindow.logger.severe(">>Saving Image:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
            }
        }
        return coverImage;
    }

    private static void updateCoverImageWithNewImageData(CoverImage coverImage,BufferedImage resizedImage,byte[] imageData)
    {
        coverImage.setResizedImageData(imageData);
        coverImage.setResizedWidth(resizedImage.getWidth());
        coverImage.setResizedHeight(resizedImage.getHeight());

        coverImage.setImageData(imageData);
        coverImage.setWidth(resizedImage.getWidth());
        coverImage.setHeight(resizedImage.getHeight());
        // The data key is recomputed from the re-encoded bytes, so after this call the key no
        // longer matches the key the caller looked up with.
        coverImage.setDataKey(CoverImage.createKeyFromData(imageData));
    }

    /**
     * Update new image after resizing
     *
     * @param session
     * @param coverImage
     * @param resizedImage
     */
    public static CoverImage updateCoverImage(Session session, CoverImage coverImage, BufferedImage resizedImage) {
        try {
            byte[] imageData = CoverImage.convertToByteArray(resizedImage);
            coverImage.setResizedImageData(imageData);
            coverImage.setResizedWidth(resizedImage.getWidth());
            coverImage.setResizedHeight(resizedImage.getHeight());
            coverImage.setMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));
            return coverImage;
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // Returning from finally means the passed coverImage is always returned, even if
            // encoding failed part way through the updates.
            return coverImage;
        }
    }

    /**
     * Create CoverImage from imagData
     *
     * @param imageData
     * @param coverArtKey
     * @return
     */
    public static CoverImage createBufferedImageFromDataFromFile(byte[] imageData, String coverArtKey) {
        CoverImage coverImage = null;
        BufferedImage bi = null;
        try {
            bi = ArtworkHelper.createBufferedImageFromRawData(imageData, "");
            // A decode that yields no image is logged and recorded as an error, and null is
            // returned before any thumbnail work.
            if (bi == null) {
                MainWindow.logger.warning(InfoMessage.UNABLE_TO_LOAD_COVERART.getMsg(coverArtKey));
                Errors.addError("Unable to to load cover art from " + coverArtKey);
                Runtime.getRuntime().gc();
                return null;
            }
        } catch (OutOfMemoryError ome) {
            MainWindow.logger.warning("OutOfMemoryError trying to load image from " + coverArtKey + "trying to recover");
            MainWindow.userInfoLogger.severe("OutOfMemoryError trying to load image from " + coverArtKey + "trying to recover");
            Runtime.getRuntime().gc();
            return null;
        }

        //Create Thumbnails
        BufferedImage thumb = ArtworkHelper.resizeToThumbnail(
                bi, THUMBNAIL_SIZE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ImageIO.write(thumb, "JPG".toLowerCase(), baos);
            coverImage = new CoverImage();
            coverImage.setImageData(imageData);
            coverImage.setThumbnailData(baos.toByteArray());
            coverImage.setHeight(bi.getHeight());
            coverImage.setWidth(bi.getWidth());
            coverImage.setDataKey(coverArtKey);
            //For Coverart Files we always set this, because they can be the same size as the loaded image
            //but can be bigger sizes, they not required to have to be scaled down to a lower max
            coverImage.setResizedHeight(bi.getHeight());
            coverImage.setResizedWidth(bi.getWidth());
            coverImage.setResizedImageData(imageData);
            coverImage.setMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));
            //Save Image to DB
            coverImage = saveNewCoverImage(coverImage);
            return coverImage;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Failed Creating Thumbnails" + ioe.getMessage(), ioe);
            return null;
        }

    }

    /**
     * Iterates around all the artwork that is embedded in these files, and where the image is not already stored in the
     * cache creates a new coverimage ready for use.
     *
     * @param fileAudioFileMap
     * @return
     */
    public static Map<String, CoverImage> getCreateCoverImagesForTheseFiles(Map<File, AudioFile> fileAudioFileMap) {
        Set<String> uniqueKeys = new HashSet<String>();
        Map<String, ByteBuffer> coverArtKeys = new HashMap<String, ByteBuffer>();
        for (AudioFile af : fileAudioFileMap.values()) {
            Tag tag = TagCreator.getOrCreateTag(af);
            for (Artwork artwork : tag.getArtworkList()) {
                // Artwork with no bytes is skipped, because there is no data to key or decode.
                if (artwork.getBinaryData() == null || artwork.getBinaryData().length == 0) {
                    continue;
                }
                String dataKey = CoverImage.createKeyFromData(artwork.getBinaryData());
                // Only the first copy of each distinct image is kept, since identical bytes give
                // identical keys.
                if (uniqueKeys.add(dataKey)) {
                    // wrap shares the artwork's array, so array() below returns those same bytes.
                    coverArtKeys.put(dataKey, ByteBuffer.wrap(artwork.getBinaryData()));
                }
            }
        }
        Map<String, CoverImage> keyCoverImageMap = findCoverImagesByDataKey(coverArtKeys.keySet());
        if (keyCoverImageMap == null) {
            return new HashMap<String, CoverImage>();
        }
        Set<String> newCoverImages = new HashSet<String>();
        for (String coverArtKey : coverArtKeys.keySet()) {
            if (!keyCoverImageMap.containsKey(coverArtKey)) {
                newCoverImages.add(coverArtKey);
            }
        }
        for (String coverArtKey : newCoverImages) {
            ByteBuffer coverArtData = coverArtKeys.get(coverArtKey);
            CoverImage coverImage = createBufferedImageFromDataFromFile(coverArtData.array(), coverArtKey);
            if (coverImage != null) {
                keyCoverImageMap.put(coverArtKey, coverImage);
            } else {
                // A failed creation still gets an entry with a null value, so containsKey is true
                // for every embedded key, while get may return null.
                keyCoverImageMap.put(coverArtKey, null);
            }
        }
        return keyCoverImageMap;
    }
}
