/*
 * Abstract base for caches that hold JAXB objects of the com.bravaza.musicschema package as XML
 * strings under string ids. Each instance owns a heap-and-disk Ehcache cache with 500 heap
 * entries, a disk size from getMaxDiskCacheSize and 30 days idle expiry, plus, when a subclass
 * names one, a disk-only cache with the same disk limit and expiry; the constructor creates both
 * through SongKongCacheManager. Reads use the heap/disk cache and unmarshal the stored XML with a
 * fresh Unmarshaller from the shared context, and getOrAdd falls back to the subclass's addFromWeb
 * on a miss. Subclasses supply the cache names, the add methods and the web fetch.
 */
package com.bravaza.songkong.cache;

import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.ui.MainWindow;

import java.io.File;
import java.io.StringReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.ehcache.Cache;
import org.ehcache.CachePersistenceException;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.core.statistics.CacheStatistics;
import org.ehcache.core.statistics.TierStatistics;

/**
 * Base class for caches that store items as XML, in memory and on disk
 */
public abstract class AlbunackCache<T> {

    /**
     * Values are XML text; getFromHeapDiskCache and getAllFromCache turn them back into T, and the
     * 500-entry heap limit counts these strings.
     */
    protected Cache<String, String> heapDiskCache;

    /**
     * Only created when getDiskOnlyCacheName is not null, so getFromDiskOnlyCache needs a subclass
     * that names a disk-only cache.
     */
    protected Cache<String, String> diskOnlyCache;

    /**
     * A single context for the com.bravaza.musicschema package is shared by every subclass. A
     * JAXBContext may be shared across threads, but an Unmarshaller may not, which is why each
     * read creates its own.
     */
    protected static JAXBContext jc;

    static {
        try {
            jc = JAXBContext.newInstance("com.bravaza.musicschema");
        }
        catch (JAXBException e) {
            // A failure here stops the class initialising, so no subclass can be loaded or used.
            throw new RuntimeException("Unable to create SongKong prepared statement:" + e.getMessage(), e);
        }

    }

    protected void createHeapDiskCache() {
        // The folder check must come before createCache, because creating a persistent cache makes
        // its folder and the check would then always succeed; the log therefore only fires for a
        // store that is new.
        boolean isAlreadyExists = isCachePersistentStoreExisting(getHeapDiskCacheName());
        heapDiskCache = SongKongCacheManager.getCacheManager().createCache(getHeapDiskCacheName(),
                CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, String.class, ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(500, EntryUnit.ENTRIES).disk(getMaxDiskCacheSize(), MemoryUnit.MB, true))
                        .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(30))));
        if (!isAlreadyExists) {
            // The logged 500 repeats the heap entry limit above, so the two must be changed
            // together.
            MainWindow.userInfoLogger.severe(String.format("Create HeapCache for %s:MaxNoOfEntries %d", getHeapDiskCacheName(), 500));
        }
    }

    protected void createDiskOnlyCache() {
        // A null name means the subclass has no disk-only cache, so diskOnlyCache stays null.
        if (getDiskOnlyCacheName() != null) {
            diskOnlyCache = SongKongCacheManager.getCacheManager().createCache(getDiskOnlyCacheName(),
                    CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, String.class, ResourcePoolsBuilder.newResourcePoolsBuilder()
                            .disk(getMaxDiskCacheSize(), MemoryUnit.MB, true))
                            .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(30))));
        }

    }

    /**
     * @param cacheName
     */
    protected AlbunackCache(String cacheName) {
        // Both creations call overridable name and size methods during construction, so those
        // overrides must not rely on the subclass's own fields, which are not yet set.
        createHeapDiskCache();
        createDiskOnlyCache();

    }

    /**
     * Read as megabytes for the disk tier of both caches; overriding it changes both.
     */
    protected int getMaxDiskCacheSize() {
        return 1000;
    }

    public void init() {

    }

    public void emptyCaches() {
        try {
            // Each cache is destroyed, which removes its disk data, and recreated under the same
            // name; if destroying the heap/disk cache throws, the disk-only cache is left
            // untouched and the error is recorded.
            SongKongCacheManager.getCacheManager().destroyCache(getHeapDiskCacheName());
            createHeapDiskCache();
            if (getDiskOnlyCacheName() != null) {
                SongKongCacheManager.getCacheManager().destroyCache(getDiskOnlyCacheName());
                createDiskOnlyCache();
            }
        } catch (CachePersistenceException cpe) {
            Errors.addError("Problem emptying cache for" + getHeapDiskCacheName() + ":" + cpe.getMessage(), cpe);
        }
    }

    protected abstract String getHeapDiskCacheName();

    /**
     * @return name of the disk only cache, or null if there is none
     */
    protected String getDiskOnlyCacheName() {
        return null;
    }

    protected Cache<String, String> getHeapDiskCache() {
        return heapDiskCache;
    }

    protected Cache<String, String> getDiskOnlyCache() {
        return diskOnlyCache;
    }

    /**
     * Summary of the heap/disk cache statistics per tier
     */
    public String statusHeapDiskCache() {
        StringBuilder sb = new StringBuilder();

        CacheStatistics ehCacheStat = SongKongCacheManager.getStatistics().getCacheStatistics((getHeapDiskCacheName()));
        sb.append("CacheName:" + getHeapDiskCacheName());

        Map<String, TierStatistics> map = ehCacheStat.getTierStatistics();
        // Adds one segment per tier the statistics report, each with that tier's allocated size
        // and its own counts.
        for(Map.Entry<String,TierStatistics>next:map.entrySet()) {
            TierStatistics stats = next.getValue();
            sb.append(":" + next.getKey() + ":Size:" + bytesToMB(stats.getAllocatedByteSize()));
            sb.append(":Put:" + stats.getPuts() + ":Hit:"
                    + stats.getHits() + ":Miss:" + stats.getMisses() + ":Evictions:"
                    + stats.getEvictions() + ":Removals:" + stats.getRemovals());
        }
        return sb.toString();
    }

    public static String bytesToMB(long bytes) {
        // Divides as a double by 1024*1024, so 1572864 bytes gives "1.50 Mb".
        return String.format("%.2f Mb", (double)bytes/ (1024*1024));
    }

    /**
     * The disk-only statistics are only cleared when that cache exists, since the manager has no
     * statistics under a null name.
     */
    public void clearCacheStatistics() {
        SongKongCacheManager.getStatistics().getCacheStatistics(getHeapDiskCacheName()).clear();
        if (getDiskOnlyCacheName() != null) {
            SongKongCacheManager.getStatistics().getCacheStatistics(getDiskOnlyCacheName()).clear();
        }
    }


    public void add(T item) {
        // The boolean from the subclass's addToCache is dropped here.
        addToCache(item);
    }

    /**
     * @param id
     * @return
     * @throws NetworkRetriesExceededException
     */
    protected abstract T addFromWeb(String id) throws NetworkRetriesExceededException;

    /**
     * Retrieve either the cached result or add and retrieve cached result if not present.
     *
     * @param id
     * @return the cached result
     * @throws NetworkRetriesExceededException
     */
    public T getOrAdd(String id) throws NetworkRetriesExceededException {
        // A miss covers both an absent and an expired id; the item from addFromWeb is returned as
        // is, and whether it is also cached depends on the subclass.
        T item = get(id);
        if (item == null) {
            item = addFromWeb(id);
        }
        return item;
    }

    /**
     * Retrieve either the cached result or null
     *
     * @param id
     * @return
     */
    public T get(String id) {
        // Looks only in the heap/disk cache; entries kept solely in the disk-only cache are
        // reached through getFromDiskOnlyCache.
        return getFromHeapDiskCache(id);
    }

    public boolean isInCache(String id) {
        // Checks the heap/disk cache only, matching what get reads.
        return getHeapDiskCache().containsKey(id);
    }

    protected T getFromHeapDiskCache(String id) {
        String item = getHeapDiskCache().get(id);
        try {
            // A miss returns null without building an Unmarshaller.
            if (item == null) {
                return null;
            }

            Unmarshaller um = jc.createUnmarshaller();
            T unmarshalled  = (T)um.unmarshal(new StringReader(item));

            return unmarshalled;
        } catch (Exception e) {
            // Any unmarshal failure, such as XML that no longer fits the schema, is logged and
            // rethrown unchecked, so callers get a RuntimeException rather than null.
            MainWindow.logger.log(Level.WARNING, "Failed getFromCache:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    protected T getFromDiskOnlyCache(String id) {
        // Same decoding as getFromHeapDiskCache, but reading the disk-only cache.
        String item = getDiskOnlyCache().get(id);
        try {
            if (item == null) {
                return null;
            }
            Unmarshaller um = jc.createUnmarshaller();
            T unmarshalled  = (T)um.unmarshal(new StringReader(item));

            return unmarshalled;
        } catch (Exception e) {
            MainWindow.logger.log(Level.WARNING, "Failed getFromCache:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Add collection of items to cache
     *
     * @param item
     * @return true if no errors occured
     */
    public abstract boolean addToCache(List<T> item);

    /**
     * Add item to cache
     *
     * @param item
     * @return true if no errors occured
     */
    protected abstract boolean addToCache(T item);

    public Map<String, T> getAllFromCache(Set<String> ids)  {
        // Ids missing from the cache are left out of the result, so asking for {a, b, c} with only
        // a cached returns a map holding just a; one Unmarshaller serves the whole loop because it
        // stays on this thread.
        Map<String, T> finalResults = new HashMap<>(ids.size());
        Map<String, String> results = getHeapDiskCache().getAll(ids);
        try {
            Unmarshaller um = jc.createUnmarshaller();
            for(Map.Entry<String,String>next:results.entrySet()) {
                // getAll maps ids not in the cache to null
                if (next.getValue() == null) {
                    continue;
                }
                T unmarshalled = (T) um.unmarshal(new StringReader(next.getValue()));
                finalResults.put(next.getKey(),unmarshalled);
            }
            return finalResults;
        } catch (Exception e) {
            // One entry that fails to unmarshal aborts the whole batch, so no partial map is
            // returned.
            MainWindow.logger.log(Level.WARNING, "Failed getFromCache:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    protected boolean isCachePersistentStoreExisting(String cacheName) {
        File cacheRoot = SongKongCacheManager.getCacheSubFolder();
        // Matches any folder in the cache root whose name is the cache name, an underscore and
        // anything after it.
        File[] matches = cacheRoot.listFiles((java.io.File file) -> file.isDirectory() && file.getName().startsWith(cacheName+"_"));
        // listFiles gives null when the root is missing or unreadable, which counts here as no
        // existing store.
        return matches != null && matches.length > 0;
    }


}
