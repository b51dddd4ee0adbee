/*
 * Empties six tables of downloaded MusicBrainz, Discogs and AcoustID lookup data by running
 * truncate statements on one session, with no explicit transaction. Any failure is logged as a
 * warning and swallowed, so the caller is not told whether every table was emptied. Tables
 * truncated before the failing statement stay empty.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.logging.Level;

import org.hibernate.Session;

public class DeleteMusicBrainzData
{
    /**
     * Delete all downloaded wrapper data
     */
    public static void deleteOnlineDatabaseData()
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            MainWindow.logger.warning("start");
            // Each truncate runs as a separate statement in order, so a failure here stops the
            // remaining ones.
            session.createSQLQuery("truncate table MusicBrainzArtistWrapper").executeUpdate();
            session.createSQLQuery("truncate table MusicBrainzReleaseWrapper").executeUpdate();
            session.createSQLQuery("truncate table MusicBrainzReleaseGroupWrapper").executeUpdate();
            session.createSQLQuery("truncate table DiscogsReleaseWrapper").executeUpdate();
            session.createSQLQuery("truncate table AcoustidWrapper").executeUpdate();
            session.createSQLQuery("truncate table AcoustidRecordingIdPair").executeUpdate();
            MainWindow.logger.warning("end");
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING,"Failed getReleaseFromDatabase:"+e.getMessage(),e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }
}
