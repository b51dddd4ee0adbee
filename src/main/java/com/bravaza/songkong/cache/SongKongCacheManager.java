package com.bravaza.songkong.cache;

import com.google.common.base.Strings;
import com.bravaza.songkong.action.EhCaching;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.ehcache.PersistentCacheManager;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.core.spi.service.StatisticsService;
import org.ehcache.impl.internal.statistics.DefaultStatisticsService;

/**
 * Class is used to create and access the Cache Manager.
 *
 */
public class SongKongCacheManager
{
    /**
     * Name of a lock file; getLockFile builds its own path and does not use this constant.
     */
    private static final String LOCK_FILE = "lock";

    /**
     * Created lazily by the getters and by close(), and replaced by createCacheManager().
     */
    private static PersistentCacheManager cacheManager;

    /**
     * Set together with cacheManager, so a non-null cacheManager means the statistics service
     * exists too.
     */
    private static StatisticsService statisticsService;

    /**
     * Get Cache Folder
     *
     * @return the folder where the Cache database will be created
     */
    public static File getCacheFolder()
    {
        // A user-chosen location wins; null or empty falls back to the platform default.
        String cacheFolder = UserOption.CACHE_LOCATION.getTextValue();
        if(!Strings.isNullOrEmpty(cacheFolder))
        {
            return new File(cacheFolder);
        }
        else
        {
            return Platform.getPlatformCacheFolder();
        }
    }

    /**
     * Get Old Location where Cache folder was previously stored
     *
     * @return old cache location
     */
    public static File getOldCacheFolder()
    {
        return new File(Platform.getPlatformDatabaseFolder(), "EhCache");
    }

    /**
     * Get Cache Sub Folder where the actual cache data will be stored
     *
     * @return the folder where the Cache files will actually be created
     */
    public static File getCacheSubFolder()
    {
        // Child "file" of the cache folder, which follows the current CACHE_LOCATION preference.
        return new File(SongKongCacheManager.getCacheFolder(), "file");
    }

    /**
     * Lock file
     *
     * @return the lock file within the cache folder
     */
    public static File getLockFile()
    {
        // Resolved against the current cache folder, so it moves when the location preference
        // changes.
        return new File(SongKongCacheManager.getCacheFolder(), ".lock");
    }

    /**
     * Create Cache manager
     */
    public static void createCacheManager()
    {
        try
        {
            SongKongCacheManager.statisticsService = new DefaultStatisticsService();
            // Persistence is bound to the cache folder read now, so a later change of location
            // only applies after rebuilding the manager.
            SongKongCacheManager.cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                    .with(CacheManagerBuilder.persistence(SongKongCacheManager.getCacheFolder()))
                    .using(SongKongCacheManager.statisticsService)
                    .build();
            // Any build or init failure is rethrown unchecked, so callers of the lazy getters get
            // a RuntimeException.
            cacheManager.init();
        }
        catch(Exception ex)
        {
            throw new RuntimeException("Unable to create SongKong Cache Manager:" + ex.getMessage(), ex);
        }
    }

    /**
     * Close Cache Manager
     */
    public static void close()
    {
        // If no manager exists yet, one is created and opened first, so close() always has a
        // manager to close.
        if(SongKongCacheManager.cacheManager == null)
        {
            SongKongCacheManager.createCacheManager();
        }
        SongKongCacheManager.cacheManager.close();
    }

    /**
     * Get Cache Manager
     *
     * @return Cache Manager
     */
    public static PersistentCacheManager getCacheManager()
    {
        // Lazily creates the manager on first use. There is no synchronisation, so concurrent
        // first calls could each build one.
        if(SongKongCacheManager.cacheManager == null)
        {
            SongKongCacheManager.createCacheManager();
        }
        return SongKongCacheManager.cacheManager;
    }

    public static StatisticsService getStatistics()
    {
        // The statistics service is only set when the manager is created, so this builds the
        // manager if needed.
        if(SongKongCacheManager.cacheManager == null)
        {
            SongKongCacheManager.createCacheManager();
        }
        return statisticsService;
    }



    /**
     * We need to do this if we need to move the Cache to a new location
     *
     * @param oldCacheFolder
     */
    public static void moveCache(File oldCacheFolder, String newCacheLocation)
    {
        try
        {
            // The order below matters: close the old manager, store the new location, then rebuild
            // the manager so it reads the new folder.
            MainWindow.logger.warning("Moving cache to: " + newCacheLocation);

            //Close the old Cache
            SongKongCacheManager.close();

            //Set up new Cache file, without activating yet
            UserOption.CACHE_LOCATION.getUserPref().setValue(newCacheLocation);
            //Tells cache manager to first reread preferences of new Cache Settings

            SongKongCacheManager.createCacheManager();

            //We have to do this to change our reference to the cache
            EhCaching.resetCache();

            // Deleting the old folder is best effort and happens only after the new cache is live.
            try
            {
                //Force garbage collect, in an attempt to get all db files closed
                System.gc();
                // The GC and pause give closed file handles time to be released before the
                // directory is removed.
                Thread.sleep(500);

                //Delete the old files
                MainWindow.logger.warning("Deleting old cache: " + oldCacheFolder);
                FileUtils.deleteDirectory(oldCacheFolder);
            }
            //Not a major problem if we cant delete old files, just log the error.
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.WARNING, "Cache location changed, but old cache could not be deleted: "+oldCacheFolder, ioe);
            }
        }
        catch(Exception ex)
        {
            // A failure here is logged, not thrown, so the caller cannot tell whether the move
            // happened.
            MainWindow.logger.log(Level.SEVERE, "Unable to change cache location", ex);
        }
    }
}
