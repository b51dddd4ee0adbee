/*
 * Keeps MusicBrainz releases as marshalled strings keyed by release id, with entries under
 * ENTRY_SIZE_IN_MEM UTF-8 bytes in the heap-and-disk cache and larger ones in the disk-only cache.
 * Both addToCache forms apply that split, while get and isInCache search the heap-disk cache and
 * then the disk-only cache, so a reader need not know where a release went. addFromWeb tries the
 * search client first and, on no match, reads the release straight from MusicBrainz and converts
 * it before storing. createHeapDiskCache sizes the heap tier in entries from a share of the JVM's
 * maximum heap.
 */
package com.bravaza.songkong.cache;

import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.mb.exception.MbException;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzEntityConverter;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzGetQuerys;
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
 * Stores details from MusicBrainz Album Releases.
 */
public class MusicBrainzReleaseCache extends AlbunackCache<Release> {

    public static final String MUSICBRAINZ_RELEASE_CACHE = "MusicBrainzReleaseCache";

    public static final String MUSICBRAINZ_LARGE_RELEASE_CACHE = "MusicBrainzLargeReleaseCache";

    /**
     * Size limit in UTF-8 bytes for the heap-disk cache, also the per-entry size used to turn the
     * heap budget into an entry count.
     */
    public static final int ENTRY_SIZE_IN_MEM = 100000;


    /**
     * Constructor
     */
    private MusicBrainzReleaseCache() {
        super(MusicBrainzReleaseCache.MUSICBRAINZ_RELEASE_CACHE);
    }

    private static MusicBrainzReleaseCache instance = new MusicBrainzReleaseCache();

    public static MusicBrainzReleaseCache getInstanceOf() {
        if (instance == null) {
            instance = new MusicBrainzReleaseCache();
        }
        return instance;
    }

    /**
     * @return Cache name of both heap and disk part
     */
    @Override
    protected String getHeapDiskCacheName() {
        return MUSICBRAINZ_RELEASE_CACHE;
    }

    /**
     * @return Cache name of disk only items
     */
    @Override
    protected String getDiskOnlyCacheName() {
        return MUSICBRAINZ_LARGE_RELEASE_CACHE;
    }

    /**
     * Retrieve from MusicBrainz using id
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
        // isInCache checks both caches, so an id held in either one is never queried again; in
        // that case null is returned.
        if (!isInCache(releaseId)) {
            MusicBrainzSearchRelease search = new MusicBrainzSearchRelease();
            release = search.queryByReleaseId(releaseId, releaseId);
            if (release != null) {
                addToCache(release);
            } else {
                // The search client found nothing, so a second lookup reads the release with its
                // tracks directly from MusicBrainz.
                MainWindow.logger.log(Level.WARNING, "Query for MusicBrainz Album with Id:" + releaseId + " failed to find match");
                //Fall back to querying MusicBrainz directly
                try {
                    org.musicbrainz.mmd2.Release musicbrainzRelease = MusicBrainzGetQuerys.getMusicBrainzAlbumByIdWithTracks(releaseId);
                    if (musicbrainzRelease != null) {
                        MusicBrainzEntityConverter converter = new MusicBrainzEntityConverter();
                        // The MusicBrainz release is converted to the shared Release type so it
                        // can be marshalled and stored like a search result.
                        release = converter.convertRelease(musicbrainzRelease);
                        addToCache(release);
                    }
                }
                catch(MbException mbex) {
                    // Only MbException is caught here, and it leaves release null; other
                    // exceptions leave addFromWeb.
                    MainWindow.logger.log(Level.WARNING, "Query direct MusicBrainz Album with Id:" + releaseId + " failed to find match");
                }
                // Reached with release still null when both lookups failed, whether by a null
                // result or by MbException.
                if(release == null) {
                    MainWindow.logger.log(Level.WARNING, "Unable to find match " + releaseId + " in Albunack or MusicBrainz");
                }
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

                // Byte count decides the cache: 99,999 bytes stays in the heap-disk map, exactly
                // 100,000 goes to the disk-only map.
                if (serializedBytes.length < ENTRY_SIZE_IN_MEM) {
                    releasesMap.put(release.getId(), serializedRelease);
                } else {
                    largeReleasesMap.put(release.getId(), serializedRelease);
                }
            }

            // Both maps are built before either is written, so a marshalling failure stores
            // nothing; an empty map is skipped so a batch of one size class touches one cache.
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

            // put overwrites any release already under this id, so add is the path that avoids
            // rewriting a cached release.
            if (serializedBytes.length < ENTRY_SIZE_IN_MEM) {
                getHeapDiskCache().put(release.getId(), serializedRelease);
            } else {
                getDiskOnlyCache().put(release.getId(), serializedRelease);
            }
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
        // Megabytes allowed for the persistent disk pool of the heap-disk cache.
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
        // Returns null when neither cache holds the id; unlike addFromWeb, no network lookup is
        // made.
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
        // Both caches are checked first, so a release already in either is not marshalled or
        // written again.
        if (!isInCache(item.getId())) {
            addToCache(item);
        }
    }

    @Override
    protected void createHeapDiskCache() {
        // Example: a maximum heap of 2,147,483,648 bytes gives a budget of 107,374,182, capped to
        // 100,000,000, so 1000 entries; the smallest budget gives 100.
        int noOfEntries = (int) (calculateReleaseHeapCacheSize() / ENTRY_SIZE_IN_MEM);
        // Taken before createCache, so the entry count is reported only when no persistent store
        // was there before.
        boolean isAlreadyExists = isCachePersistentStoreExisting(getHeapDiskCacheName());
        // Values are marshalled strings; the disk pool persists across runs, and entries idle for
        // 30 days expire.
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
     * Heap budget in bytes: 5% of Runtime.maxMemory, clamped to between 10,000,000 and
     * 100,000,000; a maxMemory of Long.MAX_VALUE, reported when no limit is set, ends at the cap.
     */
    protected static long calculateReleaseHeapCacheSize() {
        long heap = Runtime.getRuntime().maxMemory();
        long  cacheSize = (long)(heap * 0.05);
        cacheSize = Math.max(cacheSize,10000000);
        cacheSize = Math.min(cacheSize,100000000);
        return cacheSize;
    }

}
