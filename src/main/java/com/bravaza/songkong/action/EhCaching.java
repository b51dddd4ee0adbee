/*
 * Static helpers for the application's caches: one shuts the cache manager down, the other empties
 * each lookup cache.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cache.SongKongCacheManager;

public class EhCaching 
{
	/**
     * Do an orderly shutdown of caches
     */
    public static void closeCache()
    {
        SongKongCacheManager.close();
    } 
    
    /**
     * Empty all Caches
     */
    public static void resetCache()
    {
        // Seven caches are emptied in turn. Those for releases and artists use emptyCaches, the
        // others emptyCache. An exception from one stops the caches after it from being emptied.
        MusicBrainzReleaseCache.getInstanceOf().emptyCaches();
        DiscogsReleaseCache.getInstanceOf().emptyCaches();
        MusicBrainzArtistCache.getInstanceOf().emptyCaches();
        AcoustIdResultCache.getInstanceOf().emptyCache();
        AcoustIdUserSubmittedCache.getInstanceOf().emptyCache();
        AcousticBrainzCache.getInstanceOf().emptyCache();
        ArtistArtworkCache.getInstanceOf().emptyCache();
    }  
}
