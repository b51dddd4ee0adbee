/*
 * Shuts the application down without a GUI. It saves the window layout only when a main window
 * exists, then releases the licence, closes the Hibernate factory, pauses three seconds and closes
 * the cache. It returns 0 on success and 1 if any step throws, after logging the failure.
 */
package com.bravaza.songkong.action;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.logging.Level;

/**
 * Basic Exit on termination.
 */
public class ExitWithoutGui
{
    /**
     * Exit system
     */
    public int exit()
    {
        try
        {
            if (SongKong.mainWindow != null)
            {
                MainWindow.saveLayoutSettings();
            }
            LicenseVerifier.exitSongKong();
            HibernateUtil.closeFactory();
            try
            {
                // An interruption of this 3000 ms pause is ignored, so the cache is still closed.
                Thread.sleep(3000);
            }
            catch (Exception ignore)
            {

            }
            EhCaching.closeCache();
            return 0;
        }
        catch (Exception ex)
        {
            CmdLogger.log("songkong:server unable to shutdown:" + ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return 1;
        }
    }
}
