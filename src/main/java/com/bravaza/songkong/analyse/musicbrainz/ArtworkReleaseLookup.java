package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.UrlRelationType;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Deal with artwork when matched to a release in order to try and find better art
 */
public class ArtworkReleaseLookup
{
    /**
     * Appended to a release id to form the cache key for its back image, so front and back of one
     * release never share a key.
     */
    public final static String BACK_SUFFIX = "_back";

    /**
     * TODO: make this generic and use everywhere instead of code duplication in other places, is there a similar method in ArtworkHelper ?
     */
    public CoverImage lookupCoverArtArchiveArtworkForRelease(Release release, boolean isFront)
    {
        // A stopped task gets null at once, before any network fetch.
        if (SongKong.isStopTask())
        {
            return null;
        }

        CoverImage newCoverImage = null;
        // Read outside the try, so a release with no cover art archive data throws to the caller
        // rather than being logged here.
        String url = release.getCoverArtArchive().getArtwork();
        try
        {
            //Amazon urls are used as is, CoverArtArchive urls are switched to https and the 1200px version
            if (!release.getCoverArtArchive().getArtwork().contains("http://images.amazon.com/images"))
            {
                if (isFront)
                {
                    // Every "/front" in the stored URL is rewritten, e.g. ".../front" becomes
                    // ".../front-1200" or ".../back-1200"; a back lookup therefore relies on the
                    // stored URL naming the front image.
                    url = url.replace("http://", "https://").replace("/front", "/front-1200");
                }
                else
                {
                    url = url.replace("http://", "https://").replace("/front", "/back-1200");
                }                
            }
            // A null result is logged as a retrieval failure; this method then returns null.
            byte[] data = RemoteArtworkLookup.getDirectImage(url, release.getId());
            if (data != null)
            {
                BufferedImage imageFromUrl = ArtworkHelper.createBufferedImageFromRawData(data, url);
                if (imageFromUrl != null)
                {
                    if(isFront)
                    {
                        newCoverImage = ImageCache.createNewCoverImageFromData(imageFromUrl, data);
                    }
                    else
                    {
                        newCoverImage = ImageCache.createNewCoverImageFromData(imageFromUrl, data);
                    }
                }
                else
                {
                    MainWindow.userInfoLogger.severe(">>caa-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":CannotCreateImageFromData");
                }
            }
            else
            {
                MainWindow.userInfoLogger.severe(">>caa-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":UnableToRetrieveImage");
            }
        }
        catch (Exception e)
        {
            MainWindow.userInfoLogger.severe(">>caa-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":ExceptionRetrievingImage:" + e.getMessage());
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return newCoverImage;
    }

    /**
     * TODO: make this generic and use everywhere instead of code duplication in other places, is there a similar method in ArtworkHelper ?
     */
    public CoverImage lookupFanArtArtworkForReleaseGroup(Release release)
    {
        if (SongKong.isStopTask())
        {
            return null;
        }

        CoverImage newCoverImage = null;
        // Starts empty so the catch block has a URL to log even if the Fanart lookup throws before
        // assigning one.
        String url = "";
        try
        {
            FanartLookup fanartLookup = new FanartLookup();
            url = fanartLookup.findFanArtArtworkCoverArtUrlForReleaseGroup(release);

            // No Fanart URL for the release group returns null without logging.
            if (url == null)
            {
                return null;
            }

            byte[] data = RemoteArtworkLookup.getDirectImage(url, release.getId());
            if (data != null)
            {
                BufferedImage imageFromUrl = ArtworkHelper.createBufferedImageFromRawData(data, url);
                if (imageFromUrl != null)
                {
                    newCoverImage = ImageCache.createNewCoverImageFromData(imageFromUrl, data);
                    if (newCoverImage != null)
                    {
                        // Strictly greater, so an image exactly ARTWORK_MIN_SIZE wide is rejected,
                        // and the built image is discarded.
                        if (imageFromUrl.getWidth() > UserOption.ARTWORK_MIN_SIZE.getIntValue())
                        {
                            MainWindow.userInfoLogger.severe(">>fanart-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":FoundCoverArt:size:" + newCoverImage.getWidth());
                            return newCoverImage;
                        }
                        else
                        {
                            MainWindow.userInfoLogger.severe(">>fanart-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":FoundCoverArt:sizeTooSmall:" + newCoverImage.getWidth());
                            return null;
                        }
                    }
                }
                else
                {
                    MainWindow.userInfoLogger.severe(">>fanart-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":CannotCreateImageFromData");
                }
            }
            else
            {
                MainWindow.userInfoLogger.severe(">>fanart-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":CannotRetrieveImage");
            }
        }
        catch (Exception e)
        {
            MainWindow.userInfoLogger.severe(">>fanart-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":ExceptionRetrievingImage:" + e.getMessage());
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return newCoverImage;
    }

    /**
     * Construct the OMA url for the first Discogs image of the release
     *
     * @param releaseId
     * @return
     */
    public static String constructOneMusicArchiveFromDiscogsRelease(String releaseId)
    {
        return "http://api.onemusicapi.com/20171116/images/discogs/" + releaseId + "/1";
    }

    /**
     * TODO: need to make more generic once we know it is working
     * @param release
     * @return
     */
    public CoverImage lookupDiscogsCoverImageForRelease(Release release)
    {
        CoverImage coverImage = null;
        String url = "";
        try
        {
            // The stored front size is parsed as an integer; a non-numeric value throws
            // NumberFormatException, which is caught and logged below. Only fronts recorded wider
            // than the minimum size are fetched.
            if (release.getCoverArtArchive() != null && Integer.valueOf(release.getCoverArtArchive().getFront()) > UserOption.ARTWORK_MIN_SIZE.getIntValue())
            {
                MainWindow.logger.warning("Discogs No Image in Cache:" + release.getId());
                url = constructOneMusicArchiveFromDiscogsRelease(String.valueOf(release.getCoverArtArchive().getDiscogsid()));
                byte[] data = RemoteArtworkLookup.getDirectImageFromOma(url);

                if (data != null)
                {
                    BufferedImage imageFromUrl = ArtworkHelper.createBufferedImageFromRawData(data, release.getId());
                    if (imageFromUrl != null)
                    {
                        coverImage = ImageCache.createNewCoverImageFromData(imageFromUrl, data);
                    }
                    else
                    {
                        MainWindow.userInfoLogger.severe(">>discogs-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":FoundDiscogsCoverArt:UnableToCreateImage");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            MainWindow.userInfoLogger.severe(">>discogs-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":ExceptionRetrievingImage:" + ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return coverImage;
    }


    /**
     *  Lookup artwork for front or back that is attached to the specified release, preferably stored in CoverArtArchive
     *  otherwise it looks in Fanart, or in Discogs using OMA if there is a discogs-id for this release
     */
    public CoverImage lookupCoverArtwork(Release release, boolean isFront)
    {
        // Paired with the closing log call below; an early return or an exception skips that
        // closing entry.
        SessionUtil.log(getClass().getName() + ":lookupArtwork", true);
        if (SongKong.isStopTask())
        {
            return null;
        }

        // With artwork modification switched off, nothing is looked up and no session is opened.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue() == false)
        {
            return null;
        }

        Session sessionForImges = null;
        try
        {
            //Open the session we will need for retrieving and storing images
            sessionForImges = HibernateUtil.beginTransaction();

            CoverImage coverImage = null;
            if(isFront)
            {
               coverImage = ImageCache.findImageBySource(sessionForImges, release.getId());
            }
            else
            {
               coverImage = ImageCache.findImageBySource(sessionForImges, release.getId()+BACK_SUFFIX);
            }
            if (coverImage == null)
            {
                if(release.getCoverArtArchive()!=null)
                {
                    //No Discogs id, so try CoverArtArchive then Fanart
                    if(release.getCoverArtArchive().getDiscogsid()==null)
                    {
                        // URLs on the hard-coded image host are skipped here and only tried as a
                        // last resort for the front.
                        if (!release.getCoverArtArchive().getArtwork().contains("http://images.amazon.com/images"))
                        {
                            coverImage = lookupCoverArtArchiveArtworkForRelease(release,isFront);
                        }

                        if (isFront)
                        {
                            if (coverImage == null)
                            {
                                coverImage = lookupFanArtArtworkForReleaseGroup(release);
                            }
                            else
                            {
                                // Fanart is only consulted when the CoverArtArchive image is under
                                // 1000 px wide and narrower than ARTWORK_MAX_SIZE, and it replaces
                                // that image only if isBetterArtwork agrees.
                                if (coverImage.getWidth() < 1000)
                                {
                                    /**
                                     * TODO: Why did I limit to 1000 ?
                                     * Only replaces the image already found if the Fanart image is better
                                     */
                                    if (coverImage.getWidth()<(Integer)UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue())
                                    {

                                        CoverImage possibleCoverImage = lookupFanArtArtworkForReleaseGroup(release);
                                        if (possibleCoverImage != null && isBetterArtwork(possibleCoverImage, coverImage))
                                        {
                                            coverImage = possibleCoverImage;
                                        }
                                    }
                                }
                            }

                            //Only do this if we still havent found anything
                            if (coverImage == null && release.getCoverArtArchive().getArtwork().contains("http://images.amazon.com/images"))
                            {
                                coverImage = lookupCoverArtArchiveArtworkForRelease(release,isFront);
                            }
                        }
                    }
                    else
                    {
                        //Discogs Image
                        if(isFront)
                        {
                            coverImage = lookupFanArtArtworkForReleaseGroup(release);
                            if(coverImage==null)
                            {
                                coverImage = lookupDiscogsCoverImageForRelease(release);
                            }

                        }
                    }
                }
                else
                {
                    // With no cover art archive data, the front falls back from Fanart to any
                    // Discogs links in the release relations; the back returns null.
                    if(isFront)
                    {
                        coverImage = lookupFanArtArtworkForReleaseGroup(release);
                        if(coverImage==null)
                        {
                            coverImage = lookupDiscogsImageDirectly(release,sessionForImges);
                        }
                    }
                }

            }
            SessionUtil.log(getClass().getName() + ":lookupArtwork", false);
            return coverImage;
        }
        finally
        {
            SessionUtil.commitAndClose(sessionForImges);
        }
    }

    /**
     * Compare the existing image to the new image to determine which is best
     *
     * We dont always want the biggest image, a square image replaces a non-square one if it is at least 70% as wide.
     *
     * Similarly if we have a square image and find a non-square image we look for size 1.5 times larger than the
     * current square image, otherwise defaults back to as long as larger.
     */
    private boolean isBetterArtwork(CoverImage possibleCoverImage, CoverImage coverImage)
    {
        // A missing candidate never wins, and any candidate beats a missing existing image.
        if (possibleCoverImage == null)
        {
            return false;
        }

        if (coverImage == null)
        {
            return true;
        }

        // Deviation 0.05 or less counts as square, e.g. 1000x960 gives 1000/960 = 1.042, deviation
        // 0.042, so square.
        boolean possibleIsSquare = getAspectRatioDeviation(possibleCoverImage) <= 0.05;
        boolean existingIsSquare = getAspectRatioDeviation(coverImage) <= 0.05;

        // case: already have non-square image, but now found square; accept if at least 70% of the width
        if (possibleIsSquare && !existingIsSquare)
        {
            // Example: existing non-square image 1000 wide, square candidate 700 wide is accepted
            // because 700 >= 1000 * 0.7.
            return possibleCoverImage.getWidth() >= coverImage.getWidth() * 0.7;
        }

        // case: already found square image, but now we found non-square; accept only if much larger (1.5x width)
        if (!possibleIsSquare && existingIsSquare)
        {
            // Example: existing square image 800 wide, a non-square candidate must be wider than
            // 1200.
            return possibleCoverImage.getWidth() > coverImage.getWidth() * 1.5;
        }

        // Default: larger width replaces smaller
        return possibleCoverImage.getWidth() > coverImage.getWidth();
    }

    /**
     * Simple measure of how far from square, 0 is square

     * @param img
     * @return
     */
    private double getAspectRatioDeviation(CoverImage img)
    {
        // Non-positive dimensions give a large deviation so such an image never counts as square,
        // and this avoids dividing by zero.
        if (img.getWidth() <= 0 || img.getHeight() <= 0)
        {
            return 999.0;
        }
        double ratio = (double) img.getWidth() / img.getHeight();
        // Portrait and landscape are treated alike, e.g. 600x500 and 500x600 both give ratio 1.2
        // and deviation 0.2.
        if (ratio < 1.0)
        {
            ratio = 1.0 / ratio;  // Normalize so ratio >=1
        }
        return ratio - 1.0;  // 0 = square, higher = stretched
    }


    /**
     * Walks the release's URL relations for Discogs links, checking the image cache by Discogs id
     * before fetching from OMA.
     */
    private CoverImage lookupDiscogsImageDirectly(Release release, Session sessionForImges)
    {
        CoverImage coverImage = null;
        //MusicBrainz Link to discogs
        if (release.getRelationList() != null && !release.getRelationList().isEmpty())
        {
            for (RelationList relationList : release.getRelationList())
            {
                // Relations with no target type or type would throw here, because equals is called
                // on that value.
                if (relationList.getTargetType().equals(RelationListType.URL.getValue()))
                {
                    // Each Discogs relation is tried in turn; unless a cached or fetched image
                    // returns early, the value from the last relation processed is returned.
                    for (Relation relation : relationList.getRelation())
                    {
                        if(relation.getType().equals(UrlRelationType.DISCOGS.getValue()))
                        {
                            String discogsUrl = relation.getTarget().getValue();
                            if(discogsUrl!=null && discogsUrl.length()!=0)
                            {
                                // URLs from which no Discogs release id can be parsed are skipped.
                                if(DiscogsUpdate.parseReleaseId(discogsUrl)!=null)
                                {
                                    String discogsId = DiscogsUpdate.parseReleaseId(discogsUrl);

                                    //check cache
                                    coverImage = ImageCache.findImageBySource(sessionForImges, discogsId);
                                    if (coverImage != null)
                                    {
                                        return coverImage;
                                    }
                                    if (coverImage == null)
                                    {
                                        //Not in cache so go fetch
                                        String url = ArtworkReleaseLookup.constructOneMusicArchiveFromDiscogsRelease(discogsId);
                                        byte[] data = RemoteArtworkLookup.getDirectImageFromOma(url);
                                        if (data != null)
                                        {
                                            BufferedImage imageFromUrl = ArtworkHelper.createBufferedImageFromRawData(data, release.getId());
                                            if (imageFromUrl != null)
                                            {
                                                // Strictly greater, so an image exactly
                                                // ARTWORK_MIN_SIZE wide is not stored.
                                                if (imageFromUrl.getWidth() > UserOption.ARTWORK_MIN_SIZE.getIntValue())
                                                {
                                                    coverImage = ImageCache.createNewCoverImageFromData(imageFromUrl, data);
                                                    if(coverImage!=null)
                                                    {
                                                        if (imageFromUrl.getWidth() > UserOption.ARTWORK_MIN_SIZE.getIntValue())
                                                        {
                                                            return coverImage;
                                                        }
                                                        else
                                                        {
                                                            MainWindow.userInfoLogger.severe(">>discogsdirect-artwork:" + release.getId() + ":" + release.getTitle() + ":" + url + ":FoundDiscogsCoverArt:SizeTooSmall"  +coverImage.getWidth());
                                                            return null;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return coverImage;
    }







}
