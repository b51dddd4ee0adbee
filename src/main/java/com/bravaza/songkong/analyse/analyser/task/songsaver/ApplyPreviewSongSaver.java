/*
 * Saves one song chosen in the Apply Preview dialog to its audio file, then renames it and moves
 * its associated files. save() reads the file with readAudioFile, writes text and artwork tags
 * through realSave, and then calls rename. Read and write failures are reported through the
 * logger, Errors and the error counter rather than thrown. The session and song passed to the
 * constructor are held in fields for the whole save. The static artwork method is public and also
 * works on its own, given a session, song and tag.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.rename.FileRenamer;
import com.bravaza.songkong.analyse.save.FileChecker;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.analyse.save.SaveToFile;
import com.bravaza.songkong.analyse.save.TagCreator;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * Save a single song selected by user in Apply Preview dialog.
 */
public class ApplyPreviewSongSaver
{
    /**
     * The one song this saver handles; rename() updates its filename to the new name once the
     * rename succeeds.
     */
    Song song = null;

    /**
     * Used only to look up cached cover images while the artwork tag is rebuilt.
     */
    Session session;

    public ApplyPreviewSongSaver(Session session, Song song)
    {
        this.session = session;
        this.song = song;
    }

    /**
     * Reads a File from the FileSystem
     *
     * @param song
     * @return null if error occured reading the file
     */
    protected AudioFile readAudioFile(Song song)
    {
        // Stays null on every failure path, and save() takes null to mean the failure has already
        // been reported.
        AudioFile audioFile = null;
        try
        {

            audioFile = AudioFileIO.read(new File(song.getFilename()));
        }
        catch (ClosedByInterruptException ex)
        {
            // ClosedByInterruptException is a subclass of IOException, so this catch must come
            // before the IOException one; an interrupted read is only logged, not added to Errors
            // or counted.
            MainWindow.logger.log(Level.SEVERE,"ClosedByInterruptException:"+song.getFilename()+" "+ Strings.nullToEmpty(ex.getMessage()));
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename()+" "+ Strings.nullToEmpty(ex.getMessage()),ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename()+" "+ ex.getMessage());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            // Once logged, listed and counted, the exception is passed on to ExceptionHandling,
            // which the general Exception branch below does not do.
            ExceptionHandling.handleIOException(ex);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to read file from filesystem:" + song.getFilename()+" "+ Strings.nullToEmpty(ex.getMessage()),ex);
            Errors.addError("Unable to read file from filesystem:" + song.getFilename()+" "+ Strings.nullToEmpty(ex.getMessage()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        return audioFile;
    }

    /**
     * Save the audio file
     *
     */
    public void save() {
        AudioFile af = readAudioFile(song);
        //Read failure has already been reported
        if (af == null) {
            return;
        }
        // Rename does not depend on the tag write: rename() runs even when realSave returns false,
        // because it sits outside this if.
        boolean saveResult = realSave(session, af, song);
        if (saveResult) {
            Counters.getFileSaved().increment();
            Counters.getTotalSaved().incrementAndGet();
            SongKong.refreshProgress(8);
        }
        rename(song, af);
    }

    /**
     * Rebuilds the cover art field of the tag from the song's cover arts, each looked up in the
     * image cache by its data key. A cover art whose processed key equals the cached resized key
     * gets fresh artwork loaded from the resized image. Otherwise the matching artwork already in
     * the tag is kept. A cover art with no cached image, or with no match in the tag, is dropped.
     */
    public static void saveArtworkToAudioFileTag(Session session, Song song, Tag tag) throws FieldDataInvalidException {
        List<Artwork> artworkList = new ArrayList<>();
        if (song.getCoverArts().size() > 0) {
            for (CoverArt coverart : song.getCoverArts()) {
                Artwork a = ArtworkFactory.getNew();
                CoverImage ci = ImageCache.findImageByDataKey(session, coverart.getDataKey());
                if (ci != null) {
                    if (Objects.equals(coverart.getProcessedDataKey(), ci.getResizedDataKey())) {
                        SaveToFile.loadArtworkFromResizedCoverArt(a, coverart, ci);
                        artworkList.add(a);
                    } else {
                        Artwork existing = SaveToFile.findExistingArtworkInTag(tag, coverart);
                        if (existing != null) {
                            artworkList.add(existing);
                        }
                    }
                }
            }
            // If no artwork could be gathered, the tag's existing cover art is left untouched
            // rather than cleared. Only a song with no cover arts at all clears the field.
            if (artworkList.size() > 0) {
                tag.deleteField(FieldKey.COVER_ART);
                for (Artwork next : artworkList) {
                    tag.addField(next);
                }
            }
        } else {
            tag.deleteField(FieldKey.COVER_ART);
        }
    }

    /**
     * Save changes to file
     *
     * @param audioFile
     * @param song
     * @return true if saved successfully
     */
    protected boolean realSave(Session session, AudioFile audioFile,Song song)
    {
        try
        {
            // The old file is handled first, then a tag is got or converted, text fields and
            // artwork are written into that one tag, and commit writes everything to disk in a
            // single step.
            SongSaver.deleteOldFile(audioFile);

            Tag newTag = TagCreator.getOrCreateAndConvertIfNeccessaryTag(audioFile);

            SaveToFile.saveTextFieldsToAudioFileTag(audioFile, song, newTag);
            saveArtworkToAudioFileTag(session, song, newTag);

            audioFile.commit();

            return true;
        }
        catch (Exception ex)
        {
            SongKong.logger.log(Level.SEVERE,ex.getMessage(),ex);

            // A file that fails the writability check returns false here without being added to
            // Errors or counted. Only a writable file that still failed is reported below.
            if (!FileChecker.isFileWritable(audioFile.getFile().toPath(), 12))
            {
                return false;
            }

            SongKong.logger.warning("File cannot be saved:" + audioFile.getFile().getAbsolutePath()+ ":"+Strings.nullToEmpty(ex.getMessage()));
            MainWindow.userInfoLogger.severe("File cannot be saved:" + audioFile.getFile().getAbsolutePath()+":"+Strings.nullToEmpty(ex.getMessage()));
            Errors.addError(InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(audioFile.getFile().getAbsolutePath()) + ":"+Strings.nullToEmpty(ex.getMessage()));

            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

            return false;
        }
    }

    /**
     * Handle Rename and associated files
     *
     * @param song
     * @param audioFile
     */
    protected void rename(Song song, AudioFile audioFile)
    {
        if (FileRenamer.isFilenameChanged(song))
        {
            boolean result = saveRenamedFile(song, audioFile.getFile());

            if (result)
            {
                Counters.getFileRenamed().increment();
                SongKong.refreshProgress(19);

                // This has to run before setFilename below, because getFilename still holds the
                // old path, which is used to find the files left behind.
                moveAssociatedFiles(Path.of(song.getFilename()), Path.of(song.getNewFilename()));

                song.setFilename(song.getNewFilename());
            }
        }
    }

    /**
     * Move any associated files
     *
     * @param oldFilename
     * @param newFilename
     */
    protected void moveAssociatedFiles(Path oldFilename, Path newFilename)
    {
        //Move only files sharing the same base name
        if (UserPreferences.getInstance().getMoveFolderContents() == MoveFolderContentsOptions.SAVE_SAME_BASE_NAME.ordinal())
        {
            // listFiles returns null when the parent is not a directory or cannot be read; nothing
            // is moved then.
            File[] childFiles = oldFilename.getParent().toFile().listFiles();
            if (childFiles == null)
            {
                return;
            }
            // The old base name is lower-cased and cut at its last dot. For example, "Track.MP3"
            // gives "track", so siblings "track.lrc" and "TRACK.cue" match and "cover.jpg" does
            // not.
            String oldFilenameWithoutSuffix = oldFilename.toFile().getName().toLowerCase().substring(0, oldFilename.toFile().getName().toLowerCase().lastIndexOf(46));
            for (File nextFile : childFiles)
            {
                String name = nextFile.getName();
                // A name without a dot is compared whole and is not lower-cased, so only an exact
                // lower-case base name like "track" can match.
                if(nextFile.getName().contains("."))
                {
                    name = nextFile.getName().toLowerCase().substring(0, nextFile.getName().toLowerCase().lastIndexOf(46));
                }
                // A sibling moves only when its base name equals the old base name.
                if (oldFilenameWithoutSuffix.equals(name))
                {
                    try
                    {
                        // With false the destination directory is not created, so it must already
                        // exist. A failure for one file is logged and the loop goes on with the
                        // rest.
                        FileUtils.moveFileToDirectory(nextFile, newFilename.getParent().toFile(), false);
                    }
                    catch (FileExistsException fee)
                    {
                        MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from:" + oldFilename.getParent() + ":to:" + newFilename.getParent() + ":because already exists");
                    }
                    catch (IOException fee)
                    {
                        MainWindow.logger.log(Level.SEVERE, "Failed moving associated file from:" + oldFilename.getParent() + ":to:" + newFilename.getParent() + ":because " + fee.getMessage());
                    }
                }
            }
        }
        //Move the folder contents instead
        else
        {
            Path origParent = oldFilename.getParent();
            Path newParent = newFilename.getParent();
            // The folder contents are moved only when the song actually changed directory; a
            // rename inside the same folder leaves the other files where they are.
            if (origParent != null && newParent != null && !origParent.equals(newParent))
            {
                MainWindow.logger.log(Level.SEVERE, "Moving files from " + origParent.toFile() + " to " + newParent.toFile());
                MainWindow.userInfoLogger.log(Level.SEVERE, "Moving files from " + origParent.toFile() + " to " + newParent.toFile());
                FileRenamer.moveAssociatedFiles(origParent.toFile(), newParent.toFile());
            }
        }
    }

    /**
     * Is valid path for this operating system
     *
     * @param newFile
     * @return true if the file can be converted to a path
     */
    private boolean isValidPathForFs(File newFile)
    {
        try
        {
            // toPath throws InvalidPathException when the name cannot form a path on the default
            // file system, for example because of characters that system rejects.
            newFile.toPath();
            return true;
        }
        catch (InvalidPathException ipe)
        {
            return false;
        }
    }

    /**
     * Create a rename file
     *
     * @param song
     * @param currentFile
     * @return true if the file was renamed
     */
    private boolean saveRenamedFile(Song song, File currentFile)
    {
        File newFile = new File(song.getNewFilename());
        //Check is valid path for this operating system
        if (isValidPathForFs(newFile))
        {
            // Reached only for a valid path; an invalid new name returns false without any rename
            // attempt, so rename() skips the counters and file moves.
            return FileRenamer.renameFile(currentFile, newFile);
        }
        else
        {
            return false;
        }
    }
}
