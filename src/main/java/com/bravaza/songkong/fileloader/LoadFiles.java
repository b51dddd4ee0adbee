/*
 * Brings database SongFile and Song records in line with the audio files on disk.
 * findSongFilesInFolder maps the stored records of a folder by file name. categoriseFiles uses
 * that map to split the folder's paths into new, valid and out-of-date files, and it re-reads and
 * updates the out-of-date SongFiles in the given session. The updated SongFiles can then be passed
 * to updateOutOfDateFiles to refresh their Songs. addNewFiles reads each new file and saves a
 * SongFile and a Song in a transaction per file. Files that cannot be read are recorded in
 * FailedToLoadFiles with a message, and the rest of the batch still goes ahead.
 */
package com.bravaza.songkong.fileloader;

import com.bravaza.songkong.analyse.analyser.TagCreator;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.StringPair;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.NoReadPermissionsException;

/**
 * This class processes the files and updates them into the database
 */
public class LoadFiles
{
    /**
     * Keys are the stored filenames, which categoriseFiles compares with File.getAbsolutePath().
     * Because of that, the folder is also queried by its absolute path.
     */
    protected Map<String, SongFile> findSongFilesInFolder(Session session, Path dir)
    {
        //Find the files already in the library that reside in this folder
        List<SongFile> songsInDb = SongFileCache.findSongFilesWithinFolder(session, dir.toFile().getAbsolutePath());

        Map<String, SongFile> fileNameToDatabaseMap = new LinkedHashMap<>();
        for (SongFile match : songsInDb)
        {
            MainWindow.logger.finer("Getting SongFile from Db:" + match.getFilename());

            // If two records share a filename, the later one replaces the earlier. The
            // LinkedHashMap keeps the query order.
            fileNameToDatabaseMap.put(match.getFilename(), match);
        }
        return fileNameToDatabaseMap;
    }

    /**
     * Results are appended to the caller's three lists, which are not cleared first. Each path
     * goes to new, to valid, or to pending update. A pending file that then fails to read ends up
     * in none of the lists and only in FailedToLoadFiles.
     */
    protected void categoriseFiles(Map<String, SongFile> fileNameToDatabaseMap, Session session, List<Path> paths, List<File> newFiles, List<SongFile> validFiles, List<SongFile> outOfDateFiles)
    {
        //TODO potentially length could cause problems with FileAudioFile

        Map<SongFile, File> songFilesThatNeedUpdating = new LinkedHashMap<>();

        //Categorise the files as either 1) new or 2) valid or 3) Out Of Date

        for (Path path : paths)
        {
            File file = path.toFile();
            if (fileNameToDatabaseMap.containsKey(file.getAbsolutePath()))
            {
                // A record is valid when its stored timestamp is at least the file's. For example,
                // stored 1000 ms and file 1000 ms is valid, but a file at 1500 ms is out of date.
                SongFile songFile = fileNameToDatabaseMap.get(file.getAbsolutePath());
                //It could be there but out of date
                if (songFile.getLastModified().getTime() >= file.lastModified())
                {
                    //Files are valid
                    validFiles.add(songFile);
                }
                //File is there but out of date so need to update the SongFile table
                else
                {
                    // Out-of-date files are deferred so they can all be read, and their cover
                    // images created, in one batch below.
                    songFilesThatNeedUpdating.put(songFile, file);
                }
            }
            //Not there
            else
            {
                //Brand New Files
                newFiles.add(file);
            }
        }

        //If any out of date files we have to update them
        if (songFilesThatNeedUpdating.size() > 0)
        {
            //Create an audiofile from out of date files
            Map<File, AudioFile> fileAudioFileMap = new LinkedHashMap<>();
            //Write using a new structure I can pass to SongFileCache for creating SongFiles
            Map<SongFile, FileAudioFile> songFileAudioFileMap = new LinkedHashMap<>();
            // A read failure drops only that file. It is logged and recorded as invalid audio, and
            // the remaining entries are still processed.
            for (Map.Entry<SongFile, File> next : songFilesThatNeedUpdating.entrySet())
            {
                try
                {

                    AudioFile af = AudioFileIO.read(next.getValue());
                    // Two maps are filled in step: one keyed by File for the cover image lookup,
                    // and one keyed by SongFile for the record update.
                    fileAudioFileMap.put(next.getValue(), af);
                    songFileAudioFileMap.put(next.getKey(), new FileAudioFile(next.getValue(), af));
                }
                catch (Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE, "Unable to read file:" + ex.getMessage(), ex);
                    FailedToLoadFiles.getFiles().add(new StringPair(next.getValue().getAbsolutePath(), InfoMessage.MSG_INVALID_AUDIO.getMsg(next.getValue().toPath())));
                }
            }
            //Rewrite the file , and any additional data we get about the file
            Map<String, CoverImage> keyCoverImageMap = ImageCache.getCreateCoverImagesForTheseFiles(fileAudioFileMap);
            // The SongFiles returned by the update are what updateOutOfDateFiles expects as its
            // input.
            outOfDateFiles.addAll(SongFileCache.updateSongFilesFromFiles(session, songFileAudioFileMap, keyCoverImageMap));
        }
    }


    /**
     * @param validFiles
     */
    protected void validFiles(List<SongFile> validFiles)
    {
        //Not used but could be by extended classes
    }

    /**
     * Returns an empty list, without calling SongCache, when nothing is out of date.
     */
    protected List<Song> updateOutOfDateFiles(Session session, List<SongFile> outOfDateFiles)
    {
        List<Song> songs = new ArrayList<Song>();
        if (outOfDateFiles.size() > 0)
        {
            songs = SongCache.updateSongsFromSongFiles(session, outOfDateFiles);
        }
        return songs;
    }

    /** Add New Files to the lib
     * @param newFiles
     */
    protected List<SongFile> addNewFiles(List<File> newFiles)
    {
        // Holds the SongFiles saved by this call, one per file that was read and stored.
        List<SongFile> newSongs = new ArrayList<>();
        if (newFiles.size() > 0)
        {
            //Create an audiofile from brand new files

            Map<File, AudioFile> fileAudioFileMap = new LinkedHashMap<>();
            // Each exception type gets its own failure message. Only files that read successfully
            // go into fileAudioFileMap.
            for (File file : newFiles)
            {
                try
                {
                    fileAudioFileMap.put(file, AudioFileIO.read(file));
                }
                catch (InvalidAudioFrameException iafe)
                {
                    //Invalid Audio Header on the First File, not much we can do except indicate we cant process this
                    //file
                    MainWindow.logger.log(Level.SEVERE, "Invalid Audio Header for file:" + file.getAbsolutePath() + ":" + iafe.getMessage(), iafe);
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), InfoMessage.MSG_INVALID_AUDIO.getMsg(file.toPath())));
                }
                catch (NoReadPermissionsException cre)
                {
                    // The permission details for the path are added after the no-read-access
                    // message, so the user sees both.
                    MainWindow.logger.log(Level.SEVERE, cre.getMessage(), cre);
                    //TODO Doesn't seem to read to correct message from the exception
                    List<String> msgs = new ArrayList<>();
                    msgs.add(InfoMessage.MSG_NO_READ_ACCESS.getMsg(file.toPath()));
                    msgs.addAll(Permissions.displayPermissions(file.toPath()));
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
                }
                catch (CannotReadException cre)
                {
                    MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(0):" + file.getAbsolutePath() + ":" + cre.getMessage(), cre);
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), cre.getMessage()));

                }
                catch (FileNotFoundException fnfe)
                {
                    // Caught ahead of IOException, its superclass, so a missing file gets the
                    // not-found message instead of the generic access message.
                    MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(1):" + file.getAbsolutePath() + ":" + fnfe.getMessage(), fnfe);
                    List<String> msgs = new ArrayList<>();
                    msgs.add(InfoMessage.MSG_UNABLE_TO_FIND_FILE.getMsg(file.toPath()));
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
                }
                catch (IOException ioe)
                {
                    // The network-drop case is recognised only by comparing the exact message
                    // text, and it stores the raw message. Any other I/O error gets a
                    // cannot-access message followed by the file's permissions.
                    MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                    //For some reason there is a network specific error message the only way to tell
                    //it we can check the localised message.
                    if ("The specified network name is no longer available".equals(ioe.getMessage()))
                    {
                        MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(2):" + file.getAbsolutePath() + ":" + ioe.getMessage(), ioe);
                        FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), ioe.getMessage()));
                    }
                    else
                    {
                        MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(3):" + file.getAbsolutePath() + ":" + ioe.getMessage(), ioe);
                        List<String> msgs = new ArrayList<>();
                        msgs.add(InfoMessage.MSG_CANNOT_ACCESS_FILE.getMsg(file.toPath()));
                        msgs.addAll(Permissions.displayPermissions(file.toPath()));
                        FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
                    }
                }
                catch (Exception e)
                {
                    // Falls back to the exception class name when the message is null, so each
                    // recorded failure carries some text.
                    MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(4):" + file.getAbsolutePath() + ":" + e.getMessage(), e);
                    if (e.getMessage() != null)
                    {
                        FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getMessage()));
                    }
                    else
                    {
                        FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getClass().getName()));
                    }
                }
                catch (Throwable t)
                {
                    // Applies the same fallback to Errors and other Throwables, so the loop moves
                    // on to the next file.
                    MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(4):" + file.getAbsolutePath() + ":" + t.getMessage(), t);
                    if (t.getMessage() != null)
                    {
                        FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getMessage()));
                    }
                    else
                    {
                        FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getClass().getName()));
                    }
                }
            }

            // Cover images are created once for all the files read, before any records are saved.
            if (fileAudioFileMap.size() > 0)
            {
                Map<String, CoverImage> keyCoverImageMap = ImageCache.getCreateCoverImagesForTheseFiles(fileAudioFileMap);
                for (Map.Entry<File, AudioFile> entry : fileAudioFileMap.entrySet())
                {
                    // Each file gets its own session and transaction, so earlier commits stay in
                    // place if a later file fails. There is no catch here: an exception closes the
                    // session in finally and then leaves the method.
                    Session session = null;
                    try
                    {
                        session = HibernateUtil.beginTransaction();
                        SongFile songFile = new SongFile(entry.getKey().getAbsolutePath());
                        // Stores the file's modification time, which categoriseFiles later
                        // compares to decide whether the record is out of date.
                        songFile.setLastModified(new Date(entry.getKey().lastModified()));
                        SongFileCache.loadSongFileFromAudioFile(
                                entry.getValue(),
                                TagCreator.getOrCreateTag(entry.getValue()),
                                songFile,
                                keyCoverImageMap
                        );

                        Integer songId = (Integer) session.save(songFile);

                        if (songFile != null)
                        {
                            // A new Song with an empty cover art list is filled from the SongFile
                            // and saved in the same transaction.
                            Song song = new Song();
                            song.setCoverArts(new ArrayList<>());
                            SongCache.updateSongFromSongFile(song, songFile);
                            session.save(song);
                            newSongs.add(songFile);
                        }
                        // Committed after both saves, so the SongFile and its Song are stored
                        // together.
                        session.getTransaction().commit();
                    }
                    finally
                    {
                        HibernateUtil.closeSession(session);
                    }
                }
            }
        }
        return newSongs;
    }
}
