package com.bravaza.songkong.fileloader.worker;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.analyser.task.StartMatcher;
import com.bravaza.songkong.analyse.general.CopyNames;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.FolderWithFiles;
import com.bravaza.songkong.fileloader.MultiDiscFolderNames;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.match.MetadataSongFileGatherer;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Load the tracks from a folder to the database
 * (so don't need to read tag from file later on), done by a worker thread.
 */

public class LoadFolderWorker extends AbstractLoadFilesWorker implements Callable<Boolean> {

    /**
     * Maximum number of songs without release metadata submitted together in one group
     */
    public static final int MAX_SIZE_FOLDER_TO_LOAD_OFF_SONGS_WITH_NO_METADATA = 500;

    /**
     * Folders this worker loads. A set of one is submitted on its own; a set of several is first
     * tested as one multi-disc or split album.
     */
    protected Set<FolderWithFiles> foldersWithFiles;

    /**
     * Leaves foldersWithFiles null, so a subclass using this constructor must not rely on the
     * inherited call().
     */
    protected LoadFolderWorker() {
    }

    public LoadFolderWorker(Set<FolderWithFiles> foldersWithFiles) {
        this.foldersWithFiles = foldersWithFiles;
    }

    /**
     * Wraps the single folder in a one-element set so call() takes the single-folder path.
     */
    public LoadFolderWorker(FolderWithFiles folderWithFiles) {
        MainWindow.logger.warning("SubmitFolderWorker:"+folderWithFiles.getDir());
        this.foldersWithFiles = new HashSet<>(1);
        this.foldersWithFiles.add(folderWithFiles);
    }

    /**
     * Every folder is loaded into the database before any grouping, because the multi-disc checks
     * read the song files and song ids that loading adds. Stop requests are checked before each
     * step. Always returns false, including when stopped or out of memory.
     */
    public Boolean call() throws InterruptedException {
        try {
            if(SongKong.isStopTask()) {
                return false;
            }
            SongKong.checkIn();

            for(FolderWithFiles next: foldersWithFiles) {
                if(SongKong.isStopTask()) {
                     return false;
                }
                SongKong.checkIn();
                loadFiles(next, next.getDir());
            }

            //No Multidisc, just submit normally
            if(foldersWithFiles.size() == 1) {
                if(SongKong.isStopTask()) {
                    return false;
                }
                SongKong.checkIn();
                submitSongGroups(foldersWithFiles.iterator().next());
            }
            //Multiple folders, if multidisc submit a parent group containing the songids and the subgroups that represent one disk
            else {
                // False means the folders were not judged to be one album, so each folder is then
                // submitted separately.
                boolean result = mergeAndSubmitMultiDiscSongGroups();

                //Didn't find suitable match, process Folders normally
                if(result == false) {
                    submitSongGroups();
                }
            }
            return false;
        }
        catch (OutOfMemoryError ome) {
            // Only OutOfMemoryError is handled here; other errors reach the caller of call().
            ExceptionHandling.handleOutOfMemory(ome,null);
            return false;
        }
    }

    /**
     * Check if this folder full of songs represents a disc of a multidisc album
     */
    private boolean isMultiDiscByFolder(FolderWithFiles folderWithFiles) {
        // A folder counts as a disc if its lowercased name matches a disc naming pattern, or if
        // the whole name parses as an int, e.g. "2" or "02"; "2a" does not. Locale.UK keeps
        // lowercasing independent of the default locale.
        if(MultiDiscFolderNames.isMatchToAfolderNameThatsIncludesDiscInformation(folderWithFiles.getDir().toFile().getName().toLowerCase(Locale.UK))) {
            return true;
        }
        //Do we have a folder that is just a number
        else {
            try {
                Integer.parseInt(folderWithFiles.getDir().toFile().getName());
                return true;
            }
            catch(NumberFormatException nfe) {
                return false;
            }
        }
    }

    /**
     * This algorithm is only run when looking at a collection of folders and trying to determine whether the folders
     * located underneath a single parent represent an album (multidisc or split album)
     *
     * Every folder must contain songs, then the album, album artist (or artist) and disc number metadata of the
     * songs, together with the folder names, are used to decide.
     */
    private boolean isMultiDiscOrSplitAlbumByMetadata() {
        // Multimaps keyed by tag value: size() counts tagged songs and keySet().size() counts
        // distinct values.
        LinkedListMultimap<String, SongFile> albumArtists = LinkedListMultimap.create();
        LinkedListMultimap<String, SongFile> albums = LinkedListMultimap.create();
        LinkedListMultimap<String, SongFile> discs = LinkedListMultimap.create();
        // The parent name comes from whichever folder the set yields first, and stays empty if
        // that folder has no parent.
        String parentName = "";
        if(foldersWithFiles.iterator().hasNext()) {
            FolderWithFiles next = foldersWithFiles.iterator().next();
            if(next.getDir().getParent() != null) {
                parentName = next.getDir().getParent().getFileName().toString();
            }
        }
        int countOfFiles = 0;
        for(FolderWithFiles folderWithFiles:foldersWithFiles) {
            // Any folder with no loaded songs rules out an album before anything is counted.
            if(folderWithFiles.getSongFiles().size() == 0) {
                return false;
            }
            countOfFiles += folderWithFiles.getSongFiles().size();
            for(SongFile songFile:folderWithFiles.getSongFiles()) {
                String album = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
                if(!Strings.isNullOrEmpty(album)) {
                    albums.put(album, songFile);
                }
                String albumArtist = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);

                if(!Strings.isNullOrEmpty(albumArtist)) {
                    albumArtists.put(albumArtist, songFile);
                }
                else {
                    // Artist is used only when album artist is empty, so each song adds at most
                    // one key.
                    albumArtist = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
                    if(!Strings.isNullOrEmpty(albumArtist)) {
                        albumArtists.put(albumArtist, songFile);
                    }
                }
                String disc = songFile.getFirstFieldValueOrEmptyString(SongFieldKey.DISC_NO);
                if(!Strings.isNullOrEmpty(disc)) {
                    discs.put(disc, songFile);
                }
            }
        }
        MainWindow.logger.severe("IsMultiCheck:"+parentName+"files:"+countOfFiles+":albums:"+albums.size()+":"+albums.keySet().size()+":albumArtists:"+albumArtists.size()+":"+albumArtists.keySet().size()+":discs:"+discs.size()+":"+discs.keySet().size());

        //Every song has the same album
        if(albums.size() == countOfFiles && albums.keySet().size() == 1) {
            return true;
        }

        //Do the sub folders have same name after removing stuff in brackets etc
        if(isSubFolderHaveSameNameRoot()) {
            return true;
        }

        //Every song has the same album artist
        if(albumArtists.size() == countOfFiles && albumArtists.keySet().size() == 1) {
            //parent name equals artistname so probably just random folders
            if(parentName.toLowerCase().equals(albumArtists.keySet().iterator().next().toLowerCase())) {
                // Rejects only when every song shares one artist equal to the parent folder name,
                // ignoring case. Otherwise the disc test below still runs.
                return false;
            }
        }

        // The number of distinct disc values must equal the folder count, e.g. three folders whose
        // songs are tagged 1, 2 and 3. Untagged songs are ignored here.
        if(discs.keySet().size() == foldersWithFiles.size()) {
            return true;
        }

        return false;
    }

    /**
     * True when every folder reduces to the same short name. Names matched by CopyNames are kept
     * whole. Other names go through getShortTitle, and if that changes nothing, the part before a
     * single hyphen is used.
     */
    private boolean isSubFolderHaveSameNameRoot() {
        LinkedListMultimap<String, FolderWithFiles> SHORT_NAME_MAP = LinkedListMultimap.create();
        for(FolderWithFiles next:foldersWithFiles) {
            String origName = next.getDir().toFile().getName();

            String shortName = "";
            if (CopyNames.isMatch(origName)) {
                shortName = origName;
            }   else {
                //applies more processing
                shortName = MusicBrainzNameParser.getShortTitle(origName);
                //Nothing removed, so use the part before a single hyphen
                if (shortName.equals(origName)) {
                    // Only a name with exactly one hyphen is cut, e.g. "Album - Part One" gives
                    // "Album". A name with two hyphens is kept whole.
                    List<String> parts = Splitter.on('-').splitToList(shortName);
                    if (parts.size() == 2) {
                        shortName = parts.get(0).trim();
                    }
                }
            }
            SHORT_NAME_MAP.put(shortName, next);
        }
        if(SHORT_NAME_MAP.keySet().size() == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Folder names alone decide when every folder looks like a disc; metadata is consulted only
     * otherwise. Returns true only when the folders were submitted as one group.
     */
    private boolean mergeAndSubmitMultiDiscSongGroups() {
        //Multidisc if every folder name indicates a disc, otherwise check the metadata
        boolean isMultiDiscOrSplitAlbum = true;
        for(FolderWithFiles next:foldersWithFiles) {
            if (!isMultiDiscByFolder(next)) {
                isMultiDiscOrSplitAlbum = false;
                break;
            }
        }
        if(!isMultiDiscOrSplitAlbum) {
            isMultiDiscOrSplitAlbum = isMultiDiscOrSplitAlbumByMetadata();
        }

        if(isMultiDiscOrSplitAlbum) {
            submitMultiDisc(foldersWithFiles);
            return true;
        }
        return false;
    }

    /**
     * Merge multiple disc's into a single parent group and child subgroups
     */
    private void submitMultiDisc(Set<FolderWithFiles> foldersWithFiles) {
        //All files will be included in a group so can stop counting them for completeness
        for(FolderWithFiles next:foldersWithFiles) {
            // Every song is counted for completeness before any group is submitted.
            for(SongFile songFile:next.getSongFiles()) {
                Completeness.countInitialSongData(songFile);
            }
        }

        // The parent group is keyed on the parent directory of the first folder. Each folder's own
        // group becomes a sub group flagged multi-disc with the total disc count. Its ids are also
        // added to the parent, so the parent holds all songs.
        SongGroup songGroup = new SongGroup(foldersWithFiles.iterator().next().getDir().getParent());
        for(FolderWithFiles next:foldersWithFiles) {
            SongGroup subSongGroup = next.getSongGroup();
            subSongGroup.setMultiDisc(true);
            subSongGroup.setSubDiscGroupSize(foldersWithFiles.size());
            songGroup.addSongIds(subSongGroup.getSongIds());
            songGroup.addSubSongGroup(subSongGroup);
        }
        MainWindow.logger.warning(">>SubmitFolder:MultiDiscGroup:"+songGroup.getKey()+":"+songGroup.getParent()+":SongSize:"+songGroup.getSongIds().size());
        MainWindow.userInfoLogger.severe(">>SubmitFolder:MultiDiscGroup:" + songGroup.getShortKey());

        for (SongGroup subGroup : songGroup.getSubSongGroups()) {
            MainWindow.logger.warning("Multi Disc Song SubGroup:" + subGroup.getKey() + ":" + subGroup.getParent() + ":" + subGroup.getSongIds().size());
            MainWindow.userInfoLogger.severe("Multi Disc Song SubGroup:" + subGroup.getKey() + ":" + subGroup.getParent() + ":" + subGroup.getSongIds().size());
        }
        // Nothing is submitted when no folder added any song ids, e.g. when all its songs were
        // already claimed by TaskSongs.
        if (songGroup.getSongIds().size() > 0) {
            submitToNextTask(songGroup);
        }
    }

    /**
     * Submit folders for matching, for some types of folder it may be better to split the folder down further if
     * we can distinguish multiple albums here using the metadata, this is done by analysing the metdata
     * and then creating 1 or more song groups depending on whether we have albums/releases defined in the metadata
     */
    protected void submitSongGroups(FolderWithFiles folderWithFiles) {
        //Group the songs by their metadata
        MetadataSongFileGatherer mg = MetadataSongFileGatherer.groupByMetadataAndFileDataForSongFilesWithoutMetadata(folderWithFiles.getSongFiles());

        // Folders of up to 200 songs, or any folder when the no-random-folders option is on, go as
        // one group. Only larger folders may be split.
        if (UserOption.IS_NO_RANDOM_FOLDERS.getBooleanValue() || folderWithFiles.getSongGroup().getSongIds().size() <= 200) {
            submitFolderAsIs(folderWithFiles);
        } else {
            MainWindow.logger.warning("SubmitFolder:"+folderWithFiles.getSongGroup().getParent() + ":songs:" + folderWithFiles.getSongGroup().getSongIds().size() + ":releases::" + mg.getSimplifiedAlbums().keySet().size() + ":songswithoutrelease: " + mg.getSongFilesWithNoRelease().size());
            if(MetadataSongFileGatherer.isRandomFolderLoadFolderCheck(folderWithFiles.getSongFiles(), mg)) {
                submitRandomFolderAsOneGroupingPerRelease(folderWithFiles, mg);
            } else {
                // Split per release only when all songs share one artist, none lacks an artist,
                // and there are at least three releases.
                if(mg.getArtists().keySet().size() == 1 && mg.getSongFilesWithNoArtist().size() == 0 && mg.getSimplifiedAlbums().keySet().size() >= 3) {
                    submitArtistFolderAsOneGroupingPerRelease(folderWithFiles, mg);
                } else {
                    submitFolderAsIs(folderWithFiles);
                }
            }
        }
    }

    /**
     * Random folder with multiple releases
     *
     * We split the files by release, songs without a release are split into groups of limited size
     */
    private void submitRandomFolderAsOneGroupingPerRelease(FolderWithFiles folderWithFiles, MetadataSongFileGatherer mg) {
        //All files will be included in a group so can stop counting them for completeness
        for(SongFile songFile:folderWithFiles.getSongFiles()) {
            // All songs are counted for completeness up front, since each one ends up in a release
            // group or a no-release chunk.
            Completeness.countInitialSongData(songFile);
        }
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<SongFile> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, true, false, false, songsInRelease);
            // Empty groups are skipped, so a release contributes nothing when all of its songs
            // were already taken.
            if (sg.getSongIds().size() > 0) {
                MainWindow.logger.warning(sg.getKey() + ":Size:" + sg.getSongIds().size() + ":Submitting Random Folder with Metadata:" + release);
                MainWindow.userInfoLogger.warning(">>SubmitFolder:Random:" + sg.getShortKey());
                submitToNextTask(sg);
            }
        }
        if (mg.getSongFilesWithNoRelease().size() > 0) {
            //We split the files which have no releases into chunks of 500
            List<SongFile> songsWithNoRelease = new ArrayList<>(mg.getSongFilesWithNoRelease());
            // Consecutive chunks of at most 500 songs, e.g. 1,250 songs give chunks of 500, 500
            // and 250.
            List<List<SongFile>> smallerLists = Lists.partition(songsWithNoRelease, MAX_SIZE_FOLDER_TO_LOAD_OFF_SONGS_WITH_NO_METADATA);
            for (List<SongFile> subList : smallerLists) {
                SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, false, true, false, subList);
                if (sg.getSongIds().size() > 0) {
                    MainWindow.logger.warning(sg.getKey() + ":Size:" + sg.getSongIds().size() + ":Submitting Random Folder No Metadata Folder");
                    MainWindow.userInfoLogger.severe(">>SubmitFolder:RandomNoReleaseData:" + sg.getShortKey());
                    submitToNextTask(sg);
                }
            }
        }
    }

    /**
     * Single Artist folder with multiple releases
     *
     * We split the files by release, songs without a release are split into groups of limited size
     */
    private void submitArtistFolderAsOneGroupingPerRelease(FolderWithFiles folderWithFiles, MetadataSongFileGatherer mg) {
        //All files will be included in a group so can stop counting them for completeness
        for(SongFile songFile:folderWithFiles.getSongFiles()) {
             Completeness.countInitialSongData(songFile);
        }
        for (String release : mg.getSimplifiedAlbums().keySet()) {
            List<SongFile> songsInRelease = mg.getSimplifiedAlbums().get(release);
            SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, false, false, true, songsInRelease);
            // Same grouping as the random-folder split, but created with the single-artist flags.
            if (sg.getSongIds().size() > 0) {
                MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Single Artist Basic Metadata Song Group(2):" + release);
                MainWindow.userInfoLogger.severe(">>SubmitFolder:ArtistRelease:" + sg.getShortKey() + ":" + release);
                submitToNextTask(sg);
            }
        }
        if (mg.getSongFilesWithNoRelease().size() > 0) {
            //We split the files which have no releases into chunks of 500
            List<SongFile> songsWithNoRelease = new ArrayList<>(mg.getSongFilesWithNoRelease());
            // Same chunking into groups of at most 500 songs as the random-folder split.
            List<List<SongFile>> smallerLists = Lists.partition(songsWithNoRelease, MAX_SIZE_FOLDER_TO_LOAD_OFF_SONGS_WITH_NO_METADATA);
            for (List<SongFile> subList : smallerLists) {
                SongGroup sg = SongGroup.createSongGroupForSongFiles(folderWithFiles.getDir(), true, false, false, true, subList);
                if (sg.getSongIds().size() > 0) {
                    MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Single Artist No Metadata(2)");
                    MainWindow.userInfoLogger.severe(">>SubmitFolder:ArtistRelease(2):" + sg.getShortKey() + ":");
                    submitToNextTask(sg);
                }
            }
        }
    }

    /**
     * Submit folder as a whole for Matching
     */
    protected void submitFolderAsIs(FolderWithFiles folderWithFiles) {
        //All files will be included in a group so can stop counting them for completeness
        for(SongFile songFile:folderWithFiles.getSongFiles()) {
            Completeness.countInitialSongData(songFile);
        }
        SongGroup sg = folderWithFiles.getSongGroup();
        sg.addSubSongGroup(folderWithFiles.getSongGroup());
        // Nothing is submitted when the folder added no new song ids.
        if (sg.getSongIds().size() > 0) {
            MainWindow.logger.warning(sg.getKey() + ":" + sg.getSongIds().size() + ":Submitting Basic Song Group");
            MainWindow.userInfoLogger.severe(">>SubmitFolder:AsIs:" + sg.getShortKey());
            submitToNextTask(sg);
        }
    }

    private void submitSongGroups() {
        for(FolderWithFiles next:foldersWithFiles) {
            submitSongGroups(next);
        }
    }

    /**
     * Returns null if the attribute cannot be read. Callers pass the value on unchanged.
     */
    protected String getParentCreationTime(Path parent) {
        try {
            return Files.getAttribute(parent, "creationTime").toString();
        } catch (IOException ex) {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return null;
        }
    }

    protected String getParentLastModifiedTime(Path parent) {
        try {
            return Files.getAttribute(parent, "lastModifiedTime").toString();
        } catch (IOException ex) {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * Loads one folder in a single transaction. Already stored valid songs come first, then
     * out-of-date songs are updated, then new files are added, and each song's id goes into the
     * folder's group. A folder with no files commits nothing.
     */
    protected void loadFiles(FolderWithFiles folderWithFiles, Path parent) {
        Session session = null;
        // Read once and shared by categorisation and new-file creation; either value may be null.
        String parentCreationTime = getParentCreationTime(parent);
        String parentLastModifiedTime = getParentLastModifiedTime(parent);

        try {
            session = HibernateUtil.beginTransaction();

            if (folderWithFiles.getFilesInFolder().size() > 0) {
                //Find all the files already stored against this directory in the database
                List<File> newFiles = new ArrayList<>();
                List<SongFile> validFiles = new ArrayList<>();
                List<SongFile> outOfDateFiles = new ArrayList<>();
                Map<String, SongFile> fileNameToDatabaseMap = findSongFilesInFolder(session, folderWithFiles.getDir());
                // The last argument is the number of song files the folder already holds.
                categoriseFiles(fileNameToDatabaseMap, session, folderWithFiles.getFilesInFolder(), newFiles, validFiles, outOfDateFiles, parentCreationTime, parentLastModifiedTime, folderWithFiles.getSongFiles().size());

                //Count valid songs in folder so will be included in total count of songs in folder even if not readded on this pass
                validFiles(validFiles);
                folderWithFiles.addSongFiles(validFiles);
                for(SongFile songFile:validFiles) {
                    incCountAndAddIdsToSongGroup(songFile, folderWithFiles);
                }

                //Update out of date files
                updateOutOfDateFiles(session, outOfDateFiles);
                folderWithFiles.addSongFiles(outOfDateFiles);
                for(SongFile songFile:outOfDateFiles) {
                    incCountAndAddIdsToSongGroup(songFile, folderWithFiles);
                }

                //Add all the new files to the DB
                List<SongFile> newSongs = addNewFiles(newFiles, parentCreationTime, parentLastModifiedTime, folderWithFiles.getSongFiles().size() + newFiles.size());
                folderWithFiles.addSongFiles(newSongs);
                for(SongFile songFile:newSongs) {
                    incCountAndAddIdsToSongGroup(songFile, folderWithFiles);
                }

                session.getTransaction().commit();
            }
        } catch (HibernateException he) {
            // Only Hibernate failures roll back; other exceptions are logged and the transaction
            // is not committed.
            SessionUtil.rollback(session);
            MainWindow.logger.log(Level.SEVERE,he.getMessage(),he);

        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        } finally {
            // Progress always advances by one folder and the session is always closed, even on
            // failure.
            SongKong.refreshProgress(1);
            HibernateUtil.closeSession(session);
        }
    }

    private void incCountAndAddIdsToSongGroup(SongFile song, FolderWithFiles folderWithFiles) {
        // TaskSongs is shared across the task. An id is grouped and counted only the first time it
        // is seen, so a song reached through two folders is submitted once.
        if(!TaskSongs.taskSongs.contains(song.getRecNo())) {
            TaskSongs.taskSongs.add(song.getRecNo());
            folderWithFiles.getSongGroup().addSongId(song.getRecNo());
            Counters.getFileLoaded().increment();
        }
    }

    /**
     * Subclasses override this to send groups to a different task; the base class routes them to
     * StartMatcher.
     */
    protected void submitToNextTask(SongGroup sg) {
        MainAnalyserService.getInstanceOf().submitFromFolderLoader(this, new StartMatcher(sg));
    }
}
