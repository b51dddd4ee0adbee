/*
 * Reverts one song file to its earliest audited revision. call checks the stop flag and then runs
 * undoChanges, which loads the current SongFile in a new transaction and asks Hibernate Envers for
 * its revisions. When more than one revision exists, it passes the current and oldest versions to
 * saveOldestRevisionOfSongToFile. That method compares the user-selected fields and cover art,
 * writes the old values into the audio tag through jaudiotagger when they differ, and can rename
 * the file back. It then records the differences and processed state in the caller's session and
 * commits it, while undoChanges closes that session in its finally block.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.rename.FileRenamer;
import com.bravaza.songkong.analyse.save.FileChecker;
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
import com.bravaza.songkong.preferences.SongKongProperties;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.SessionUtil;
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
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class UndoChanges implements Callable<Boolean>
{

    /**
     * Database id used to load the SongFile; the audit lookups below use the record number of the
     * loaded row instead.
     */
    private Integer songId;

    public UndoChanges(int id)
    {
        songId = id;
    }

    /**
     * Returns true only when saveOldestRevisionOfSongToFile committed; a stop request, a missing
     * file, a single revision or any failure gives false.
     */
    public Boolean call()
    {
        // A stop request returns before checkIn and before any counter, session or file is
        // touched.
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();
        return(undoChanges());
    }
    
    /**
     * Undo Changes To file
     */
    private boolean undoChanges()
    {
        // Declared outside the try so the catch blocks can roll back and the finally block can
        // close it.
        Session session = null;
        try
        {
            // Counted before anything can fail; the finally block counts the same task as done on
            // every path, so loaded and done stay in step.
            Counters.getFileLoaded().increment();
            SongKong.refreshProgress(1);
            session = HibernateUtil.beginTransaction();
            SongFile songCurrent = SongFileCache.getSongFileWithCoverArtFromDatabase(session, songId);

            //Count initial data so we can report the changes later
            Completeness.countInitialSongData(songCurrent);

            //need to check file still exists at last location
            if (UserPreferences.getInstance().getUndoLocation() == UndoLocation.CURRENT_LOCATION.ordinal() && !Files.exists(Paths.get(songCurrent.getFilename())))
            {
                // Returns without recording an error; the finally block still counts the task as
                // done and closes the session.
                return false;
            }

            // The Envers reader works inside the same session and transaction that
            // saveOldestRevisionOfSongToFile later commits.
            AuditReader reader = AuditReaderFactory.get(session);
            // Envers returns the revision numbers at which this entity changed, in ascending
            // order, so index 0 is the oldest.
            List<Number> revisions = reader.getRevisions(SongFile.class,songCurrent.getRecNo());
            //We only have one revision which is the current one so can't be undone
            if(revisions.size()<=1)
            {
                return false;
            }
            MainWindow.logger.warning("--Undo Changes Recno:" + songId + ":" + songCurrent.getRecNo() + ":" + songCurrent.getFilename() + ":Revisions:" + revisions.size());
            MainWindow.userInfoLogger.severe("--Undo Changes Recno:" + songId + ":" + songCurrent.getRecNo() + ":" + songCurrent.getFilename() + ":Revisions:" + revisions.size());
            // With revisions [3, 7, 12], this loads the entity as it stood at revision 3, the
            // state being restored.
            SongFile songAsFirstLoaded = reader.find(SongFile.class,songCurrent.getRecNo(),revisions.get(0));

            // On success the callee has already committed the transaction, so only closing remains
            // for the finally block.
            if(saveOldestRevisionOfSongToFile(session,songCurrent,songAsFirstLoaded))
            {
                return true;
            }
            return false;
        }
        catch (HibernateException e)
        {
            // Only database failures roll back here; the generic branch below logs and counts the
            // error without a rollback.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            MainWindow.userInfoLogger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch (Exception e)
        {
            // Covers failures such as the Completeness count or the Envers lookup; the session is
            // still closed in the finally block.
            MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            MainWindow.userInfoLogger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

        }
        catch(OutOfMemoryError ome)
        {
            // Handled apart from Exception because OutOfMemoryError is an Error, which the catch
            // blocks above do not catch.
            ExceptionHandling.handleOutOfMemory(ome,null);
            SessionUtil.rollback(session);
            return false;
        }
        finally
        {
            // Runs after every return above as well, so progress and the done count always advance
            // and the session is always closed.
            Counters.getDone().increment();
            SongKong.refreshProgress(11);
            HibernateUtil.closeSession(session);
        }
        // Reached only after one of the two Exception branches has logged and counted the failure.
        return false;
    }

    /**
     * With partial undo on, the UNDO_FIELDS preference is parsed into names and each is mapped to
     * its key; the EnumSet drops duplicates, and an empty preference gives an empty set, so no
     * text field is compared or written. Otherwise every key is selected.
     */
    private EnumSet<SongFieldKey> getSelectedFields()
    {
        //Which fields should we undo ?
        SongKongProperties sp = (SongKongProperties)UserPreferences.getInstance().getSettings();
        EnumSet<SongFieldKey> fieldsToUndo = EnumSet.noneOf(SongFieldKey.class);
        if (UserOption.IS_UNDO_SOME_FIELDS.getBooleanValue())
        {
            List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(sp.getProperty(TextUserPreference.UNDO_FIELDS));
            for (SongFieldName fieldName : fields)
            {
                SongFieldKey songFieldKey = fieldName.getSongFieldKey();
                fieldsToUndo.add(songFieldKey);
            }
        }
        else
        {
            //All Fields
            fieldsToUndo = EnumSet.allOf(SongFieldKey.class);
        }

        return fieldsToUndo;
    }
        /**
     * Save text fields from SongFile to the tag
     *
     */
    private void saveTextFieldsFromSongFileToTag(SongFile song, Tag tag, EnumSet<SongFieldKey> fieldsToUndo) throws FieldDataInvalidException
    {
        // Only keys present in this map can be written, so a selected key that has no jaudiotagger
        // FieldKey is ignored.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            //only keys selected for undo are saved
            if (fieldsToUndo.contains(entry.getKey()))
            {
                FieldKey next = entry.getValue();
                // Each selected field is cleared first, so the old values replace the current ones
                // and a field that was empty in the oldest revision ends up removed from the tag.
                tag.deleteField(entry.getValue());
                if(song.isFieldHasValue(entry.getKey()))
                {
                    if(entry.getKey() == SongFieldKey.INVOLVED_PEOPLE && song.isId3())
                    {
                        //Save differently because involved people are name:value not written into seperate fields
                        List<String> pairs = InvolvedPeopleHelper.extractId3Pairs(song.getFieldValues(entry.getKey()));
                        tag.deleteField(entry.getValue());
                        for(String val:pairs)
                        {
                            if(!val.trim().isEmpty())
                            {
                                //Save value to tag
                                SongKong.logger.info(song.getRecNo() + ":Saving InvolvedPeople:" + String.valueOf(entry.getKey()) + ":" + val);
                                tag.addField(next,val);
                            }
                        }
                    }
                    else
                    {
                        // Each value is added as its own field instance in list order, so a field
                        // with values [A, B] becomes two entries.
                        List<String> values = song.getFieldValues(entry.getKey());
                        for(String val:values)
                        {
                            //Save value
                            SongKong.logger.info("SaveValue:" + String.valueOf(entry.getKey()) + ":" + val);
                            tag.addField(next,val);
                        }
                        
                    }
                }
            }
        }
    }

    /**
     * Save artwork from SongFile to the tag
     */
    private void saveArtworkFromSongFileToTag(SongFile song, Tag tag) throws FieldDataInvalidException
    {
        // Artwork is restored when all fields are undone or when the artwork option is set;
        // isDataChanged uses the same condition.
        if (!UserOption.IS_UNDO_SOME_FIELDS.getBooleanValue() || UserOption.IS_UNDO_ARTWORK.getBooleanValue())
        {
            // The image lookup uses its own session, separate from the caller's, and closes it in
            // the finally block whatever happens.
            Session session = null;

            try
            {
                session = HibernateUtil.beginTransaction();
                // Existing artwork is removed first, so a revision with no cover art leaves the
                // file without any.
                tag.deleteField(FieldKey.COVER_ART);
                if (song.getCoverArts().size() > 0)
                {
                    // The map is keyed by data key; cover art whose image is not found in the
                    // cache is skipped by the null check below.
                    Map<String, CoverImage> coverImageMap = ImageCache.findCoverImageForCoverArtFile(session, song.getCoverArts());
                    for (CoverArtFile coverart : song.getCoverArts())
                    {
                        CoverImage ci = coverImageMap.get(coverart.getDataKey());
                        if (ci != null)
                        {
                            Artwork artwork = ArtworkFactory.getNew();
                            artwork.setBinaryData(ci.getImageData());
                            // The MIME type is derived from the image bytes' signature rather than
                            // taken from a stored value.
                            artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(ci.getImageData()));
                            artwork.setHeight(ci.getHeight());
                            artwork.setWidth(ci.getWidth());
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
    }

    /**
     * Expects a session with an open transaction and commits it on both true paths. It returns
     * false if the oldest filename is empty, if the current file is gone or if any Exception is
     * caught; the catch issues no rollback, and the session is left for the caller to close.
     */
    public boolean saveOldestRevisionOfSongToFile(Session session, SongFile songFileCurrent, SongFile songFileAsFirstLoaded) throws Exception
    {
        //It is possible for this method to be called even though the underlying file is no longer present, so log and just return
        MainWindow.logger.info("----Undo Changes, reverting:" + songFileAsFirstLoaded.getRecNo() + ":" + songFileAsFirstLoaded.getFilename());
        MainWindow.userInfoLogger.severe("----Undo Changes, reverting:" + songFileAsFirstLoaded.getRecNo() + ":" + songFileAsFirstLoaded.getFilename());
        File currentFile = new File(songFileCurrent.getFilename());

        // An empty old filename stops the undo before any file access, since it could be neither a
        // rename target nor reported.
        if(Strings.isNullOrEmpty(songFileAsFirstLoaded.getFilename()))
        {
            Errors.addError(String.format("Cannot find Old Revision File for %s", songFileCurrent.getFilename()));
            return false;
        }

        // The error message depends on whether a rename back to a different path was also pending.
        if (!currentFile.exists())
        {
            if(!songFileCurrent.getFilename().equals(songFileAsFirstLoaded.getFilename()))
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


        // Stays null unless the data changed and the read succeeded, which the catch block uses to
        // choose its error message.
        AudioFile audioFile = null;

        try
        {
            //Which fields should we undo ?
            EnumSet<SongFieldKey> selectedFields = getSelectedFields();

            //Check have actually changed some data, if not we don't need to save it
            boolean isDataChanged = isDataChanged(songFileCurrent, songFileAsFirstLoaded, selectedFields);

            //Count data of the reverted song so we can report the changes later
            Completeness.countSongData(songFileAsFirstLoaded);

            //If data has changed write the old tags back
            if (isDataChanged)
            {
                // The tag is read and saved at the current path before any rename, so the rename
                // below moves the file that has already been reverted.
                audioFile = AudioFileIO.read(currentFile);
                Tag tag = audioFile.getTagOrCreateAndSetDefault();

                saveTextFieldsFromSongFileToTag(songFileAsFirstLoaded, tag, selectedFields);
                saveArtworkFromSongFileToTag(songFileAsFirstLoaded, tag);
                audioFile.commit();
                Counters.getFileSaved().increment();
                SongKong.refreshProgress(8);
            }

            //Rename if have a new filename
            boolean isFileRenamed = false;
            // The rename runs only when the option is on and the paths differ; for example,
            // /music/A/x.mp3 currently and /music/B/y.mp3 originally triggers a move back to
            // /music/B/y.mp3.
            if (UserOption.IS_UNDO_RENAME.getBooleanValue() && !songFileAsFirstLoaded.getFilename().equals(songFileCurrent.getFilename()))
            {
                // The flag and the rename counter are set whenever a rename is tried, even if
                // renameFile returns false, so the database update below still runs.
                isFileRenamed = true;

                boolean result = FileRenamer.renameFile(currentFile, new File(songFileAsFirstLoaded.getFilename()));
                if(result)
                {
                    //File is now at its original location
                    currentFile = new File(songFileAsFirstLoaded.getFilename());
                    SongKong.logger.warning(result + ":Renamed:" + currentFile.getAbsolutePath() + ":To:" + songFileAsFirstLoaded.getFilename());
                    MainWindow.userInfoLogger.severe(result + ":Renamed:" + currentFile.getAbsolutePath() + ":To:" + songFileAsFirstLoaded.getFilename());
                    //Move any associated files to the new folder
                    FileRenamer.moveAssociatedFiles(new File(songFileCurrent.getFilename()).getParentFile(), new File(songFileAsFirstLoaded.getFilename()).getParentFile());
                }
                Counters.getFileRenamed().increment();
                SongKong.refreshProgress(19);
            }

            if (isDataChanged || isFileRenamed)
            {
                //Update Song from the oldest revision and record the differences
                Song song = SongCache.getSongFromDatabase(session, songFileAsFirstLoaded.getRecNo());
                // Only the selected fields are copied from the old revision into the Song. The
                // filename is set to where the file now is, so it stays the current path when no
                // rename took place.
                SongCache.updateSongFromSongFileForUndoChanges(song, songFileAsFirstLoaded, selectedFields);
                song.setFilename(currentFile.getPath());
                // songFileCurrent is passed while it still holds the values loaded at the start,
                // before the next call refreshes it from the file.
                SongChangesCache.createSongDiffForSong(session, song, songFileCurrent);

                //Update SongFile from the file after undo
                SongFileCache.updateSongFileFromFileAfterUndoChanges(session, songFileCurrent, currentFile);
                // The changes are tied to the current report id so they appear in this run's
                // report.
                SongChangesCache.saveChangesMade(session, ReportCache.getCurrentReportId(session), songFileCurrent.getRecNo());
                Counters.getRevertSongs().increment();
                SongKong.refreshProgress(20);
                // The commit ends the transaction that undoChanges began; undoChanges itself only
                // closes the session.
                SongProcessedCache.saveSong(session,songFileCurrent);
                session.getTransaction().commit();
                return true;
            }
            //Neither tags or filename has changed
            else
            {
                //add the data as unchanged song diff
                Song song = SongCache.getSongFromDatabase(session, songFileAsFirstLoaded.getRecNo());
                MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
                // The Kryo-serialized metadata is stored as the diff bytes of a new SongDiff keyed
                // by the current record number.
                byte[] data = KryoSerializationHelper.serialize(mas);
                SongDiff sd = new SongDiff();
                sd.setRecNo(songFileCurrent.getRecNo());
                sd.setDiff(data);
                session.save(sd);

                SongProcessedCache.saveSong(session,songFileCurrent);
                session.getTransaction().commit();
                return true;
            }
        }
        catch (Exception ex)
        {
            // The session is neither rolled back nor committed here; undoChanges closes it after
            // this method returns false.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            if (audioFile != null)
            {
                // A file that fails the writability check records a not-writable error; any other
                // failure records a general undo error.
                if (!FileChecker.isFileWritable(audioFile.getFile().toPath(),12))
                {
                    SongKong.logger.warning("File cannot be modified:" + currentFile.getAbsolutePath());
                    MainWindow.userInfoLogger.severe("File cannot be modified:" + currentFile.getAbsolutePath());
                    Errors.addError(InfoMessage.MSG_FILE_NOT_WRITABLE.getMsg(currentFile.getAbsolutePath()));
                }
                else
                {
                    SongKong.logger.warning(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
                    MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
                    Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
                }
                return false;
            }
            else
            {
                // Reached when the failure came before the tag read, during the read itself, or on
                // a path where no data changed and the file was never opened, such as a rename or
                // database failure.
                SongKong.logger.warning(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
                MainWindow.userInfoLogger.severe(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
                Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(ex.getMessage()));
            }
        }
        // Reached only from the branch where no audio file was read.
        return false;
    }

    /**
     * Checks whether any selected field, or the cover art when artwork is being undone, differs between the
     * two revisions
     */
    private boolean isDataChanged(SongFile songFile, SongFile songFileAsLoaded, EnumSet<SongFieldKey> selectedFields)
    {
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            if (selectedFields.contains(entry.getKey()))
            {
                // Absent values come back as empty strings, so the equals call never sees null and
                // missing matches empty.
                String origValue = songFileAsLoaded.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
                String value = songFile.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
                if (!origValue.equals(value))
                {
                    return true;
                }
            }
        }

        // If the artwork check is skipped, a change only in cover art is not detected and the song
        // is recorded as unchanged.
        if (!UserOption.IS_UNDO_SOME_FIELDS.getBooleanValue() || UserOption.IS_UNDO_ARTWORK.getBooleanValue())
        {
            for (CoverArtFile coverart : songFileAsLoaded.getCoverArts())
            {
                boolean matched = false;
                for (CoverArtFile newcoverart : songFile.getCoverArts())
                {
                    if (coverart.getDataKey().equals(newcoverart.getDataKey()))
                    {
                        matched = true;
                        break;
                    }
                }
                if (!matched)
                {
                    return true;
                }
            }
            // The second pass catches images added since the oldest revision, which the first pass
            // over old images cannot see.
            for (CoverArtFile coverart : songFile.getCoverArts())
            {
                boolean matched = false;
                for (CoverArtFile oldcoverart : songFileAsLoaded.getCoverArts())
                {
                    if (coverart.getDataKey().equals(oldcoverart.getDataKey()))
                    {
                        matched = true;
                        break;
                    }
                }
                if (!matched)
                {
                    return true;
                }
            }
        }
        return false;
    }

}
