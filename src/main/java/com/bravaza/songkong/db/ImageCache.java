package com.bravaza.songkong.db;

import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.ArtworkLimiter;
import com.bravaza.songkong.fileloader.worker.AudioFileWrapper;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.SourceCover;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SharedSessionContract;
import org.hibernate.StaleObjectStateException;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.type.StandardBasicTypes;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;

/**
 * Cache Images, there is only one row on CoverImage for each unique images, as identified by the key so we can safely
 * do updates based on the key.
 * <p/>
 */
public class ImageCache {
    //Max size for thumbnails saved in database
    public static final int THUMBNAIL_SIZE = 200;

    //Cannot be more than 16Mb
    public static final int MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT = 16777000;

    //The max size we would even consider saving
    public static final int MAX_IMAGE_DATA_SIZE = 20000000;

    //Files bigger than this are only processed once a permit is obtained from the ArtworkLimiter
    public static final double SAFE_IMAGE_BYTES = 100 * 1024;


    /**
     * Find CoverImage based on the key to the Source it was obtained from
     * returns first image found, ignore other images
     *
     * @param src
     * @return CoverImage
     */
    public static CoverImage findImageBySource(String src) {
        Session session = null;
        try {
            session = HibernateUtil.getSession();
            // Any exception is logged and gives null; the session is always closed.
            return findImageBySource(session, src);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Find CoverImage based on the key to the Source it was obtained from, if there are more than one only the first
     * one will be returned
     */
    public static CoverImage findImageBySource(Session session, String source) {
        try {
            Criteria sourceCriteria = session.createCriteria(SourceCover.class)
                    .setTimeout(300)
                    .setMaxResults(1)
                    .add(Restrictions.eq("source", source));
            List<SourceCover> sourceResults = sourceCriteria.list();
            if (sourceResults.isEmpty()) {
                return null;
            }

            // Only the first SourceCover is followed, even if the source has several.
            String dataKey = sourceResults.get(0).getDataKey();
            Criteria imageCriteria = session.createCriteria(CoverImage.class)
                    .setTimeout(300)
                    .setMaxResults(1)
                    .add(Restrictions.eq("dataKey", dataKey));
            List<CoverImage> imageResults = imageCriteria.list();
            if (imageResults.size() <= 0) {
                return null;
            } else {
                return imageResults.get(0);
            }
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Exceptions are not caught here and reach the caller. Sources whose SourceCover has no
     * matching CoverImage are left out, and several sources can map to the same CoverImage.
     */
    public static Map<String, CoverImage> findImagesBySource(Session session, Set<String> sources) {

        Map<String, CoverImage> result = new HashMap<String, CoverImage>();
        if((sources == null)|| (sources.isEmpty())) {
            return result;
        }

        // 1. Find all SourceCovers for the given source strings
        Criteria sc = session.createCriteria(SourceCover.class)
                .setTimeout(300)
                .add(Restrictions.in("source", sources));

        List<SourceCover> sourceCovers = sc.list();
        if(sourceCovers.isEmpty()) {
            return result;
        }

        // 2. Build a set of all unique dataKeys
        Set<String> dataKeys = new HashSet<String>();
        for(SourceCover sourceCover : sourceCovers) {
            // The set lists each key once in the IN clause even when many sources share an image.
            dataKeys.add(sourceCover.getDataKey());
        }

        // 3. Query CoverImages once using IN clause
        Criteria ci = session.createCriteria(CoverImage.class)
                .setTimeout(300)
                .add(Restrictions.in("dataKey", dataKeys));

        List<CoverImage> coverImages = ci.list();

        //4. means we can create 1 map of dataKey->CoverImage
        Map<String, CoverImage> imagesByDataKey = new HashMap<String, CoverImage>();
        for(CoverImage coverImage : coverImages) {
            imagesByDataKey.put(coverImage.getDataKey(), coverImage);
        }

        //5.Now join back,  Map each source string to the corresponding CoverImage:
        for(SourceCover sourceCover : sourceCovers) {
            CoverImage coverImage = imagesByDataKey.get(sourceCover.getDataKey());
            if (coverImage != null) {
                result.put(sourceCover.getSource(), coverImage);
            }
        }

        return result;
    }

    /**
     * Find CoverImage based on the key to its image data
     *
     * @param dataKey the key to the imageData field
     * @return
     */
    public static CoverImage findImageByDataKey(Session session, String dataKey) {
        try {
            Query q = session.createQuery("from CoverImage t1 where t1.dataKey=:dataKey").setTimeout(300);
            q.setParameter("dataKey", dataKey, StandardBasicTypes.STRING);
            // setMaxResults(1) keeps uniqueResult from throwing when more than one row matches the
            // key.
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
     * Get Images from database for this set of files
     *
     * @param session
     * @param coverArtList
     * @return map of cover art column to image that it formes key to
     */
    public static Map<String, CoverImage> findCoverImageForCoverArtFile(Session session, List<CoverArtFile> coverArtList) {
        Set<String> dataKeys = new HashSet<String>();
        for (CoverArtFile ca : coverArtList) {
            dataKeys.add(ca.getDataKey());
        }

        return findImagesByDataKey(session, dataKeys);
    }

    /**
     * Find all cover images for these keys
     *
     * @param session
     * @param coverImageKeys
     * @return map of cover data key to image that it formes key to
     */
    public static Map<String, CoverImage> findImagesByDataKey(SharedSessionContract session, Set<String> coverImageKeys) {
        Map<String, CoverImage> coverImageMap = new HashMap<String, CoverImage>();
        // The session belongs to the caller and is not closed here. Failures give an empty or
        // partial map, never null.
        try {
            try {
                // DISTINCT_ROOT_ENTITY drops repeated root entities from joined rows. If two rows
                // share a dataKey, the later one wins in the map.
                List<CoverImage> coverImages =
                        session.createCriteria(CoverImage.class)
                                .setTimeout(300)
                                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                                .add(Restrictions.in("dataKey", coverImageKeys)).list();
                for (CoverImage ci : coverImages) {
                    coverImageMap.put(ci.getDataKey(), ci);
                }
            } catch (HibernateException he) {
                MainWindow.logger.severe(he.getMessage());
                ExceptionHandling.handleHibernateException(he);
            } catch (Error ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        } catch (Throwable e) {
            //Return whatever images were found so far
        }
        return coverImageMap;
    }

    /**
     * Find all cover images for these keys
     *
     * @param coverImageKeys
     * @return map of cover data key to image that it formes key to
     */
    public static Map<String, CoverImage> findImagesByDataKey(Set<String> coverImageKeys) {
        Session session = null;
        try {
            Map<String, CoverImage> coverImageMap = new HashMap<String, CoverImage>();
            // This variant opens its own session and always closes it in finally.
            session = HibernateUtil.getSession();
            List<CoverImage> coverImages = session.createCriteria(CoverImage.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("dataKey", coverImageKeys)).list();
            for (CoverImage ci : coverImages) {
                coverImageMap.put(ci.getDataKey(), ci);
            }
            return coverImageMap;
        } catch (HibernateException he) {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        } catch (OutOfMemoryError error) {
            ExceptionHandling.handleOutOfMemory(error, null);
            MainWindow.logger.log(Level.SEVERE, error.getMessage(), error);
        } catch (Error ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            HibernateUtil.closeSession(session);
        }
        // Null only after a caught error. Callers rely on it to tell a failure from an empty
        // result.
        return null;
    }


    /**
     * Create a new CoverImage in database
     *
     * @param coverImage
     * @return
     */
    public static CoverImage saveNewCoverImageToDb(CoverImage coverImage) {
        Session session = null;
        try {
            // Runs in its own session and transaction. Only a constraint violation is swallowed,
            // giving null. Other exceptions reach the caller after the session is closed.
            session = HibernateUtil.beginTransaction();
            session.save(coverImage);
            session.getTransaction().commit();
            return coverImage;
        } catch (ConstraintViolationException cve) {
            //We have tryied to insert again because we processed two files parallel and they have the same image
            //ignore as image has been added by other call
            MainWindow.logger.warning(coverImage.getDataKey() + ":" + cve.getMessage());
        } finally {
            HibernateUtil.closeSession(session);
        }
        return null;
    }

    /**
     * Create a new CoverImage row in database, we shouldn't overwrite if already exists
     *
     * @param buffered
     * @param imageData
     * @param source
     * @param key
     * @param minImageSize
     * @param maxImageSize
     * @return the resulting coverimage
     */
    public static CoverImage saveNewCoverImage(BufferedImage buffered, byte[] imageData, String source, String key, int minImageSize, int maxImageSize) {
        MainWindow.logger.warning("----Creating new  Artwork for Source:" + source + "size:" + imageData.length);
        Session session = null;
        CoverImage coverImage = null;
        try {
            // One transaction covers the lookups and the CoverImage and SourceCover saves, so they
            // are committed together when the session is committed and closed in finally.
            session = HibernateUtil.beginTransaction();
            //We get an exception if we try and create background thread because we try and insert an
            //image that already exists (created when updating tracklsits)
            coverImage = findImageByDataKey(session, key);

            //If not already fully exists then
            if (coverImage == null) {
                // The key passed in identifies the unprocessed data. Resizing below may replace
                // the image data and so change its dataKey.
                coverImage = createNewCoverImageFromData(buffered, imageData);
                coverImage = resizeDataForNewCoverImageBySource(buffered, imageData, coverImage, minImageSize, maxImageSize);

                //so now the coverart that has this source points to the src cover that if just been created
                SourceCover srcCover = new SourceCover();
                srcCover.setSource(source);

                //First should check we don't already have this image we are trying to save
                CoverImage resizedImageCheck = findImageByDataKey(session, coverImage.getDataKey());
                // A resized image can hash to a key that already has a row. The new source is then
                // pointed at that row and the freshly built CoverImage is dropped, keeping one row
                // per key.
                if (resizedImageCheck != null) {
                    MainWindow.logger.warning("----We already have resized Artwork for Source:" + source);
                    srcCover.setDataKey(resizedImageCheck.getDataKey());
                    session.save(srcCover);
                    return resizedImageCheck;
                } else {
                    srcCover.setDataKey(coverImage.getDataKey());

                    MainWindow.logger.warning("----Saving Artwork for Source:" + source);

                    session.save(coverImage);
                    session.save(srcCover);
                    return coverImage;
                }
            }
            //Image already fully exists, but if the source didn't already exist we need to add it
            else {
                // The SourceCover is saved even when the stored image is below minimum and null is
                // returned.
                SourceCover srcCover = new SourceCover();
                srcCover.setSource(source);
                srcCover.setDataKey(key);
                session.save(srcCover);

                //Image smaller than minimum allowed
                if (coverImage.getWidth() < minImageSize) {
                    // Too small to use, but the source link above is still kept.
                    return null;
                } else if (coverImage.getResizedWidth() > maxImageSize) {
                    // The branches below bring the resized copy to maxImageSize, or to the full
                    // width when the original is no wider. With max 500: resized 800 becomes 500;
                    // resized 300 with width 1000 becomes 500; resized 300 with width 400 becomes
                    // 400; resized 400 with width 400 is left as is. Every resize starts from the
                    // caller's buffered image, not the stored bytes.
                    updateCoverImageFromResizedImage(coverImage, buffered, maxImageSize);
                    session.merge(coverImage);
                    return coverImage;
                } else if (coverImage.getResizedWidth() == maxImageSize) {
                    return coverImage;
                } else if ((coverImage.getResizedWidth() < maxImageSize) && coverImage.getWidth() > maxImageSize) {
                    updateCoverImageFromResizedImage(coverImage, buffered, maxImageSize);
                    return coverImage;
                } else if ((coverImage.getResizedWidth() < maxImageSize) && (coverImage.getWidth() <= maxImageSize) && (coverImage.getResizedWidth() < coverImage.getWidth())) {
                    updateCoverImageFromResizedImage(coverImage, buffered, coverImage.getWidth());
                    return coverImage;
                } else {
                    if (coverImage.getResizedWidth() >= coverImage.getWidth()) {
                        return coverImage;
                    } else {
                        updateCoverImageFromResizedImage(coverImage, buffered, coverImage.getWidth());
                        return coverImage;
                    }
                }
            }
        } catch (org.hibernate.exception.ConstraintViolationException cve) {
            MainWindow.logger.log(Level.SEVERE, "----CoverImage already exists:" + source + ":" + key, cve);
            MainWindow.userInfoLogger.warning("----CoverImage already exists:" + source + ":" + key);
            SessionUtil.rollback(session);
            SessionUtil.commitAndClose(session);
            // The failed transaction is rolled back and closed, and a new one is opened only to
            // re-read the row by the original key. Because session is reassigned, finally closes
            // this new session.
            session = HibernateUtil.beginTransaction();
            coverImage = findImageByDataKey(session, key);
            return coverImage;
        } catch (StaleObjectStateException se) {
            MainWindow.logger.log(Level.SEVERE, "----CoverImage already exists:" + source + ":" + key, se);
            MainWindow.userInfoLogger.warning("----CoverImage already exists:" + source + ":" + key);
            SessionUtil.rollback(session);
            SessionUtil.commitAndClose(session);
            session = HibernateUtil.beginTransaction();
            coverImage = findImageByDataKey(session, key);
            return coverImage;
        } catch (HibernateException ex) {
            SessionUtil.rollback(session);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            SessionUtil.rollback(session);
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, "Failed Creating Image" + ex.getMessage(), ex);
        } finally {
            SessionUtil.commitAndClose(session);
        }
        return null;
    }

    /**
     * Update Resized Parts in CoverImage from resized Image
     *
     * @param coverImage
     * @param buffered
     * @param width
     */
    private static void updateCoverImageFromResizedImage(CoverImage coverImage, BufferedImage buffered, int width) {
        // The width is only a target. The stored dimensions are read back from the image actually
        // produced.
        BufferedImage resizedImage = ArtworkHelper.resizeFinalImage(buffered, width);
        byte[] imageData = CoverImage.convertToByteArray(resizedImage);
        // Only resized fields change. dataKey, width, height and thumbnail stay, so the row is
        // still found under its original key.
        coverImage.setResizedImageData(imageData);
        coverImage.setResizedDataKey(CoverImage.createKeyFromData(imageData));
        coverImage.setResizedMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));
        coverImage.setResizedWidth(resizedImage.getWidth());
        coverImage.setResizedHeight(resizedImage.getHeight());
        coverImage.setResizedFileSize(imageData.length);
    }

    /**
     * Resize
     *
     * @param buffered
     * @param imageData
     * @param coverImage
     * @param minImageSize
     * @param maxImageSize
     * @return
     */
    private static CoverImage resizeDataForNewCoverImageBySource(BufferedImage buffered, byte[] imageData, CoverImage coverImage, int minImageSize, int maxImageSize) {
        //Image Smaller than minimum allowed, nothing we can do
        if (coverImage.getWidth() < minImageSize) {
            // Below minimum width the original bytes double as the resized copy, and no byte-size
            // check is made.
            coverImage.setResizedImageData(imageData);
            coverImage.setResizedDataKey(coverImage.getDataKey());
            coverImage.setResizedMimeType(coverImage.getMimeType());
            coverImage.setResizedWidth(buffered.getWidth());
            coverImage.setResizedHeight(buffered.getHeight());
            coverImage.setResizedFileSize(imageData.length);
        }
        //Image bigger than minimum size but smaller than maxium so return as is
        else if (coverImage.getWidth() <= maxImageSize) {
            // Within the allowed width the original bytes also serve as the resized copy unless
            // the byte-size check below replaces both.
            coverImage.setResizedImageData(imageData);
            coverImage.setResizedDataKey(coverImage.getDataKey());
            coverImage.setResizedMimeType(coverImage.getMimeType());
            coverImage.setResizedWidth(buffered.getWidth());
            coverImage.setResizedHeight(buffered.getHeight());
            coverImage.setResizedFileSize(imageData.length);

            //Check size, this could be greater than the max
            if (coverImage.getImageData().length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                //Progressively make it smaller until it works, must be careful because resizing potentially
                //very large images so try size it first

                int widthStep = 0;
                // The byte limit of 16,777,000 sits just below 2^24 = 16,777,216. The loop tests
                // the re-encoded local bytes, while the guard above tests the stored original.
                while (imageData.length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                    MainWindow.logger.severe("Reconverting Image too many bytes:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                    // widthStep starts at 0, so the first pass re-encodes at the same width, and
                    // each later pass cuts a growing amount. Starting at 4,000 px the widths go
                    // 4,000, 3,500, 2,500, 1,000.
                    buffered = ArtworkHelper.resizeFinalImage(buffered, (buffered.getWidth() - widthStep));
                    imageData = CoverImage.convertToByteArray(buffered);
                    widthStep += 500;
                }
                MainWindow.logger.severe(">>Saving Image:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                // Both the original and the resized data become the shrunk bytes, and dataKey is
                // recomputed from them.
                updateCoverImageWithNewImageData(coverImage, buffered, imageData);
            }
        }
        //Image bigger than maximum allowed
        else {
            // Over-wide images are stored only at maxImageSize. The incoming bytes are not kept as
            // the original.
            buffered = ArtworkHelper.resizeFinalImage(buffered, maxImageSize);
            MainWindow.logger.severe("Resizing OverLarge Image To Size:" + buffered.getWidth() + "x" + buffered.getHeight() + ":oldSize:" + imageData.length);

            //Lets save smaller than maximum, this is a single image file and they don't allow that big anyway
            imageData = CoverImage.convertToByteArray(buffered);
            // From here the dataKey comes from the resized bytes, not the incoming ones.
            updateCoverImageWithNewImageData(coverImage, buffered, imageData);

            //This shouldn't really happen
            if (coverImage.getImageData().length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                //Progressively make it smaller until it works, must be careful because resizing potentially
                //very large images so try size it first

                int widthStep = 0;
                while (imageData.length > MAX_IMAGE_SIZE_ALLOWED_BY_FLAC_FORMAT) {
                    MainWindow.logger.severe("Reconverting Image too many bytes:" + buffered.getWidth() + "x" + buffered.getHeight() + ":" + imageData.length);
                    buffered = ArtworkHelper.resizeFinalImage(buffered, (buffered.getWidth() - widthStep));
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

    /**
     * Update imageData parts and resizedParts based on imageDate we wish to save to database
     *
     * @param coverImage
     * @param resizedImage
     * @param imageData
     */
    private static void updateCoverImageWithNewImageData(CoverImage coverImage, BufferedImage resizedImage, byte[] imageData) {
        // One key is written to both dataKey and resizedDataKey. After this the original and
        // resized copies are the same bytes, and the key no longer matches the data first passed
        // in.
        String dataKey = CoverImage.createKeyFromData(imageData);
        coverImage.setImageData(imageData);
        coverImage.setWidth(resizedImage.getWidth());
        coverImage.setHeight(resizedImage.getHeight());
        coverImage.setDataKey(dataKey);
        coverImage.setMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));
        coverImage.setResizedImageData(imageData);
        coverImage.setResizedWidth(resizedImage.getWidth());
        coverImage.setResizedHeight(resizedImage.getHeight());
        coverImage.setResizedDataKey(dataKey);
        coverImage.setResizedFileSize(imageData.length);
        coverImage.setResizedMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));
    }


    /**
     * Update cover image with the resizedImage
     *
     * @param coverImage
     * @param resizedImage
     */
    public static CoverImage updateCoverImage(CoverImage coverImage, BufferedImage resizedImage) {
        byte[] resizedImageData = CoverImage.convertToByteArray(resizedImage);
        return updateCoverImage(resizedImageData, coverImage, resizedImage);
    }


    /**
     * Update cover image with the resizedImage
     *
     * @param resizedImageData
     * @param coverImage
     * @param resizedImage
     */
    public static CoverImage updateCoverImage(byte[] resizedImageData, CoverImage coverImage, BufferedImage resizedImage) {
        // Only resized fields are set. The original data, its key and the thumbnail are left
        // untouched.
        coverImage.setResizedImageData(resizedImageData);
        coverImage.setResizedDataKey(CoverImage.createKeyFromData(resizedImageData));
        coverImage.setResizedWidth(resizedImage.getWidth());
        coverImage.setResizedHeight(resizedImage.getHeight());
        coverImage.setResizedMimeType(ImageFormats.getMimeTypeForBinarySignature(resizedImageData));
        coverImage.setResizedFileSize(resizedImageData.length);
        return coverImage;
    }


    /**
     * Create new CoverImage from raw image data
     * @param imageData
     * @param coverArtKey
     * @param filename      the file containing the image data, used to locate why imageData may not be be valid
     * @return
     */
    public static CoverImage createCoverImageAlreadyinMusicFile(byte[] imageData, String coverArtKey, String filename) {
        //Altough can save images there is no point saving here
        if (imageData.length > MAX_IMAGE_DATA_SIZE) {
            // MAX_IMAGE_DATA_SIZE is 20,000,000 bytes, checked on the compressed data before any
            // decode is tried.
            Errors.addWarning("Ignoring 20Mb Compressed Images for " + filename);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return null;
        }

        CoverImage coverImage;

        //Create Buffered Image
        BufferedImage bi;
        try {
            bi = ArtworkHelper.createBufferedImageFromRawData(imageData,filename);
            if(bi==null)
            {
                // No image could be built from the data. Null is returned without recording an
                // error here.
                return null;
            }
        }
        catch (OutOfMemoryError ome) {
            MainWindow.logger.warning("OutOfMemoryError trying to load image for " + filename + "trying to recover");
            MainWindow.userInfoLogger.severe("OutOfMemoryError trying to load image for " + filename + "trying to recover");
            // A collection is requested after the failed decode, and null is returned since no
            // image exists.
            Runtime.getRuntime().gc();
            //No image was loaded so nothing can be created
            return null;
        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, "Unable to to process artwork:" + ex.getMessage() + ":" + filename, ex);
            return null;
        }

        //Resize image to required thumbnail size
        BufferedImage thumb = ArtworkHelper.resizeToThumbnail(bi, THUMBNAIL_SIZE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            //Get MimeType
            String mimeType = ImageFormats.getMimeTypeForBinarySignature(imageData);

            //Write thumbnail image to bytearray
            ImageIO.write(thumb, "JPG".toLowerCase(), baos);

            //Create new Cover Image
            coverImage = new CoverImage();
            coverImage.setImageData(imageData);
            coverImage.setThumbnailData(baos.toByteArray());
            coverImage.setHeight(bi.getHeight());
            coverImage.setWidth(bi.getWidth());
            // coverArtKey is stored as given, not recomputed from imageData. The caller must pass
            // the key derived from these bytes or later lookups by key will not find the row.
            coverImage.setDataKey(coverArtKey);

            //No resized image
            coverImage.setResizedHeight(bi.getHeight());
            coverImage.setResizedWidth(bi.getWidth());
            coverImage.setResizedImageData(imageData);
            coverImage.setResizedDataKey(coverArtKey);
            coverImage.setMimeType(mimeType);
            coverImage.setResizedMimeType(mimeType);
            coverImage.setResizedFileSize(imageData.length);
            // Null here can also mean another thread already inserted this key.
            coverImage = saveNewCoverImageToDb(coverImage);
            return coverImage;
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, "Failed Creating Thumbnails" + ioe.getMessage(), ioe);
        }
        return null;
    }

    /**
     * Fast fingerprint for grouping identical artwork before computing the full data key.
     * Samples roughly 64 evenly-spaced bytes regardless of image size.
     * Only used as a HashMap key; actual DB dedup still uses the full dataKey.
     */
    public static long fastFingerprint(byte[] data) {
        // Seeding with the length keeps arrays of different sizes apart even when their sampled
        // bytes match. Multiplication binds tighter than XOR, so each step is (hash * 31) ^
        // data[i], with the byte sign-extended.
        long hash = data.length;
        // For 10,000 bytes the step is 156, sampling indices 0, 156, ... 9,984, which is 65 bytes.
        // Arrays shorter than 128 bytes get step 1 and every byte is sampled.
        int step = Math.max(1, data.length / 64);
        for (int i = 0; i < data.length; i += step) {
            hash = hash * 31 ^ data[i];
        }
        return hash;
    }

    /**
     * Used when saving albums, where we want to load all the cover images associated with the
     * tracks. Note albums can be large so determining the unique set of images could be intensive
     * on the DB so instead we check the coverart and group, then make a single call to the db to
     * get all the associated cover images.
     *
     * Any cover art that doesn't have an associated coverimage is a missing coverimage, ie caused
     * when associated cover image failed to save, so for any we need to attempt to recreate the
     * cover image.
     *
     * Artwork is cheaply fingerprinted first so that identical artwork found in several files
     * only has its full data key computed once.
     * <p/>
     *
     * @param audioFileWrappers
     * @return result holding the map of data key to cover image and the map of fingerprint to data key
     */
    public static CoverImageResult getCreateCoverImagesForTheseFiles(List<AudioFileWrapper> audioFileWrappers) {
        if(audioFileWrappers == null || audioFileWrappers.isEmpty()) {
            // These empty maps are immutable, unlike the image map returned after a lookup.
            return new CoverImageResult(Collections.emptyMap(), Collections.emptyMap());
        }

        // Capacity hint for the three maps, never below 4.
        int estimatedSize = Math.max(4, audioFileWrappers.size());

        //All the data as saved in CoverArt
        Map<String , byte[]> coverArtDataMap = new HashMap<>(estimatedSize);
        Map<String, String> coverArtFilename = new HashMap<String, String>(estimatedSize);
        Map<Long, String> fingerprintToKey = new HashMap<Long, String>(estimatedSize);


        // 1. Gather all data keys and map data keys to binary data
        for (AudioFileWrapper next : audioFileWrappers)
        {
            Tag tag = next.getTag();
            if(tag==null)
            {
                continue;
            }
            List<Artwork> artworkList = tag.getArtworkList();
            for (Artwork artwork : artworkList)
            {
                byte[] data = artwork.getBinaryData();
                if ((data == null) || (data.length == 0))
                {
                    continue;
                }
                // Fingerprint before the expensive full key computation
                long fingerprint = fastFingerprint(data);

                // Reuse full dataKey if we've seen this image before
                String dataKey = fingerprintToKey.get(fingerprint);
                // The full key is computed the first time a fingerprint is seen. A later array
                // with the same fingerprint reuses that stored key only when its bytes match those
                // already held for the key.
                if (dataKey == null) {
                    dataKey = CoverImage.createKeyFromData(data);
                    fingerprintToKey.put(fingerprint, dataKey);
                } else if (!Arrays.equals(coverArtDataMap.get(dataKey), data)) {
                    dataKey = CoverImage.createKeyFromData(data);
                }
                // The first file seen for a key supplies both the bytes and the filename used in
                // later log and warning messages.
                if (!coverArtDataMap.containsKey(dataKey))
                {
                    coverArtDataMap.put(dataKey, data);
                    coverArtFilename.put(dataKey, next.getFile().getName());
                }
            }
        }

        if (coverArtDataMap.isEmpty())
        {
            // Reached when every file had no tag or only empty artwork. The fingerprint map is
            // still returned.
            return new CoverImageResult(Collections.<String, CoverImage>emptyMap(), fingerprintToKey);
        }

        Set<String> uniqueKeys = coverArtDataMap.keySet();
        Map<String, CoverImage> keyCoverImageMap = findImagesByDataKey(uniqueKeys);
        // Null, not an empty map, is how the session-owning lookup reports a failed query. An
        // empty map means the query ran and matched nothing.
        if (keyCoverImageMap == null)
        {
            //We had somekind of error finding the images, so log the keys and return an empty image map
            for (String key : uniqueKeys) {
                MainWindow.logger.severe("Loading Cover Art Error:" + key + ":" + coverArtDataMap.get(key).length + ":" + coverArtFilename.get(key));
            }
            // A fresh mutable map is returned here, so callers can still add to it.
            return new CoverImageResult(new HashMap<String, CoverImage>(), fingerprintToKey);
        }
        for (String key : uniqueKeys) {
            if (!keyCoverImageMap.containsKey(key))
            {
                //If image is not too big do it directly
                byte[] data = coverArtDataMap.get(key);
                String firstFilename = coverArtFilename.get(key);
                // Images up to SAFE_IMAGE_BYTES (100 * 1024 = 102,400 bytes) are decoded straight
                // away. Larger ones, and null data, wait for an ArtworkLimiter permit first.
                if(data != null && data.length <=SAFE_IMAGE_BYTES) {
                    CoverImage coverImage;
                    coverImage = createCoverImageAlreadyinMusicFile(data, key, firstFilename);
                    // createCoverImageAlreadyinMusicFile returns null on any failure, so a key can
                    // map to null. containsKey is then true but get gives null.
                    keyCoverImageMap.put(key, coverImage);
                }
                //Image too big so make sure we don't under aggressive with limiter
                else {
                    CoverImage coverImage;
                    ArtworkLimiter.acquire();
                    try {
                        // The permit is released in finally, so a decode that throws never keeps
                        // it.
                        coverImage = createCoverImageAlreadyinMusicFile(data, key, firstFilename);
                        keyCoverImageMap.put(key, coverImage);
                    }
                    finally {
                        ArtworkLimiter.release();
                    }
                }
            }

        }
        return new CoverImageResult(keyCoverImageMap, fingerprintToKey);
    }


    public static CoverImage createNewCoverImageFromData(BufferedImage buffered, byte[] imageData) {

        //Resize image to required thumbnail size
        BufferedImage thumb = ArtworkHelper.resizeToThumbnail(buffered, THUMBNAIL_SIZE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //Write thumbnail size to a bytearray
        try {
            ImageIO.write(thumb, "JPG".toLowerCase(), baos);
        } catch (IOException ex) {
            // A failed thumbnail write is only logged, and the CoverImage gets a zero-length
            // thumbnail.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        //Create Cover image
        CoverImage coverImage = new CoverImage();
        // The key is derived from the raw data before any resize.
        coverImage.setDataKey(CoverImage.createKeyFromData(imageData));
        coverImage.setImageData(imageData);
        coverImage.setWidth(buffered.getWidth());
        coverImage.setHeight(buffered.getHeight());
        coverImage.setMimeType(ImageFormats.getMimeTypeForBinarySignature(imageData));

        //Thumbnail
        coverImage.setThumbnailData(baos.toByteArray());

        //Resized Details
        coverImage.setResizedDataKey(coverImage.getDataKey());
        // Resized fields mirror the original until a later resize replaces them.
        coverImage.setResizedImageData(coverImage.getImageData());
        coverImage.setResizedWidth(coverImage.getWidth());
        coverImage.setResizedHeight(coverImage.getHeight());
        coverImage.setResizedMimeType(coverImage.getMimeType());
        coverImage.setResizedFileSize(imageData.length);
        return coverImage;
    }
}
