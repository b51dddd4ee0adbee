/*
 * Records, for a report, which songs matched a release taken from one of four sources: Uniti Core
 * data, an AllMusicGuide disc, CDDB info or user-edited album data. It also reads those records
 * back. Each save method builds one MatchedToAllMusicGuide row per SongWrapper, copying the
 * release title and artist from the source and the song fields from the wrapper. It saves the rows
 * through the caller's session without committing, so the caller owns the transaction. The two
 * report-wide finders open and close their own session, while the recNo finder works in the
 * caller's session and leaves it open.
 */
package com.bravaza.songkong.db;

import com.google.common.base.Strings;
import com.bravaza.amgschema.Disc;
import com.bravaza.amguseredits.Album;
import com.bravaza.songkong.analyse.naim.CddbInfo;
import com.bravaza.songkong.analyse.naim.SongWrapper;
import com.bravaza.songkong.analyse.naimuniticore.NaimCoreUpdateSong;
import com.bravaza.songkong.analyse.naimuniticore.UnitiCore;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.MatchedToAllMusicGuide;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.GenericJDBCException;

/**
 * Perform Database Transactions relating to finding Songs that have matched up to an AllMusicGuide release
 */
public class MatchedToAllMusicGuideCache extends MatchedToReleaseCache
{
    /**
     * Save Uniti Core release info to the database
     *
     * @param session
     * @param songWrappers
     * @param json
     * @param reportId
     * @param ncus
     */
    public static void saveMatchedToReleaseFromUnitiCore(Session session, List<SongWrapper> songWrappers, UnitiCore json, Integer reportId, NaimCoreUpdateSong ncus)
    {
        // One timestamp is taken before the loop, so every row saved by this call shares the same
        // lastModified value.
        Date newDate = new Date();
        for (SongWrapper songWrapper : songWrappers)
        {
            MatchedToAllMusicGuide matchInfo = new MatchedToAllMusicGuide();
            matchInfo.setRecNo(songWrapper.getRecNo());
            matchInfo.setFilename(songWrapper.getSong().getFilename());
            matchInfo.setReportId(reportId);
            matchInfo.setLastModified(newDate);
            // Release title and artist are read from ncus against the json data and are the same
            // for every wrapper; each is passed through substringValue with a limit of 1000.
            matchInfo.setReleaseTitle(substringValue(ncus.getAlbum(json), 1000));
            matchInfo.setReleaseArtist(substringValue(ncus.getAlbumArtist(json), 1000));
            //Song Title
            matchInfo.setTitle(substringValue(songWrapper.getTitle(), 1000));
            matchInfo.setTrackNo(songWrapper.getTrackNo());
            matchInfo.setTrackTotal(songWrapper.getSong().getTrackTotal());
            matchInfo.setArtist(songWrapper.getArtist());

            //If no track number order is not significant so assign a random guid
            if (Strings.isNullOrEmpty(matchInfo.getTrackNo()))
            {
                matchInfo.setRandomGuid(UUID.randomUUID().toString());
            }
            // save only makes the row persistent in the caller's session; no flush or commit is
            // issued here.
            session.save(matchInfo);
        }
    }

    /**
     * Save AllMusicGuide release info to the database
     *
     * @param session
     * @param songWrappers
     * @param disc
     * @param reportId
     */
    public static void saveMatchedToReleaseFromAmgDisc(Session session, List<SongWrapper> songWrappers, Disc disc, Integer reportId)
    {
        Date newDate = new Date();
        for (SongWrapper songWrapper : songWrappers)
        {
            MatchedToAllMusicGuide matchInfo = new MatchedToAllMusicGuide();
            matchInfo.setRecNo(songWrapper.getRecNo());
            matchInfo.setFilename(songWrapper.getSong().getFilename());
            matchInfo.setReportId(reportId);
            matchInfo.setLastModified(newDate);
            matchInfo.setReleaseTitle(substringValue(disc.getTitle(), 1000));
            matchInfo.setReleaseArtist(substringValue(disc.getArtistName(), 1000));
            // Only this save method also stores the disc's catalog number on each row.
            matchInfo.setCatNo(disc.getCatalogIDNumber());
            //Song Title
            matchInfo.setTitle(substringValue(songWrapper.getTitle(), 1000));
            matchInfo.setTrackNo(songWrapper.getTrackNo());
            matchInfo.setTrackTotal(songWrapper.getSong().getTrackTotal());
            matchInfo.setArtist(songWrapper.getArtist());
            //If no track number order is not significant so assign a random guid
            if (Strings.isNullOrEmpty(matchInfo.getTrackNo()))
            {
                matchInfo.setRandomGuid(UUID.randomUUID().toString());
            }
            session.save(matchInfo);
        }
    }

    /**
     * Save cddb release info to the database
     *
     * @param session
     * @param songWrappers
     * @param cddb
     * @param reportId
     */
    public static void saveMatchedToReleasefromCddb(Session session, List<SongWrapper> songWrappers, CddbInfo cddb, Integer reportId)
    {
        Date newDate = new Date();
        for (SongWrapper songWrapper : songWrappers)
        {
            Song song = songWrapper.getSong();
            MatchedToAllMusicGuide matchInfo = new MatchedToAllMusicGuide();
            matchInfo.setRecNo(songWrapper.getRecNo());
            matchInfo.setFilename(song.getFilename());
            matchInfo.setReportId(reportId);
            matchInfo.setLastModified(newDate);
            matchInfo.setReleaseTitle(substringValue(cddb.getAlbum(), 1000));
            matchInfo.setReleaseArtist(substringValue(cddb.getArtist(), 1000));

            //Song Title
            matchInfo.setTitle(substringValue(songWrapper.getTitle(), 1000));
            matchInfo.setTrackNo(songWrapper.getTrackNo());
            matchInfo.setTrackTotal(songWrapper.getSong().getTrackTotal());
            // Here the song artist is also passed through substringValue with a limit of 1000,
            // which the other save methods do not do for the artist.
            matchInfo.setArtist(substringValue(songWrapper.getArtist(), 1000));

            //If no track number order is not significant so assign a random guid
            if (Strings.isNullOrEmpty(matchInfo.getTrackNo()))
            {
                matchInfo.setRandomGuid(UUID.randomUUID().toString());
            }
            session.save(matchInfo);
        }
    }

    /**
     * Save UserEdits release info to the database
     *
     * @param session
     * @param songWrappers
     * @param album
     * @param reportId
     */
    public static void saveMatchedToReleaseFromUserEdits(Session session, List<SongWrapper> songWrappers, Album album, Integer reportId)
    {
        Date newDate = new Date();
        for (SongWrapper songWrapper : songWrappers)
        {
            MatchedToAllMusicGuide matchInfo = new MatchedToAllMusicGuide();
            matchInfo.setRecNo(songWrapper.getRecNo());
            matchInfo.setFilename(songWrapper.getSong().getFilename());
            matchInfo.setReportId(reportId);
            matchInfo.setLastModified(newDate);
            // Album name and artist are optional wrappers; when either is null, the matching
            // release field is left unset on the row instead of failing.
            if (album.getName() != null)
            {
                matchInfo.setReleaseTitle(substringValue(album.getName().getContent(), 1000));
            }
            if (album.getArtist() != null)
            {
                matchInfo.setReleaseArtist(substringValue(album.getArtist().getContent(), 1000));
            }

            //Song Title
            matchInfo.setTitle(substringValue(songWrapper.getTitle(), 1000));
            matchInfo.setTrackNo(songWrapper.getTrackNo());
            matchInfo.setTrackTotal(songWrapper.getSong().getTrackTotal());
            matchInfo.setArtist(songWrapper.getArtist());
            //If no track number order is not significant so assign a random guid
            if (Strings.isNullOrEmpty(matchInfo.getTrackNo()))
            {
                matchInfo.setRandomGuid(UUID.randomUUID().toString());
            }
            session.save(matchInfo);
        }
    }

    /**
     * Find whole report ordered by Record Number
     * @param reportId
     * @return
     */
    public static List<MatchedToAllMusicGuide> findReleaseReportByReportId(int reportId)
    {
        // The session is declared outside the try so the finally block can close whatever was
        // opened on every exit path.
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // Rows for the report come back sorted by recNo ascending, with a 300-second query
            // timeout, and DISTINCT_ROOT_ENTITY drops duplicate root entities from the result.
            List<MatchedToAllMusicGuide> matchedToAllMusicGuide = session.createCriteria(MatchedToAllMusicGuide.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .addOrder(Order.asc("recNo"))
                    .list();
            return matchedToAllMusicGuide;
        }
        catch (GenericJDBCException jde)
        {
            // GenericJDBCException is caught before HibernateException because it is a subclass;
            // in the reverse order this catch would be unreachable and the code would not compile.
            // Both database paths roll back, log, delegate to ExceptionHandling and then fall
            // through to the empty list.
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
            // Any other exception is only logged, without rollback. The method still returns an
            // empty list, so a caller cannot tell a failure from a report with no rows.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }

        return Collections.emptyList();
    }

    /**
     * Find just list of song ids
     * @param reportId
     * @return
     */
    public static List<Integer> findSongMatchedToReleaseByReportId(int reportId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // Only the recNo column is returned, so the list holds Integers rather than entities.
            // They are ordered by trackNo, not recNo, and since trackNo is a String the order is
            // textual: "10" sorts before "2".
            List<Integer> matchedToAmg = session.createCriteria(MatchedToAllMusicGuide.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .setProjection(Projections.property("recNo"))
                    .addOrder(Order.asc("trackNo"))
                    .list();
            return matchedToAmg;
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
    public static List<MatchedToAllMusicGuide> findReportByReportIdAndRecNos(Session session, int reportId, List<Integer> recNos)
    {
        try
        {
            // Works in the caller's session and never closes it; only rows of this report whose
            // recNo is in recNos are returned.
            List<MatchedToAllMusicGuide> matchedToAmg = session.createCriteria(MatchedToAllMusicGuide.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.in("recNo", recNos))
                    .list();
            return matchedToAmg;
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
        catch (OutOfMemoryError ome)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. It is
            // reported with a null second argument, and the method returns an empty list without
            // rolling back.
            ExceptionHandling.handleOutOfMemory(ome, null);
            return Collections.emptyList();
        }
        catch (Exception e)
        {
            // Anything else is rolled back and rethrown wrapped in a RuntimeException, so this
            // finder, unlike the two above, passes a general failure on to its caller.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        // Reached only after the JDBC or Hibernate handler returns normally.
        return Collections.emptyList();
    }

}
