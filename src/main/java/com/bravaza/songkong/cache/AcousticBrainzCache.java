/*
 * Stores AcousticBrainzWrapper objects in an Ehcache cache keyed by recording id, keeping 300
 * entries on heap and up to 500 MB on a persistent disk tier, with 10 days idle expiry. The
 * instance returned by getInstanceOf is made when the class loads, and its construction registers
 * the cache with the shared SongKongCacheManager. Single adds use putIfAbsent and collections use
 * putAll; any exception while adding is recorded in Errors and turned into a false result.
 * emptyCache drops the cache and its disk data and builds a fresh one under the same name.
 */
package com.bravaza.songkong.cache;

import com.bravaza.songkong.analyse.acousticbrainz.AcousticBrainzWrapper;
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

public class AcousticBrainzCache {
    /**
     * Replaced with a new cache each time emptyCache succeeds, so a reference held from before
     * then points at the destroyed cache.
     */
    protected Cache<String, AcousticBrainzWrapper> cache;
    private AcousticBrainzCache() {
        createCache();
    }

    private static AcousticBrainzCache apc = new AcousticBrainzCache();

    public static AcousticBrainzCache getInstanceOf() {
        if (apc == null) {
            apc = new AcousticBrainzCache();
        }

        return apc;
    }

    /**
     * This string, not the class name, is the alias the cache is registered and looked up under,
     * for both its data and its statistics.
     */
    public static final String ACOUSTICBRAINZ_RESULT_CACHE = "AcoustBrainzCache";

    private void createCache() {
        // The manager refuses a duplicate alias, so this only succeeds when no cache of this name
        // exists, as at construction or right after destroyCache.
        cache = SongKongCacheManager.getCacheManager().createCache(getCacheName(),
                CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, AcousticBrainzWrapper.class, ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(300, EntryUnit.ENTRIES).disk(500, MemoryUnit.MB, true))
                        .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(10))));
    }

    protected AcousticBrainzCache(String cacheName) {
        createCache();
    }

    public void init() {

    }

    public static void close() {
        SongKongCacheManager.getCacheManager().close();
    }

    public void emptyCache() {
        try {
            SongKongCacheManager.getCacheManager().destroyCache(getCacheName());
            // Reached only if destroyCache succeeded; a CachePersistenceException skips the
            // rebuild and leaves the old cache assigned.
            createCache();
        } catch (CachePersistenceException cpe) {
            Errors.addError("Problem emptying cache for" + getCacheName() + ":" + cpe.getMessage(), cpe);
        }
    }

    public void clearCacheStatistics() {
        SongKongCacheManager.getStatistics().getCacheStatistics(getCacheName()).clear();
    }

    protected String getCacheName() {
        return ACOUSTICBRAINZ_RESULT_CACHE;
    }

    /**
     * @return the cache
     */
    protected Cache<String, AcousticBrainzWrapper> getCache() {
        return cache;
    }

    /**
     * Summary of the cache statistics
     */
    public String statusCache() {
        StringBuilder sb = new StringBuilder();

        CacheStatistics ehCacheStat = SongKongCacheManager.getStatistics().getCacheStatistics((getCacheName()));
        // For example 10 puts, 7 hits and 3 misses give
        // CacheName:AcoustBrainzCache:Put:10:Hit:7:Miss:3:Evictions:0:Removals:0.
        sb.append("CacheName:" + getCacheName() + ":Put:" + ehCacheStat.getCachePuts() + ":Hit:"
                + ehCacheStat.getCacheHits() + ":Miss:" + ehCacheStat.getCacheMisses() + ":Evictions:"
                + ehCacheStat.getCacheEvictions() + ":Removals:" + ehCacheStat.getCacheRemovals());

        return sb.toString();
    }

    public void add(AcousticBrainzWrapper item) {
        // Delegates to putIfAbsent, so a recording id already cached keeps its existing wrapper,
        // and the success flag is discarded.
        addToCache(item);
    }

    /**
     * Retrieve the cached result, or null if not present.
     *
     * @param id the recording id
     * @return the cached result
     */
    public AcousticBrainzWrapper get(String id) {
        // Null means the recording id is absent or its entry expired after 10 days without access.
        AcousticBrainzWrapper abw = getFromCache(id);
        return abw;
    }

    public boolean isInCache(String id) {
        return getCache().containsKey(id);
    }


    protected AcousticBrainzWrapper getFromCache(String id) {
        return getCache().get(id);
    }

    /**
     * Add collection to cache
     *
     * @param items
     * @return true if no errors occured
     */
    public boolean addToCache(Collection<AcousticBrainzWrapper> items) {
        try {
            Map<String, AcousticBrainzWrapper> map = new HashMap<>();

            for (AcousticBrainzWrapper acoustidResult : items) {
                // A later wrapper with the same recording id replaces an earlier one in the map,
                // and putAll overwrites entries already in the cache.
                map.put(acoustidResult.getRecordingid(), acoustidResult);
            }
            getCache().putAll(map);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddResultToCache:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Add AcousticBrainzWrapper to cache
     *
     * @param item
     * @return true if no errors occured
     */
    protected boolean addToCache(AcousticBrainzWrapper item) {
        try {
            // Keeps the first wrapper stored for a recording id; any exception from the put is
            // recorded and returns false.
            getCache().putIfAbsent(item.getRecordingid(), item);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddAcousticBrainzToCache:" + item.getRecordingid() + ":" + e.getMessage(), e);
            return false;
        }
    }


}
