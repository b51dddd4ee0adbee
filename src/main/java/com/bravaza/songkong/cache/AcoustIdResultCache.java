/*
 * Keeps AcoustID Result objects in an Ehcache cache keyed by result id, with 200 entries on heap,
 * 500 MB on a persistent disk tier and expiry after 10 days without access. A single instance is
 * built when the class loads, and its constructor creates the cache through the shared
 * SongKongCacheManager, so the manager must be usable by then. The add methods record failures in
 * Errors and return false instead of throwing. emptyCache rebuilds the cache under the same name,
 * and statusCache and clearCacheStatistics read the manager's statistics for that name.
 */
package com.bravaza.songkong.cache;

import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.songkong.analyse.general.Errors;

import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.ehcache.Cache;
import org.ehcache.CachePersistenceException;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.core.statistics.CacheStatistics;

/**
 * Cache for results from AcoustID web service, whose purpose is to reduce
 * the number of calls we need to make to webserver by keeping a copy locally.
 */
public class AcoustIdResultCache {

    /**
     * createCache assigns a new cache here on every emptyCache, so a reference fetched earlier
     * points at the removed cache.
     */
    protected Cache<String, Result> cache;

    private AcoustIdResultCache() {
        createCache();
    }

    private static AcoustIdResultCache apc = new AcoustIdResultCache();

    public static AcoustIdResultCache getInstanceOf() {
        if (apc == null) {
            apc = new AcoustIdResultCache();
        }

        return apc;
    }

    public static final String ACOUSTID_RESULT_CACHE = "AcoustidResultCache";

    private void createCache() {
        // The manager rejects a second cache under a name it already holds, which is why
        // emptyCache destroys the old one before calling this.
        cache = SongKongCacheManager.getCacheManager().createCache(getCacheName(),
                CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Result.class, ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(200, EntryUnit.ENTRIES).disk(500, MemoryUnit.MB, true))
                        .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(10))));
    }

    protected AcoustIdResultCache(String cacheName) {
        createCache();
    }

    public void init() {

    }

    public static void close() {
        SongKongCacheManager.getCacheManager().close();
    }

    public void emptyCache() {
        try {
            // Destroying also removes the stored disk data, and recreating under the same name
            // leaves the instance usable but empty; if destroying throws, createCache is skipped
            // and the field keeps its old cache.
            SongKongCacheManager.getCacheManager().destroyCache(getCacheName());
            createCache();
        } catch (CachePersistenceException cpe) {
            Errors.addError("Problem emptying cache for" + getCacheName() + ":" + cpe.getMessage(), cpe);
        }
    }

    public void clearCacheStatistics() {
        SongKongCacheManager.getStatistics().getCacheStatistics(getCacheName()).clear();
    }

    protected String getCacheName() {
        return ACOUSTID_RESULT_CACHE;
    }

    /**
     * @return the cache
     */
    protected Cache<String, Result> getCache() {
        return cache;
    }

    /**
     * Summary of the cache statistics
     */
    public String statusCache() {
        StringBuilder sb = new StringBuilder();

        CacheStatistics ehCacheStat = SongKongCacheManager.getStatistics().getCacheStatistics((getCacheName()));
        // For example 5 puts, 3 hits and 2 misses give
        // CacheName:AcoustidResultCache:Put:5:Hit:3:Miss:2:Evictions:0:Removals:0.
        sb.append("CacheName:" + getCacheName() + ":Put:" + ehCacheStat.getCachePuts() + ":Hit:"
                + ehCacheStat.getCacheHits() + ":Miss:" + ehCacheStat.getCacheMisses() + ":Evictions:"
                + ehCacheStat.getCacheEvictions() + ":Removals:" + ehCacheStat.getCacheRemovals());
        return sb.toString();
    }

    public void add(Result item) {
        // Goes through the single-item addToCache, so an id already present keeps its stored
        // Result, and the success flag is dropped.
        addToCache(item);
    }

    /**
     * Retrieve the cached result, or null if not present.
     *
     * @param id
     * @return the cached result
     */
    public Result get(String id) {
        // Returns null when the id is absent or has expired.
        return getFromCache(id);
    }


    public boolean isInCache(String id) {
        return getCache().containsKey(id);
    }


    protected Result getFromCache(String id) {
        return getCache().get(id);
    }

    /**
     * Add collection of acoustIdResult to cache
     *
     * @param items
     * @return true if no errors occured
     */
    public boolean addToCache(Collection<Result> items) {
        try {
            Map<String, Result> map = new HashMap<>();

            for (Result acoustidResult : items) {
                // Items sharing an id collapse to the last one before the bulk put, and putAll
                // replaces entries already cached, unlike the single add.
                map.put(acoustidResult.getId(), acoustidResult);
            }
            getCache().putAll(map);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddResultToCache:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Add result to cache
     *
     * @param item
     * @return true if no errors occured
     */
    protected boolean addToCache(Result item) {
        try {
            // putIfAbsent keeps the first Result stored for an id; a null id makes the put throw,
            // which is recorded and returns false.
            getCache().putIfAbsent(item.getId(), item);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddAcoustidToCache:" + item.getId() + ":" + e.getMessage(), e);
            return false;
        }
    }
}
