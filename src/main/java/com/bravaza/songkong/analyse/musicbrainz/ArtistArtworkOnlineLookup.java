/*
 * Looks up one artist's image online as a Callable, returning an ArtistCoverImage that holds the
 * artist and, when one is found, its cover image. Instances are meant to run on the shared pool
 * from getExecutorService. call finds an image link, skips links ArtistArtworkCache already marks
 * invalid, downloads and parses the data, and stores a usable image through CoverImageCache. Links
 * whose data cannot be parsed, or whose lookup throws, are cached as invalid so later lookups skip
 * them.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.ArtistLookup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.CoverImageCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.CoverImage;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArtistArtworkOnlineLookup implements Callable<ArtistCoverImage> {
    private ArtistCoverImage artistCoverImage = new ArtistCoverImage();
    private static ExecutorService es = getCachedPool(new SongKongThreadFactory(SongKongThreadGroup.THREAD_ARTIST_ONLINE_LOOKUP));

    private static ExecutorService getCachedPool(ThreadFactory threadFactory) {
        // Core and maximum size are both 20 and the queue is unbounded, so at most 20 lookups run
        // at once and further tasks wait in the queue.
        return new ThreadPoolExecutor(
                20, 20, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
    }


    public ArtistArtworkOnlineLookup(Artist artist) {
        artistCoverImage.setArtist(artist);
    }

    @Override
    public ArtistCoverImage call() {
        if (SongKong.isStopTask()) {
            return null;
        }

        //Checks user has switched this part off
        if (!UserPreferences.getInstance().isModifyArtwork()) {
            return null;
        }

        String imageUrl = ArtistArtwork.findArtistImageLink(artistCoverImage.getArtist());
        if (imageUrl != null) {
            //Skip links already known to be invalid
            ArtistLookup al = ArtistArtworkCache.getInstanceOf().get(imageUrl);
            // A null entry means this link has not been tried yet; a valid entry is tried again.
            if (al == null || al.isValid()) {
                try {
                    byte[] imageData = RemoteArtworkLookup.getDirectImage(imageUrl, artistCoverImage.getArtist().getId());
                    //Have found an image
                    if (imageData != null) {

                        //Parse into image
                        BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData, imageUrl);
                        if (bi != null) {
                            //Valid imageData
                            CoverImage coverImage =
                                    CoverImageCache.saveNewCoverImage(bi, imageData, artistCoverImage.getArtist().getId(), CoverImage.createKeyFromData(imageData));
                            artistCoverImage.setCoverImage(coverImage);
                            return artistCoverImage;
                        }
                        else {
                            // Data came back but did not parse as an image, so the link is
                            // recorded as invalid.
                            ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(imageUrl, false));
                        }
                    }
                }
                //If exception of find then add to cache and move on
                catch (Exception ex) {
                    ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(imageUrl, false));
                }
            }
        }
        // Reached when there is no link, the link is known invalid, no data came back, or parsing
        // failed or threw; the artist is returned without a cover image rather than null.
        return artistCoverImage;
    }

    public static ExecutorService getExecutorService() {
        return es;
    }
}
