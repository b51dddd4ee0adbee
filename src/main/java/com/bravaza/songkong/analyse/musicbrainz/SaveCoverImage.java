package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.ArtworkMaxFileSize;
import com.bravaza.songkong.analyse.multiselectoption.PreferredArtworkFormat;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.SourceCover;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import javax.persistence.OptimisticLockException;

import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.StaleStateException;
import org.hibernate.exception.ConstraintViolationException;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

/**
 * Stores looked-up artwork as CoverImage rows shared by data key, and links each release or other
 * source to its image through a SourceCover row. Several threads may store the same image at once,
 * so insert races are tolerated rather than reported as errors.
 */
public class SaveCoverImage
{
    /**
     * Save the candidate image to the database if not already there and link it to the release
     *
     * @param candidateImage
     * @return the coverImage from db (which was just saved or if already in the db, this could have already been saved by other thread)
     */
    public static CoverImage saveCoverImageToDatabase(CoverImage candidateImage, Release release, boolean isFront)
    {
        // Null means no artwork was found, so no transaction is opened.
        if(candidateImage == null)
        {
            return null;
        }

        // Images narrower than the user minimum are rejected before any transaction begins. For
        // example, with a minimum of 500 a 300-wide image returns null.
        if(candidateImage.getWidth() < UserOption.ARTWORK_MIN_SIZE.getIntValue())
        {
            MainWindow.logger.severe(release.getId()+":"+release.getTitle()+":ImageIsTooSmall:"+candidateImage.getWidth());
            return null;
        }

        Session session = null;
        CoverImage coverImage = null;

        try
        {
            // The lookup, the source link and the artwork policy all run in this one transaction,
            // which is committed in the finally block.
            session = HibernateUtil.beginTransaction();

            //Find Image, if not there save it
            coverImage = ImageCache.findImageByDataKey(session, candidateImage.getDataKey());
            if (coverImage == null)
            {
                // The insert runs in its own transaction, so a duplicate-key failure there does
                // not affect this session.
                boolean saved = saveCoverImage(candidateImage);
                if (!saved)
                {
                    //May have already been created by another thread
                    coverImage = ImageCache.findImageByDataKey(session, candidateImage.getDataKey());
                    if (coverImage == null)
                    {
                        MainWindow.logger.warning("Unable to save or find CoverImage:ReleaseId" + candidateImage.getDataKey());
                        return null;
                    }
                }
                else
                {
                    // Re-read through this session so the instance that applyArtworkPolicy changes
                    // and flushes belongs to this transaction.
                    coverImage = ImageCache.findImageByDataKey(session, candidateImage.getDataKey());
                }
            }

            //IF not already have sourceCover entry for the releaseAlbum id then save one
            //This may throw an OptiLockException if previously attempted to create the sourcecover itself
            if(isFront)
            {
                // Front and back artwork are linked under different sources. The back uses the
                // release id plus "_back", so release "abc" gives "abc_back".
                ensureSourceCover(session, release.getId(), coverImage.getDataKey());
            }
            else
            {
                ensureSourceCover(session, release.getId()+"_back", coverImage.getDataKey());
            }

            //Now need to handle storing the image
            applyArtworkPolicy(session, coverImage, release.getId());

            return coverImage;
        }
        catch(Exception ex)
        {
            // Another thread having updated the same rows is expected. That case is logged and
            // rolled back, and is not added to Errors.
            if (isOptimisticLockFailure(ex))
            {
                MainWindow.logger.severe(String.format("Artwork for Release %s already updated by another thread, ignoring", release.getId()));
                SessionUtil.rollback(session);
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                Errors.addError(ex.getMessage());
            }
        }
        finally
        {
            try
            {
                // Runs on every exit, including the early null return when the image could be
                // neither saved nor found.
                SessionUtil.commitAndCloseOrThrow(session);
            }
            catch(Exception ex)
            {
                if (isOptimisticLockFailure(ex))
                {
                    System.out.println(String.format("Artwork2 for Release %s already updated by another thread, ignoring", release.getId()));
                    MainWindow.logger.severe(String.format("Artwork2 for Release %s already updated by another thread, ignoring", release.getId()));
                    SessionUtil.rollback(session);
                }
                else
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                    Errors.addError(ex.getMessage());
                }
            }
        }

        // Reached only after an exception. coverImage may still hold the image read before the
        // failure, or null.
        return coverImage;
    }

    /**
     * Save an image that is associated with another source (rather than a release)
     * @param candidateImage
     * @param src
     * @return
     */
    public static CoverImage saveOtherArtworkCoverImageToDatabase(CoverImage candidateImage, String src)
    {
        if(candidateImage == null)
        {
            return null;
        }

        // Uses the artist artwork minimum, not the release artwork minimum.
        if(candidateImage.getWidth() < UserOption.ARTIST_ARTWORK_MIN_SIZE.getIntValue())
        {
            MainWindow.logger.severe(src+":ImageIsTooSmall:"+candidateImage.getWidth());
            return null;
        }
        Session session = null;
        CoverImage coverImage = null;

        try
        {
            session = HibernateUtil.beginTransaction();

            //Find Image, if not there save it
            coverImage = ImageCache.findImageByDataKey(session, candidateImage.getDataKey());
            if (coverImage == null)
            {
                boolean saved = saveCoverImage(candidateImage);
                if (!saved)
                {
                    //May have already been created by another thread
                    coverImage = ImageCache.findImageByDataKey(session, candidateImage.getDataKey());
                    if (coverImage == null)
                    {
                        MainWindow.logger.warning("Unable to save or find CoverImage:" + candidateImage.getDataKey());
                        return null;
                    }
                }
                else
                {
                    coverImage = ImageCache.findImageByDataKey(session, candidateImage.getDataKey());
                }
            }

            //IF not already have sourcecover entry for the src id then save one
            //This may throw an OptiLockException if previously attempted to create the sourcecover itself
            ensureSourceCover(session, src, coverImage.getDataKey());

            //Now need to handle storing the image
            applyOtherArtworkPolicy(session, coverImage, src);

            // Flushing here makes write failures from the source link and resize surface inside
            // this try, where lock failures are handled, rather than only at commit.
            session.flush();
            return coverImage;
        }
        catch(Exception ex)
        {
            if (isOptimisticLockFailure(ex))
            {
                MainWindow.logger.severe(String.format("Artwork for src %s already updated by another thread, ignoring", src));
                SessionUtil.rollback(session);
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                Errors.addError(ex.getMessage());
            }
        }
        finally
        {
            try
            {
                SessionUtil.commitAndCloseOrThrow(session);
            }
            catch(Exception ex)
            {
                if (isOptimisticLockFailure(ex))
                {
                    System.out.println(String.format("Artwork2 for Src %s already updated by another thread, ignoring", src));
                    MainWindow.logger.severe(String.format("Artwork2 for Src %s already updated by another thread, ignoring", src));
                    SessionUtil.rollback(session);
                }
                else
                {
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                    Errors.addError(ex.getMessage());
                }
            }
        }
        return coverImage;
    }

    /**
     * Saves the candidate in its own transaction. It returns false instead of throwing, which
     * tells the caller to look the image up.
     */
    private static boolean saveCoverImage(CoverImage candidate)
    {
        Session session = null;

        try
        {
            session = HibernateUtil.beginTransaction();
            session.save(candidate);

            return true;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);

            // A constraint violation anywhere in the cause chain means another thread stored the
            // same image first. The transaction is rolled back and false is returned so the caller
            // re-reads the row.
            if(isConstraintViolation(ex))
            {
                // By some other thread
                System.out.println("Artwork already created by another thread, retrying:"+candidate.getDataKey());
                SessionUtil.rollback(session);
            }

            return false;
        }
        finally
        {
            // The commit happens before true reaches the caller, so the caller's lookup in its own
            // session can see the new row.
            SessionUtil.commitAndClose(session);
        }
    }

    /**
     * Walks the whole cause chain, because Hibernate usually wraps the constraint exception.
     */
    private static boolean isConstraintViolation(Throwable ex)
    {
        while (ex != null)
        {
            if (ex instanceof ConstraintViolationException)
            {
                return true;
            }
            ex = ex.getCause();
        }
        return false;
    }

    /**
     * Same cause-chain walk, matching either the Hibernate stale-state exceptions or the JPA
     * optimistic lock exception.
     */
    private static boolean isOptimisticLockFailure(Throwable ex)
    {
        while (ex != null)
        {
            if (ex instanceof StaleObjectStateException || ex instanceof StaleStateException || ex instanceof OptimisticLockException)
            {
                return true;
            }
            ex = ex.getCause();
        }
        return false;
    }

    /**
     * Ensure there is a row in the SourceCover table relating to the given source, this ensures if we search for artwork for this
     * source again, we can quickly find it
     * @param session
     * @param source (can be Release.id or another source)
     * @param dataKey
     */
    private static void ensureSourceCover(Session session, String source, String dataKey)
    {
        // Only the first link per source is kept. A source already pointing at an image is not
        // re-pointed to a different one.
        CoverImage existing = ImageCache.findImageBySource(session, source);
        if(existing==null)
        {
            SourceCover sourceCover = new SourceCover();
            sourceCover.setSource(source);
            sourceCover.setDataKey(dataKey);
            session.save(sourceCover);
        }
    }

    /**
     * Handle resizing, conversion, compression and storing of the image
     * @param coverImage
     */
    private static void applyArtworkPolicy(Session session, CoverImage coverImage, String logDescriptor)
    {
        // Resizing compares the longest side with the user maximum. With a maximum of 1000, an
        // image last resized to 1200 is shrunk. An original of 1600 last resized to 800 is resized
        // again towards 1000. An image whose resized size equals its original is left alone.
        int maxAllowedDimension = UserOption.ARTWORK_MAX_SIZE.getIntValue();

        int resizedMaxDimension = Math.max(coverImage.getResizedWidth(), coverImage.getResizedHeight());
        int originalMaxDimension = Math.max(coverImage.getWidth(), coverImage.getHeight());

        //Do nothing if both width/height are reduced to size that user wants
        if(resizedMaxDimension > maxAllowedDimension)
        {
            resizeCoverImage(coverImage, logDescriptor, UserOption.ARTWORK_MAX_SIZE.getIntValue());
        }
        else if(resizedMaxDimension < maxAllowedDimension && resizedMaxDimension < originalMaxDimension)
        {
            //The image is smaller than user wants because the original image is smaller, but the last resized version of
            // the image is not same size as the original, so we will reresize back up to the max size
            resizeCoverImage(coverImage, logDescriptor, UserOption.ARTWORK_MAX_SIZE.getIntValue());
        }

        //Convert to preferred format
        if(PreferredArtworkFormat.values()[UserOption.ARTWORK_IMAGE_FORMAT.getIntValue()] == PreferredArtworkFormat.JPG)
        {
            coverImage = ArtworkHelper.convertToJpeg(coverImage, logDescriptor);
        }
        else if(PreferredArtworkFormat.values()[UserOption.ARTWORK_IMAGE_FORMAT.getIntValue()] == PreferredArtworkFormat.PNG)
        {
            coverImage = ArtworkHelper.convertToPng(coverImage, logDescriptor);
        }

        //Compression
        if(ArtworkMaxFileSize.values()[UserOption.ARTWORK_MAX_FILE_SIZE.getIntValue()] != ArtworkMaxFileSize.NO_LIMIT)
        {
            int maxFileSize = ArtworkMaxFileSize.values()[UserOption.ARTWORK_MAX_FILE_SIZE.getIntValue()].getSizeKbs();
            coverImage = ArtworkHelper.reduceArtworkToMaxFileSize(coverImage, maxFileSize, logDescriptor);
        }

        // Writes the resized fields now, so lock failures surface inside the caller's try.
        session.flush();

        SongCache.saveImagesForReport(coverImage);
    }

    /**
     * Handle resizing and storing of the image
     * @param coverImage
     */
    private static void applyOtherArtworkPolicy(Session session, CoverImage coverImage, String logDescriptor)
    {
        // Artist artwork uses the same resize rules with the artist maximum. It is never converted
        // or compressed.
        int maxAllowedDimension = UserOption.ARTIST_ARTWORK_MAX_SIZE.getIntValue();

        int resizedMaxDimension = Math.max(coverImage.getResizedWidth(), coverImage.getResizedHeight());
        int originalMaxDimension = Math.max(coverImage.getWidth(), coverImage.getHeight());

        //Do nothing if both width/height are reduced to size that user wants
        if(resizedMaxDimension > maxAllowedDimension)
        {
            resizeCoverImage(coverImage, logDescriptor, UserOption.ARTIST_ARTWORK_MAX_SIZE.getIntValue());
        }
        else if(resizedMaxDimension < maxAllowedDimension && resizedMaxDimension < originalMaxDimension)
        {
            //The image is smaller than user wants because the original image is smaller, but the last resized version of
            // the image is not same size as the original, so we will reresize back up to the max size
            resizeCoverImage(coverImage, logDescriptor, UserOption.ARTIST_ARTWORK_MAX_SIZE.getIntValue());
        }
        //We don't do anything else such as converting or compression
        SongCache.saveImagesForReport(coverImage);
    }

    /**
     * This will resize the artwork but it won't make the artwork larger than its original longest side.
     *
     * @param logDescriptor
     */
    private static void resizeCoverImage(CoverImage coverImage, String logDescriptor, int maxPossibleSize)
    {
        // Only the resized fields are written; the original image data and dimensions stay as they
        // were.
        BufferedImage buffered = ArtworkHelper.createBufferedImageFromRawData(coverImage.getImageData(), logDescriptor);

        //If the image is already smaller than the user size then don't increase size
        if(Math.max(coverImage.getWidth(), coverImage.getHeight()) < maxPossibleSize)
        {
            maxPossibleSize = Math.max(coverImage.getWidth(), coverImage.getHeight());
        }

        BufferedImage resizedBuffered = ArtworkHelper.resizeFinalImage(buffered, maxPossibleSize);

        byte[] resizedImageData = CoverImage.convertToByteArray(resizedBuffered);
        coverImage.setResizedImageData(resizedImageData);
        coverImage.setResizedDataKey(CoverImage.createKeyFromData(resizedImageData));
        coverImage.setResizedMimeType(ImageFormats.getMimeTypeForBinarySignature(resizedImageData));
        coverImage.setResizedWidth(resizedBuffered.getWidth());
        coverImage.setResizedHeight(resizedBuffered.getHeight());
        coverImage.setResizedFileSize(resizedImageData.length);
    }


    /**
     * Find front artwork create, save to db and return its key
     * @param release
     * @return
     */
    public static  String	findCreateAndSaveFrontCoverArt(Release release)
    {
        // Returns the stored image's data key. It returns null when no artwork was found, the
        // image was too small, or it could be neither stored nor found.
        ArtworkReleaseLookup coverArtLookup = new ArtworkReleaseLookup();
        CoverImage frontCoverImage = coverArtLookup.lookupCoverArtwork(release, true);
        frontCoverImage = saveCoverImageToDatabase(frontCoverImage, release, true);
        if(frontCoverImage == null)
        {
            return null;
        }
        else
        {
            return frontCoverImage.getDataKey();
        }
    }

    /**
     * Find back artwork create, save to db and return its key
     * @param release
     * @return
     */
    public static  String findCreateAndSaveBackCoverArt(Release release)
    {
        ArtworkReleaseLookup coverArtLookup = new ArtworkReleaseLookup();
        CoverImage backCoverImage = coverArtLookup.lookupCoverArtwork(release, false);
        backCoverImage = saveCoverImageToDatabase(backCoverImage, release, false);
        if(backCoverImage == null)
        {
            return null;
        }
        else
        {
            return backCoverImage.getDataKey();
        }
    }
}
