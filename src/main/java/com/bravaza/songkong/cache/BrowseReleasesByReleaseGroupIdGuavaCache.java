/*
 * Keeps MusicBrainz release lists in a Guava in-memory loading cache keyed by release group id, so
 * repeated lookups for the same group reuse one fetched list instead of calling BrowseReleaseQuery
 * again. The static block builds the cache once, when the class loads. A cache miss runs the
 * loader, which performs the browse query. A rate-limit failure is rethrown to the caller; any
 * other load failure is logged and an empty ReleaseList is returned.
 */
package com.bravaza.songkong.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.bravaza.mb.exception.HitRateLimitException;
import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.query.BrowseReleaseQuery;
import com.bravaza.songkong.ui.MainWindow;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.musicbrainz.mmd2.ObjectFactory;
import org.musicbrainz.mmd2.ReleaseList;

/**
 * This cache holds the results of any browse queries search for releases by albums.
 */
public class BrowseReleasesByReleaseGroupIdGuavaCache
{
    private static LoadingCache<String, ReleaseList> cache;

    static
    {
        buildCache();
    }

    public static ReleaseList getReleasesByReleaseGroupId(String releaseGroupId) throws MbException
    {
        try
        {
            return cache.get(releaseGroupId);
        }
        catch (ExecutionException ee)
        {
            // Guava wraps a loader's checked exception in ExecutionException, so the cause is
            // unwrapped to let callers react to rate limiting. A failed load is not stored in the
            // cache, so the next call for the same id tries the query again.
            if(ee.getCause()!=null && ee.getCause() instanceof HitRateLimitException)
            {
                throw (HitRateLimitException)ee.getCause();
            } else
            {
                MainWindow.logger.log(Level.SEVERE, ee.getMessage(), ee);
            }
        }
        //have to return something even though will hopefully trigger an invalid analysis result
        return (new ObjectFactory()).createReleaseList();
    }

    private static void buildCache()
    {
        // Each entry expires thirty minutes after it was loaded, and once more than 300 release
        // groups are held, Guava evicts entries to keep within that size.
        cache =
                CacheBuilder.newBuilder()
                        .expireAfterWrite(30, TimeUnit.MINUTES)
                        .maximumSize(300)
                        .build(
                                new CacheLoader<String, ReleaseList>()
                                {
                                    @Override
                                    public ReleaseList load(String releaseGroupId) throws Exception
                                    {
                                        // Guava calls this only on a miss, and concurrent requests
                                        // for the same id wait for this single load rather than
                                        // each running the query.
                                        return BrowseReleaseQuery.getReleasesByReleaseGroupId(releaseGroupId);
                                    }
                                });

    }
}
