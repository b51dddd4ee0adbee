package com.bravaza.songkong.fileloader;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.StartMatcher;
import com.bravaza.songkong.analyse.general.CopyNames;
import com.bravaza.songkong.analyse.toplevelanalyzer.PausableExecutor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.match.MetadataSongFileGatherer;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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

/**
 * Class that load a folder of songfiles into the database.
 */
public class LoadFolderWorker extends LoadFiles implements Callable<Boolean> {

    //Split into chunks of this size, making sure each chunks has songs in same folder so best chance for SongGroup processing
    public final static int MAX_SIZE_FOLDER_TO_LOAD_OFF_SONGS_WITH_NO_METADATA = 500;

    private static ExecutorService executorService;

    /**
     * Completion service for load folder tasks.
     */
    private static CompletionService completionService;

    /**
     * Folder file object.
     */
    Set<FolderWithFiles> foldersWithFiles;

    /**
     * Init the executor service.
     */
    private static void initExecutorService() {
        // One worker thread and a queue bounded at 1000, so load tasks run one at a time in
        // submission order.
        int workerSize = 1;
        executorService = new PausableExecutor(workerSize, workerSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1000),
                                               new SongKongThreadFactory(SongKongThreadGroup.THREAD_LOAD_FOLDER_WORKER));
    }

    /**
     * Init the completion service.
     */
    public static void initCompletionService() {
        completionService = new ExecutorCompletionService<Boolean>(getExecutorService());
    }

    /**
     * Get the completion service.
     *
     * @return
     */
    public static CompletionService<Boolean> getCompletionService() {
        if (completionService == null) {
            initCompletionService();
        }
        return completionService;
    }

    /**
     * Get the executor service, if null start it up.
     *
     * @return
     */
    public static ExecutorService getExecutorService() {
        // A shut-down executor is replaced, so a later run gets a working pool.
        if ((executorService == null) || executorService.isShutdown()) {
            initExecutorService();
        }
        return executorService;
    }

    /**
     * Instantiate.
     *
     * @param foldersWithFiles
     */
    public LoadFolderWorker(Set<FolderWithFiles> foldersWithFiles) {
        new Random().nextInt();
        // The caller's set is kept as given, not copied.
        this.foldersWithFiles = foldersWithFiles;
    }

    /**
     * Instantiate.
     *
     * @param folderWithFiles
     */
    public LoadFolderWorker(FolderWithFiles folderWithFiles) {
        MainWindow.logger.warning("SubmitFolderWorker:" + folderWithFiles.getDir());
        this.foldersWithFiles = new HashSet<>(1);
        this.foldersWithFiles.add(folderWithFiles);
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean call() throws InterruptedException {
        try {
            // The stop flag is checked before each stage, so a cancelled run stops between
            // folders. Folders already loaded stay committed.
            if (SongKong.isStopTask()) {
                return false;
            } else {
                SongKong.checkIn();
            }

            for (FolderWithFiles next : foldersWithFiles) {
                if (SongKong.isStopTask()) {
                    return false;
                } else {
                    SongKong.checkIn();
                }
                // Every folder is loaded before any group is submitted, so the multi-disc checks
                // see the song files of all folders.
                loadFiles(next);
            }

            //If only one disc then no point trying to merge as already merged to folder anyway
            if (foldersWithFiles.size() == 1) {
                if (SongKong.isStopTask()) {
                    return false;
                } else {
                    SongKong.checkIn();
                }
                submitSongGroups(foldersWithFiles.iterator().next());
            } else {
                //merge and submitSongGroups into the startmatcher
                boolean result = mergeAndSubmitMultiDiscSongGroups();
                //If is a multidisc or splitalbum then submitted as group
                if (!result) {
                    // The folders were not found to be one release, so each folder goes through
                    // its own grouping decision.
                    submitSongGroups();
                }
            }
            return false;
        } catch(OutOfMemoryError ome) {
            ExceptionHandling.handleOutOfMemory(ome, null);
            return false;
        }

    }

    /**
     * Check if this folder match to a pattern that suggests its a multi disc
     *
     * @param folderWithFiles
     * @return
     */
    private boolean isMultiDiscByFolder(FolderWithFiles folderWithFiles) {
        //List of disc matches
        if (MultiDiscFolderNames.isMatchToAfolderNameThatsIncludesDiscInformation(folderWithFiles.getDir().toFile().getName().toLowerCase(Locale.UK))) {
            return true;
        } else {
            //Folder name is just a number
            try {
                // A purely numeric folder name such as "2" counts as a disc folder. parseInt also
                // accepts a sign, so "-1" matches, but a digit string beyond int range such as
                // "12345678901" throws and counts as not a disc folder.
                Integer.parseInt(folderWithFiles.getDir().toFile().getName());
                return true;
            } catch (NumberFormatException nfe) {
                return false;
            }
        }
    }

    /**
     * @return true all tracks in subfolders share same album but are different discs/parts OR
     * each folder is a different part but the album is the same (split between folders but still all one release)
     */
    private boolean isMultiDiscOrSplitAlbumByMetadata() {
        //Check files by metadata
        LinkedListMultimap<String, SongFile> albumArtists = LinkedListMultimap.create();
        LinkedListMultimap<String, SongFile> albums = LinkedListMultimap.create();
        LinkedListMultimap<String, SongFile> discs = LinkedListMultimap.create();

        // Only the first folder's parent is read, so the artist comparison relies on all folders
        // sharing one parent.
        String parentName = "";
        if (foldersWithFiles.iterator().hasNext()) {
            FolderWithFiles next = foldersWithFiles.iterator().next();
            if (next.getDir().getParent() != null) {
                parentName = next.getDir().getParent().getFileName().toString();
            }
        }

        int countOfFiles = 0;

        for (FolderWithFiles folderWithFiles : foldersWithFiles) {
            // A single folder without song files makes the whole metadata check fail.
            if (folderWithFiles.getSongFiles().size() == 0) {
                return false;
            } else {
                countOfFiles += folderWithFiles.getSongFiles().size();
                for (SongFile songFile : folderWithFiles.getSongFiles()) {
                    // Files without an album tag are left out, so albums.size() then falls below
                    // countOfFiles and the same-album rule cannot hold.
                    String album = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
                    if (!Strings.isNullOrEmpty(album)) {
                        albums.put(album, songFile);
                    }

                    String albumArtist = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
                    if (!Strings.isNullOrEmpty(albumArtist)) {
                        albumArtists.put(albumArtist, songFile);
                    } else {
                        // Falls back to ARTIST when ALBUM_ARTIST is empty. A file with neither is
                        // left out of albumArtists, which blocks the single-artist rule.
                        albumArtist = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
                        if (!Strings.isNullOrEmpty(albumArtist)) {
                            albumArtists.put(albumArtist, songFile);
                        }
                    }

                    String disc = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
                    if (!Strings.isNullOrEmpty(disc)) {
                        discs.put(disc, songFile);
                    }
                }
            }
        }

        MainWindow.logger.severe("IsMultiCheck:files:" + countOfFiles + ":albums:" + albums.size() + ":" +  albums.keySet().size() + ":albumArtists:"
        + albumArtists.size() + ":"  + albumArtists.keySet().size() + ":discs:" + discs.size() + ":" + discs.keySet().size());

        //All the same album but different discs
        if (albums.size() == countOfFiles
                && albums.keySet().size() == 1) {
            // Only true when every file has an album tag and they are all identical. For example,
            // 24 files over two folders all tagged with one album gives albums.size() 24 and a
            // single key.
            return true;
        }

        //All Foldernames have the same name prefix
        else if (isSubFolderHaveSameNameRoot()) {
            return true;
        }
        //The only artist is the same as the parent, unlikely to be multidisc or split album because one artist doesn't put records in multi folders by same artists
        else if (albumArtists.size() == countOfFiles
                && albumArtists.keySet().size() == 1
                && parentName.toLowerCase().equals(albumArtists.keySet().iterator().next().toLowerCase())) {
            // Reached only after the album and name-root checks have failed. One artist for every
            // file, equal ignoring case to the parent folder name, means separate releases by that
            // artist.
            return false;
        } else {
            //Each folder has a different disc no so same album just divided over different folders
            if (discs.keySet().size() == foldersWithFiles.size()) {
                // Only distinct disc values are counted, not which folder holds them. For example,
                // 3 folders with disc values "1", "2" and "3" give 3 keys and return true.
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that each sub folder when short form is make leads to the same name e.g pink floyd (1) and pink floyd (2) are different folders
     * but have the same name when strip padding.
     *
     * This suggests the disc number was added in name of each disc.
     *
     * @return true if all are short version of same shortname
     */
    private boolean isSubFolderHaveSameNameRoot() {
        LinkedListMultimap<String, FolderWithFiles> shortNameMap = LinkedListMultimap.create();
        for(FolderWithFiles next:foldersWithFiles) {
            String origName = next.getDir().toFile().getName();
            String shortName = "";
            boolean isCopyNamefolder = CopyNames.isMatch(origName);
            if (!isCopyNamefolder) {
                shortName = MusicBrainzNameParser.getShortTitle(origName);
                if(shortName.equals(origName)) {
                    // Only applied when getShortTitle left the name unchanged and there is exactly
                    // one '-'. For example, "Band - CD1" and "Band - CD2" both become "Band",
                    // while names with zero or two or more dashes stay whole.
                    List<String> parts = Splitter.on('-').splitToList(shortName);
                    if(parts.size() == 2) {
                        shortName = parts.get(0).trim();
                    }
                }
            } else {
                // Names matching CopyNames are kept whole, so they only share a root when they are
                // identical.
                shortName = origName;
            }
            shortNameMap.put(shortName, next);
        }

        //There is only one distinct short name
        if(shortNameMap.keySet().size() == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Determine if these folders form a multi disc or split album and if so submit them as one group
     *
     * @return true if submitted as one group
     */
    private boolean mergeAndSubmitMultiDiscSongGroups() {
        //Distinguish multidisc by folder structure, failing that do the check by metadata
        boolean isMultiDiscOrSplitAlbum = true;
        // Every folder has to match a disc-style name. A single miss falls back to the slower
        // metadata check over all files.
        for (FolderWithFiles next : foldersWithFiles) {
            if (!isMultiDiscByFolder(next)) {
                isMultiDiscOrSplitAlbum = false;
                break;
            }
        }
        if (!isMultiDiscOrSplitAlbum) {
            isMultiDiscOrSplitAlbum = isMultiDiscOrSplitAlbumByMetadata();
        }
        if (isMultiDiscOrSplitAlbum) {
            submitMultiDisc(foldersWithFiles);
            return true;
        }
        return false;

    }

    /**
     * Use this when we have identified files that span two or more discs for the same album,
     * submits them as one song group with a sub group for each folder.
     *
     * @param foldersWithFiles set of folders making up the album
     */
    private  void submitMultiDisc(Set<FolderWithFiles> foldersWithFiles) {
        //We set the Song parent to be the parent folder, so if had the files in different sub folder
        //then we still submit as one
        SongGroup songGroup  = new SongGroup(foldersWithFiles.iterator().next().getDir().getParent());
        // The merged group's parent is the first folder's parent. Each folder's group is kept as a
        // sub-group, and its ids are added to the merged group.
        for (FolderWithFiles next : foldersWithFiles) {
            SongGroup subSongGroup = next.getSongGroup();
            songGroup.addSongIds(subSongGroup.getSongIds());
            songGroup.addSubSongGroup(subSongGroup);
        }
        MainWindow.logger.warning("Submitting Multi Disc Song Group:" + songGroup.getKey() + ":" + songGroup.getParent() + ":" + songGroup.getSongIds().size());
         MainWindow.userInfoLogger.warning(">>SubmitFolder:MultiDiscGroup:" + songGroup.getShortKey());
         for(SongGroup subGroup:songGroup.getSubSongGroups()) {
             MainWindow.logger.warning("Multi Disc Song SubGroup:" + subGroup.getKey() + ":" + subGroup.getParent() + ":" + subGroup.getSongIds().size());
         }
        // An empty merged group is not submitted, yet the caller is still told the folders were
        // handled as one group.
        if (songGroup.getSongIds().size() > 0) {
            submitToNextTask(songGroup);
        }
    }

    /**
     * Take a set of songfiles that are in same folder
     *
     * This is the last stage of loading so decide how the songfiles within each
     * folder should be submitted
     *
     * @param folderWithFiles
     */
    protected void submitSongGroups(FolderWithFiles folderWithFiles) {
        // Computed for every folder, but only read in the branch for over 200 songs.
        MetadataSongFileGatherer mg = MetadataSongFileGatherer.groupByMetadataAndFileDataForSongFilesWithoutMetadata(folderWithFiles.getSongFiles());
        //Reasonable size to do grouping on, only if random folder handling is not disabled in preferences
        if (!UserPreferences.getInstance().isNoRandomFolder() && (folderWithFiles.getSongGroup().getSongIds().size() > 200)) {

            MainWindow.logger.warning("SubmitFolder:" + folderWithFiles.getSongGroup().getParent() + ":songs:" + folderWithFiles.getSongGroup().getSongIds().size() + ":releases::" + mg.getSimplifiedAlbums().keySet().size() + ":songswithoutrelease: " + mg.getSongFilesWithNoRelease().size());

            //If simplified tracks seems to meet criteria for loading as a folder of random tracks, we always do it this way
            if (MetadataSongFileGatherer.isRandomFolderLoadFolderCheck(folderWithFiles.getSongFiles(), mg)) {
                // The random folder check comes first, so a folder that meets it is split per
                // release even when it has a single artist.
                submitRandomFolderAsOneGroupingPerRelease(folderWithFiles, mg);
            }

            //One artist but lots of albums, so split into multiple groups using albums
            else if (mg.getArtists().keySet().size() == 1 && mg.getSimplifiedAlbums().keySet().size() >= 2) {
                // Exactly one artist with at least two simplified albums: one group per album.
                submitArtistFolderAsOneGroupingPerRelease(folderWithFiles, mg);
            }

            //Last chance
            else {
                submitFolderAsIs(folderWithFiles);
            }
        } else {
            // Up to 200 songs, or random folder handling switched off in preferences, means the
            // folder is submitted whole.
            submitFolderAsIs(folderWithFiles);
        }
    }

    /**
     * Treat as a random mode folder i.e submit each release in the folder as a separate songgroup (and add other nonmetadata data files in discreet groups of 500 )
     *
     * @param folderWithFiles
     * @param mg
     */
    private void submitRandomFolderAsOneGroupingPerRelease(FolderWithFiles folderWithFiles, MetadataSongFileGatherer mg) {
        //Too many songs in folder to submit in one group, but they have sections of metadata, so handle them whilst rest
        //of songs bundled into groups of 500
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<SongFile> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, true, false, false, songsInRelease);
            if (sg.getSongIds().size() > 0) {
                MainWindow.logger.warning(sg.getKey() + ":Size:" + sg.getSongIds().size() + ":Submitting Random Folder with Metadata:" + release);
                MainWindow.userInfoLogger.warning(">>SubmitFolder:Random:" + sg.getShortKey());
                submitToNextTask(sg);
            }
        }
        //Just need to use folder as is, Create groups no more than 500 in size.
        if (mg.getSongFilesWithNoRelease().size() > 0) {
            List<SongFile> songsWithNoRelease = new ArrayList<SongFile>(mg.getSongFilesWithNoRelease());
            // The songs are copied into a list because partition needs one. It yields consecutive
            // sub-lists of at most 500, for example 1250 songs give 500, 500 and 250.
            List<List<SongFile>> smallerLists = Lists.partition(songsWithNoRelease, MAX_SIZE_FOLDER_TO_LOAD_OFF_SONGS_WITH_NO_METADATA);
            for (List<SongFile> subList : smallerLists) {
                SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, false, true, false, subList);
                if (sg.getSongIds().size() > 0) {
                    MainWindow.logger.warning(sg.getKey() + ":Size:" + sg.getSongIds().size() + ":Submitting Random Folder No Metadata Folder");
                    MainWindow.userInfoLogger.warning(">>SubmitFolder:RandomNoReleaseData:" + sg.getShortKey());
                    submitToNextTask(sg);
                }
            }
        }
    }


    /**
     * Treat folder as single artist with multiple releases, submit each release as a separate songgroup
     *
     * @param folderWithFiles
     * @param mg
     */
    private void submitArtistFolderAsOneGroupingPerRelease(FolderWithFiles folderWithFiles, MetadataSongFileGatherer mg) {
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<SongFile> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, false, false, true, songsInRelease);
            if (sg.getSongIds().size() > 0) {
                MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Single Artist Basic Metadata Song Group(2):" + release);
                MainWindow.userInfoLogger.warning(">>SubmitFolder:ArtistRelease:" + sg.getShortKey() + ":" + release);
                submitToNextTask(sg);
            }
        }
        //Just need to use folder as is, Create groups no more than 500 in size
        if (mg.getSongFilesWithNoRelease().size() > 0) {
            List<SongFile> songsWithNoRelease = new ArrayList<SongFile>(mg.getSongFilesWithNoRelease());
            // Same 500 split as for random folders, but built with the per-release artist flags.
            List<List<SongFile>> smallerLists = Lists.partition(songsWithNoRelease, MAX_SIZE_FOLDER_TO_LOAD_OFF_SONGS_WITH_NO_METADATA);
            for (List<SongFile> subList : smallerLists) {
                SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, false, false, true, subList);
                if (sg.getSongIds().size() > 0) {
                    MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Single Artist No Metadata(2)");
                    MainWindow.userInfoLogger.warning(">>SubmitFolder:ArtistRelease(2):" + sg.getShortKey() + ":");
                    submitToNextTask(sg);
                }
            }
        }

    }

    /**
     * Use folder as is
     *
     * @param folderWithFiles
     */
    protected void submitFolderAsIs(FolderWithFiles folderWithFiles) {
        SongGroup sg = folderWithFiles.getSongGroup();
        //Add the groups
        sg.addSubSongGroup(folderWithFiles.getSongGroup());

        //Don't bother if no songIds in the group
        if (sg.getSongIds().size() > 0) {
            MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Basic Song Group");
            MainWindow.userInfoLogger.warning(">>SubmitFolder:AsIs:" + sg.getShortKey());
            submitToNextTask(sg);
        }
    }

    /**
     * Submit each folder's group for processing
     */
    private void submitSongGroups() {
        //And for each folder in this group submit the song files for matching to be processed
        for (FolderWithFiles next : foldersWithFiles) {
            submitSongGroups(next);
        }
    }

    /**
     * Load the files for a folder
     *
     * @param folderWithFiles
     */
    protected void loadFiles(FolderWithFiles folderWithFiles) {
        Session session = null;
        try {
            // The transaction is opened before the empty check. With no files nothing is
            // committed, and the session is still closed in finally.
            session = HibernateUtil.beginTransaction();
            if (folderWithFiles.getFilesInFolder().size() > 0) {

                List<File> newFiles = new ArrayList<File>();
                List<SongFile> validFiles = new ArrayList<SongFile>();
                List<SongFile> outOfDateFiles = new ArrayList<SongFile>();

                //Use this to find the songs
                Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(session, folderWithFiles.getDir());

                // Each file on disk is sorted into new, valid or out-of-date against the database
                // entries found for this folder.
                categoriseFiles(fileNameToDatabaseMap, session, folderWithFiles.getFilesInFolder(), newFiles, validFiles, outOfDateFiles);

                validFiles(validFiles);
                folderWithFiles.addSongFiles(validFiles);

                // Ids are added in the order valid, out-of-date, new. That order sets the order of
                // ids within the folder's song group.
                for(SongFile songFile:validFiles) {
                    incCountAndAddIdsToSongGroup(songFile, folderWithFiles);
                }


                //Now update out ofdate files with new tag values
                updateOutOfDateFiles(session, outOfDateFiles);
                folderWithFiles.addSongFiles(outOfDateFiles);

                for(SongFile songFile:outOfDateFiles) {
                    incCountAndAddIdsToSongGroup(songFile, folderWithFiles);
                }

                //Create the new files
                List<SongFile> newSongs = addNewFiles(newFiles);
                folderWithFiles.addSongFiles(newSongs);

                for(SongFile songFile:newSongs) {
                    incCountAndAddIdsToSongGroup(songFile, folderWithFiles);
                }

                //Now commit transaction so changes in this folder saved to database even if cancel task
                session.getTransaction().commit();
            }
        } catch (HibernateException he) {
            // Exceptions are logged and not rethrown, so one failing folder does not stop the
            // others. The commit is skipped, so none of this folder's changes are saved.
            MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
        } catch (Exception ex) {
            //Broaden just in case
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            // Progress moves on by one per folder whether or not loading succeeded.
            SongKong.refreshProgress(1);
            HibernateUtil.closeSession(session);
        }
    }


    private void incCountAndAddIdsToSongGroup(SongFile song, FolderWithFiles folderWithFiles) {
        // Deduplicates by record number across the whole task, so a song reached twice is counted
        // and grouped only once.
        if (!TaskSongs.taskSongs.contains(song.getRecNo())) {
            TaskSongs.taskSongs.add(song.getRecNo());
            folderWithFiles.getSongGroup().addSongId(song.getRecNo());
            Counters.getFileLoaded().getCounter().incrementAndGet();
        }
    }

    /**
     * Submit the song group to the next task for analysis of the songfiles.
     */
    protected void submitToNextTask(SongGroup sg) {
        MainAnalyserService.getInstanceOf().submit(this, new StartMatcher(sg));
    }

}
