/*
 * Callable that finds an image link for one artist and, if one is found, fetches and saves the
 * image into an ArtistCoverImage that holds the artist. Tasks are meant to run on the shared pool
 * from getExecutorService. It returns null when the task has been stopped or artwork changes are
 * switched off. Otherwise it returns the cover object even when no image was found.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WikipediaArtistArtworkOnlineLookup implements Callable<ArtistCoverImage>
{
    private ArtistCoverImage artistCoverImage = new ArtistCoverImage();

    /**
     * Fixed pool of 20 threads to service artist artwork lookups
     */
    private static ExecutorService es = getCachedPool(new SongKongThreadFactory(SongKongThreadGroup.THREAD_ARTIST_ONLINE_LOOKUP));

    private static ExecutorService getCachedPool(ThreadFactory threadFactory)
    {
        // Core and maximum sizes are both 20 and the queue is unbounded, so the pool never grows
        // past 20 threads and extra tasks wait in the queue.
        return new ThreadPoolExecutor(20, 20, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);        //Unlimited size
    }

    public WikipediaArtistArtworkOnlineLookup(Artist artist)
    {
        artistCoverImage.setArtist(artist);
    }

    @Override
    public ArtistCoverImage call()
    {
        // Checked before any network work so a stopped run makes no Wikimedia requests.
        if (SongKong.isStopTask())
        {
            return null;
        }

        if (!UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            return null;
        }

        WikipediaArtistLookup awal = new WikipediaArtistLookup();
        String imageUrl = awal.findArtistImageLink(artistCoverImage.getArtist());
        if (imageUrl != null)
        {
            ArtistArtwork.getImageAndSave(artistCoverImage, imageUrl);
        }
        // Returned even when no URL was found, so callers must check its contents rather than
        // null.
        return artistCoverImage;
    }

    public static ExecutorService getExecutorService()
    {
        return es;
    }
}
