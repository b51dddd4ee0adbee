package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongChangeType;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFieldKeyType;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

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
import org.jaudiotagger.tag.reference.PictureTypes;

/**
 * This class is responsible for reverting any changes SongKong made to a file, it does this by looking at its hibernate
 * envers audit log and obtaining the oldest version of the song table row that exists and using it to reset the fields,
 * delete/add artwork etc and then update the row in the database.
 */
public class RevertChanges implements Callable<Boolean>
{
    /**
     * One executor, built once and shared by every RevertChanges task, so all reverts run on the
     * same worker pool.
     */
    private static AnalyserService analyserService = new AnalyserService("RevertChangesWorker");

    private Integer songId;

    public RevertChanges(int songId)
    {
        this.songId = songId;
    }

    public static ExecutorService getService()
    {
        return analyserService.getExecutorService();
    }

    @Override
    public Boolean call()
    {
        // If a stop was requested before this task began, it returns false without checking in and
        // without touching the done counter.
        if (SongKong.isStopTask())
        {
            return false;
        }
        SongKong.checkIn();
        return revertChanges();
    }

    private boolean revertChanges()
    {
        MainWindow.logger.severe("Revert Changes Recno:" + songId);
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            Song song = SongCache.loadSongFromDatabase(session, songId);
            MainWindow.logger.fine("Recno:" + songId + ":" + song.getRecNo() + ":GotSong");
            // The audit reader is bound to the same session, so revision lookups share the
            // transaction begun above.
            AuditReader reader = AuditReaderFactory.get(session);
            //Get all revisions for this recordno
            List<Number> revisions = reader.getRevisions(Song.class, song.getRecNo());

            if (revisions.size() > 0)
            {
                MainWindow.logger.fine("Recno:" + songId + ":" + song.getRecNo() + ":" + revisions.size());
                //Get the earliest version available for this id
                Song originalSong = reader.find(Song.class, song.getRecNo(), revisions.get(0));

                //If filename being changed as well add to changes table
                if (!originalSong.getFilename().equals(song.getFilename()))
                {
                    // The filename change is recorded here because
                    // copyOriginalSongDetailsToCurrentSong skips FILENAME. It is stored in this
                    // session, which is only committed once the file has been written.
                    SongChangesCache.saveMatchedToRelease(session, MatchedToMusicBrainzCache.getCurrentReportId(session), song.getRecNo(),
                            SongFieldKey.FILENAME, SongChangeType.EDIT, song.getFilename(),
                            originalSong.getFilename());
                }

                // A false result means the file is missing or not writable. The done counter is
                // still incremented by the finally block.
                if (!saveOldestRevisionOfSongToFile(session, song, originalSong))
                {
                    return false;
                }
                Counters.getRevertSongs().getCounter().incrementAndGet();
                SongKong.refreshProgress(1);
                return true;
            }
            else
            {
                MainWindow.logger.fine("Recno:" + songId + ":" + song.getRecNo() + ":" + revisions.size());
                return false;
            }
        }
        catch (OutOfMemoryError ome)
        {
            if (session.getTransaction() != null)
            {
                session.getTransaction().rollback();
            }
            ExceptionHandling.handleOutOfMemory(ome);
            return false;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()), e);
            Errors.addError(InfoMessage.MSG_UNABLE_TO_UNDO_CHANGES.getMsg(e.getMessage()));
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(4);
            return false;
        }
        finally
        {
            // Runs on every outcome (success, no revisions, failure or error), so "done" counts
            // attempts, not successful reverts.
            Counters.getDone().getCounter().incrementAndGet();
            SongKong.refreshProgress(3);
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Save values to tag text fields
     *
     * @param song cache of a songs data
     * @param tag  tag to be updated
     * @throws org.jaudiotagger.tag.FieldDataInvalidException a field value not valid for that field
     */
    private void saveTextFields(Song song, Tag tag) throws FieldDataInvalidException
    {
        //Save Standard FieldKeys
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            //Standard Field
            FieldKey next = entry.getValue();

            //Remove all values first, then just add values back
            tag.deleteField(entry.getValue());

            //Make sure there is at least one value
            if (song.isFieldHasValue(entry.getKey()))
            {
                // Deleting the field first means keys with no value in the original end up absent.
                // Multi-valued keys get every value added back in order.
                List<String> values = song.getFieldValues(entry.getKey());
                for (String val : values)
                {
                    SongKong.logger.info("SaveValue:" + entry.getKey() + ":" + val);
                    tag.addField(next, val);
                }
            }
        }
    }

    /**
     * Change the artwork to match that in the database
     *
     * @param song song whose cover arts are written
     * @param tag  tag to be updated
     * @throws FieldDataInvalidException a field value not valid for that field
     */
    private void saveArtwork(Song song, Tag tag) throws FieldDataInvalidException
    {
        //Delete all artwork
        tag.deleteField(FieldKey.COVER_ART);

        //Add Artwork
        if (song.getCoverArts().size() > 0)
        {
            //Save to Metatag
            for (CoverArt coverart : song.getCoverArts())
            {
                Artwork artwork = ArtworkFactory.getNew();
                artwork.setBinaryData(coverart.getCoverImage().getImageData());
                // The MIME type is detected from the image bytes, not taken from any stored value.
                artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(coverart.getCoverImage().getImageData()));
                artwork.setHeight(coverart.getCoverImage().getHeight());
                artwork.setWidth(coverart.getCoverImage().getWidth());
                artwork.setPictureType(PictureTypes.DEFAULT_ID);
                artwork.setDescription("Cover (front)");
                tag.addField(artwork);
            }
        }
    }

    /**
     * Copy the field values, cover arts and filename of the original song to the current song, and write each
     * difference found to the database for the revert changes feature.
     *
     * @param session      current session
     * @param song         the song with the modifications that we now want to revert
     * @param originalSong oldest audited revision of the song
     * @return true if differences detected
     */
    private boolean copyOriginalSongDetailsToCurrentSong(Session session, Song song, Song originalSong)
    {
        boolean isChangesFound = false;

        //Copy the rest of the fields from the original song
        for (SongFieldKey songFieldKey : SongFieldKey.values())
        {
            //Skip filename,done separately
            if (songFieldKey.equals(SongFieldKey.FILENAME))
            {
                continue;
            }

            //Skip Binary Fields
            if (songFieldKey.getType() == SongFieldKeyType.BINARY)
            {
                continue;
            }

            // Here origValue holds the current song's value and value holds the original's. Only
            // the first value is compared, so a difference in a later value of a multi-valued key
            // is not detected.
            String origValue = song.getFirstFieldValueOrEmptyString(songFieldKey);
            String value = originalSong.getFirstFieldValueOrEmptyString(songFieldKey);

            //Copy the original value whether changed or not
            song.setField(songFieldKey, value);

            //If different
            if (!origValue.equals(value))
            {
                // This is set before the compilation check below, so false to empty still counts
                // as a change even though no change row is written.
                isChangesFound = true;

                //Do not record the compilation flag going from false to empty
                if ((songFieldKey == SongFieldKey.IS_COMPILATION) && origValue.equals("false") && value.equals(""))
                {
                    continue;
                }

                SongChangeType changeType;
                // The type is relative to the current value. For example, current "" with original
                // "Rock" gives ADD, current "Rock" with original "" gives DELETE, and "Rock" with
                // "Pop" gives EDIT.
                if (origValue.equals(""))
                {
                    changeType = SongChangeType.ADD;
                }
                else if (value.equals(""))
                {
                    changeType = SongChangeType.DELETE;
                }
                else
                {
                    changeType = SongChangeType.EDIT;
                }
                // originalSong was fetched by song.getRecNo(), so this is the same record number
                // used elsewhere.
                SongChangesCache.saveMatchedToRelease(session, MatchedToMusicBrainzCache.getCurrentReportId(session), originalSong.getRecNo(), songFieldKey, changeType, origValue, value);
            }

        }

        //For cover arts compare each image by its data key, recording images removed and images added
        for (CoverArt coverart : song.getCoverArts())
        {
            boolean matched = false;
            for (CoverArt newcoverart : originalSong.getCoverArts())
            {
                if (coverart.getCoverImage().getDataKey().equals(newcoverart.getCoverImage().getDataKey()))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                isChangesFound = true;
                SongChangesCache.saveMatchedToRelease(session, MatchedToMusicBrainzCache.getCurrentReportId(session), song.getRecNo(),
                        SongFieldKey.COVER_ART, SongChangeType.DELETE, coverart.getCoverImage().getDataKey(), "");
            }
        }
        for (CoverArt coverart : originalSong.getCoverArts())
        {
            boolean matched = false;
            for (CoverArt oldcoverart : song.getCoverArts())
            {
                if (coverart.getCoverImage().getDataKey().equals(oldcoverart.getCoverImage().getDataKey()))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                isChangesFound = true;
                SongChangesCache.saveMatchedToRelease(session, MatchedToMusicBrainzCache.getCurrentReportId(session), song.getRecNo(),
                        SongFieldKey.COVER_ART, SongChangeType.ADD, coverart.getCoverImage().getDataKey(), "");
            }
        }
        // New CoverArt instances are built that share the original's cover images and
        // descriptions, rather than reusing the audited CoverArt objects themselves.
        List<CoverArt> coverArtList = new ArrayList<>(originalSong.getCoverArts().size());
        for (CoverArt origCoverArt : originalSong.getCoverArts())
        {
            CoverArt coverArt = new CoverArt();
            origCoverArt.getCoverImage().getDataKey();
            coverArt.setCoverImage(origCoverArt.getCoverImage());
            coverArt.setDescription(origCoverArt.getDescription());
            coverArtList.add(coverArt);
        }
        song.setCoverArts(coverArtList);

        //Reset filename back to original whatever changes have been made to the file
        song.setFilename(originalSong.getFilename());

        //Set last modified
        song.setLastModified(new Date());
        return isChangesFound;
    }

    /**
     * Write the metadata and artwork of the original song to the current file, rename the file back to its original
     * filename if it differs, then update the song in the database.
     *
     * @return false if the file no longer exists or cannot be modified
     */
    public boolean saveOldestRevisionOfSongToFile(Session session, Song song, Song originalSong) throws Exception
    {
        MainWindow.logger.info("Saving file:" + song.getRecNo());
        //Load the file
        File currentFile = new File(song.getFilename());
        // Missing files are checked before AudioFileIO.read. The error message says whether a
        // rename back was also intended. Nothing is committed on this path.
        if (!currentFile.exists())
        {
            if (!song.getFilename().equals(originalSong.getFilename()))
            {
                SongKong.logger.severe("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath() + ":To:" + originalSong.getFilename());
                MainWindow.userInfoLogger.severe("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath() + ":To:" + originalSong.getFilename());
                Errors.addError(InfoMessage.MSG_REVERT_AND_RENAME_FAILED_NOT_EXISTS.getMsg(currentFile.getAbsolutePath(),
                        originalSong.getFilename()));
            }
            else
            {
                SongKong.logger.severe("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath());
                MainWindow.userInfoLogger.severe("File no longer exists so cannot revert metadata for:" + currentFile.getAbsolutePath());
                Errors.addError(InfoMessage.MSG_REVERT_FAILED_NOT_EXISTS.getMsg(currentFile.getAbsolutePath()));
            }
            return false;
        }
        AudioFile audioFile = AudioFileIO.read(currentFile);

        //Cannot modify if file is not writable
        if (!FileChecker.isFileWritable(audioFile.getFile().toPath(), 4))
        {
            SongKong.logger.severe("File cannot be modifed:" + currentFile.getAbsolutePath());
            MainWindow.userInfoLogger.severe("File cannot be modified:" + currentFile.getAbsolutePath());
            Errors.addError(InfoMessage.MSG_FILE_NOT_WRITABLE.getMsg(currentFile.getAbsolutePath()));
            return false;
        }

        // A file with no tag gets a default one, so the original fields can still be written.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();

        saveTextFields(originalSong, tag);

        saveArtwork(originalSong, tag);

        // The tag must be committed before renaming, because the commit writes to the file at its
        // current path.
        audioFile.commit();
        Counters.getFileSaved().getCounter().incrementAndGet();

        //Rename the file
        boolean isFileRenamed = false;
        String unrenamedFilename = null;
        if (!originalSong.getFilename().equals(song.getFilename()))
        {
            // This flags that a rename was attempted. It is true even when renameFile reports
            // failure.
            isFileRenamed = true;
            boolean result = FileRenamer.renameFile(currentFile, new File(originalSong.getFilename()));
            if (!result)
            {
                unrenamedFilename = song.getFilename();
            }
            // The database update below goes ahead either way, keeping the current filename if the rename failed.
            SongKong.logger.severe(result + ":Renamed:" +  currentFile.getAbsolutePath() + ":To:" +  originalSong.getFilename());
            MainWindow.userInfoLogger.severe(result + ":Renamed:" +  currentFile.getAbsolutePath() + ":To:" +  originalSong.getFilename());
        }

        //Update the song with tag changes and filename (kept at the current path if the rename failed)
        boolean isDataChanged = copyOriginalSongDetailsToCurrentSong(session, song, originalSong);
        if (unrenamedFilename != null)
        {
            song.setFilename(unrenamedFilename);
        }
        // The database is committed only after the file has been written, so a failure while
        // writing the tag leaves the row unchanged.
        session.save(song);
        session.getTransaction().commit();

        // True is returned even when nothing differed. The revert-changes counter only counts
        // songs that were renamed or whose data changed.
        if(!isFileRenamed && !isDataChanged)
        {
            return true;
        }
        Counters.getRevertSongChanges().getCounter().incrementAndGet();
        SongKong.refreshProgress(2);

        return true;
    }


}
