/*
 * Stores and queries, per report, which songs matched a Discogs release. Save methods turn each
 * Song or SongFile into a MatchedToDiscogs row holding the release id parsed from the song's
 * Discogs URL, its title, disc and track fields, and the keys of its cover images. The single-song
 * and group savers first delete the rows already stored for the same recNos in the current report,
 * so an update replaces those rows. Finders either open and close their own session or use the
 * caller's; on JDBC or Hibernate errors they roll back and return an empty list or null, while
 * some rethrow other exceptions as RuntimeException. updateProgressAndCounts adjusts the progress
 * counters and each song's matched bitmask once a group has matched.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.HibernateWriter;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.MatchedToDiscogs;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SharedSessionContract;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.GenericJDBCException;

/**
 * Perform Database Transactions relating to finding Songs that have matched up to a Discogs release
 */
public class MatchedToDiscogsCache extends MatchedToReleaseCache
{
    /**
     * Save a single song where the track matches to a discogs release
     *
     * @param session
     * @param song
     * @param reportId
     */
    public static void saveMatchedToRelease(Session session, Song song, Integer reportId)
    {
        //Only delete existing entry if supplied song id has a previous entry in report. This should only ever be an 
        //an update on an existing file.
        List<Integer> recNos = new ArrayList<>();
        // The existing rows are looked up in the current report from ReportCache, not in the
        // reportId argument. When the two differ, the old rows of the current report are deleted
        // while the new row goes to reportId.
        recNos.add(song.getRecNo());
        List<MatchedToDiscogs> oldMatches = findReportByReportIdAndRecNos(session, ReportCache.getCurrentReportId(session), recNos);

        for (MatchedToDiscogs match : oldMatches)
        {
            // Deleting first keeps a re-saved song from having two rows for the same report and
            // recNo. findReportByReportIdAndRecNo depends on that, because it expects a unique
            // result.
            session.delete(match);
        }

        List<Song> songs = new ArrayList<>();
        songs.add(song);
        // Wrapping the song in a list reuses the bulk saver, so both paths build rows the same
        // way.
        saveMatchedToRelease(session, songs, reportId);
    }

    /**
     * Save songs that where the track matches to a discogs release
     *
     * @param session
     * @param songs
     * @param reportId
     */
    public static void saveMatchedToRelease(Session session, List<Song> songs, Integer reportId)
    {
        // One timestamp, shared by all rows saved in this call.
        Date newDate = new Date();
        for (Song song : songs)
        {
            MatchedToDiscogs mtd = new MatchedToDiscogs();
            mtd.setRecNo(song.getRecNo());
            mtd.setFilename(song.getFilename());
            // The Discogs release id is parsed from the song's release-site URL;
            // findReportByReportId and findSongMatchedToReleaseByReportId skip rows where it ends
            // up null.
            mtd.setDiscogsId(DiscogsUpdate.parseReleaseId(song.getUrlDiscogsReleaseSite()));
            mtd.setReportId(reportId);
            mtd.setLastModified(newDate);

            mtd.setTitle(substringValue(song.getTitle(), 1000));
            // Disc number, track number and track total use a substringValue limit of 10, while
            // title and artist credit use 1000.
            mtd.setDiscNo(substringValue(song.getDiscNo(), 10));
            mtd.setTrackNo(substringValue(song.getTrack(), 10));
            mtd.setTrackTotal(substringValue(song.getTrackTotal(), 10));
            mtd.setArtistCredit(substringValue(song.getArtist(), 1000));

            // Only album-artist and front-cover art are kept, storing the art's data key, and any
            // other image type is ignored. If a song has several images of the same type, the last
            // one in iteration order wins.
            for (CoverArt ca : song.getCoverArts())
            {
                if (ca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mtd.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                {
                    mtd.setReleaseImageUrl(ca.getDataKey());
                }
            }
            // saveOrUpdate on this freshly built entity schedules an insert in the caller's
            // session; nothing is committed here.
            session.saveOrUpdate(mtd);
        }
    }

    /**
     * Insert song files where the track matches to a discogs release
     *
     * @param session
     * @param songs
     * @param reportId
     */
    public static void saveSongFilesMatchedToRelease(SharedSessionContract session, List<SongFile> songs, Integer reportId)
    {
        // Takes a SharedSessionContract so it works with either a Session or a StatelessSession.
        // Its field mapping mirrors the Song-based saver, so the two must be changed together.
        Date newDate = new Date();
        for (SongFile song : songs)
        {
            MatchedToDiscogs mtd = new MatchedToDiscogs();
            mtd.setRecNo(song.getRecNo());
            mtd.setFilename(song.getFilename());
            mtd.setDiscogsId(DiscogsUpdate.parseReleaseId(song.getUrlDiscogsReleaseSite()));
            mtd.setReportId(reportId);
            mtd.setLastModified(newDate);

            mtd.setTitle(substringValue(song.getTitle(), 1000));
            mtd.setDiscNo(substringValue(song.getDiscNo(), 10));
            mtd.setTrackNo(substringValue(song.getTrack(), 10));
            mtd.setTrackTotal(substringValue(song.getTrackTotal(), 10));
            mtd.setArtistCredit(substringValue(song.getArtist(), 1000));
            for (CoverArtFile ca : song.getCoverArts())
            {
                if (ca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mtd.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if (ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                {
                    mtd.setReleaseImageUrl(ca.getDataKey());
                }
            }
            // Rows go through HibernateWriter.insert because SharedSessionContract itself offers
            // neither save nor saveOrUpdate.
            HibernateWriter.insert(session, mtd);
        }
    }

    /**
     * Find all entries in a report that have a discogs id, ordered by Record Number
     *
     * @param reportId
     * @return
     */
    public static List<MatchedToDiscogs> findReportByReportId(int reportId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // Restricted to this report and to rows with a non-null discogsId, sorted by recNo,
            // with a 300-second query timeout.
            List<MatchedToDiscogs> matchedToDiscogs = session.createCriteria(MatchedToDiscogs.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.isNotNull("discogsId"))
                    .addOrder(Order.asc("recNo"))
                    .list();
            return matchedToDiscogs;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        }
        catch (Exception ex)
        {
            // Other exceptions are only logged, with no rollback, and end in the empty list below.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }

        return Collections.emptyList();
    }

    /**
     * Find all entries for the given report and a series of recnos
     *
     * @return
     */
    public static List<MatchedToDiscogs> findReportByReportIdAndRecNos(Session session, int reportId, List<Integer> recNos)
    {
        try
        {
            // Uses the caller's session and leaves it open. A HibernateException other than
            // GenericJDBCException has no handler of its own here, so the general catch rolls it
            // back and rethrows it.
            List<MatchedToDiscogs> matchedToDiscogs = session.createCriteria(MatchedToDiscogs.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.in("recNo", recNos))
                    .list();
            return matchedToDiscogs;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (Exception e)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        // Reached only when the JDBC handler returns normally.
        return Collections.emptyList();
    }

    /**
     * Find entry for the given report and recno
     *
     * @return
     */
    public static MatchedToDiscogs findReportByReportIdAndRecNo(Session session, int reportId, Integer recNo)
    {
        try
        {
            // uniqueResult returns null when no row matches. It throws a HibernateException when
            // more than one row matches, which the handler below turns into a null return after
            // rollback.
            MatchedToDiscogs matchedToDiscogs = (MatchedToDiscogs) session.createCriteria(MatchedToDiscogs.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.eq("recNo", recNo))
                    .uniqueResult();
            return matchedToDiscogs;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        }
        catch (Exception e)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Used to save matched to release info when a group of songs all on the same release
     *
     * @param session
     * @param songs
     */
    public static void saveMatchInfoForRelease(Session session, List<Song> songs)
    {
        //Delete songs as we will now replace with an entry with a discogid
        List<Integer> recNos = new ArrayList<>();
        // Every recNo is gathered first, so the old rows for the whole group are found by one
        // query rather than one query per song.
        for (Song song : songs)
        {
            recNos.add(song.getRecNo());
        }
        //Only delete existing entry if supplied song id has a previous entry in report. This should only ever be an
        //an update on an existing file.
        List<MatchedToDiscogs> oldMatches = findReportByReportIdAndRecNos(session, ReportCache.getCurrentReportId(session), recNos);

        for (MatchedToDiscogs match : oldMatches)
        {
            session.delete(match);
        }
        // Unlike the single-song saver, both the delete and the save use the current report id, so
        // the old and new rows belong to the same report.
        saveMatchedToRelease(session, songs, ReportCache.getCurrentReportId(session));
    }

    /**
     * @param reportId
     * @param discogsId
     * @return list of matches.
     */
    public static List<MatchedToDiscogs> findReportByReportIdAndDiscogsReleaseId(int reportId, String discogsId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // The tracks of one release come back sorted by disc number, then by track number.
            List<MatchedToDiscogs> matchedToDiscogs = session.createCriteria(MatchedToDiscogs.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.eq("discogsId", discogsId))
                    .addOrder(Order.asc("discNo"))
                    .addOrder(Order.asc("trackNo"))
                    .list();
            return matchedToDiscogs;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        }
        catch (Exception e)
        {
            // A general failure is rolled back and rethrown here, but the finally block still
            // closes the session.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return Collections.emptyList();
    }

    /**
     * Update counters
     *
     * @param songs
     */
    public static void updateProgressAndCounts(Set<Song> songs)
    {
        // The group counter rises once per call, and the song counter rises by the number of songs
        // in the set.
        Counters.getGroupMatchedDiscogs().increment();
        Counters.getSongMatchedDiscogs().add(songs.size());

        for (Song song : songs)
        {
            //Song now counts as matched to a discogs release rather than only to acoustid
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            // Example: a song with only ACOUSTID_SONG set decrements the only-acoustid counter,
            // ends with only DISCOGS_RELEASE set and increments the matched-release counter. A
            // song that already has MUSICBRAINZ_RELEASE set gains the Discogs bit but leaves the
            // release counter alone.
            if (matched.testBit(Matched.ACOUSTID_SONG.getBitNo()))
            {
                Counters.getSongOnlyMatchedAcoustid().decrement();
            }
            matched = matched.setBit(Matched.DISCOGS_RELEASE.getBitNo());
            matched = matched.clearBit(Matched.ACOUSTID_SONG.getBitNo());
            // The new bitmask is set only on the in-memory Song; this method does not persist it.
            song.setMatched(matched.intValue());
            // The DISCOGS_RELEASE bit is not part of this test, so calling again with the same
            // songs increments the release counter again.
            if (!(matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()) || matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo())))
            {
                Counters.getSongMatchedRelease().increment();
            }
        }
        SongKong.refreshProgress(6);
    }

    /**
     * Find just list of song ids
     *
     * @param reportId
     * @return
     */
    public static List<Integer> findSongMatchedToReleaseByReportId(int reportId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // Returns just the recNos of this report's rows that have a Discogs id, in recNo
            // order.
            List<Integer> matchedToDiscogs = session.createCriteria(MatchedToDiscogs.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.isNotNull("discogsId"))
                    .setProjection(Projections.property("recNo"))
                    .addOrder(Order.asc("recNo"))
                    .list();
            return matchedToDiscogs;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + he.getMessage());
            ExceptionHandling.handleHibernateException(he);
        }
        catch (Exception ex)
        {
            // Unlike MatchedToAllMusicGuideCache.findSongMatchedToReleaseByReportId, this method
            // rolls back on a general exception before logging it, and it still returns the empty
            // list.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }

        return Collections.emptyList();
    }
}
