package com.bravaza.songkong.db;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.ID3TagFormat;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFieldKeyType;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v22Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * Keeps the display table (Song) and the file record table (SongFile) in step, copying metadata
 * and cover art between them, and loads or deletes rows through Hibernate.
 */
public class SongCache
{
    public static final String NEWORK_ERROR_MSG_THE_SPECIFIED_NETWORK_NAME_IS_NO_LONGER_AVAILABLE = "The specified network name is no longer available";
    /**
     * Load a Song from the database given a list of RecNos
     *
     * @param session
     * @param ids
     * @return
     */
    public static List<Song> getSongsFromDatabase(Session session, List<Integer> ids)
    {
        try
        {
            // LockMode.NONE reads without taking row locks. DISTINCT_ROOT_ENTITY returns each
            // matching Song once. The 300 timeout is in seconds.
            Criteria c = session.createCriteria(Song.class)
                    .setTimeout(300)
                    .setLockMode(LockMode.NONE)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("recNo", ids));

            List<Song> songs = c.list();
            return songs;
        }
        catch (HibernateException he)
        {
            // Hibernate failures roll back the session and return an empty list rather than
            // throwing. Any other exception is logged and rethrown wrapped in a RuntimeException.
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return new ArrayList<Song>();
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"Failed LoadSongToDatabase:"+e.getMessage(),e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Load a Song from the database given a list of RecNos with a single join to cover art
     *
     * @param session
     * @param ids
     * @return
     */
    public static List<Song> getSongsWithCoverArtFromDatabase(Session session, List<Integer> ids)
    {
        try
        {
            // The JOIN fetch of coverArts returns one row per cover art, so DISTINCT_ROOT_ENTITY
            // is what folds them back to one Song each. Results are ordered by recNo.
            Criteria c = session.createCriteria(Song.class)
                    .setTimeout(300)
                    .setLockMode(LockMode.NONE)
                    .setFetchMode("coverArts", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .addOrder(Order.asc("recNo"))
                   .add(Restrictions.in("recNo", ids));
            // This replaces the 300 set above, so the query runs with a 10 second timeout.
            c.setTimeout(10);

            List<Song> songs = c.list();
            return songs;
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return new ArrayList<Song>();
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"Failed LoadSongToDatabase:"+e.getMessage(),e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Load a Song from the database given a list of RecNos
     *
     * @param session
     * @param ids
     * @return
     */
    public static List<Song> getSongsFromDatabase(StatelessSession session, List<Integer> ids)
    {
        try
        {
            // A StatelessSession has no session state to roll back, so the failure path only logs
            // and returns an empty list.
            List<Song> songs = session.createCriteria(Song.class)
                    .setTimeout(300)
                    .setLockMode(LockMode.NONE)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.in("recNo", ids))
                    .list();
            return songs;
        }
        catch (HibernateException he)
        {
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return new ArrayList<Song>();
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"Failed LoadSongToDatabase:"+e.getMessage(),e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Load a Song from the database
     *
     * @return
     */
    public static Song getSongFromDatabase(Session session, Integer id)
    {
        try
        {
            // Returns null when no row has this id.
            return session.get(Song.class, id);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"Failed LoadSongToDatabase:"+e.getMessage(),e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Load a Song from the database with CoverArt
     *
     * @return
     */
    public static Song getSongWithCoverArtFromDatabase(Session session, Integer id)
    {
        try
        {
            Criteria c = session.createCriteria(Song.class)
                    .setTimeout(300)
                    .setFetchMode("coverArts", FetchMode.JOIN)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("recNo", id));

            List<Song> songs = (List<Song>)c.list();
            // After the distinct transform there is at most one Song per recNo. Anything other
            // than exactly one result, including no match, gives null.
            if(songs.size() != 1)
            {
                return null;
            }
            return songs.get(0);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"Failed LoadSongToDatabase:"+e.getMessage(),e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Load a Song from the database
     *
     * @return
     */
    public static Song getSongFromDatabase(Integer id)
    {
        Session session = null;
        try
        {
            // Opens its own session. The finally block commits and closes it on every path,
            // including the returns and the rethrow.
            session = HibernateUtil.getSession();
            return session.get(Song.class, id);
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.logger.severe(he.getMessage());
            ExceptionHandling.handleHibernateException(he);
            return null;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"Failed LoadSongToDatabase:"+e.getMessage(),e);
            throw new RuntimeException(e);
        }
        finally
        {
            SessionUtil.commitAndClose(session);
        }
    }

    /**
     * Copies hibernate object SongFile to hibernate Song (making it available one table for display)
     *
     * @param song
     * @param songFile
     */
    public static void updateSongFromSongFile(Song song, SongFile songFile)
    {
        // Every non-binary field except FILENAME is deleted and then re-added from the SongFile.
        // Values missing from the SongFile therefore end up removed from the Song, not kept.
        song.setRecNo(songFile.getRecNo());
        song.setFilename(songFile.getFilename());

           for(SongFieldKey songFieldKey:SongFieldKey.values())
           {
              if(!songFieldKey.equals(SongFieldKey.FILENAME))
              {
                  if(songFieldKey.getType() != SongFieldKeyType.BINARY)
                  {
                      song.deleteField(songFieldKey);
                      for(String next:songFile.getFieldValues(songFieldKey))
                      {
                              song.addField(songFieldKey, next);
                      }
                  }
              }
           }

        //Seperate to the regular information
        if(!isSongFileArtworkSameAsSongArtwork(song, songFile))
        {
            // Artwork is replaced only when it differs, so an unchanged Song keeps its existing
            // CoverArt objects.
            updateSongArtworkFromSongFileArtwork(song, songFile);
        }
    }

    /**
     * Copies hibernate object SongFile to hibernate Song (making it available one table for display)
     *
     * Only overwrites fields that are in the specified undoFieldsList. Artwork is reverted unless
     * UserOption.IS_UNDO_SOME_FIELDS is set without UserOption.IS_UNDO_ARTWORK.
     *
     * @param song Song to update this always set filename so should not be null
     * @param songFile update from this songfile
     * @param undoFieldsList list of fields to revert changes for
     */
    public static void updateSongFromSongFileForUndoChanges(Song song, SongFile songFile,EnumSet<SongFieldKey> undoFieldsList)
    {
        // Unlike updateSongFromSongFile, fields not in undoFieldsList keep their current Song
        // values.
        song.setRecNo(songFile.getRecNo());
        song.setFilename(songFile.getFilename());
        for(SongFieldKey songFieldKey:SongFieldKey.values())
        {
            if(!songFieldKey.equals(SongFieldKey.FILENAME))
            {
                if(songFieldKey.getType() != SongFieldKeyType.BINARY)
                {
                    if(undoFieldsList.contains(songFieldKey))
                    {
                        song.deleteField(songFieldKey);
                        for(String next:songFile.getFieldValues(songFieldKey))
                        {
                           song.addField(songFieldKey, next);
                        }
                    }
                }
            }
        }

        //Seperate to the regular information
        if(!UserOption.IS_UNDO_SOME_FIELDS.getBooleanValue() || UserOption.IS_UNDO_ARTWORK.getBooleanValue())
        {
            // Artwork is reverted when this is a full undo, or when a partial undo also asks for
            // artwork.
            if(!isSongFileArtworkSameAsSongArtwork(song, songFile))
            {
                updateSongArtworkFromSongFileArtwork(song, songFile);
            }
        }
    }

    /**
     * Updates songfile from this song
     *
     * @param songFile SongFile to be written to db it may or may not have id and filename same as song
     * @param song song to be updated from
     * @param origFile the actual location of the file, used for the last modified date
     */
    public static void updateSongFileFromSong(SongFile songFile, Song song,File origFile)
    {
        // File.lastModified() returns 0 if the file is missing or cannot be read, which stores the
        // epoch date.
        songFile.setRecNo(song.getRecNo());
        songFile.setFilename(song.getFilename());
        songFile.setLastModified(new Date(origFile.lastModified()));

        //Delete old metadata
        for(Map.Entry<SongFieldKey, FieldKey> entry: SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet() )
        {
              // Only keys in the SongFieldKeyFieldKey map are cleared, so SongFile fields outside
              // that map survive. COVER_ART is cleared separately below.
              songFile.deleteField(entry.getKey());
        }
        songFile.deleteField(SongFieldKey.COVER_ART);

        //Copy New Metadata
        for(SongFieldKey songFieldKey:SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().keySet())
        {
            if(!songFieldKey.equals(SongFieldKey.FILENAME))
            {
                if(songFieldKey.getType() != SongFieldKeyType.BINARY)
                {
                    for(String next:song.getFieldValues(songFieldKey))
                    {
                        songFile.addField(songFieldKey,next);
                    }
                }
            }

        }

        // A Song with no tag format is stored as an empty string, not null.
        songFile.setTagFormat(Strings.nullToEmpty(song.getTagFormat()));




        //Seperate to the regular information
        if(!isSongFileArtworkSameAsSongArtwork(song, songFile))
        {
            updateSongFileArtworkFromSongArtwork(song, songFile);
        }
    }

    /**
     * Updates songfile from this song just setting ids and filename
     *
     * @param songFile SongFile to be written to db it may or may not have id and filename same as song
     * @param song song to be updated from
     * @param origFile the actual location of the file, used for the last modified date
     */
    public static void updateSongFileFromSongFilenameOnly(SongFile songFile, Song song,File origFile)
    {
        // Metadata and artwork are left untouched here.
        songFile.setRecNo(song.getRecNo());
        songFile.setFilename(song.getFilename());
        songFile.setLastModified(new Date(origFile.lastModified()));
    }

    /**
     * Updates songfile from this song just metadata values and id but not filename
     *
     * @param songFile SongFile to be written to db it may or may not have id and filename same as song
     * @param song song to be updated from
     * @param origFile the actual location of the file, used for the last modified date
     */
    public static void updateSongFileFromSongMetadataOnly(SongFile songFile, Song song,File origFile)
    {
        // The filename is not copied, so the SongFile keeps its own filename while taking the
        // Song's id and metadata.
        songFile.setRecNo(song.getRecNo());
        songFile.setLastModified(new Date(origFile.lastModified()));

        //Delete old metadata
        for(Map.Entry<SongFieldKey, FieldKey> entry: SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet() )
        {
            songFile.deleteField(entry.getKey());
        }
        songFile.deleteField(SongFieldKey.COVER_ART);

        //Copy New Metadata
        for(SongFieldKey songFieldKey:SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().keySet())
        {
            if(!songFieldKey.equals(SongFieldKey.FILENAME))
            {
                if(songFieldKey.getType() != SongFieldKeyType.BINARY)
                {
                    for(String next:song.getFieldValues(songFieldKey))
                    {
                        songFile.addField(songFieldKey,next);
                    }
                }
            }

        }

        songFile.setTagFormat(Strings.nullToEmpty(song.getTagFormat()));




        //Seperate to the regular information
        if(!isSongFileArtworkSameAsSongArtwork(song, songFile))
        {
            updateSongFileArtworkFromSongArtwork(song, songFile);
        }
    }

    /**
     * Update songfile artwork from song
     *
     * @param song
     * @param songFile
     */
    private static void updateSongFileArtworkFromSongArtwork(Song song, SongFile songFile)
    {

        if(song.getCoverArts() != null)
        {
            // Builds new CoverArtFile objects field by field rather than sharing the Song's
            // CoverArt instances with the SongFile.
            List<CoverArtFile> coverArtList = new ArrayList<CoverArtFile>(song.getCoverArts().size());

            for (CoverArt origCoverArt : song.getCoverArts())
            {
                CoverArtFile coverArt = new CoverArtFile();
                coverArt.setImageType(origCoverArt.getImageType());
                coverArt.setDataKey(origCoverArt.getDataKey());
                String description = origCoverArt.getDescription();
                // Descriptions are cut to 255 characters, so a 300-character description keeps its
                // first 255. A null description passes through as null.
                if (Strings.nullToEmpty(description).length() > 255)
                {
                    description = description.substring(0, 255);
                }
                coverArt.setDescription(description);
                coverArt.setWidth(origCoverArt.getWidth());
                coverArt.setHeight(origCoverArt.getHeight());
                coverArt.setProcessedDataKey(origCoverArt.getProcessedDataKey());
                coverArt.setFileSize(origCoverArt.getFileSize());

                coverArt.setMimeType(origCoverArt.getMimeType());

                coverArtList.add(coverArt);
            }

            // Replaces the SongFile's whole list. If the Song's list is null, the SongFile's
            // artwork is left as it was.
            songFile.setCoverArts(coverArtList);
        }
    }

    /**
     * Update song artwork from songfile
     *
     * @param song
     * @param songFile
     */
    private static void updateSongArtworkFromSongFileArtwork(Song song, SongFile songFile)
    {
        // A null list on the SongFile leaves the Song's artwork unchanged.
        if(songFile.getCoverArts() != null)
        {
            List<CoverArt> coverArtList = new ArrayList<CoverArt>(songFile.getCoverArts().size());

            for (CoverArtFile origCoverArt : songFile.getCoverArts())
            {
                CoverArt coverArt = ArtworkHelper.copyCoverArtToNewCoverArt(origCoverArt);
                coverArtList.add(coverArt);
            }

            song.setCoverArts(coverArtList);
        }
    }


    /**
     * Requires both cover art lists to be non-null, and each Song description to be non-null.
     * Lists are compared position by position, so the same images in a different order count as
     * different. Height, mime type and file size are not compared.
     */
    private static boolean isSongFileArtworkSameAsSongArtwork(Song song,SongFile songFile)
    {
        if(song.getCoverArts().size() != songFile.getCoverArts().size())
        {
            return false;
        }
        else
        {
            for(int i=0;i<song.getCoverArts().size();i++)
            {
                CoverArt ca = song.getCoverArts().get(i);
                CoverArtFile caFile = songFile.getCoverArts().get(i);
                if(!ca.getDataKey().equals(caFile.getDataKey()))
                {
                    return false;
                }
                if(!ca.getDescription().equals(caFile.getDescription()))
                {
                    return false;
                }
                if(ca.getImageType() != caFile.getImageType())
                {
                    return false;
                }
                if(ca.getWidth() != caFile.getWidth())
                {
                    return false;
                }

                if(ca.getProcessedDataKey() != caFile.getProcessedDataKey())
                {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * Write out the specified image to a file
     *
     * @param coverImage
     */
    public static void saveImagesForReport(CoverImage coverImage)
    {
        saveImagesForReport(coverImage,null);
    }

    /**
     * Write out the thumbnail of the specified image to a file when generating a report
     *
     * @param coverImage
     * @param song song the image belongs to, used for logging, may be null
     */
    public static void saveImagesForReport(CoverImage coverImage,SongFile song)
    {
        try
        {
            // A null image writes nothing.
            if (coverImage == null)
            {
                return;
            }
            //Make a directory to store the coverart
            File imageDir = new File(Platform.getPlatformReportFolder(), "images");
            if(!imageDir.exists())
            {
                // mkdir creates only the final "images" folder, so the platform report folder must
                // already exist.
                if (!imageDir.mkdir())
                {
                    MainWindow.logger.warning("Unable to create report image folder:" + imageDir);
                    return;
                }
            }

            // The file is named after the data key, so images sharing a data key share one
            // thumbnail file, e.g. key 42 gives images/42.jpg.
            File imageThumbnailLocation = new File(imageDir,coverImage.getDataKey()+"."+"JPG".toLowerCase());
            try
            {
                // CREATE_NEW fails if the file exists. That exception is caught and ignored, so an
                // existing thumbnail is kept, not rewritten. It must be caught here because it is
                // an IOException and would otherwise reach the outer handler.
                Files.write(imageThumbnailLocation.toPath(), coverImage.getThumbnailData(), StandardOpenOption.CREATE_NEW,StandardOpenOption.WRITE);
            }
            catch (FileAlreadyExistsException fae)
            {
            }
        }
        catch (IOException ioe)
        {
            ExceptionHandling.handleIOException(ioe);
        }
        catch (Exception ie)
        {
            if(song != null)
            {
                MainWindow.logger.log(Level.SEVERE,song.getFilename()+":"+"Unable to write images for reportFile:"+ie.getMessage(),ie);
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE,"Unable to write images for reportFile:"+ie.getMessage(),ie);
            }
        }
    }

    /**
     * Find a SongFile by filename and return its id
     *
     * @param session
     * @param filename
     * @return null if not found
     */
    public static Integer findSongFileRecNoByFilename(Session session, String filename)
    {
         // The filename is compared exactly, so C:\music\a does not match C:\music\ab.mp3, and
         // only the first row is taken.
         Query q = session.createQuery("select recNo from SongFile t1 where t1.filename = :filename").setTimeout(300);
         q.setParameter("filename",filename, StandardBasicTypes.STRING);
         // setMaxResults(1) keeps uniqueResult from failing on several matches. It returns null
         // when nothing matches.
         Integer recNo = (Integer)q.setMaxResults(1).uniqueResult();
         return recNo;
    }

    /**
     * Find Filenames when given list of recNos
     *
     * @param recNos
     * @return
     */
    public static Map<Integer,String> findFilenamesByRecNos(List<Integer> recNos)
    {
        Map<Integer,String> recNoToFilenameMap = new HashMap<Integer,String>();
        Session session = null;
        // An empty list skips the query entirely and returns an empty map.
        if(recNos.size()>0)
        {
            try
            {
                session = HibernateUtil.beginTransaction();
                Query q = session.createQuery("select recNo, filename from Song t1 where t1.recNo in :recNos").setTimeout(300);
                q.setParameterList("recNos", recNos, StandardBasicTypes.INTEGER);
                List<Object[]> recNoFilenameKey = q.list();
                for(Object[] next:recNoFilenameKey)
                {
                    recNoToFilenameMap.put((Integer)next[0],(String)next[1]);
                }
            }
            catch(java.lang.Error ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            finally
            {
                // The query only reads, so the transaction is never committed; the session is just
                // closed.
                HibernateUtil.closeSession(session);
            }
        }

        return recNoToFilenameMap;
    }

    /**
     * Delete temporary Song data, reporting the database as corrupt and stopping the task if that fails.
     */
    public static void deleteTemporarySongDataWithMsg()
    {
        // On failure, records a database-corrupt error, flags a global message and stops the
        // current task. A popup is shown only when a display is available, and it is queued on the
        // Swing event thread.
        boolean result = deleteTemporarySongData();
        if(!result)
        {
            Errors.addError(InfoMessage.MSG_DATABASE_CORRUPT.getMsg());
        }
        if(!result)
        {
            SongKong.taskMonitor.setGlobalMessage(true);
            SongKong.stopTask();
            if(!GraphicsEnvironment.isHeadless())
            {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_DATABASE_CORRUPT.getMsg(), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
        }

    }

    /**
     * Delete temporary Song data by truncating the SongDiff table.
     *
     * @return false if the table could not be truncated
     */
    public static boolean deleteTemporarySongData()
    {
        //Delete Temporary Song Data
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();

            // Native SQL that empties the SongDiff table.
            session.createSQLQuery("truncate table SongDiff").setTimeout(300).executeUpdate();

            // Any failure before or during commit returns false. The session is closed in finally
            // either way.
            session.getTransaction().commit();
            return true;
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
           return false;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Copies hibernate object SongFile to hibernate Song (making it available one table for display)
     *
     * @param songFiles
     */
    public static List<Song> updateSongsFromSongFiles(Session session,List<SongFile> songFiles)
    {
        // Loads all matching Songs in one query, then pairs them with SongFiles by recNo.
        Map<Integer,Song> recnoToSongMap = new HashMap<Integer, Song>();

        List<Integer> ids = new ArrayList<Integer>();
        for(SongFile songFile:songFiles)
        {
            ids.add(songFile.getRecNo());
        }
        List<Song> songs = SongCache.getSongsFromDatabase(session,ids);
        for(Song song:songs)
        {
            recnoToSongMap.put(song.getRecNo(),song);
        }

        for(SongFile songFile:songFiles)
        {
            Song song = recnoToSongMap.get(songFile.getRecNo());
            if(song != null)
            {
                updateSongFromSongFile(song,songFile);
                session.update(song);
            }
            else
            {
                Errors.addError("No Song found for SongFile:"+ songFile.getRecNo()+":"+songFile.getFilename());
                // The new Song takes its recNo from the SongFile, so it is saved with the same id.
                // It is logged as an error and added to the returned list.
                song = new Song();
                updateSongFromSongFile(song, songFile);
                session.save(song);

                //Add to the list of songs to be returned
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * @param session
     * @param id
     */
    public static boolean deleteSongAndSongFileFromDatabase(Session session, Integer id)
    {
        Query q;
        try
        {
            // HQL bulk deletes do not cascade, so each cover art table is cleared explicitly
            // before its parent Song or SongFile row. No rollback happens here: any failure
            // returns false and leaves the transaction to the caller.
            q = session.createQuery("delete CoverArt where recNo = " + id).setTimeout(300);
            q.executeUpdate();

            q = session.createQuery("delete Song where id = " + id).setTimeout(300);
            q.executeUpdate();

            q = session.createQuery("delete CoverArtFile where recNo = " + id).setTimeout(300);
            q.executeUpdate();

            q = session.createQuery("delete SongFile where id = " + id).setTimeout(300);
            q.executeUpdate();
            return true;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.SEVERE,"FailedDeleteDatabase:"+e.getMessage(),e);
            return false;
        }
    }

    /**
     * Set the tagformat field from the specified tag
     *
     * @param tag
     * @param song
     */
    public static void setTagFormat(Tag tag, Song song)
    {
        // A null tag, or any tag that is not ID3, leaves the Song's existing tag format unchanged.
        if(tag == null)
        {
            return;
        }
        else if(tag instanceof ID3v24Tag)
        {
            song.setTagFormat(ID3TagFormat.V24.getLabel());
        }
        else if(tag instanceof ID3v23Tag)
        {
            song.setTagFormat(ID3TagFormat.V23.getLabel());
        }
        else if(tag instanceof ID3v22Tag)
        {
            song.setTagFormat(ID3TagFormat.V22.getLabel());
        }
    }
}
