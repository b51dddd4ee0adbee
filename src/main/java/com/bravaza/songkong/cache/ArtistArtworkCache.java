package com.bravaza.songkong.cache;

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
 * Caching of Artist artwork lookups to improve performance.
 * <p>
 *
 */
public class ArtistArtworkCache {

    /**
     * Keyed by each lookup's original URL, as both addToCache methods store it.
     */
    protected Cache<String, ArtistLookup> cache;

    public static final String ARTIST_ARTWORK_CACHE = "ArtistArtworkCache";

    /**
     * Constructor
     */
    private ArtistArtworkCache() {
        createCache();
    }

    /**
     * Created eagerly when the class is initialised, so the cache exists before the first
     * getInstanceOf() call.
     */
    private static ArtistArtworkCache instance = new ArtistArtworkCache();

    public static ArtistArtworkCache getInstanceOf() {
        if (instance == null) {
            instance = new ArtistArtworkCache();
        }
        return instance;
    }

    private void createCache() {
        // Keeps at most 300 entries on heap and 500 MB in a persistent disk store, so entries
        // survive a restart. An entry not read or written for 10 days expires. The name comes from
        // getCacheName(), so an override decides which cache is created.
        cache = SongKongCacheManager.getCacheManager()
                .createCache(getCacheName(), CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, ArtistLookup.class,
                                ResourcePoolsBuilder.newResourcePoolsBuilder()
                                        .heap(300, EntryUnit.ENTRIES)
                                        .disk(500, MemoryUnit.MB, true)
                        )
                                .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(10)))
                );
    }

    /**
     * The argument is not used; the cache name still comes from getCacheName().
     */
    protected ArtistArtworkCache(String cacheName) {
        createCache();
    }

    /**
     * Allows subclasses to perform anything they need to do on startup
     */
    public void init() {

    }

    /**
     * Closes the cache manager on shutdown of SongKong
     */
    public static void close() {
        // Closes the shared manager, so every cache created through it becomes unusable, not only
        // this one.
        SongKongCacheManager.getCacheManager().close();
    }

    /**
     * Initialise cache, empty cache so can store new results
     */
    public void emptyCache() {
        try {
            // Destroying also removes the persisted data, so the cache must be recreated or the
            // field would refer to a destroyed cache. If destroying fails, nothing is recreated
            // and the existing cache is kept.
            SongKongCacheManager.getCacheManager().destroyCache(getCacheName());
            createCache();
        }
        catch (CachePersistenceException cpe) {
            Errors.addError("Problem emptying cache for" + getCacheName() + ":" + cpe.getMessage(), cpe);
        }
    }

    public void clearCacheStatistics() {
        SongKongCacheManager.getStatistics().getCacheStatistics(getCacheName()).clear();
    }

    /**
     * Get Cache Name to use as key for references to cache
     * <p>
     * Override if cache is stored with a different name
     *
     * @return
     */
    protected String getCacheName() {
        // Must match the name used in createCache, because statistics and destroyCache look the
        // cache up by this name.
        return ArtistArtworkCache.ARTIST_ARTWORK_CACHE;
    }

    /**
     * @return the underlying cache
     */
    protected Cache<String, ArtistLookup> getCache() {
        return cache;
    }

    public String statusCache() {
        CacheStatistics ehCacheStat = SongKongCacheManager.getStatistics().getCacheStatistics(getCacheName());
        // Gives a line such as
        // "CacheName:ArtistArtworkCache:Put:5:Hit:3:Miss:2:Evictions:0:Removals:0".
        return "CacheName:" + getCacheName() + ":Put:" + ehCacheStat.getCachePuts() + ":Hit:" + ehCacheStat.getCacheHits() + ":Miss:" + ehCacheStat.getCacheMisses() + ":Evictions:" + ehCacheStat.getCacheEvictions() + ":Removals:" + ehCacheStat.getCacheRemovals();
    }

    /**
     * Add item to cache
     *
     * @param item
     */
    public void add(ArtistLookup item) {
        addToCache(item);
    }


    /**
     * Get item from cache using id
     *
     * @param id
     * @return
     */
    public ArtistLookup get(String id) {
        ArtistLookup artist = getFromCache(id);
        return artist;
    }

    public boolean isInCache(String id) {
        return getCache().containsKey(id);
    }

    public boolean isEitherNotInCacheOrIsValid(String id) {
        ArtistLookup artist = getFromCache(id);
        // False only when an entry exists and reports itself invalid; a missing entry counts as
        // acceptable.
        return (artist == null || artist.isValid());
    }

    /**
     * Get item from cache
     *
     * @param id
     * @return
     */
    protected ArtistLookup getFromCache(String id) {
        return getCache().get(id);
    }

    /**
     * Add items to cache
     *
     * @param items
     * @return
     */
    public boolean addToCache(Collection<ArtistLookup> items) {
        try {
            // Items that share an original URL collapse to one entry, and the last one wins. An
            // empty collection stores nothing and still returns true.
            Map<String, ArtistLookup> map = new HashMap<String, ArtistLookup>();
            for (ArtistLookup acoustidResult : items) {
                map.put(acoustidResult.getOriginalUrl(), acoustidResult);
            }
            getCache().putAll(map);
            return true;
        } catch (Exception e) {
            // Any failure is recorded and reported as false rather than thrown.
            Errors.addError("Failed AddResultToCache:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Add item to cache
     *
     * @param item
     * @return
     */
    protected boolean addToCache(ArtistLookup item) {
        try {
            // Overwrites any entry already stored under the same URL.
            getCache().put(item.getOriginalUrl(), item);
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddAcousticBrainzToCache:" + item.getOriginalUrl() + ":" + e.getMessage(), e);
            return false;
        }
    }

}
