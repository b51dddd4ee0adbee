/*
 * Records one SongProcessed row for each song a report handles, holding its recNo, filename and
 * album, album artist, artist, composer and work text, and reads those rows back by report id. The
 * two saveSong overloads pull the same fields from a Song or a SongFile, tag them with the current
 * report id from ReportCache, and pass everything to save, which inserts through the caller's
 * session. Lookups run on a stateless session; the findByReportId overload without a session opens
 * and closes its own session around the other overload.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.HibernateWriter;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.SongProcessed;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.List;
import java.util.logging.Level;

import org.hibernate.Criteria;
import org.hibernate.SharedSessionContract;
import org.hibernate.StatelessSession;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Saves and loads the key values (recno, filename, album, artists, composer, work) of songs
 * processed by a report.
 */
public class SongProcessedCache
{
    /**
     * Save the key values
     * @param reportId
     * @param recNo
     * @param album
     * @param artist
     * @param work
     */
    public static void save(SharedSessionContract session, Integer reportId, Integer recNo,String fileName, String album,String albumArtist, String artist, String composer, String work)
    {
        // A new entity is built on each call and inserted through HibernateWriter using the
        // session the caller supplied.
        SongProcessed sc = new SongProcessed();
        sc.setReportId(reportId);
        sc.setRecNo(recNo);
        sc.setFilename(fileName);
        sc.setAlbumName(album);
        sc.setAlbumArtist(albumArtist);
        sc.setArtist(artist);
        sc.setComposer(composer);
        sc.setWork(work);
        HibernateWriter.insert(session, sc);
    }

    /**
     * Save processed song
     * @param song
     */
    public static void saveSong(SharedSessionContract session, Song song)
    {
        // The report id is looked up through the same session on each save. ALBUM_ARTIST and
        // ARTIST go through the space-separated getter, while ALBUM, COMPOSER and WORK use the
        // single-value getter.
        save(
                session,
                ReportCache.getCurrentReportId(session),
                song.getRecNo(),
                song.getFilename(),
                song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                song.getFieldValueOrEmptyString(SongFieldKey.WORK)
        );
    }

    /**
     * Save processed song from a songfile
     * @param song
     */
    public static void saveSong(SharedSessionContract session, SongFile song)
    {
        // Uses the same field mapping as the Song overload, so rows saved from a SongFile have the
        // same layout as rows saved from a Song.
        save(
                session,
                ReportCache.getCurrentReportId(session),
                song.getRecNo(),
                song.getFilename(),
                song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                song.getFieldValueOrEmptyString(SongFieldKey.WORK)
        );
    }

    /**
     * Find recnos of processed songs for the provided report Id, ordered by filename
     *
     * @param reportId
     * @return
     */
    public static List<Integer> findRecnosByReportId(StatelessSession session, int reportId)
    {
        //Builds list of recnos

        List<Integer> result =
                session.createCriteria(SongProcessed.class)
                        .setTimeout(300)
                        .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                        .add(Restrictions.eq("reportId", reportId))
                        .setProjection(Projections.property("recNo"))
                        .addOrder(Order.asc("filename"))
                        .list();

        // The projection returns only the recNo column, so the list holds Integers ordered by
        // filename rather than SongProcessed entities.
        return result;
    }

    /**
     * Find processed songs based on report id
     *
     * @param reportId
     * @return
     */
    public static List<SongProcessed> findByReportId(int reportId)
    {
        StatelessSession session = null;
        try
        {
            // The stateless session is closed in the finally block whether or not the lookup
            // throws.
            session =HibernateUtil.getStatelessSession();
            return findByReportId(session, reportId);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Find processed songs based on report id using the given session
     */
    public static List<SongProcessed> findByReportId(StatelessSession session,int reportId)
    {
        try
        {
            // Returns every row for the report in no fixed order, since no ordering is added.
            Criteria c = session.createCriteria(SongProcessed.class)
                    .setTimeout(300)
                    .add(Restrictions.eq("reportId", reportId));
            List<SongProcessed> songProcessedList = c.list();
            return songProcessedList;
        }
        catch (Exception e)
        {
            // Any failure is logged and rethrown wrapped in a RuntimeException, so callers get no
            // empty or null result.
            MainWindow.logger.log(Level.SEVERE, "Failed to get SongDiffsFromDb:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
    

}
