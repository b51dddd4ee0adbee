package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.CoverArtComparator;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.HighDefinition;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.analyse.toplevelanalyzer.WatchSongsController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFieldKeyFieldKey;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.internal.util.SerializationHelper;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

/**
 * This runs as separate thread, handling tag changes, coverart, filename changes, folder changes and finally calling database changes
 */
public class SongSave implements Callable<Boolean> {
    private Song song                    = null;
    private SongFile songAsSavedOnDisc   = null;
    private boolean isManual             = false;
    private Map<String, CoverImage> coverImageMap = null;
    private Session session;
    private boolean isUnableToRenameUniquely;


    /**
     * Save song changes in a separate worker thread
     *
     * @param session
     * @param song
     * @param songAsSavedOnDisc
     * @param isManual
     * @param coverImageMap
     * @param isUnableToRenameUniquely when uses sets its rename scheme to not use a unique naming method
     */
    public SongSave(Session session, Song song, SongFile songAsSavedOnDisc, boolean isManual, Map<String, CoverImage> coverImageMap, boolean isUnableToRenameUniquely) {
        this.song = song;
        this.songAsSavedOnDisc = songAsSavedOnDisc;
        this.isManual = isManual;
        this.session = session;
        this.coverImageMap = coverImageMap;
        this.isUnableToRenameUniquely=isUnableToRenameUniquely;
    }

    /**
     * Save the song, returning false if it could not be saved
     *
     * @return
     */
    public Boolean call() {
        try {
            Completeness.countSongData(song);

            // Returning here still runs the finally block, so the done counter advances for
            // stopped songs.
            if(SongKong.isStopTask()) {
                return false;
            }

            AudioFile audioFile = readAudioFile(song);
            // readAudioFile has already logged and counted the error, so this path skips
            // handleFailedSaveErrors to avoid counting it twice.
            if (audioFile == null) {
                return false;
            }


            //So we can display in Report
            boolean isFilenameChanged = false;

            //Take a copy of initial filename that may later need to be updated in Itunes
            //TODO is this copy necessary
            String originalSongFilePath = new String(song.getFilename());


            //Set new filename if necessary, we always calculate so we can show in preview how it might be rename later
            //Manual only ever set in preview so never want to perform rename
            if (isManual) {
                // A manual rename applies the previewed new filename exactly as stored.
                if (!song.getNewFilename().equals(song.getFilename())) {
                    //updates both filename and folder
                    song.setFilename(song.getNewFilename());
                    isFilenameChanged = true;
                }
            }
            //Automated rename, only do rename if not trying to do a unique rename,
            //we know this will fail because already renamed do be done by controlling thread
            else {
                // When a unique rename cannot be done here, the filename set by the controlling
                // thread is left as it is.
                if(!isUnableToRenameUniquely) {
                    FileRenamer.setNewFilename(song);
                }
                //Associate any files that ahve not been tagged so they can be summarised
                //and onwards moved
                handleUnmatchedFiles(originalSongFilePath);
                // This is computed after FileRenamer may have set a new name. It compares against
                // the path captured before any change.
                isFilenameChanged = FileRenamer.isFilenameChanged(song, originalSongFilePath);

            }

            //Acousticbrainz, we have data and model has not been ruined
            //TODO use a bollean flag
            if ((LicenseType.isProOrCommercialOrMelco() || LicenseType.isLite()) && !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE))) {
                Counters.getSongAcousticBrainz().getCounter().incrementAndGet();
                SongKong.refreshProgress(17);
            }

            //Create record so if process dies mid way through
            SongProcessedCache.save(session, ReportCache.getCurrentReportId(session), song.getRecNo(), song.getFilename(), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM), song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST), song.getFieldValueOrEmptyString(SongFieldKey.ARTIST), song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER), song.getFieldValueOrEmptyString(SongFieldKey.WORK));

            //put in suggested order otherwise can just depend on how scan files
            if (song.getCoverArts().size() > 1) {
                // Sorting happens before the comparison in isSavedRequired, so the stored order of
                // images is the comparator order.
                Collections.sort(song.getCoverArts(), new CoverArtComparator());
            }

            // Format fixes and the derived IS_HD field must be applied before isSavedRequired.
            // Otherwise those changes would not be seen as needing a save.
            fixDataForAudioFormats(song, TagCreator.getTagVersionThatWillBeUsedOnSaved(audioFile));

            //Now set field based on metadata, we need this in the song object in case of a preview (at other times it is used
            //in a no preview save and its generated twice !!.
            metadataFromAudioHeader(song);


            //So we can determine if Metadata has changed
            boolean isSavedRequired = isSavedRequired(audioFile, songAsSavedOnDisc, song);

            //Serialize the metadata changes
            MetadataAllChanges mas = SongChangesCache.getMetadataForSong(song, songAsSavedOnDisc);
            // The diff is stored even when nothing is saved to the file, so the report can show
            // the song either way.
            byte[] data = SerializationHelper.serialize(mas);
            SongDiff sd = new SongDiff();
            sd.setRecNo(song.getRecNo());
            //Store serialized data in seperate Diff table
            sd.setDiff(data);
            session.save(sd);

            //Debugging why a file is being saved
            MainWindow.logger.info(song.getRecNo() + ":" + song.getFilename() + ":isFilenameChanged:" + isFilenameChanged + ":isSaveRequired:" + isSavedRequired);


            //If a report has never been run successfully then no file or metadata changes will be made even if 'do nothing' to see changes
            //But we still want cover art changes to copied as we know these need to be set
            if (!isSavedRequired && !isFilenameChanged) {
                for (CoverArt ca : song.getCoverArts()) {
                    CoverImage ci = coverImageMap.get(ca.getDataKey());
                    SaveToFile.saveImagesForReport(ci);
                }
            }
            else {
                SongChangesCache.saveChangesMade(session, ReportCache.getCurrentReportId(session), song.getRecNo());
                //Manual processing always shows preview result until e-export is done.
                if (!isManual && FixSongsController.isPreview()) {
                    saveWhenInPreviewMode(song, songAsSavedOnDisc, coverImageMap);

                }
                else {
                    // On a failed real save, the saved counters and the filesystem artwork below
                    // are skipped.
                    if (!realSave(audioFile, song, songAsSavedOnDisc, originalSongFilePath, isFilenameChanged, session, coverImageMap)) {
                        return false;
                    }
                    //So we can move itunes playlists
                    if(ITunesTask.isReallyUpdateItunes()) {
                        // iTunes is given both the old path and the current filename. After a
                        // failed rename the current filename is back to the original.
                        UpdateItunesWithChanges.getInstance().addSavedFile(originalSongFilePath, song.getFilename(),song);
                    }
                }
                Counters.getFileSaved().getCounter().incrementAndGet();
                Counters.getTotalSaved().incrementAndGet();
                SongKong.refreshProgress(8);
            }

            //Album art saved for preview file for tag display
            if (!FixSongsController.isPreview()) {
                SongSaveArtworkFilesystem ssas = new SongSaveArtworkFilesystem(song);
                ssas.saveAlbumArtworkToFilesystem(session);
                ssas.saveAlbumArtistArtworkToFilesystem(session);
            }


        }
        catch (java.lang.OutOfMemoryError ome) {
            ExceptionHandling.handleOutOfMemory(ome, null);
            return false;
        }
        catch (HibernateException he) {
            handleFailedSaveErrors(he, song);
            // Only Hibernate failures roll back the session. Other failures leave pending work in
            // the session as it is.
            SessionUtil.rollback(session);
            return false;
        }
        catch (Throwable e) {
            handleFailedSaveErrors(e, song);
            return false;
        }
        finally {
            // This runs on every exit, including early returns and failures, so the done counter
            // matches the number of songs attempted.
            Counters.getDone().getCounter().incrementAndGet();
            SongKong.refreshProgress(11);
        }
        return true;
    }

    
    /**
     * Read the file from the filesystem
     *
     * @param song
     * @return
     */
    private AudioFile readAudioFile(Song song) {
        String originalSongFilePath = song.getFilename();
        if (originalSongFilePath == null) {
            MainWindow.logger.warning(song.getRecNo() + ":Songname is set to null");
            Errors.addError(song.getRecNo() + ":Songname is set to null");
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            return null;
        }

        AudioFile audioFile = null;
        try {
            audioFile = AudioFileIO.read(new File(song.getFilename()));
        }
        //The main reason is that its been interrupted for some reason
        catch (ClosedByInterruptException ex) {
            // An interrupted read is only logged. It adds no error and no count, and call()
            // returns false.
            MainWindow.logger.log(Level.SEVERE, "ClosedByInterruptException:" + song.getFilename() + " " + ex.getMessage());
        }
        //This should only happen if file has been moved since (because of a filename and folder change)
        catch (IOException ex) {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage(), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);
            ExceptionHandling.handleIOException(ex);
        }
        //Presumably tagger has fixed but for the moment just log it and carry on
        //e.g tries to read for ogg but then finds that contains mp3
        catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage(), ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename() + " " + ex.getMessage());
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);

        }
        return audioFile;
    }


    /**
     * Are there any changes that would require that we actually have to perform a Save to the file
     *
     * @param songAsSavedOnDisc
     * @param song
     * @return
     */
    public boolean isMetadataChanged(SongFile songAsSavedOnDisc, Song song) {
        for(Map.Entry<SongFieldKey,FieldKey> entry:SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet()) {
            // Values are compared in null-separated form, so every value of a multi-value field is
            // checked. An absent field compares equal to an empty one.
            String origValue = songAsSavedOnDisc.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            String value     = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            //Only actually need to check those fields we support for writing
            //TODO individually check by format ?

            //Check field different
            if(!origValue.equals(value)) {
                return true;    
            }
        }
        return false;
    }

    /**
     * Save changes to the audio file
     *
     * @param audioFile
     * @param song
     * @param songAsSavedOnDisc
     * @param originalSong
     * @param isFilenameChanged
     * @param session
     * @param coverImageMap
     * @return
     * @throws FieldDataInvalidException
     * @throws CannotWriteException
     */
    private boolean realSave(AudioFile audioFile, Song song, SongFile songAsSavedOnDisc, String originalSong, boolean isFilenameChanged, Session session, Map<String, CoverImage> coverImageMap)
            throws FieldDataInvalidException, CannotWriteException {
        try {
            //delete old file
            File currFile = audioFile.getFile();
            // The ".old" name is built from the file name up to its last dot, so "Track.FLAC"
            // gives "Track.old" in the same folder. A name with no dot makes lastIndexOf return
            // -1, and substring then throws. The catch below reports that as a failed save.
            File oldTempFile = new File(currFile.getParent(), currFile.getName().substring(0, currFile.getName().toLowerCase().lastIndexOf(".")) + ".old");

            //Delete old file if it exists TODO not sure why need to do this.
            if (oldTempFile.exists()) {
                oldTempFile.delete();
            }

            //Now really save any changes to audio overwriting existing file
            Tag tag = createTag(audioFile);
            SaveToFile.saveTextFieldsToAudioFileTag(song, tag);
            SaveToFile.saveArtworkToAudioFileTag(session, song, tag, coverImageMap);

            MainWindow.userInfoLogger.severe("++SaveStart:" + song.getRecNo() + ":" + originalSong);
            // The tag is committed under the old name first. The rename then moves the
            // already-written file.
            audioFile.commit();
            MainWindow.userInfoLogger.severe("++SaveComplete:" + song.getRecNo() + ":" + originalSong);

            //handle folder and file change
            if (isFilenameChanged) {
                MainWindow.userInfoLogger.severe("++RenameStart:" + song.getRecNo() + ":" + song.getFilename());
                saveRenamedFile(song, originalSong, session, audioFile.getFile() );
                MainWindow.userInfoLogger.severe("++RenameComplete:" + song.getRecNo() + ":" + song.getFilename());
            }

            //Update songfile record (this represents the file now)
            SongCache.updateSongFileFromSong(songAsSavedOnDisc, song, audioFile.getFile());
            return true;
        }
        catch(Exception ex) {
            SongKong.logger.log(Level.SEVERE, ex.getMessage(), ex);
            //Now try to confirm (using the seperate writable check tool) whether we can save to this file or not
            if (!FileChecker.isFileWritable(audioFile.getFile().toPath(), 12)) {
                //nothing to do here since we already try to handle any errors while reading file from disk
            }
            else {
                SongKong.logger.warning("File cannot be saved:" + audioFile.getFile().getAbsolutePath() + ":" + ex.getMessage());
                MainWindow.userInfoLogger.severe("File cannot be saved:" + audioFile.getFile().getAbsolutePath()+":" + ex.getMessage());
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(audioFile.getFile().getAbsolutePath()));
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
            }
            return false;
        }

    }


    /**
     * Updates the song in model to reflect what would happen (does not save anything to file)
     * @param song
     * @param songAsSavedOnDisc
     * @param coverImageMap
     */
    private void saveWhenInPreviewMode(Song song, SongFile songAsSavedOnDisc, Map<String, CoverImage> coverImageMap) {
        //No filename/tag changes but we still may need to resize/and/or copy album artwork to standard name
        //changes in Report but tagChanges will not be shown and filenames not actually changed
        //Move any album art to generic name ( even in preview mode) because we use standard name to display cover art
        for (CoverArt ca : song.getCoverArts()) {
            CoverImage ci = coverImageMap.get(ca.getDataKey());
            if (ci != null) {
                SaveToFile.saveImagesForReport(ci);
            }
        }

        //Update objects with what would happen
        MatchedHelper.reset(song);
        SongCache.updateSongFromSongFile(song, songAsSavedOnDisc);
    }

    /**
     * Handle any error or exceptions that arise while doing the Save
     *
     * @param e
     * @param song
     * @return
     */
    private boolean handleFailedSaveErrors(Throwable e, Song song) {
        // Every branch records one error, bumps the error counter and returns false. When the
        // throwable has no message, its class name is used instead.
        if ((e.getMessage() != null)) {

            if (song != null) {
                MainWindow.logger.log(Level.SEVERE, "Unable to save changes:" + song.getFilename() + " " + e.getMessage(), e);
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(song.getFilename() + " " + e.getMessage()));
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
                return false;
            }
            else {
                MainWindow.logger.log(Level.SEVERE, "Unable to save changes:" + e.getMessage(), e);
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(e.getMessage()));
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
                return false;
            }
        }
        else {
            if (song != null) {
                MainWindow.logger.log(Level.SEVERE, "Unable to save changes:" + song.getFilename() + " " + e.getClass(), e);
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(song.getFilename() + " " + e.getClass()));
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
                return false;
            }
            else {
                MainWindow.logger.log(Level.SEVERE, "Unable to save changes:" + e.getClass(), e);
                Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(e.getClass()));
                Counters.getErrors().getCounter().incrementAndGet();
                SongKong.refreshProgress(12);
                return false;
            }
        }
    }

    /**
     * Save a Renamed file
     * <p/>
     * Handle any required file renaming or moving
     *
     * @param song
     * @param originalSong
     * @param session
     */
    private void saveRenamedFile(Song song, String originalSong, Session session, File currentFile) {

        File newFile = new File(song.getFilename());

        //Convert non ascii characters to underscores
        if (!isValidPathForFs(newFile)) {
            // The non-ASCII replacement is only used when the default filesystem rejects the path
            // as it stands.
            song.setFilename(create8bitFilename(song.getFilename()));
            newFile = new File(song.getFilename());
        }

        //since we generate a unique name it should only exist because of a previous run
        if (newFile.exists()) {
            File revisedFile = FileRenamer.renameFilenameToANameThatDoesntAlreadyExist(newFile.getPath()) ;
            Errors.addWarning("File new name clashed, renamed again from " + newFile.getPath() + " to " + revisedFile.getPath());
            newFile=revisedFile;
            song.setFilename(newFile.getPath());
        }

        //Saves folder that where file is moved to and where it came from
        saveSongProcessed(newFile.toPath());

        //Do the actual rename
        boolean result =FileRenamer.renameFile(currentFile, newFile);

        //If the rename failed restore the original filename
        if (!result) {
            //Roll back
            Errors.addError("Rename Failed from :" + currentFile.getPath() + " to " + song.getFilename());
            MainWindow.userInfoLogger.warning("Unable to Rename:" + currentFile.getPath()  + " To " + song.getFilename());
            // On a failed rename the song keeps its original filename, but realSave still reports
            // success because the tag was committed.
            song.setFilename(originalSong);
        }
    }

    /**
     * Convert Non ASCII characters to underscores
     * @param filename
     * @return
     */
    private String create8bitFilename(String filename) {
        char escape='_';
        int len=filename.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i=0; i < len; i++){
            char ch = filename.charAt(i);
            // Every UTF-16 char at or above 127 becomes '_', so "Café.mp3" gives "Caf_.mp3". A
            // character stored as a surrogate pair becomes two underscores. DEL (127) is replaced
            // as well.
            if (ch >= 127) {
                sb.append(escape);
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    //TODO would prefer this was in Songlayer but need access to SongFieldKeyFieldKey which is not yet in songlayer
    private void fixDataForAudioFormats(Song song, Tag tag) {

        //Go through all tag fields, so only set year to 00-00 if using ID3v23 'ID3 in Wav' tag fields.
        for(Map.Entry<SongFieldKey,FieldKey> entry:SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet()) {
            //Some formats only support year not full dates, but some formats will allow full dates
            //or full date can be preserved over save as its stored in a different frame.
            //The reason we add a suffix here if it is not going to be preserved, is because adding the
            //suffix here will cause the controller to update the metdata of the song to reflect
            //what will happen after the change which most users will want. If the user later downgrades
            //to ID3v23 anyway
            if(isYearField(entry.getKey()) && isID3v23Tag(tag) && song.getFieldValueOrEmptyString(entry.getKey()).length() == 7) {
                // Under an ID3v23 tag a seven-character year such as "1999-05" becomes
                // "1999-05-00". Because this runs before isSavedRequired, the padded value counts
                // as a metadata change and shows in the report.
                song.setField(entry.getKey(), song.getFieldValueOrEmptyString(entry.getKey()) + "-00");
            }
        }
    }

    private boolean isID3v23Tag(Tag tag) {
        // This is true for a plain ID3v23 tag, or for a WAV or AIFF tag whose embedded ID3 tag is
        // v23.
        if(tag instanceof org.jaudiotagger.tag.id3.ID3v23Tag || (tag instanceof org.jaudiotagger.tag.wav.WavTag && ((org.jaudiotagger.tag.wav.WavTag)tag).getID3Tag() != null && ((org.jaudiotagger.tag.wav.WavTag)tag).getID3Tag() instanceof ID3v23Tag) || (tag instanceof org.jaudiotagger.tag.aiff.AiffTag && ((org.jaudiotagger.tag.aiff.AiffTag)tag).getID3Tag() != null&& ((org.jaudiotagger.tag.aiff.AiffTag)tag).getID3Tag() instanceof ID3v23Tag) ) {
            return true;
        }
        return false;
}

    private boolean isYearField(SongFieldKey songKey) {
        if(songKey == SongFieldKey.YEAR || songKey == SongFieldKey.ORIGINAL_YEAR) {
            return true;
        }
       return false;
    }

    /**
     * Create tag or get existing one if it exists, converting to different id3tag in process
     * if necessary
     *
     * @param audioFile
     * @return
     */
    private Tag createTag(AudioFile audioFile) {
        return TagCreator.getOrCreateTag(audioFile);
    }

    /**
     * Check that the file exists can represent it as a valid path on filesystem
     *
     * @param newFile
     * @return
     */
    private boolean isValidPathForFs(File newFile) {
        try {
            // toPath throws InvalidPathException for names the default filesystem cannot
            // represent.
            newFile.toPath();
            return true;
        }
        catch(InvalidPathException ipe) {
            return false;
        }
    }

    /**
     * Save this file to a list of files that we have recently processed
     *
     * @param path
     */
    public void saveSongProcessed(Path path) {
        //For Watch service we need to ignore files that are being moved, because we dont want watch service to pickup these files
        WatchSongsController.getProcessedFiles().add(path);
    }

    /**
     * Create metadata that is derived from other metadata already stored in tags/.
     *
     * Its put in song even if its in a preview situation (because we need the value in the report)
     * but its removed should it be unnecessary (because the user reran again setting the
     * biflag back to off so we did not update it)
     *
     * @param song to populate
     */
    private void metadataFromAudioHeader(Song song) {
        DoUpdate.doUpdateField(song, SongFieldName.IS_HD, false );
        if(HighDefinition.isHD(song)) {
            // IS_HD is either "1" or absent, never "0". When the check fails the field is removed.
            song.setField(SongFieldKey.IS_HD, "1");
        }
        else {
            //Remove from report so can be added, otherwise will be false
            song.deleteField(SongFieldKey.IS_HD);
        }
    }

    /**
     * If the audio file isnt tagged with a releaseid
     * need to add it to one of the lists of unmatched files
     * so can be renamed or fixed or copied etc, though only
     * used when running outside of the Tagger and we are either
     * in moving files or fix identify mode
     *
     * @param originalSong
     */
    private void handleUnmatchedFiles(String originalSong) {
        boolean isMatchedToMusicBrainzRelease   = false;
        // getMatched() is a bitmask with one bit per source, tested below by each Matched bit
        // number.
        BigInteger matched=BigInteger.valueOf(song.getMatched());

        // The file counts as matched to a MusicBrainz release when it carries UUIDs for both the
        // release and the release track, or when the matched bitmask has the MusicBrainz release
        // bit set.
        if((UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).trim()) && UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID).trim()))
                || matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo())) {
            isMatchedToMusicBrainzRelease=true;
        }

        boolean isMatchedToDiscogsRelease    = matched.testBit(Matched.DISCOGS_RELEASE.getBitNo());
        boolean isMatchedToAmgRelease        = matched.testBit(Matched.AMG.getBitNo());
        boolean isMatchedToMusicBrainzSong   = matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo());
        boolean isMatchedToAcoustIdSong      = matched.testBit(Matched.ACOUSTID_SONG.getBitNo());
        boolean isMatchedToRelease            = isMatchedToMusicBrainzRelease || isMatchedToDiscogsRelease || isMatchedToAmgRelease;

        // These lists only take files matched to no MusicBrainz or Discogs release and to no
        // MusicBrainz or AcoustID song. An AMG match alone does not keep a file out.
        if(!isMatchedToMusicBrainzRelease && !isMatchedToDiscogsRelease && !isMatchedToMusicBrainzSong && !isMatchedToAcoustIdSong) {
            FixSongsController.getUnmatchedFilesToReleaseOrSong().add(originalSong);
            FixSongsController.getUnmatchedFilesToRelease().add(originalSong);
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
            if(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
            }
        }

        //These dont set existing lists, but we know they are a subset of the all unmatched releases/song
        if(!isMatchedToMusicBrainzRelease && !isMatchedToDiscogsRelease) {
           FixSongsController.getUnmatchedFilesToRelease().add(originalSong);
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
            if(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
            }
        }
        else if(!isMatchedToMusicBrainzRelease) {
            FixSongsController.getUnmatchedMusicBrainzReleaseFiles().add(originalSong);
        }
        else if(!isMatchedToDiscogsRelease) {
             if(UserPreferences.getInstance().isSearchDiscogs() || UserPreferences.getInstance().isUseDiscogs()) {
                 FixSongsController.getUnmatchedDiscogsReleaseFiles().add(originalSong);
             }
        }
    }

    //TODO move this back inline
    private boolean isSavedRequired(AudioFile audioFile, SongFile songAsSavedOnDisc, Song song) {
        if (isMetadataChanged(songAsSavedOnDisc,song)) {
            MainWindow.logger.info(song.getRecNo() +"isMetadataChanged");
            return true;
        }
        else if(isTagVersionChanged(audioFile)) {
            MainWindow.logger.info(song.getRecNo() +"isTagVersionChanged");
            return true;
        }
        else if(isSaveRequiredBecauseInconsistentVorbisAlbumArtist(audioFile)) {
            MainWindow.logger.info(song.getRecNo() +"isInconsistentVorbisAlbumAtrtist");
            return true;
        }
        //Handle any cover art changes that are required
        else if (song.getCoverArts().size() > 0) {
            // Cover art is compared by position. That is why call() sorts the list before this
            // check, since a different order on disc counts as a change. This check only runs when
            // the song has at least one image, so removing all art from a song does not by itself
            // force a save here.
            if (song.getCoverArts().size() != songAsSavedOnDisc.getCoverArts().size()) {
                MainWindow.logger.info(song.getRecNo() +":isCoverArtListSize");
                return true;
            }
            // Both lists have the same size at this point, so indexing songAsSavedOnDisc by i
            // cannot overrun.
            for (int i=0; i < song.getCoverArts().size(); i++) {
                CoverArt ca = song.getCoverArts().get(i);
                CoverArtFile caf = songAsSavedOnDisc.getCoverArts().get(i);
                if(ca.getWidth() != caf.getWidth()) {
                    MainWindow.logger.info(song.getRecNo() +":isCoverArtWidthDifferent:"+ca.getWidth()+":"+caf.getWidth());
                    return true;
                }
                else if(!ca.getDataKey().equals(caf.getDataKey())) {
                    MainWindow.logger.info(song.getRecNo() +":isCoverArtDataKeyDifferent:"+ca.getDataKey()+":"+caf.getDataKey());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Is the tag version having to be changed to a different version
     * @param audioFile
     * @return
     */
    private boolean isTagVersionChanged(AudioFile audioFile) {
        // A file with no tag always counts as needing a save, so a tag gets created.
        if (audioFile.getTag() == null) {
            return true;
        }

        //Is having to be changedfor non mp3 files we do nothing
        if (audioFile instanceof MP3File) {
            // The preference holds an ordinal of ID3SaveVersionAction. An index outside the enum
            // throws ArrayIndexOutOfBoundsException, and call() catches that as a failed save. Any
            // other enum value leaves the tag version alone.
            ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[UserPreferences.getInstance().getId3v2Version()];
            switch(id3Version) {
                case V23:
                    if (!(((MP3File) audioFile).getID3v2Tag() instanceof ID3v23Tag)) {
                        Counters.getId3Versionv23Changed().getCounter().incrementAndGet();
                        return true;
                    }
                    break;
                case V24:
                    if (!(((MP3File) audioFile).getID3v2Tag() instanceof ID3v24Tag)) {
                        Counters.getId3Versionv24Changed().getCounter().incrementAndGet();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * There are a couple of ways of stroing the Vorbis AlbumArtist and these may not be kept in sync if database updated in other tools
     * @param audioFile
     * @return
     */
    private boolean isSaveRequiredBecauseInconsistentVorbisAlbumArtist(AudioFile audioFile) {

        //Check only required for Vorbis type tags and only if rule not set to none
        //TODO force save if rule being changed
        if (audioFile.getTag() == null) {
            // A file with no tag has no Vorbis fields to reconcile.
            return false;
        }

        VorbisCommentTag vorbisTag = null;
        if (audioFile.getTag() instanceof VorbisCommentTag) {
            vorbisTag = (VorbisCommentTag)audioFile.getTag();
        }
        else if (audioFile.getTag() instanceof FlacTag) {
            vorbisTag = ((FlacTag)audioFile.getTag()).getVorbisCommentTag();
        }
        else {
            return false;
        }

        // The preference holds an ordinal and is compared against the enum ordinals. With the
        // single-field options, a value in the other field is enough to force a save.
        if (UserPreferences.getInstance().getVorbisAlbumArtistSave() == VorbisAlbumArtistSaveOptions.ALBUMARTIST.ordinal()) {
            if(!Strings.isNullOrEmpty(vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST_JRIVER))) {
                return true;
            }
        }
        else if (UserPreferences.getInstance().getVorbisAlbumArtistSave() == VorbisAlbumArtistSaveOptions.JRIVER_ALBUMARTIST.ordinal()) {
            if(!Strings.isNullOrEmpty(vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST))) {
                return true;
            }
        }
        else if (UserPreferences.getInstance().getVorbisAlbumArtistSave() == VorbisAlbumArtistSaveOptions.BOTH.ordinal()) {
            String albumArtist        = vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST);
            String albumArtistJRiver = vorbisTag.getFirst(VorbisCommentFieldKey.ALBUMARTIST_JRIVER);
            // With BOTH, the two fields must be identical. Any difference, including one being
            // empty, forces a save so the tag is rewritten consistently.
            if (!albumArtist.equals(albumArtistJRiver)) {
                return true;
            }
        }
        return false;
    }
}
