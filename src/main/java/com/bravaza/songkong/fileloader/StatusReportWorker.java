/*
 * Loads the audio files of one or more folders, compares them with the song-file rows already
 * stored for each folder, and records report data for every song found. call walks the folders,
 * and for each one loadAndProcessFiles runs loadFiles and then processFiles, each in its own
 * Hibernate transaction. loadFiles sorts the files on disk into new, up to date and out of date
 * through categoriseFiles, rereads the new and changed ones with jaudiotagger, and fills the
 * caller's Song and SongFile lists. processFiles then counts completeness, matches and artwork,
 * writes a SongDiff and a processed row per entry, and saves the report images. A static
 * PausableExecutor and a completion service wrapping it are created lazily and shared across the
 * class, and SongKong.isStopTask is checked between folders and between songs.
 */
package com.bravaza.songkong.fileloader;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.AnalyserService;
import com.bravaza.songkong.analyse.analyser.Completeness;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.FolderImageGenerator;
import com.bravaza.songkong.analyse.analyser.SaveToFile;
import com.bravaza.songkong.analyse.analyser.TagCreator;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.analyse.general.StringPair;
import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.db.MatchedToMusicBrainzCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.db.SongProcessedCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.internal.util.SerializationHelper;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.NoReadPermissionsException;

import static com.bravaza.songkong.ui.MainWindow.logger;

/**
 * Loads or updates songs
 */
public class StatusReportWorker implements Callable<Boolean> {
    /**
     * Used to process each folder in a different thread
     */
    private static ExecutorService executorService;

    /**
     * Completion service wrapping the executor service
     */
    private static CompletionService completionService;


    /**
     * Initialise the executorService
     */
    private static void initExecutorService() {

        // The pool size follows the processor count, clamped to the range 3 to 10: two cores give
        // 3 threads, eight give 8, and sixteen give 10.
        int workerSize = Runtime.getRuntime().availableProcessors();
        if (workerSize < 3) {
            workerSize = 3;
        }
        if (workerSize > 10) {
            workerSize = 10;
        }
        // Core and maximum sizes are equal, so the pool stays at a fixed size and the zero
        // keep-alive has no effect on it. Pending tasks wait in a queue whose capacity is
        // AnalyserService.BOUNDED_QUEUE_SIZE. Threads come from SongKongThreadFactory in the
        // THREAD_LOAD_FOLDER_WORKER group.
        executorService = new PausableExecutor(workerSize, workerSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(AnalyserService.BOUNDED_QUEUE_SIZE), new SongKongThreadFactory(SongKongThreadGroup.THREAD_LOAD_FOLDER_WORKER));
    }

    /**
     * Init the completion service
     */
    public static void initCompletionService() {
        // A direct call always builds a new completion service, and any results still waiting in
        // the old one's queue stay with the old object. getExecutorService first rebuilds the pool
        // if it has been shut down.
        completionService = new ExecutorCompletionService(getExecutorService());
    }

    /**
     * @return completion service that user can use to submit tasks on
     */
    public static CompletionService<Boolean> getCompletionService() {
        // The service is built only on first use. After that the same instance is returned, still
        // wrapping whichever executor it was built with.
        if (completionService == null) {
            initCompletionService();
        }
        return completionService;
    }

    /**
     * @return executor service
     */
    public static ExecutorService getExecutorService() {
        // The pool is rebuilt both when it was never created and after a shutdown, so callers
        // after a shutdown receive a new running pool rather than one that refuses tasks.
        if (executorService == null || executorService.isShutdown()) {
            initExecutorService();
        }
        return executorService;
    }

    /**
     * Every folder in the batch is logged with the same random group number, so lines from one
     * multi-folder worker can be told apart from other batches in the log. The given set is stored
     * as it is.
     */
    public StatusReportWorker(Set<FolderWithFiles> foldersWithFiles) {
        int groupNo = (new Random().nextInt());
        for (FolderWithFiles next : foldersWithFiles) {
            logger.info("LoadFolderWorker-Multiple:" + groupNo + ":" + next.getDir());
        }
        this.foldersWithFiles = foldersWithFiles;
    }

    /**
     * The single folder is wrapped in a one-element HashSet, so call handles the single and
     * multiple cases through the same loop.
     */
    public StatusReportWorker(FolderWithFiles folderWithFiles) {
        logger.info("LoadFolderWorker:" + folderWithFiles.getDir());
        this.foldersWithFiles = new HashSet<FolderWithFiles>(1);
        foldersWithFiles.add(folderWithFiles);
    }

    /**
     * This field holds the folders that call processes in iteration order. It is set only by the
     * constructors.
     */
    Set<FolderWithFiles> foldersWithFiles;

    /**
     * Run the thread
     *
     * @throws InterruptedException
     */
    public Boolean call() throws InterruptedException {
        // Each return path yields false. A stop request is honoured before any work starts and
        // again before each folder. checkIn is called before each folder, and a folder that has
        // started loading is always carried through to processFiles.
        try {
            if (SongKong.isStopTask()) {
                return false;
            }

            SongKong.checkIn();

            for (FolderWithFiles next : foldersWithFiles) {
                if (SongKong.isStopTask()) {
                    return false;
                }
                SongKong.checkIn();
                loadAndProcessFiles(next);
            }
        } catch (OutOfMemoryError ome) {
            // Only OutOfMemoryError is caught here and handed to ExceptionHandling. Other errors
            // and runtime exceptions leave call unhandled.
            ExceptionHandling.handleOutOfMemory(ome, null);
        }
        return false;
    }

    /**
     * Find all songFiles already loaded into database that are in this folder so can compare against the files on disk.
     *
     * @param session
     * @param dir
     * @return map of songFiles keyed by filename
     */
    protected Map<String, SongFile> findSongFilesInFolder(Session session, Path dir) {
        // Rows are fetched by the folder's absolute path together with their cover art. They are
        // keyed by getFilename, and categoriseFiles looks keys up with File.getAbsolutePath, so
        // the two must share the same form. If two rows share a filename, the later one in the
        // list wins.
        List<SongFile> songsInDb = SongFileCache.findSongFilesWithinFolderWithCoverArt(session, dir.toFile().getAbsolutePath());
        Map<String, SongFile> fileNameToDatabaseMap = new HashMap<String, SongFile>();
        for (SongFile match : songsInDb) {
            fileNameToDatabaseMap.put(match.getFilename(), match);
        }
        return fileNameToDatabaseMap;
    }

    /**
     * Load and process all files within folder
     *
     * @param folderWithFiles folder
     */
    protected void loadAndProcessFiles(FolderWithFiles folderWithFiles) {
        // New lists are made for each folder. loadFiles fills them, with new files becoming Songs
        // and existing files becoming SongFiles, and then processFiles reads them.
        List<Song> songs = new ArrayList<Song>();
        List<SongFile> songFiles = new ArrayList<SongFile>();
        // loadFiles catches its own exceptions, so processFiles still runs after a failed load,
        // using whatever had been added to the lists before the failure.
        loadFiles(folderWithFiles, songs, songFiles);
        processFiles(songs, songFiles);
    }

    /**
     * Load audio files in folder
     *
     * @param folderWithFiles folder with files
     * @param songs
     * @param songFiles
     */
    protected void loadFiles(FolderWithFiles folderWithFiles, List<Song> songs, List<SongFile> songFiles) {
        // The session is declared outside the try block so the finally block can reach it.
        Session session = null;

        try {
            session = HibernateUtil.beginTransaction();
            // For an empty folder, the transaction is begun but never committed. The finally block
            // still refreshes progress and closes the session.
            if (folderWithFiles.getFilesInFolder().size() > 0) {
                List<File> newFiles = new ArrayList<File>();
                List<SongFile> validFiles = new ArrayList<SongFile>();
                List<SongFile> outOfDateFiles = new ArrayList<SongFile>();
                Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(session, folderWithFiles.getDir());
                // categoriseFiles fills the three lists. Out-of-date entries come back already
                // refreshed from disk, and files that fail to read appear in none of the lists.
                categoriseFiles(fileNameToDatabaseMap, session, folderWithFiles.getFilesInFolder(), newFiles, validFiles, outOfDateFiles);
                if (validFiles.size() > 0) {
                    // Up-to-date SongFiles need no work and go straight to processFiles. Each
                    // category adds its own size to the file-loaded counter.
                    Counters.getFileLoaded().getCounter().addAndGet(validFiles.size());
                    songFiles.addAll(validFiles);
                }

                if (outOfDateFiles.size() > 0) {
                    // Matching Song rows are updated from the refreshed SongFiles. The SongFiles
                    // themselves are what go on to processFiles.
                    updateOutOfDateFiles(session, outOfDateFiles);
                    songFiles.addAll(outOfDateFiles);
                    Counters.getFileLoaded().getCounter().addAndGet(outOfDateFiles.size());
                }

                //Create new songs for new files
                if (newFiles.size() > 0) {
                    // New files are counted before reading. For example, five new files with one
                    // unreadable add 5 to the counter but yield only 4 songs.
                    List<Song> newSongs = addNewFiles(newFiles);
                    Counters.getFileLoaded().getCounter().addAndGet(newFiles.size());
                    songs.addAll(newSongs);
                }
                // The commit happens only after all three categories have been handled. An
                // exception in any earlier step skips the commit.
                session.getTransaction().commit();
            }
        } catch (HibernateException he) {
            // Errors are logged and swallowed, and the lists may be partly filled when
            // processFiles runs.
            logger.log(Level.SEVERE, he.getMessage(), he);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // Progress is refreshed with code 1 once per folder, whether loading succeeded, failed
            // or found nothing.
            SongKong.refreshProgress(1);
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Refactored out helper method that takes each file on disk and works out whether they
     * 1. do not exist in the database
     * 2. do exist and are up to date
     * 3. do exist but are out of date
     *
     * @param fileNameToDatabaseMap map of all the files in the database keyed by absolute filename
     * @param session
     * @param paths
     * @param newFiles
     * @param validFiles
     * @param outOfDateFiles
     */
    protected void categoriseFiles(Map<String, SongFile> fileNameToDatabaseMap, Session session, List<Path> paths, List<File> newFiles, List<SongFile> validFiles, List<SongFile> outOfDateFiles) {
        // A LinkedHashMap keeps the out-of-date files in disk order for the batch read below.
        Map<SongFile, File> songFilesThatNeedUpdating = new LinkedHashMap<SongFile, File>();

        for(Path path : paths) {
            File file = path.toFile();
            // Check file is there and up to date
            if (fileNameToDatabaseMap.containsKey(file.getAbsolutePath())) {
                SongFile songFile = fileNameToDatabaseMap.get(file.getAbsolutePath());
                // A file counts as up to date when the stored time is at or after the file's time
                // in milliseconds. A stored 1000 against a disk 1000 is valid, while a disk 1500
                // needs an update. File.lastModified returns 0 for a missing file, which therefore
                // counts as up to date.
                boolean isUpToDate = songFile.getLastModified().getTime() >= file.lastModified();
                if (isUpToDate) {
                    validFiles.add(songFile);
                }
                //Is there but needs to be updated
                else {
                    songFilesThatNeedUpdating.put(songFile, file);
                }
            }
            //File doesnt yet exist
            else {
                // Any path not found in the folder's map is treated as new. No other database
                // lookup is made.
                newFiles.add(file);
            }
        }
        if (songFilesThatNeedUpdating.size() > 0) {
            //Read file for each out of date file
            Map<File, AudioFile> fileAudioFileMap = new LinkedHashMap<File, AudioFile>();
            Map<SongFile, FileAudioFile> songFileAudioFileMap = new LinkedHashMap<SongFile, FileAudioFile>();
            for (Map.Entry<SongFile, File> next : songFilesThatNeedUpdating.entrySet()) {
                try {
                    // A file that fails to read is logged and listed in FailedToLoadFiles. It is
                    // added to neither map, so it never reaches outOfDateFiles.
                    AudioFile af = AudioFileIO.read(next.getValue());
                    fileAudioFileMap.put(next.getValue(), af);
                    songFileAudioFileMap.put(next.getKey(), new FileAudioFile(next.getValue(), af));
                } catch (Exception ex) {
                    //Report as a file that failed to load
                    logger.log(Level.SEVERE, "Unable to read file:" + ex.getMessage(), ex);
                    FailedToLoadFiles.getFiles().add(new StringPair(next.getValue().getAbsolutePath(), InfoMessage.MSG_INVALID_AUDIO.getMsg(next.getValue().toPath())));
                }
            }
            // Cover images for all the files that read successfully are found or created in one
            // batch. The map is keyed by a string that updateSongFilesFromFiles uses to attach the
            // images.
            Map<String, CoverImage>  keyCoverImageMap = ImageCache.getCreateCoverImagesForTheseFiles(fileAudioFileMap);
            // outOfDateFiles receives whatever updateSongFilesFromFiles returns for the refreshed
            // files.
            outOfDateFiles.addAll(SongFileCache.updateSongFilesFromFiles(session, songFileAudioFileMap, keyCoverImageMap));
        }

    }

    /**
     * Update the out of date files in the database
     *
     * @param session database session
     * @param outOfDateFiles out of date files
     *
     * @return updated songs
     */
    protected List<Song> updateOutOfDateFiles(Session session, List<SongFile> outOfDateFiles) {
        // An empty input returns an empty list without touching the database.
        List<Song> songs = new ArrayList<Song>();
        if (outOfDateFiles.size() > 0) {
            songs = SongCache.updateSongsFromSongFiles(session, outOfDateFiles);
        }
        return songs;
    }

    /**
     * Read the new files and create songs for them
     * @param newFiles
     * @return new songs
     */
    protected List<Song> addNewFiles(List<File> newFiles) {
        // The work runs in two phases: first every file is read, and each failure is recorded
        // without stopping the loop; then Songs are built from the files that were read.
        List<Song> newSongs = new ArrayList<Song>();
        Map<File, AudioFile> fileAudioFileMap = new LinkedHashMap<File, AudioFile>();
        for (File file : newFiles) {
            try {
                fileAudioFileMap.put(file, AudioFileIO.read(file));
                // At CONFIG logging, each successful read also adds a warning listing the file's
                // path and permissions.
                if (logger.isLoggable(Level.CONFIG)) {
                    List<String> msgs = new ArrayList<String>();
                    msgs.add(file.toPath().toString());
                    msgs.addAll(Permissions.displayPermissions(file.toPath()));
                    Errors.addWarningWithoutStackTrace(msgs);
                }
            } catch (InvalidAudioFrameException iafe) {
                // Each failure type records its own reason against the file's absolute path.
                // FileNotFoundException must precede IOException, its superclass, or the code
                // would not compile.
                logger.log(Level.SEVERE, "Invalid Audio Header for file:" + file.getAbsolutePath() + ":" + iafe.getMessage(), iafe);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), InfoMessage.MSG_INVALID_AUDIO.getMsg(file.toPath())));
            } catch (NoReadPermissionsException cre) {
                logger.log(Level.SEVERE, cre.getMessage(), cre);
                List<String> msgs = new ArrayList<String>();
                msgs.add(InfoMessage.MSG_NO_READ_ACCESS.getMsg(file.toPath()));
                msgs.addAll(Permissions.displayPermissions(file.toPath()));
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
            } catch (CannotReadException cre) {
                logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(0):" + file.getAbsolutePath() + ":" + cre.getMessage(), cre);
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), cre.getMessage()));
            } catch (FileNotFoundException fnfe) {
                logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(1):" + file.getAbsolutePath() + ":" + fnfe.getMessage(), fnfe);
                List<String> msgs = new ArrayList<String>();
                msgs.add(InfoMessage.MSG_UNABLE_TO_FIND_FILE.getMsg(file.toPath()));
                FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
            }
            catch (IOException ioe) {
                logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                // This exact message text is matched to record a lost network share. For that case
                // only the raw message is recorded, with no permissions listing.
                if ("The specified network name is no longer available".equals(ioe.getMessage())) {
                    logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(2):" + file.getAbsolutePath() + ":" + ioe.getMessage(), ioe);
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), ioe.getMessage()));
                } else {
                    // Every other I/O failure records a cannot-access message together with the
                    // file's permissions.
                    logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(3):" + file.getAbsolutePath() + ":" + ioe.getMessage(), ioe);
                    List<String> msgs = new ArrayList<String>();
                    msgs.add(InfoMessage.MSG_CANNOT_ACCESS_FILE.getMsg(file.toPath()));
                    msgs.addAll(Permissions.displayPermissions(file.toPath()));
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), msgs));
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(4):" + file.getAbsolutePath() + ":" + e.getMessage(), e);
                // A null message falls back to the exception's class name, so every failed file
                // gets a reason.
                if (e.getMessage() != null) {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getMessage()));
                } else {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), e.getClass().getName()));
                }
            } catch (Throwable t) {
                // Catching Throwable keeps an Error thrown while reading one file from ending the
                // loop, and the remaining files are still read.
                logger.log(Level.SEVERE, "Failed AddSongToDatabase for file(4):" + file.getAbsolutePath() + ":" + t.getMessage(), t);
                if (t.getMessage() != null) {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getMessage()));
                } else {
                    FailedToLoadFiles.getFiles().add(new StringPair(file.getAbsolutePath(), t.getClass().getName()));
                }
            }
        }

        if(fileAudioFileMap.size() > 0) {
            // Cover images for all the new files are resolved in one batch before any SongFile is
            // built.
            Map<String, CoverImage> keyCoverImageMap = ImageCache.getCreateCoverImagesForTheseFiles(fileAudioFileMap);
            for (Map.Entry<File, AudioFile> entry : fileAudioFileMap.entrySet()) {
                // The disk modification time stored here is what categoriseFiles compares against
                // on the next load.
                SongFile songFile = new SongFile(entry.getKey().getAbsolutePath());
                songFile.setLastModified(new Date(entry.getKey().lastModified()));
                SongFileCache.loadSongFileFromAudioFile(entry.getValue(), TagCreator.getOrCreateTag(entry.getValue()), songFile, keyCoverImageMap);
                // Each new file takes the next value from StatusReportSongLoader's shared counter.
                // For example, if the counter holds 41, this file gets recNo 42.
                songFile.setRecNo(StatusReportSongLoader.getCurrentNewSongRecNo().incrementAndGet());

                Song song = new Song();

                // The Song starts with an empty cover-art list before updateSongFromSongFile
                // copies the SongFile's data into it.
                song.setCoverArts(new ArrayList<CoverArt>());
                SongCache.updateSongFromSongFile(song, songFile);
                newSongs.add(song);
            }
        }
        return newSongs;
    }

    /**
     * Do the processing
     */
    public boolean processFiles(List<Song> songs, List<SongFile> songFiles) {
        // Songs and SongFiles are handled in one transaction. The method returns true even when a
        // RuntimeException was recorded.
        Session session = null;
        try {
            session = HibernateUtil.beginTransaction();
            //Create folder images for these songs
            FolderImageGenerator.generateFolderImagesForSongs(songs);
            // One dataKeys set is shared by both loops, so an image key used by several songs is
            // collected once.
            Set<String> dataKeys = new HashSet<String>();
            List<Song> songsMatchedToMusicBrainz = new ArrayList<Song>();
            List<Song> songsMatchedToDiscogs = new ArrayList<Song>();
            for (Song song : songs) {
                processSong(session, songsMatchedToMusicBrainz, songsMatchedToDiscogs, dataKeys, song);
                // A stop request ends the loop early. Songs processed before it are still saved
                // and committed.
                if (SongKong.isStopTask()) {
                    break;
                }
            }
            // Match rows are saved under the current report id even when a list is empty.
            MatchedToMusicBrainzCache.saveMatchedToRelease(session, songsMatchedToMusicBrainz,ReportCache.getCurrentReportId(session));
            MatchedToDiscogsCache.saveMatchedToRelease(session, songsMatchedToDiscogs, ReportCache.getCurrentReportId(session));
            // The counters grow by the number of matched songs, and progress is refreshed only
            // when there was at least one match.
            if (songsMatchedToMusicBrainz.size() > 0) {
                Counters.getSongMatchedMusicBrainz().getCounter().addAndGet(songsMatchedToMusicBrainz.size());
                SongKong.refreshProgress(4);
            }
            if (songsMatchedToDiscogs.size() > 0) {
                Counters.getSongMatchedDiscogs().getCounter().addAndGet(songsMatchedToDiscogs.size());
                SongKong.refreshProgress(6);
            }




            //Now process SongFiles
            List<SongFile> songFilesMatchedToMusicBrainz = new ArrayList<SongFile>();
            List<SongFile> songFilesMatchedToDiscogs = new ArrayList<SongFile>();
            for (SongFile song : songFiles) {
                processSongFile(session, songFilesMatchedToMusicBrainz, songFilesMatchedToDiscogs, dataKeys, song);
                if (SongKong.isStopTask()) {
                    break;
                }
            }
            MatchedToMusicBrainzCache.saveSongFilesMatchedToRelease(session, songFilesMatchedToMusicBrainz, ReportCache.getCurrentReportId(session));
            MatchedToDiscogsCache.saveSongFilesMatchedToRelease(session, songFilesMatchedToDiscogs, ReportCache.getCurrentReportId(session));
            if (songFilesMatchedToMusicBrainz.size() > 0) {
                Counters.getSongMatchedMusicBrainz().getCounter().addAndGet(songFilesMatchedToMusicBrainz.size());
                SongKong.refreshProgress(4);
            }
            if (songFilesMatchedToDiscogs.size() > 0) {
                Counters.getSongMatchedDiscogs().getCounter().addAndGet(songFilesMatchedToDiscogs.size());
                SongKong.refreshProgress(6);
            }

            if (dataKeys.size() > 0) {
                // The images for all collected keys are loaded in one query, and each one is saved
                // for the report.
                Map<String, CoverImage> coverImages = ImageCache.findImagesByDataKey(session, dataKeys);
                for (CoverImage ci : coverImages.values()) {
                    SaveToFile.saveImagesForReport(ci);
                }
            }
            // A RuntimeException skips this commit and is recorded through Errors.addError instead
            // of being thrown.
            session.getTransaction().commit();
        } catch (RuntimeException re) {
            Errors.addError(re.getMessage(), re);
        } finally {
            HibernateUtil.closeSession(session);
        }
        return true;
    }

    /**
     * Process each song
     *
     * @param session
     * @param songsMatchedToMusicBrainz
     * @param songsMatchedToDiscogs
     * @param dataKeys
     * @param song
     */
    private void processSong(Session session, List<Song> songsMatchedToMusicBrainz, List<Song> songsMatchedToDiscogs, Set<String> dataKeys, Song song) {
        // A song's release id puts it in the MusicBrainz list, and a Discogs release URL puts it
        // in the Discogs list. A song can land in both or neither.
        Completeness.countSongData(song);
        SongFieldKey key = SongFieldKey.TRACK;
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) {
            songsMatchedToMusicBrainz.add(song);
        }
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE))) {
            songsMatchedToDiscogs.add(song);
        }
        // Mood valence is counted only for the listed licence types.
        if(LicenseType.isProOrCommercialOrMelco() || LicenseType.isLite()) {
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE))) {
                Counters.getSongAcousticBrainz().getCounter().incrementAndGet();
                SongKong.refreshProgress(18);
            }
        }
        
        //Ensure table entry with changeset
        MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
        // Each song gets a SongDiff row holding its serialized unchanged-metadata changeset under
        // its recNo. A processed row is then saved with artists joined by spaces.
        byte[] data = SerializationHelper.serialize(mas);
        SongDiff sd = new SongDiff();
        sd.setRecNo(song.getRecNo());
        sd.setDiff(data);
        session.save(sd);


        //Save the details into the table
        SongProcessedCache.save(
                session, ReportCache.getCurrentReportId(session),
                song.getRecNo(), song.getFilename(),
                song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                song.getFieldValueOrEmptyString(SongFieldKey.WORK)
        );
        // The flag limits the found-artwork count to one per song, even when several front covers
        // exist. Every cover's data key is still collected.
        boolean coverartAlreadyFound=false;
        for (CoverArt ca : song.getCoverArts()) {
            //Count because Cover Art found
            if (!coverartAlreadyFound && ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()) {
                SongKong.refreshProgress(7);
                Counters.getFoundArtwork().getCounter().incrementAndGet();
                coverartAlreadyFound = true;
            }
            // The data keys are collected across all songs so processFiles can save each image
            // once.
            if (!dataKeys.contains(ca.getDataKey())) {
                dataKeys.add(ca.getDataKey());
            }
        }

        //Count because we have actually done the song processing
        Counters.getDone().getCounter().incrementAndGet();
        // Progress code 11 is sent after the done counter for every song handled here.
        SongKong.refreshProgress(11);
    }

    /**
     * Process each songFile
     *
     * @param session
     * @param songsMatchedToMusicBrainz
     * @param songsMatchedToDiscogs
     * @param dataKeys
     * @param song
     */
    private void processSongFile(Session session, List<SongFile> songsMatchedToMusicBrainz, List<SongFile> songsMatchedToDiscogs, Set<String> dataKeys, SongFile song) {
        // The steps mirror processSong, except that artists are joined with a semicolon and space
        // and the cover art entries are CoverArtFile objects.
        Completeness.countSongData(song);
        SongFieldKey key = SongFieldKey.TRACK;
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID))) {
            songsMatchedToMusicBrainz.add(song);
        }
        if (!Strings.isNullOrEmpty(song.getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE))) {
            songsMatchedToDiscogs.add(song);
        }
        if(LicenseType.isProOrCommercialOrMelco() || LicenseType.isLite()) {
            if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MOOD_VALENCE))) {
                Counters.getSongAcousticBrainz().getCounter().incrementAndGet();
                SongKong.refreshProgress(18);
            }
        }


        //Ensure table entry with changeset
        MetadataAllChanges mas = SongChangesCache.getMetadataForUnchangedSong(song);
        // The unchanged-metadata changeset is serialized into a SongDiff keyed by the SongFile's
        // recNo.
        byte[] data = SerializationHelper.serialize(mas);
        SongDiff sd = new SongDiff();
        sd.setRecNo(song.getRecNo());
        sd.setDiff(data);
        session.save(sd);

        //Save the details into the table
        SongProcessedCache.save(
                session, ReportCache.getCurrentReportId(session),
                song.getRecNo(), song.getFilename(),
                song.getFieldValueOrEmptyString(SongFieldKey.ALBUM),
                song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST),
                song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST),
                song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER),
                song.getFieldValueOrEmptyString(SongFieldKey.WORK)
        );
        boolean coverartAlreadyFound=false;
        // As in processSong, at most one front cover is counted per SongFile, while every data key
        // is collected.
        for (CoverArtFile ca : song.getCoverArts()) {
            //Count because Cover Art found
            if (!coverartAlreadyFound && ca.getImageType() == PictureTypeLabel.FRONT_COVER.getType()) {
                SongKong.refreshProgress(7);
                Counters.getFoundArtwork().getCounter().incrementAndGet();
                coverartAlreadyFound = true;
            }
            if (!dataKeys.contains(ca.getDataKey())) {
                dataKeys.add(ca.getDataKey());
            }
        }

        //Count because we have actually done the song processing
        Counters.getDone().getCounter().incrementAndGet();
        // This marks one more entry done, counting SongFiles and Songs alike in the same counter.
        SongKong.refreshProgress(11);
    }
}
