/*
 * Keeps Discogs releases as marshalled strings keyed by release id, split across two caches by
 * size: those under ENTRY_SIZE_IN_MEM bytes in UTF-8 go to the heap-and-disk cache, larger ones to
 * the disk-only cache. Both writers apply the same split, and get and isInCache look in the
 * heap-disk cache first and then the disk-only one, so a release is found whichever cache took it.
 * createHeapDiskCache replaces the inherited setup so the heap tier holds a number of entries
 * derived from the JVM's maximum heap. addFromWeb fetches a missing release from Discogs and
 * stores it through addToCache.
 */
package com.bravaza.songkong.cache;

import com.bravaza.jthinksearch.client.DiscogsSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.Marshaller;

import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;

/**
 * Stores details from Discogs Album Releases.
 */
public class DiscogsReleaseCache extends AlbunackCache<Release> {
    public static final String DISCOGS_RELEASE_CACHE = "DiscogsReleaseCache";

    public static final String DISCOGS_LARGE_RELEASE_CACHE = "DiscogsLargeReleaseCache";

    /**
     * Threshold in UTF-8 bytes of a marshalled release, and also the size assumed per heap entry
     * when createHeapDiskCache turns the heap budget into an entry count.
     */
    public static final int ENTRY_SIZE_IN_MEM = 100000;

    /**
     * Constructor
     */
    private DiscogsReleaseCache() {
        super(DiscogsReleaseCache.DISCOGS_RELEASE_CACHE);
    }

    private static DiscogsReleaseCache instance = new DiscogsReleaseCache();

    public static DiscogsReleaseCache getInstanceOf() {
        if (instance == null) {
            instance = new DiscogsReleaseCache();
        }
        return instance;
    }

    /**
     * @return Cache name of both heap and disk part
     */
    @Override
    protected String getHeapDiskCacheName() {
        return DISCOGS_RELEASE_CACHE;
    }

    /**
     * @return Cache name of disk only items
     */
    @Override
    protected String getDiskOnlyCacheName() {
        return DISCOGS_LARGE_RELEASE_CACHE;
    }

    /**
     * Retrieve from Discogs using id
     * <p>
     *
     * @param releaseId
     * @return
     * @throws NetworkRetriesExceededException
     */
    @Override
    protected Release addFromWeb(String releaseId) throws NetworkRetriesExceededException {
        //Do nothing if the task has been stopped
        if (SongKong.isStopTask()) {
            return null;
        }

        SongKong.checkIn();

        MainWindow.logger.warning("AddFromWeb:" + releaseId);
        Release release = null;
        if (!getHeapDiskCache().containsKey((releaseId))) {
            DiscogsSearchRelease search = new DiscogsSearchRelease();
            // Integer.valueOf throws NumberFormatException for an id that is not a decimal
            // integer; only the heap-disk cache was checked above, so an id held only in the
            // disk-only cache is queried again.
            release = search.queryByReleaseId(releaseId, Integer.valueOf(releaseId));
            if (release != null) {
                addToCache(release);
            } else {
                MainWindow.logger.log(Level.WARNING, "Query for Album with Id:" + releaseId + " failed to find match");
            }
            return release;
        }
        return release;
    }

    /**
     * Add items to cache
     *
     * @param releases
     * @return
     */
    @Override
    public boolean addToCache(List<Release> releases) {
        try {
            Marshaller    m = jc.createMarshaller();
            Map<String, String> releasesMap = new HashMap<String, String>();
            Map<String, String> largeReleasesMap = new HashMap<String, String>();

            for (Release release : releases) {

                StringWriter sw = new StringWriter();

                m.marshal(release, sw);
                sw.flush();
                String serializedRelease = sw.toString();
                byte[] serializedBytes = serializedRelease.getBytes(StandardCharsets.UTF_8);

                // Measured in bytes, not characters: a release of 99,999 bytes goes to the
                // heap-disk map, one of exactly 100,000 goes to the disk-only map.
                if (serializedBytes.length < ENTRY_SIZE_IN_MEM) {
                    releasesMap.put(release.getId(), serializedRelease);
                } else {
                    largeReleasesMap.put(release.getId(), serializedRelease);
                }
            }

            // Both maps are complete before either write, so a marshalling failure writes nothing;
            // an empty map is skipped, so an all-small or all-large batch touches only one cache.
            if (releasesMap.size() > 0) {
                getHeapDiskCache().putAll(releasesMap);
            }

            if (largeReleasesMap.size() > 0) {
                getDiskOnlyCache().putAll(largeReleasesMap);
            }

            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddReleaseToDatabase:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Add item to cache
     *
     * @param release
     * @return
     */
    @Override
    protected boolean addToCache(Release release) {
        try {
            StringWriter sw = new StringWriter();
            Marshaller m = jc.createMarshaller();

            m.marshal(release, sw);
            sw.flush();
            String serializedRelease = sw.toString();
            byte[] serializedBytes = serializedRelease.getBytes(StandardCharsets.UTF_8);

            // Here put replaces any entry already under this id, unlike the artist caches which
            // use putIfAbsent.
            if (serializedBytes.length < ENTRY_SIZE_IN_MEM) {
                getHeapDiskCache().put(release.getId(), serializedRelease);
            } else {
                getDiskOnlyCache().put(release.getId(), serializedRelease);
            }
            MainWindow.logger.info("Added to db release:" + release.getId() + ":" + release.getTitle());
            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddReleaseToDatabase:" + release.getId() + ":" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * @return the max disk cache size in meg
     */
    @Override
    protected int getMaxDiskCacheSize() {
        // Megabytes given to the persistent disk pool of the heap-disk cache.
        return 5000;
    }

    /**
     * Allow for large object cache if oversized
     *
     * @param id
     * @return Item from cache using id as key to cache, if not found in heapCache then check OversizedItemCache
     * <p>
     */
    @Override
    public Release get(String id) {
        // A miss in both caches returns null; this lookup never goes to the web.
        Release item = getFromHeapDiskCache(id);
        if (item == null) {
            item = getFromDiskOnlyCache(id);
        }
        return item;
    }

    @Override
    public boolean isInCache(String id) {
        return getHeapDiskCache().containsKey((id)) || getDiskOnlyCache().containsKey((id));
    }

    /**
     * Add item to cache, checks if already in cache
     *
     * @param item
     */
    @Override
    public void add(Release item) {
        // isInCache covers both caches, so a release stored in either one is not marshalled again.
        if (!isInCache(item.getId())) {
            addToCache(item);
        }
    }

    @Override
    protected void createHeapDiskCache() {
        // Example: a maximum heap of 1,073,741,824 bytes gives a budget of 53,687,091, which is
        // inside the clamp, so 536 entries; the clamp keeps the count between 100 and 1000.
        int noOfEntries = (int) (calculateReleaseHeapCacheSize() / ENTRY_SIZE_IN_MEM);
        // Read before createCache, so the size message is logged only when no persistent store
        // existed beforehand.
        boolean isAlreadyExists = isCachePersistentStoreExisting(getHeapDiskCacheName());
        // The disk pool is persistent, and an entry not accessed for 30 days expires.
        heapDiskCache = SongKongCacheManager.getCacheManager()
                .createCache(getHeapDiskCacheName(),
                        CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, String.class,
                                ResourcePoolsBuilder.newResourcePoolsBuilder()
                                        .heap(noOfEntries, EntryUnit.ENTRIES)
                                        .disk((long) getMaxDiskCacheSize(), MemoryUnit.MB, true)
                        )
                                .withExpiry(ExpiryPolicyBuilder.timeToIdleExpiration(Duration.ofDays(30)))
                );
        if (!isAlreadyExists) {
            MainWindow.userInfoLogger.severe(String.format("Create HeapCache for %s:MaxNoOfEntries %d",getHeapDiskCacheName(),noOfEntries));
        }
    }

    /**
     * Heap budget in bytes: 5% of Runtime.maxMemory, raised to at least 10,000,000 and capped at
     * 100,000,000; when maxMemory reports Long.MAX_VALUE because no limit is set, the cap applies.
     */
    protected static long calculateReleaseHeapCacheSize() {
        long heap = Runtime.getRuntime().maxMemory();
        long  cacheSize = (long)(heap * 0.05);
        cacheSize = Math.max(cacheSize,10000000);
        cacheSize = Math.min(cacheSize,100000000);
        return cacheSize;
    }


}
