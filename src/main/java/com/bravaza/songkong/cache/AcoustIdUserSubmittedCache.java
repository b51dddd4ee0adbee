/*
 * Holds UserSubmittedAcoustidDatas objects in an Ehcache cache keyed by their AcoustID, with 200
 * entries on heap, 500 MB on a persistent disk tier and entries dropped after 10 days unused. The
 * one instance is created at class load, and building it calls createCache on the shared
 * SongKongCacheManager. Writes catch any exception, record it in Errors and return false, while
 * reads return null on a miss. emptyCache destroys and rebuilds the cache, and statusCache and
 * clearCacheStatistics work on the manager's statistics for the same name.
 */
package com.bravaza.songkong.cache;

import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidDatas;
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
 * Cache of user submitted AcoustID data, keyed by AcoustID
 */
public class AcoustIdUserSubmittedCache {

    /**
     * Reassigned by createCache whenever emptyCache runs, so code should reach it through getCache
     * rather than keep an old reference.
     */
    protected Cache<String, UserSubmittedAcoustidDatas> cache;


    private AcoustIdUserSubmittedCache() {
        createCache();
    }

    private static AcoustIdUserSubmittedCache apc = new AcoustIdUserSubmittedCache();

    public static AcoustIdUserSubmittedCache getInstanceOf() {
        if (apc == null) {
            apc = new AcoustIdUserSubmittedCache();
        }

        return apc;
    }

    public static final String ACOUSTID_USERSUBMITTED_CACHE = "AcoustidUserSubmittedCache";

    private void createCache() {
        // Throws if the manager already has a cache by this name, so calling this again without
        // destroyCache first fails.
        cache = SongKongCacheManager.getCacheManager().createCache(getCacheName(),
                CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, UserSubmittedAcoustidDatas.class, ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(200, EntryUnit.ENTRIES).disk(500, MemoryUnit.MB, true))
                        .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(10))));


    }
    protected AcoustIdUserSubmittedCache(String cacheName) {
        createCache();
    }

    public void init() {

    }

    public static void close() {
        SongKongCacheManager.getCacheManager().close();
    }

    public void emptyCache() {
        try {
            // destroyCache wipes the persisted entries too; only if it succeeds is a fresh empty
            // cache created, otherwise the error is recorded and the existing cache stays in
            // place.
            SongKongCacheManager.getCacheManager().destroyCache(getCacheName());
            createCache();
        } catch (CachePersistenceException cpe) {
            Errors.addError("Problem emptying cache for" + getCacheName() + ":" + cpe.getMessage(), cpe);
        }
    }

    protected String getCacheName() {
        return ACOUSTID_USERSUBMITTED_CACHE;
    }

    public void clearCacheStatistics() {
        SongKongCacheManager.getStatistics().getCacheStatistics(getCacheName()).clear();
    }

    /**
     * @return the cache
     */
    protected Cache<String, UserSubmittedAcoustidDatas> getCache() {
        return cache;
    }

    /**
     * Summary of the cache statistics
     */
    public String statusCache() {
        StringBuilder sb = new StringBuilder();

        CacheStatistics ehCacheStat = SongKongCacheManager.getStatistics().getCacheStatistics((getCacheName()));
        // With 4 puts, 1 hit and 3 misses this gives
        // CacheName:AcoustidUserSubmittedCache:Put:4:Hit:1:Miss:3:Evictions:0:Removals:0.
        sb.append("CacheName:" + getCacheName() + ":Put:" + ehCacheStat.getCachePuts() + ":Hit:" + ehCacheStat.getCacheHits() + ":Miss:" + ehCacheStat.getCacheMisses() + ":Evictions:" + ehCacheStat.getCacheEvictions() + ":Removals:" + ehCacheStat.getCacheRemovals());

        return sb.toString();
    }

    public void add(UserSubmittedAcoustidDatas item) {
        // Uses putIfAbsent through addToCache, so an AcoustID already cached keeps its stored
        // data; the returned flag is ignored.
        addToCache(item);
    }

    public UserSubmittedAcoustidDatas get(String id) {
        // Returns null when the AcoustID is absent or has expired.
        return getFromCache(id);
    }


    public boolean isInCache(String id) {
        return getCache().containsKey(id);
    }

    protected UserSubmittedAcoustidDatas getFromCache(String id) {
        return getCache().get(id);
    }


    /**
     * Add collection of UserSubmittedAcoustidDatas to cache
     *
     * @param items
     * @return true if no errors occured
     */
    public boolean addToCache(Collection<UserSubmittedAcoustidDatas> items) {
        try {
            Map<String, UserSubmittedAcoustidDatas> map = new HashMap<>();

            for (UserSubmittedAcoustidDatas aps : items) {
                // Two items with the same AcoustID leave only the later one in the map, and putAll
                // then overwrites any value already cached for that key.
                map.put(aps.getAcoustId(), aps);
            }
            getCache().putAll(map);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddAcoustIdPairsToCache:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Add UserSubmittedAcoustidDatas to cache
     *
     * @param item
     * @return true if no errors occured
     */
    protected boolean addToCache(UserSubmittedAcoustidDatas item) {
        try {
            // A value already held for this AcoustID is kept and the new item ignored; an
            // exception from the put is recorded and yields false.
            getCache().putIfAbsent(item.getAcoustId(), item);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddAcoustidToCache:" + item.getAcoustId() + ":" + e.getMessage(), e);
            return false;
        }
    }


}
