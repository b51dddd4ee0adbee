package com.bravaza.songkong.db;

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
import com.bravaza.songlayer.MatchedToMusicBrainz;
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

public class MatchedToMusicBrainzCache extends MatchedToReleaseCache
{
    /**
     * This writes a dummy record, currently used during musicbrainz lookups so
     * it is obvious to the user that data is being downloaded and added to the database
     * and why the process might be taking a while. This avoids an apparent hanging issue
     * whilst all the musicbrainz data is being downloaded
     *
     */
    public static void writeDummyRecord()
    {
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb=new MatchedToMusicBrainz();
            // recNo 0 marks this row as the placeholder rather than a real song; it carries only
            // the current report id.
            mmb.setRecNo(0);
            mmb.setReportId(ReportCache.getCurrentReportId());
            session.saveOrUpdate(mmb);
            session.getTransaction().commit();
        }
        catch (RuntimeException ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Save all the database records for the songs and that recording that matched with that recording.
     *
     * @param session
     * @param song
     * @param reportId which report these entries are associated with
     */
    public static void saveMatchedToRelease(Session session, Song song, Integer reportId)
    {
        //Remove any previous rows (because we are updating one song at a time not the whole dataset, we may
        //have already matched this song to a prior recording
        List<Integer> recNos = new ArrayList<Integer>();
        recNos.add(song.getRecNo());

        // Old rows are looked up under the current report id, while the new row is saved under
        // reportId. Only when the two are equal does the song end up with a single row.
        List<MatchedToMusicBrainz> oldMatches = MatchedToMusicBrainzCache.findReportByReportIdAndRecNos(session, ReportCache.getCurrentReportId(session), recNos);
        for (MatchedToMusicBrainz match : oldMatches)
        {
            session.delete(match);
        }

        // Wrapping one song in a list lets the single and batch paths write identical rows.
        List<Song> songs=new ArrayList<Song>();
        songs.add(song);
        saveMatchedToRelease(session,songs,reportId);


    }
    /**
     * Save all the database records for the songs and that recording that matched with that recording.
     *
     * @param session
     * @param songs  songs that have been matched to release
     * @param reportId which report these entries are associated with
     */
    public static void saveMatchedToRelease(Session session,List<Song>songs,Integer reportId)
    {
        // One timestamp is shared by every row of the batch, so rows saved together have equal
        // lastModified values.
        Date newDate = new Date();

        for (Song song: songs)
        {
            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb=new MatchedToMusicBrainz();
            mmb.setRecNo(song.getRecNo());
            mmb.setFilename(song.getFilename());
            mmb.setMusicbrainzId(song.getMusicbrainzReleaseId());
            mmb.setReportId(reportId);
            mmb.setLastModified(newDate);
            mmb.setRecordingTitle(substringValue(song.getTitle(), 1000));
            mmb.setRecordingId(song.getMusicbrainzRecordingId());
            mmb.setDiscNo(substringValue(song.getDiscNo(), 10));
            mmb.setTrackNo(substringValue(song.getTrack(), 10));
            mmb.setTrackTotal(substringValue(song.getTrackTotal(), 10));
            mmb.setArtistCredit(substringValue(song.getArtist(), 1000));

            // Later cover art of the same type overwrites earlier, so the last ALBUM_ARTIST and
            // the last FRONT_COVER in the list win. Other image types are ignored.
            for(CoverArt ca :song.getCoverArts())
            {
                if(ca.getImageType()==PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                {
                    mmb.setReleaseImageUrl(ca.getDataKey());
                }
            }

            session.saveOrUpdate(mmb);
        }
    }

    /**
     * Save song to database that has just been matched to a recording only
     *
     * @param session
     * @param song
     * @param reportId
     */
    public static void saveMatchedToRecording(Session session,Song song, Integer reportId)
    {
        List<Song> songs=new ArrayList<Song>();
        songs.add(song);
        saveMatchedToRecording(session,songs,reportId);
    }

    /**
     * Save song to database that has just been matched to a recording only
     *
     * @param session
     * @param songs
     * @param reportId
     */
    public static void saveMatchedToRecording(Session session,List<Song>songs, Integer reportId)
    {
        Date newDate = new Date();
        for (Song song: songs)
        {
            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb = new MatchedToMusicBrainz();
            mmb.setRecNo(song.getRecNo());
            mmb.setFilename(song.getFilename());
            mmb.setReportId(reportId);
            mmb.setLastModified(newDate);
            mmb.setRecordingTitle(substringValue(song.getTitle(), 1000));
            mmb.setRecordingId(song.getMusicbrainzRecordingId());
            mmb.setArtistCredit(substringValue(song.getArtist(), 1000));
            mmb.setOriginalReleaseTitle(substringValue(song.getAlbum(), 1000));
            mmb.setDiscNo(substringValue(song.getDiscNo(), 10));
            mmb.setTrackNo(substringValue(song.getTrack(), 10));

            for(CoverArt ca :song.getCoverArts())
            {
                if(ca.getImageType()==PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                {
                    mmb.setReleaseImageUrl(ca.getDataKey());
                }
            }
            session.saveOrUpdate(mmb);
        }
    }

    /**
     * Save song to database that has just been matched only to AcoustId for the individual song
     *
     * @param session
     * @param song
     * @param reportId
     */
    public static void saveMatchedToAcoustIdSong(Session session,Song song, Integer reportId)
    {
        List<Song> songs=new ArrayList<Song>();
        songs.add(song);
        saveMatchedToAcoustIdSong(session,songs,reportId);
    }

    /**
     * Save song to database that has just been matched only to AcoustId for the individual song
     *
     * @param session
     * @param songs
     * @param reportId
     */
    private static void saveMatchedToAcoustIdSong(Session session,List<Song>songs, Integer reportId)
    {
        Date newDate = new Date();
        for (Song song: songs)
        {
            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb = new MatchedToMusicBrainz();
            mmb.setRecNo(song.getRecNo());
            mmb.setFilename(song.getFilename());
            mmb.setReportId(reportId);
            mmb.setLastModified(newDate);
            mmb.setRecordingTitle(substringValue(song.getTitle(), 1000));
            mmb.setAcoustIdSong(song.getAcoustidId());
            mmb.setArtistCredit(substringValue(song.getArtist(), 1000));
            mmb.setOriginalReleaseTitle(substringValue(song.getAlbum(), 1000));

            // The parsed int is only a check that the field is numeric; the original string is
            // what gets stored. All three checks share one try, so a non-numeric disc number also
            // leaves track number and track total unset, and a bad track number leaves track total
            // unset.
            try
            {
                if (song.getDiscNo() != null)
                {
                    int discNoInt = Integer.parseInt(song.getDiscNo());
                    mmb.setDiscNo(song.getDiscNo());
                }

                if (song.getTrack() != null)
                {
                    int trackNo = Integer.parseInt(song.getTrack());
                    mmb.setTrackNo(song.getTrack());
                }

                if (song.getTrackTotal() != null)
                {
                    int trackTotal = Integer.parseInt(song.getTrackTotal());
                    mmb.setTrackTotal(song.getTrackTotal());
                }

            }
            catch(NumberFormatException nfe)
            {
                MainWindow.logger.log(Level.WARNING,song.getFilename()+" has nonstandard discno/trackno or tracktotal",nfe);
            }

            for(CoverArt ca :song.getCoverArts())
            {
                if(ca.getImageType()==PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                {
                    mmb.setReleaseImageUrl(ca.getDataKey());
                }
            }
            session.saveOrUpdate(mmb);
        }
    }

    /**
     * Save song to database that has just been matched only to AcoustId for the album
     *
     * @param session
     * @param song
     * @param reportId
     */
    public static void saveMatchedToAcoustIdAlbum(Session session,Song song, Integer reportId)
    {
        List<Song> songs=new ArrayList<Song>();
        songs.add(song);
        saveMatchedToAcoustIdAlbum(session,songs,reportId);
    }

    /**
     * Save song to database that has just been matched only to AcoustId for the album
     *
     * @param session
     * @param songs
     * @param reportId
     */
    private static void saveMatchedToAcoustIdAlbum(Session session,List<Song>songs, Integer reportId)
    {
        Date newDate = new Date();
        for (Song song: songs)
        {
            //We dont know if this track was deemed to be on more than one other release (Though
            //we can make a good guess if this happened by looking at the songs folders, and whether
            //it belonged to more than one folders. Lets just assume that has been the case and increment
            //the matched to no of releases count accordingly
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            // The release counter is raised only for songs whose MUSICBRAINZ_RELEASE bit is clear.
            // The song's matched bits themselves are not changed here.
            if (matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()) == false)
            {
                Counters.getSongMatchedRelease().increment();
            }


            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb = new MatchedToMusicBrainz();
            mmb.setRecNo(song.getRecNo());
            mmb.setFilename(song.getFilename());
            mmb.setReportId(reportId);
            mmb.setLastModified(newDate);
            mmb.setRecordingTitle(substringValue(song.getTitle(), 1000));
            mmb.setAcoustIdAlbum(song.getAcoustidId());
            mmb.setArtistCredit(substringValue(song.getArtist(), 1000));
            mmb.setOriginalReleaseTitle(substringValue(song.getAlbum(), 1000));
            // The parsed int only checks that the field is numeric; the string is stored. One try
            // covers all three, so the first non-numeric field stops the ones after it. A null
            // field is skipped without stopping the rest.
            try
            {
                if (song.getDiscNo() != null)
                {
                    int discNoInt = Integer.parseInt(song.getDiscNo());
                    mmb.setDiscNo(song.getDiscNo());
                }

                if (song.getTrack() != null)
                {
                    int trackNo = Integer.parseInt(song.getTrack());
                    mmb.setTrackNo(song.getTrack());
                }

                if (song.getTrackTotal() != null)
                {
                    int trackTotal = Integer.parseInt(song.getTrackTotal());
                    mmb.setTrackTotal(song.getTrackTotal());
                }
            }
            catch(NumberFormatException nfe)
            {
                MainWindow.logger.log(Level.WARNING,song.getFilename()+" has nonstandard discno/trackno or tracktotal",nfe);
            }

            for(CoverArt ca :song.getCoverArts())
            {
                if(ca.getImageType()==PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                {
                    mmb.setReleaseImageUrl(ca.getDataKey());
                }
            }
            session.saveOrUpdate(mmb);
        }
    }

    /**
     * Find those songs that matched to releases for this report
     *
     * @param reportId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<MatchedToMusicBrainz> findReleaseReportByReportId(int reportId)
    {
        Session session = null;
        try
        {
            // This method opens and closes its own session. The returned entities are detached
            // once it closes, so lazy associations are not loaded afterwards.
            session = HibernateUtil.getSession();
            List<MatchedToMusicBrainz> matchedToMusicBrainz = session.createCriteria(MatchedToMusicBrainz.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.isNotNull("musicbrainzId"))
                    .addOrder(Order.asc("recNo"))
                    .list();
            return matchedToMusicBrainz;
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
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        catch (OutOfMemoryError ome)
        {
            ExceptionHandling.handleOutOfMemory(ome,null);
            return Collections.emptyList();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        // Reached after a JDBC, Hibernate or other exception has been handled, so callers cannot
        // tell a failure from a report with no rows.
        return Collections.emptyList();
    }

    /**
     * Find those songs that matched to recordings only for this report
     *
     * @param reportId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<MatchedToMusicBrainz> findRecordingOnlyReportByReportId(int reportId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            List<MatchedToMusicBrainz> matchedToMusicBrainz = session.createCriteria(MatchedToMusicBrainz.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.isNull("musicbrainzId"))
                    .add(Restrictions.isNotNull("recordingId"))
                    .addOrder(Order.asc("trackNo"))
                    .list();
            return matchedToMusicBrainz;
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
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        catch (OutOfMemoryError ome)
        {
            ExceptionHandling.handleOutOfMemory(ome,null);
            return Collections.emptyList();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return Collections.emptyList();
    }

    /**
     *
     * Note we dont use HQL here to cover scenario where we have too many recnos/librarySongIds for SQL
     *
     * @param session
     * @param reportId
     * @param recNos
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<MatchedToMusicBrainz> findReportByReportIdAndRecNos(Session session,int reportId,List<Integer> recNos)
    {
        // The session belongs to the caller and is not closed here. A rollback in the handlers
        // below affects the caller's whole transaction.
        try
        {

            List<MatchedToMusicBrainz> matchedToMusicBrainz = session.createCriteria(MatchedToMusicBrainz.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.in("recNo",recNos))
                    .list();

            return matchedToMusicBrainz;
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
            ExceptionHandling.handleOutOfMemory(ome,null);
            return Collections.emptyList();
        }
        catch (Exception e)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(),e);
            throw new RuntimeException(e);
        }

        return Collections.emptyList();
    }

    /**
     * This method persists to the database the songs that have been matched to release
     * @param session
     * @param songs matched songs
     */
    public static void saveMatchInfoForRelease(Session session, List<Song> songs)
    {
        //Obtain the recNos for all the library and global song that we have scanned
        List<Integer>lresult=new ArrayList<>();
        for (Song song: songs)
        {
            lresult.add(song.getRecNo());
        }

        //Remove any previous rows for these songs, they will be replaced with new rows
        List<MatchedToMusicBrainz> oldMatches = MatchedToMusicBrainzCache.findReportByReportIdAndRecNos(session, ReportCache.getCurrentReportId(session), lresult);
        for (MatchedToMusicBrainz match : oldMatches)
        {
            session.delete(match);
        }

        //Persist all the songs to database
        MatchedToMusicBrainzCache.saveMatchedToRelease(session, songs, ReportCache.getCurrentReportId(session));
    }

    /**
     * Find all the songs that have been mapped to a particular musicbrainzId for this report.
     *
     * @param reportId
     * @param musicbrainzId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<MatchedToMusicBrainz> findReportByReportIdAndMusicbrainzReleaseId(int reportId, String musicbrainzId)
    {

        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            List<MatchedToMusicBrainz> matchedToMusicBrainz = session.createCriteria(MatchedToMusicBrainz.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.eq("musicbrainzId", musicbrainzId))
                    .addOrder(Order.asc("trackNo"))
                    .list();

            return matchedToMusicBrainz;
        }
        catch (OutOfMemoryError ome)
        {
            ExceptionHandling.handleOutOfMemory(ome,null);
            return  new ArrayList<>();
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Failed LoadSongToDatabase:" + e.getMessage(),e);
            return  new ArrayList<>();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }


    /**
     * Update the count of songs matched to musicBrainz, AcoustId and Musicbrainz song
     *
     * @param songs
     */
    public static void updateProgressAndCounts(Set<Song> songs)
    {
        // One group is counted per call, but every song in the set adds one to the song counter.
        Counters.getGroupMatchedMusicBrainz().increment();
        Counters.getSongMatchedMusicBrainz().add(songs.size());

        //Update Counts Software can only be matched to 3 things at once but may no longer be matched to song
        // as we are now dealing with releases
        for (Song song: songs)
        {
            // The bits are read from the original value before any are cleared, so each song-only
            // or acoustid-album counter drops by one exactly when that bit was set. Example: a
            // song with MUSICBRAINZ_SONG and ACOUSTID_SONG set lowers both song-only counters by
            // one. It ends with MUSICBRAINZ_RELEASE set and the other three bits clear, and any
            // other bits are kept.
            BigInteger matched = BigInteger.valueOf(song.getMatched());
            // The release counter goes up unless ACOUSTID_RELEASE was already set. A song counted
            // as a release through an acoustid album is therefore not counted a second time.
            if (matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo()) == false)
            {
                Counters.getSongMatchedRelease().increment();
            }

            //Type of matched
            if (matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo()))
            {
                Counters.getSongOnlyMatchedMusicBrainz().decrement();
            }
            if (matched.testBit(Matched.ACOUSTID_SONG.getBitNo()))
            {
                Counters.getSongOnlyMatchedAcoustid().decrement();
            }
            if (matched.testBit(Matched.ACOUSTID_RELEASE.getBitNo()))
            {
                Counters.getSongMatchedAcoustidAlbum().decrement();
            }

            // Clearing and setting come after the counter updates. Moving them earlier would make
            // every test above see the new state, so no counter would be decremented.
            matched = matched.clearBit(Matched.MUSICBRAINZ_SONG.getBitNo());
            matched = matched.clearBit(Matched.ACOUSTID_SONG.getBitNo());
            matched = matched.clearBit(Matched.ACOUSTID_RELEASE.getBitNo());
            matched = matched.setBit(Matched.MUSICBRAINZ_RELEASE.getBitNo());
            // The value started from an int and only these bit positions change, so intValue gives
            // back the same width.
            song.setMatched(matched.intValue());
        }
        SongKong.refreshProgress(4);
        SongKong.refreshProgress(5);
        SongKong.refreshProgress(15);
        SongKong.refreshProgress(14);
    }

    /**
     * Find songs that matched to acoustid song
     *
     * @param reportId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<Integer> findSongMatchedToAcoustidDataOnlyByReportId(int reportId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();

            List<Integer> matchedToMusicBrainzSongOnly = session.createCriteria(MatchedToMusicBrainz.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.isNotNull("acoustIdSong"))
                    .setProjection(Projections.property("recNo"))
                    .addOrder(Order.asc("trackNo"))
                    .list();
            return matchedToMusicBrainzSongOnly;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (Exception ex)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return Collections.emptyList();
    }

    /**
     * Find songs that only matched to an acoustid album
     * @param reportId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<Integer> findSongMatchedToAcoustidAlbumByReportId(int reportId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            List<Integer> matchedToMusicBrainzSongOnly = session.createCriteria(MatchedToMusicBrainz.class)
                    .setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("reportId", reportId))
                    .add(Restrictions.isNotNull("acoustIdAlbum"))
                    .setProjection(Projections.property("recNo"))
                    .addOrder(Order.asc("trackNo"))
                    .list();
            return matchedToMusicBrainzSongOnly;
        }
        catch (GenericJDBCException jde)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, "Failed:" + jde.getMessage());
            ExceptionHandling.handleDatabaseException(jde);
        }
        catch (Exception ex)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        catch (OutOfMemoryError ome)
        {
            ExceptionHandling.handleOutOfMemory(ome,null);

        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return Collections.emptyList();
    }

    /**
     * Shows the bit operations used above. With the two song bits set, it prints true, true. After
     * ACOUSTID_SONG is cleared, it prints false, true, because the other bit is untouched.
     */
    public static void main(String[] args)
    {
        BigInteger matched = BigInteger.valueOf(0L);
        matched = matched.setBit(Matched.ACOUSTID_SONG.getBitNo());
        matched = matched.setBit(Matched.MUSICBRAINZ_SONG.getBitNo());
        System.out.println(matched.testBit(Matched.ACOUSTID_SONG.getBitNo()));
        System.out.println(matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo()));
        matched = matched.clearBit(Matched.ACOUSTID_SONG.getBitNo());
        System.out.println(matched.testBit(Matched.ACOUSTID_SONG.getBitNo()));
        System.out.println(matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo()));
    }

    /**
     * Save all the database records for the songs and that recording that matched with that recording.
     *
     * @param session
     * @param songs  songs that have been matched to release
     * @param reportId which report these entries are associated with
     */
    public static void saveSongFilesMatchedToRelease(SharedSessionContract session, List<SongFile>songs, Integer reportId)
    {
        Date newDate = new Date();

        for (SongFile song: songs)
        {
            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb=new MatchedToMusicBrainz();
            mmb.setRecNo(song.getRecNo());
            mmb.setFilename(song.getFilename());
            mmb.setMusicbrainzId(song.getMusicbrainzReleaseId());
            mmb.setReportId(reportId);
            mmb.setLastModified(newDate);
            mmb.setRecordingTitle(substringValue(song.getTitle(), 1000));
            mmb.setRecordingId(song.getMusicbrainzRecordingId());
            mmb.setDiscNo(substringValue(song.getDiscNo(), 10));
            mmb.setTrackNo(substringValue(song.getTrack(), 10));
            mmb.setTrackTotal(substringValue(song.getTrackTotal(), 10));
            mmb.setArtistCredit(substringValue(song.getArtist(), 1000));

            for(CoverArtFile ca :song.getCoverArts())
            {
                if(ca.getImageType()==PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                {
                    mmb.setReleaseImageUrl(ca.getDataKey());
                }
            }

            // Rows are only inserted here; no earlier rows for these recNos are removed first,
            // unlike saveMatchInfoForRelease.
            HibernateWriter.insert(session, mmb);
        }
    }


    /**
     * Save song to database that has just been matched to a recording only
     *
     * @param session
     * @param songs
     * @param reportId
     */
    public static void saveSongFilesMatchedToRecording(SharedSessionContract session,List<SongFile>songs, Integer reportId)
    {
        Date newDate = new Date();
        for (SongFile song: songs)
        {
            //Song has ID set to its rec_no
            MatchedToMusicBrainz mmb = new MatchedToMusicBrainz();
            mmb.setRecNo(song.getRecNo());
            mmb.setFilename(song.getFilename());
            mmb.setReportId(reportId);
            mmb.setLastModified(newDate);
            mmb.setRecordingTitle(substringValue(song.getTitle(), 1000));
            mmb.setRecordingId(song.getMusicbrainzRecordingId());
            mmb.setArtistCredit(substringValue(song.getArtist(), 1000));
            mmb.setOriginalReleaseTitle(substringValue(song.getAlbum(), 1000));
            mmb.setDiscNo(substringValue(song.getDiscNo(), 10));
            mmb.setTrackNo(substringValue(song.getTrack(), 10));

            for(CoverArtFile ca :song.getCoverArts())
            {
                if(ca.getImageType()==PictureTypeLabel.ALBUM_ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.ARTIST.getType())
                {
                    mmb.setReleaseArtistImageUrl(ca.getDataKey());
                }
                else if(ca.getImageType()==PictureTypeLabel.FRONT_COVER.getType())
                {
                    mmb.setReleaseImageUrl(ca.getDataKey());
                }

            }
            // Rows are only inserted; earlier rows for the same recNo and report are left in
            // place.
            HibernateWriter.insert(session, mmb);
        }
    }
}
