package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.internal.util.SerializationHelper;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Callable task that reverts one song file to its earliest audited revision. It returns true only
 * when that revert was committed.
 */
public class UndoChanges implements Callable<Boolean>
{
    /**
     * Static, so every UndoChanges task shares one executor and one thread group.
     */
    private static AnalyserService analyserService = new AnalyserService(SongKongThreadGroup.THREAD_REVERT_CHANGES);

    private Integer songId;

    /**
     * Undo changes to song file
     *
     * @param songId
     */
    public UndoChanges(int songId)
    {
        this.songId = songId;
    }

    /**
     * Get the Thread Pool Executor used for this task
     *
     * @return
     */
    public static ExecutorService getService()
    {
        return analyserService.getExecutorService();
    }

    @Override
    public Boolean call()
    {
        // A requested stop returns before checking in or opening a session, so the song counts
        // toward no counter.
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();
        return undoChanges();
    }

    /**
     * Revert any changes that have been made, to get back to original tags and filename for songs that have been changed
     *
     * @return
     */
    private boolean undoChanges()
    {
        Session session = null;
        // Read in finally: a song skipped because its file is missing must not count toward the
        // done total.
        boolean isFileDoesntExist = false;
        try
        {
            // This transaction is committed only inside saveOldestRevisionOfSongToFile; on every
            // other path it is rolled back or just closed in finally.
            session = HibernateUtil.beginTransaction();

            //Get Song as currently stored
            SongFile songCurrent = SongFileCache.getSongFileWithCoverArtFromDatabase(session, songId);

            //File doesn't exist so safe to stop now, no longer counts in done total either, DONT do this if saving
            // to different location because we don't need to use current file at all.
            if (UserPreferences.getInstance().getUndoLocation() == UndoLocation.CURRENT_LOCATION.ordinal())
            {
                // Returning here sets the flag first, so neither the loaded counter nor the done
                // counter moves for this song.
                if (!Files.exists(Paths.get(songCurrent.getFilename())))
                {
                    isFileDoesntExist = true;
                    return false;
                }
            }
            // Counted as loaded even when no revisions exist and nothing gets reverted.
            Counters.getFileLoaded().getCounter().incrementAndGet();

            AuditReader reader = AuditReaderFactory.get(session);

            //Get all revision for this songFile (they are in chronological order)
            List<Number> revisions = reader.getRevisions(SongFile.class, songCurrent.getRecNo());

            //Get the oldest revision we have of this file, this is as it was prior to SongKong being run, it
            //may have changed since then but oldest should be the same and doesn't matter
            if (revisions.size() > 0)
            {
                MainWindow.logger.warning("--Undo Changes Recno:" + songId + ":" + songCurrent.getRecNo() + ":" + songCurrent.getFilename() + ":Revisions:" + revisions.size());
                MainWindow.userInfoLogger.severe( "--Undo Changes Recno:" + songId + ":" + songCurrent.getRecNo() + ":" + songCurrent.getFilename() + ":Revisions:" + revisions.size());

                // Envers rebuilds the entity as it stood at that first revision. Every revert
                // targets this state, not the previous revision.
                SongFile songAsFirstLoaded = reader.find(SongFile.class, songCurrent.getRecNo(), revisions.get(0));
                // On failure the revert counter is not incremented, but finally still counts the
                // song as done.
                if (!saveOldestRevisionOfSongToFile(session, songCurrent, songAsFirstLoaded))
                {
                    return false;
                }
                Counters.getRevertSongs().getCounter().incrementAndGet();
                SongKong.refreshProgress(1);
                return true;
            }
            // No audit history means nothing to revert, though finally still counts the song as
            // done.
            return false;
        }
        catch (HibernateException e)
        {
            MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            MainWindow.userInfoLogger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            SessionUtil.rollback(session);
            Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()));
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(4);
            return false;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            MainWindow.userInfoLogger.log(Level.SEVERE,InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()));
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(4);
            return false;
        }
        //Something really bad happened
        catch (OutOfMemoryError ome)
        {
            SessionUtil.rollback(session);
            ExceptionHandling.handleOutOfMemory(ome, null);
            return false;
        }
        finally
        {
            //Don't count toward done total
            if (!isFileDoesntExist)
            {
                Counters.getDone().getCounter().incrementAndGet();
                SongKong.refreshProgress(3);
            }
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Save Text fields from SongFile to Tag overwritting any value originally in the Tag i.e no check to
     * see if value changed or not
     *
     * @param song
     * @param tag
     * @throws org.jaudiotagger.tag.FieldDataInvalidException
     */
    private void saveTextFieldsFromSongFileToTag(SongFile song, Tag tag) throws FieldDataInvalidException
    {
        // Each mapped field is cleared before writing, so values absent from the original revision
        // are removed rather than left behind. A multi-valued field gets one addField per value.
        for (Map.Entry<SongFieldKey, FieldKey> ent : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            FieldKey next = ent.getValue();
            tag.deleteField(ent.getValue());
            if (song.isFieldHasValue(ent.getKey()))
            {
                List<String> values = song.getFieldValues(ent.getKey());
                for (String val : values)
                {
                    SongKong.logger.info("SaveValue:" + ent.getKey() + ":" + val);

                    tag.addField(next, val);
                }
            }
        }
    }

    /**
     * Save Artwork from SongFile to Tag, overwriting any artwork originally on the Tag i.e no check
     * to see if artwork in tag has changed or not.
     *
     * @param song
     * @param tag
     * @throws org.jaudiotagger.tag.FieldDataInvalidException
     */
    private void saveArtworkFromSongFileToTag(SongFile song, Tag tag) throws FieldDataInvalidException
    {
        // Uses its own session and transaction, separate from the caller's, only to read cover
        // images.
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            //Now save artwork
            tag.deleteField(FieldKey.COVER_ART);
            if (song.getCoverArts().size() > 0)
            {
                Map<String, CoverImage> coverImageMap = ImageCache.findCoverImageForCoverArtFile(session, song.getCoverArts());
                for (CoverArtFile coverart : song.getCoverArts())
                {
                    CoverImage coverImage = coverImageMap.get(coverart.getDataKey());
                    // Cover art whose image is not found by data key is skipped without error.
                    if (coverImage != null)
                    {
                        Artwork artwork = ArtworkFactory.getNew();
                        artwork.setBinaryData(coverImage.getImageData());
                        // The MIME type is derived from the image bytes themselves.
                        artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(coverImage.getImageData()));
                        artwork.setHeight(coverImage.getHeight());
                        artwork.setWidth(coverImage.getWidth());
                        artwork.setDescription(coverart.getDescription());
                        artwork.setPictureType(coverart.getImageType());
                        tag.addField(artwork);
                    }
                }
            }
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Save the oldest file version of this song to file settings on tag in database
     * <p/>
     * This means to the Orginal state, this may include a filename change as well.
     *
     * @param songFileCurrent
     * @param songFileAsFirstLoaded
     * @return
     * @throws Exception
     */
    public boolean saveOldestRevisionOfSongToFile(Session session, SongFile songFileCurrent, SongFile songFileAsFirstLoaded) throws Exception
    {
        MainWindow.logger.info("----Undo Changes, reverting:" + songFileAsFirstLoaded.getRecNo() + ":" + songFileAsFirstLoaded.getFilename());
        MainWindow.userInfoLogger.severe("----Undo Changes, reverting:" + songFileAsFirstLoaded.getRecNo() + ":" + songFileAsFirstLoaded.getFilename());

        File currentFile = new File(songFileCurrent.getFilename());
        // Checked again here because undoChanges only checks existence when reverting to the
        // current location.
        if (!currentFile.exists())
        {
            if (!songFileCurrent.getFilename().equals(songFileAsFirstLoaded.getFilename()))
            {
                SongKong.logger.warning("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath() + ":To:" + songFileAsFirstLoaded.getFilename());
                MainWindow.userInfoLogger.severe("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath() + ":To:" + songFileAsFirstLoaded.getFilename());
                Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED_NOT_EXISTS.getMsg(currentFile.getAbsolutePath(),songFileAsFirstLoaded.getFilename()));
            }
            else
            {
                SongKong.logger.warning("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath());
                MainWindow.userInfoLogger.severe("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath());
                Errors.addError(InfoMessage.MSG_REVERT_FAILED_NOT_EXISTS.getMsg(currentFile.getAbsolutePath()));
            }
            return false;
        }

        AudioFile audioFile = null;
        try
        {
            // The tag is rewritten only when fields or artwork differ. Renaming is decided
            // separately below, so a file can be renamed without being rewritten.
            boolean isDataChanged = isDataChanged(songFileCurrent, songFileAsFirstLoaded);
            if (isDataChanged)
            {
                audioFile = AudioFileIO.read(currentFile);
                // A file with no tag gets a default one, so the original values still have
                // somewhere to go.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();

                saveTextFieldsFromSongFileToTag(songFileAsFirstLoaded,tag);
                saveArtworkFromSongFileToTag(songFileAsFirstLoaded, tag);

                // The file is written before any database update. If a later step throws, the file
                // keeps the reverted tags while the transaction stays uncommitted.
                audioFile.commit();

                //Keep track of how many files updated
                Counters.getFileSaved().getCounter().incrementAndGet();
            }

            //If expected filename and current are different
            boolean isFileRenamed = false;
            if (!songFileAsFirstLoaded.getFilename().equals(songFileCurrent.getFilename()))
            {
                isFileRenamed = true;
                // If the rename fails, currentFile still names the old path and the database
                // refresh below reads the old file.
                boolean result = FileRenamer.renameFile(currentFile,new File(songFileAsFirstLoaded.getFilename()));
                if(result)
                {
                    currentFile = new File(songFileAsFirstLoaded.getFilename());
                    Counters.getFileRenamed().getCounter().incrementAndGet();

                    SongKong.logger.warning(result +":Renamed:" + currentFile.getAbsolutePath() + ":To:" +songFileAsFirstLoaded.getFilename());
                    MainWindow.userInfoLogger.severe(result +":Renamed:" + currentFile.getAbsolutePath() + ":To:" +songFileAsFirstLoaded.getFilename());
                }
                // Runs only when the rename succeeded.
                if(result)
                {
                    FileRenamer.moveAssociatedFiles(
                            //Location of original file
                            new File(songFileCurrent.getFilename()).getParentFile(),

                            //Destination
                            new File(songFileAsFirstLoaded.getFilename()).getParentFile()
                    );
                }
            }

            //Is there any need its only keep logging changes if something actually changed, so we don't store duplicate data
            //and distort the song change stats
            if(isDataChanged || isFileRenamed)
            {
                // The song row is updated from the oldest revision, while the diff is taken
                // against songFileCurrent, the state being reverted from.
                Song song = SongCache.getSongFromDatabase(session, songFileAsFirstLoaded.getRecNo());
                SongCache.updateSongFromSongFile(song, songFileAsFirstLoaded);

                //Store changes summary
                MetadataAllChanges metadataChanges = SongChangesCache.getMetadataForSong(song, songFileCurrent);
                byte[] data = SerializationHelper.serialize(metadataChanges);
                SongDiff songDiff = new SongDiff();
                songDiff.setRecNo(songFileCurrent.getRecNo());
                songDiff.setDiff(data);
                session.save(songDiff);

                //Update Song File Table with Data from File after reverting to Prior State
                SongFileCache.updateSongFileFromFile(session, songFileCurrent, currentFile);

                //Record Reverting Changes Made To Song
                SongChangesCache.saveChangesMade(session, ReportCache.getCurrentReportId(session), songFileCurrent.getRecNo());

                Counters.getRevertSongChanges().getCounter().incrementAndGet();
                SongKong.refreshProgress(2);
            }
            else
            {
                // An unchanged song still gets a diff row, so it appears in the report alongside
                // the reverted ones.
                Song song = SongCache.getSongFromDatabase(session, songFileAsFirstLoaded.getRecNo());

                //Store diff for unchanged song
                MetadataAllChanges metadataChanges = SongChangesCache.getMetadataForUnchangedSong(song);

                byte[] data = SerializationHelper.serialize(metadataChanges);
                SongDiff songDiff = new SongDiff();
                songDiff.setRecNo(songFileCurrent.getRecNo());
                songDiff.setDiff(data);
                session.save(songDiff);
            }

            //Record song as processed
            SongProcessedCache.save(
                    session,
                    ReportCache.getCurrentReportId(session),
                    songFileCurrent.getRecNo(),
                    songFileCurrent.getFilename(),
                    songFileCurrent.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                    songFileCurrent.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                    songFileCurrent.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                    songFileCurrent.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                    songFileCurrent.getFieldValueOrEmptyString(SongFieldKey.WORK)
            );

            // The only commit point for the caller's transaction.
            session.getTransaction().commit();
            return true;
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // When the file was read and fails the writability check, a not-writable error is
            // recorded. Every other failure records a general undo error.
            if(audioFile != null && !FileChecker.isFileWritable(audioFile.getFile().toPath(), 4))
            {
                SongKong.logger.warning("File cannot be modified:" + currentFile.getAbsolutePath());
                MainWindow.userInfoLogger.severe("File cannot be modified:" + currentFile.getAbsolutePath());
                Errors.addError(InfoMessage.MSG_FILE_NOT_WRITABLE.getMsg(currentFile.getAbsolutePath()));
                return  false;
            }

            SongKong.logger.warning(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
            MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
            Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
            return  false;
        }
    }

    /**
     * Is song different from when was loaded
     *
     * @param songFile
     * @param songFileAsLoaded
     * @return
     */
    private boolean isDataChanged(SongFile songFile, SongFile songFileAsLoaded)
    {
        //Check all text fields
        for (Map.Entry<SongFieldKey, FieldKey> ent : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            // Multiple values are joined with a null separator, so order and count matter:
            // ["A","B"] differs from ["A;B"]. A missing field compares as "".
            String origValue = songFileAsLoaded.getFieldValueNullSeparatedOrEmptyString(ent.getKey());
            String value = songFile.getFieldValueNullSeparatedOrEmptyString(ent.getKey());
            if(!(origValue.equals(value)))
            {
                return true;
            }
        }

        //Images deleted
        for (CoverArtFile coverart : songFileAsLoaded.getCoverArts())
        {
            boolean matched = false;
            for (CoverArtFile newcoverart : songFile.getCoverArts())
            {
                if(coverart.getDataKey().equals(newcoverart.getDataKey()))
                {
                    matched = true;
                    break;
                }
            }

            //Original image no longer present
            if(!matched)
            {
                return true;
            }
        }

        //New images added
        for (CoverArtFile coverart : songFile.getCoverArts())
        {
            boolean matched = false;
            for (CoverArtFile oldcoverart : songFileAsLoaded.getCoverArts())
            {
                if(coverart.getDataKey().equals(oldcoverart.getDataKey()))
                {
                    matched = true;
                    break;
                }
            }

            //New image has been added
            if(!matched)
            {
                return true;
            }
        }
        return false;
    }
}
