package com.bravaza.songkong.fileloader.worker;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.StringPair;
import com.bravaza.songkong.analyse.save.TagCreator;
import com.bravaza.songkong.db.CoverImageResult;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.fileloader.Permissions;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.NoReadPermissionsException;

/**
 * Load and categorize files within folder ready for further processing.
 * <p>
 * Files are either to be added to the database, or they already exist in
 * database and are either up to date or out of date. Out of date files
 * have been changed since they were last stored and so need to be updated.
 */
public abstract class AbstractLoadFilesWorker {

    /**
     * Upper bound on how many new files are read and saved together. Each batch gets its own
     * transaction, so an error in a later batch leaves earlier batches already handed to commit.
     */
    public final static int MAX_NO_OF_FILES_IN_FOLDER_TO_PROCESS_IN_ONE_GO = 100;

    /**
     * Find SongFiles already in the database for this folder
     *
     * @param session
     * @param dir
     * @return Map of SongFile indexed by filename
     */
    protected Map<String, SongFile> findSongFilesInFolder(final Session session, final Path dir) {
        // Keys are built from getFilename(), and callers look them up with File.getAbsolutePath().
        // So stored filenames must be absolute paths, as addSongAndSongFileToDatabase creates
        // them.
        List<SongFile> songsInDb = SongFileCache.findSongFilesWithinFolderWithCoverArt(session, dir.toFile().getAbsolutePath());
        Map<String,SongFile> fileNameToDatabaseMap = new LinkedHashMap<>();

        // If two SongFiles share a filename, the later one replaces the earlier. The LinkedHashMap
        // keeps the database order.
        for(SongFile match:songsInDb) {
            MainWindow.logger.finer("Getting SongFile from Db:"+ match.getFilename());
            fileNameToDatabaseMap.put(match.getFilename(), match);
        }
        return fileNameToDatabaseMap;
    }

    /**
     * As file already exist as SongFiles in database lets check status, this will help us decide what further action to take
     * on this folder
     *
     * @param file                 file on disk
     * @param songFilesThatNeedUpdating
     */
    protected void categoriseFilesAlreadyInDatabase(final Map<String,SongFile> fileNameToDatabaseMap, File file, List<SongFile> validFiles, Map<SongFile, File> songFilesThatNeedUpdating) {
        // The file's absolute path must be a key in the map, or songFile is null and the next line
        // throws. categoriseFiles checks containsKey before calling.
        SongFile songFile = fileNameToDatabaseMap.get(file.getAbsolutePath());

        //If the SongFile is at least as recent as the file on disk it can be used as is,
        //otherwise the SongFile needs updating from the file
        if (songFile.getLastModified().getTime() >= file.lastModified()) {
            // Times are compared in milliseconds, and equal times count as up to date.
            // File.lastModified() returns 0 for a file that has vanished, so that file also counts
            // as up to date.
            validFiles.add(songFile);
        } else {
            songFilesThatNeedUpdating.put(songFile, file);
        }
    }

    /**
     * @param fileNameToDatabaseMap Map of SongFile that already exist in database indexed by Filename
     * @param session
     * @param paths                 Files in the this folder
     * @param newFiles              New files
     * @param validFiles            Existing valid files
     * @param outOfDateFiles        Existing outOfDate files
     * @param parentCreationTime            Time folder created on filesystem
     * @param parentLastModifiedTime        Time folder last modified on filesystem
     * @param noOfSongsInFolder             Total number of songs in folder
     */
    protected void categoriseFiles(Map<String,SongFile> fileNameToDatabaseMap, Session session, List<Path> paths, List<File> newFiles, List<SongFile> validFiles, List<SongFile> outOfDateFiles, String parentCreationTime, String parentLastModifiedTime, int noOfSongsInFolder) {
        // LinkedHashMap keeps the updates in the same order as paths.
        Map<SongFile, File> songFilesThatNeedUpdating = new LinkedHashMap<>();
        for (Path path : paths) {
            File file = path.toFile();
            // A path lands in exactly one group: new, valid, or needing an update.
            if (fileNameToDatabaseMap.containsKey(file.getAbsolutePath())) {
                categoriseFilesAlreadyInDatabase(fileNameToDatabaseMap, file, validFiles, songFilesThatNeedUpdating);
            } else {
                //New there is no songfile in the database so either database has been cleared or this is the first time this file
                //as been seen
                newFiles.add(file);
            }
        }
        //Now we have all the files that need updating so lets update the database
        if (songFilesThatNeedUpdating.size() > 0) {
            List<AudioFileWrapper> fileAudioList = new ArrayList<>();
            Map<SongFile, AudioFileWrapper> songFileAudioFileMap = new LinkedHashMap<>();
            // A file that fails to read is left out of songFileAudioFileMap. It then ends up in
            // neither validFiles nor outOfDateFiles and is only recorded as a failure.
            for (Map.Entry<SongFile, File> next : songFilesThatNeedUpdating.entrySet()) {
                try {
                    AudioFileWrapper afw = new AudioFileWrapper();
                    afw.setFile(next.getValue());
                    afw.setAf(AudioFileIO.read(next.getValue()));
                    createTagVersion(afw);
                    songFileAudioFileMap.put(next.getKey(), afw);
                    fileAudioList.add(afw);
                } //The file may have disappeared or become corrupted so we handle gracefully
                catch (Exception ex) {
                    MainWindow.logger.log(Level.SEVERE, "Unable to read file:" + ex.getMessage(), ex);
                    FailedToLoadFiles.getFiles().add(new StringPair(next.getValue().getAbsolutePath(), InfoMessage.MSG_INVALID_AUDIO.getMsg(next.getValue().toPath())));

                }
            }
            CoverImageResult coverImageResult = ImageCache.getCreateCoverImagesForTheseFiles(fileAudioList);
            // Only SongFiles returned by the cache update are added to outOfDateFiles.
            outOfDateFiles.addAll(SongFileCache.updateSongFilesFromFiles(session, songFileAudioFileMap, coverImageResult, parentCreationTime, parentLastModifiedTime, noOfSongsInFolder));
        }



        
    }

    /**
     * Create tag version for the actual tag used so we can reference easily
     * @param afw
     */
    protected void createTagVersion(AudioFileWrapper afw)
    {
        afw.setTag(TagCreator.getOrCreateTag(afw.getAf()));
    }

    /**
     * Handle files that are already in database and are up to date
     *
     * @param validFiles Up to date files
     */
    protected void validFiles(List<SongFile> validFiles) {
        
    }

    /**
     * Handle files that are already in database and are out of date
     *
     * @param session
     * @param outOfDateFiles Out of date files
     * @return
     */
    protected List<Song> updateOutOfDateFiles(final Session session, final List<SongFile> outOfDateFiles) {
        List<Song> songs = new ArrayList<>();
            // With an empty list the cache is not called, and a new empty list is returned.
            if (outOfDateFiles.size() > 0) {
                songs = SongCache.updateSongsFromSongFiles(session, outOfDateFiles);
            }
        
        return songs;
    }

    /**
     * Create list of AudioFileWrappers for new files, if something goes wrong in this step for a file we just continue
     * processing with the next file, we do not add to songs list.
     *
     * @param newFiles  List of new SongFiles
     * @return List of AudioFileWrapper
     */
    protected List<AudioFileWrapper> createListOfAudioFileWrappers(final List<File> newFiles) {
        List<AudioFileWrapper> fileList = new ArrayList<>();
        // A failure on one file is logged and added to FailedToLoadFiles under its absolute path.
        // The loop then continues, and the file is left out of the result.
        for (File file : newFiles) {

            try {
                AudioFileWrapper afw = new AudioFileWrapper();
                afw.setFile(file);
                afw.setAf(AudioFileIO.read(file));
                createTagVersion(afw);
                fileList.add(afw);
            } catch (InvalidAudioFrameException iafe) {
                MainWindow.logger.log(Level.SEVERE, "Invalid Audio Header for file:" + file.getAbsolutePath() + ":" + iafe.getMessage(), iafe);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), InfoMessage.MSG_INVALID_AUDIO.getMsg(file.toPath())));

            } catch (NoReadPermissionsException cre) {
                MainWindow.logger.log(Level.SEVERE, cre.getMessage(), cre);
                List<String> msgs = new ArrayList<>();
                msgs.add(InfoMessage.MSG_NO_READ_ACCESS.getMsg(file.toPath()));
                msgs.addAll(Permissions.displayPermissions(file.toPath()));

                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
            } catch (CannotReadException cre) {
                MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(0):" + file.getAbsolutePath() + ":" + cre.getMessage(), cre);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), cre.getMessage()));

            }
            catch (FileNotFoundException fnfe) {
                MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(1):" + file.getAbsolutePath() + ":" + fnfe.getMessage(), fnfe);
                List<String> msgs = new ArrayList<>();
                msgs.add(InfoMessage.MSG_UNABLE_TO_FIND_FILE.getMsg(file.toPath()));

                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
            }            
            catch (IOException ioe) {
                MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);

                // This matches the exact message text. Any other wording falls through to the
                // general access-error branch, which also lists the file permissions.
                if ("The specified network name is no longer available".equals(ioe.getMessage())) {
                    MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(2):" + file.getAbsolutePath() + ":" + ioe.getMessage(), ioe);
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), ioe.getMessage()));
                } else {
                    MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(3):" + file.getAbsolutePath() + ":" + ioe.getMessage(), ioe);
                    List<String> msgs = new ArrayList<>();
                    msgs.add(InfoMessage.MSG_CANNOT_ACCESS_FILE.getMsg(file.toPath()));
                    msgs.addAll(Permissions.displayPermissions(file.toPath()));

                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
                }
            } catch (Exception e) {
                MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(4):" + file.getAbsolutePath() + ":" + e.getMessage(), e);
                // Some exceptions carry no message, so the class name is stored instead to keep
                // the failure entry non-empty.
                if (e.getMessage() != null) {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getMessage()));
                } else {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getClass().getName()));
                }
            } catch (OutOfMemoryError ome) {
                // Out of memory error on reading the file (e.g very large images), this just skips the file,
                // and we call gc and runFinalization to try and clean up as much as we can
                System.gc();
                System.runFinalization();
                MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(5):" + file.getAbsolutePath() + ":" + ome.getMessage(), ome);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), "Memory error on reading file:" + Strings.nullToEmpty(ome.getMessage())));
            } catch (Throwable t) {
                MainWindow.logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(6):" + file.getAbsolutePath() + ":" + t.getMessage(), t);
                if (t.getMessage() != null) {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getMessage()));
                } else {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getClass().getName()));
                }
            }
        }

        return fileList;
    }


    /**
     * Add metadata from file attributes
     * @param path
     * @param songFile
     * @param parentCreationTime
     * @param parentLastModifiedTime
     * @param noOfSongsInFolder
     */
    protected void addFileAttributeMetadata(final Path path,SongFile songFile, final String parentCreationTime, final String parentLastModifiedTime, final int noOfSongsInFolder) {
        try {
            // A FileTime is stored as its text form. If reading creationTime throws,
            // lastModifiedTime is already set but the creation and parent fields stay unset. The
            // IOException is only logged.
            songFile.setLastModifiedTime(Files.getAttribute(path, "lastModifiedTime").toString());
            songFile.setCreationTime(Files.getAttribute(path, "creationTime").toString());
            songFile.setParentLastModifiedTime(parentLastModifiedTime);
            songFile.setParentCreationTime(parentCreationTime);
            songFile.setNoOfSongsInFolder(noOfSongsInFolder);
        } catch (IOException ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }


    /**
     * Split processing up into groups of files to save memory
     *
     * @param newFiles
     */
    protected List<SongFile> addNewFiles(List<File> newFiles, final String parentCreationTime, final String parentLastModifiedTime, final int noOfSongsInFolder) {
        List<SongFile> songFiles = new ArrayList<>();
        // Each pass takes a subList view of the first 100 entries and then narrows newFiles to the
        // rest. For example, 250 files give batches of 100 and 100, then a final 50. All views
        // share the caller's list, so that list must not be structurally changed while this runs.
        while (newFiles.size() > MAX_NO_OF_FILES_IN_FOLDER_TO_PROCESS_IN_ONE_GO) {
            List<File> batchTags = newFiles.subList(0, MAX_NO_OF_FILES_IN_FOLDER_TO_PROCESS_IN_ONE_GO);
            songFiles.addAll(addNewFilesSubList(batchTags, parentCreationTime, parentLastModifiedTime, noOfSongsInFolder));
            newFiles = newFiles.subList(MAX_NO_OF_FILES_IN_FOLDER_TO_PROCESS_IN_ONE_GO, newFiles.size());
        }
        // Handles the remainder, or a list that was never over the limit. An empty list makes no
        // call.
        if(newFiles.size()>0)
             {
                 songFiles.addAll(addNewFilesSubList(newFiles, parentCreationTime, parentLastModifiedTime, noOfSongsInFolder));
             }
        return songFiles;
    }

    /**
     * Read one group of new files and add them to the database within a single transaction
     *
     * @param newFiles
     * @param parentCreationTime
     * @param parentLastModifiedTime
     * @param noOfSongsInFolder
     * @return SongFiles added
     */
    private List<SongFile> addNewFilesSubList(final List<File> newFiles, final String parentCreationTime, final String parentLastModifiedTime, final int noOfSongsInFolder) {
        List<SongFile> newSongs = new ArrayList<>();
        // Files that failed to read are already dropped here, so the batch may hold fewer wrappers
        // than newFiles.
        List<AudioFileWrapper> audioFileWrapperList = createListOfAudioFileWrappers(newFiles);
        // If every file in the batch failed, no cover lookup or transaction is started.
        if(audioFileWrapperList.size()>0)
        {
            CoverImageResult coverImageResult = ImageCache.getCreateCoverImagesForTheseFiles(audioFileWrapperList);
            Session session = null;
            boolean completed = false;
            try {
                session = HibernateUtil.beginTransaction();
                for (AudioFileWrapper next : audioFileWrapperList) {
                    addSongAndSongFileToDatabase(session, next, newSongs, parentCreationTime, parentLastModifiedTime, noOfSongsInFolder, coverImageResult);
                }
                completed = true;
            } finally {
                // Runs even when adding a file throws. The batch is only committed when every
                // file was added, otherwise it is rolled back and the session closed.
                if (completed) {
                    SessionUtil.commitAndClose(session);
                } else if (session != null) {
                    try {
                        session.getTransaction().rollback();
                    } finally {
                        session.close();
                    }
                }
            }
        }
        return newSongs;
    }

    /**
     * Add a song and songfile to database
     *
     * @param session
     * @param entry
     * @param newSongs
     * @param parentCreationTime
     * @param parentLastModifiedTime
     * @param noOfSongsInFolder
     * @param coverImageResult
     */
    protected void addSongAndSongFileToDatabase(final Session session, final AudioFileWrapper entry, List<SongFile> newSongs, final String parentCreationTime, final String parentLastModifiedTime, final int noOfSongsInFolder, CoverImageResult coverImageResult) {
        SongFile songFile = new SongFile(entry.getFile().getAbsolutePath());
        // The stored time comes from the file on disk. A later categoriseFiles run then sees equal
        // times and treats this SongFile as up to date until the file changes.
        songFile.setLastModified(new Date(entry.getFile().lastModified()));
        SongFileCache.loadSongFileFromAudioFile(entry, songFile, coverImageResult, true);
        addFileAttributeMetadata(entry.getFile().toPath(), songFile, parentCreationTime, parentLastModifiedTime, noOfSongsInFolder);
        // The SongFile is fully populated and saved before the Song is built from it.
        Integer songId = (Integer) session.save(songFile);
        if (songFile != null) {
            Song song = new Song();
            song.setCoverArts(new ArrayList<>());
            SongCache.updateSongFromSongFile(song,songFile);
            session.save(song);
            // The SongFile, not the Song, is added to the returned list.
            newSongs.add(songFile);
        }
    }
}
