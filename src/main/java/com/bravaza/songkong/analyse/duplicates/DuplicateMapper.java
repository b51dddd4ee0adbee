package com.bravaza.songkong.analyse.duplicates;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.filename.AudioQualityComparator;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.save.AllAudioFilesFilter;
import com.bravaza.songkong.analyse.save.FileChecker;
import com.bravaza.songkong.analyse.save.FilesWeCanIgnoreWhenDeletingFolderFilter;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.DeleteDuplicatesController;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;

/**
 * This class is used when deleting duplicates
 */
public abstract class DuplicateMapper
{
    /**
     * Attribute names in the form used by java.nio file attribute views.
     */
    public static final String FILE_ATTRIBUTE_CREATION_TIME = "creationTime";
    public static final String FILE_ATTRIBUTE_MODIFIED_TIME = "lastModifiedTime";

    /**
     * Only set and read through the accessors below; reset() leaves it unchanged.
     */
    private boolean userCancelledBecauseNoSongsWithInfo = false;

    //How many songs already have an AcoustId or MusicBrainz id
    private int previouslyProcessedCount = 0;

    //How many of the total number of songs being processed have been checked
    private int checkedCount = 0;

    //Maps each duplicate key to the record numbers of the songs sharing it
    ListMultimap<DuplicateKey, Integer> map = Multimaps.synchronizedListMultimap(Multimaps.newListMultimap(Maps.newTreeMap(), new Supplier<List<Integer>>()
    {
        // TreeMap keys mean a DuplicateKey must be Comparable, and its compareTo decides which
        // keys count as the same. Each key gets its own growable ArrayList so record numbers can
        // be appended.
        public List<Integer> get()
        {
            return Lists.newArrayList();
        }
    }));


    //This houses the duplicate songs that have already been deleted/moved
    ListMultimap<DuplicateKey, DeletedDuplicateSong> deletedMap = ArrayListMultimap.create();

    protected DuplicateMapper()
    {

    }

    public boolean isUserCancelledBecauseNoSongsWithInfo()
    {
        return userCancelledBecauseNoSongsWithInfo;
    }

    public void setUserCancelledBecauseNoSongsWithInfo(boolean value)
    {
        userCancelledBecauseNoSongsWithInfo = value;
    }


    /**
     *
     * @param song
     */
    protected void setSongPreviouslyProcessed(SongFile song)
    {
        // A song counts as previously processed if it has any one of the three ids. checkedCount
        // goes up for every song, whether or not its key is ever added to the map.
        if (song.isFieldHasValue(SongFieldKey.ACOUSTID_ID)             ||
                song.isFieldHasValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID) ||
                song.isFieldHasValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID))
        {
            previouslyProcessedCount++;
        }
        checkedCount++;
    }

    public int getCheckedCount()
    {
        return checkedCount;
    }

    public int getPreviouslyProcessedCount()
    {
        return previouslyProcessedCount;
    }

    public abstract void addSong(SongFile song);



    public ListMultimap<DuplicateKey, Integer> getMap() {
        return map;
    }




    public ListMultimap<DuplicateKey, DeletedDuplicateSong> getDeletedMap()
    {
        return deletedMap;
    }

    /**
     * Clears counts and both maps so a shared singleton mapper can be reused for another run.
     */
    public void reset()
    {
        previouslyProcessedCount = 0;
        checkedCount = 0;
        map.clear();
        deletedMap.clear();
    }


    /**
     *
     * @param key
     * @param song
     */
    protected synchronized void checkAndProcessDuplicateKey(DuplicateKey key, SongFile song)
    {
        //Duplicate
        if(map.containsKey(key))
        {

            // The key is already present, so its list has at least one record number and the
            // trailing comma always exists. For example, [5, 9] gives "5,9," and then "5,9".
            StringBuilder sb = new StringBuilder();
            List<Integer> existingKeys = map.get(key);
            for(Integer next:existingKeys)
            {
                sb.append(next + ",");
            }
            sb.setLength(sb.length()-1);
            MainWindow.logger.warning("Found Duplicate for:" + key.getKey() + ":"+ sb +":"+ song.getRecNo()+":"+song.getFilename());

            // The new song is added before deduplication so it joins the quality comparison and
            // can itself be the one removed.
            map.put(key, song.getRecNo());
            deleteDuplicateSongsForKey(key);
            // This counts keys with at least one deleted or moved song, not the number of songs.
            Counters.getFindDuplicates().set(deletedMap.keySet().size());
            SongKong.refreshProgress(2);
        }
        else
        {
            map.put(key, song.getRecNo());
        }
    }

    /**
     * Move song to a duplicates folder
     *
     * Moves the file to another folder keeping the same structure it is from
     *
     * @param songFile
     * @return the new File that song was moved to or null if it couldnt be moved for some reason
     */
    public static File moveDuplicateSongToDuplicatesFolder(SongFile songFile)
    {
        File file = null;
        try
        {
            // Assigned first so the error message can name the file; if the failure happens
            // earlier, the message gets null.
            file = new File(songFile.getFilename());
            Path basePath = DeleteDuplicatesController.getFileMapping().getBaseFolderForPath(songFile.getFilename());
            //Get Relative path from base Folder, i.e just the parts of the IN folder part that are different
            Path nonBasePath = basePath.relativize(Paths.get(songFile.getFilename()));
            // Keeps the layout below the base folder. For example, base /music, file
            // /music/A/B/x.mp3 and duplicates folder /dups give /dups/A/B/x.mp3.
            Path movedPath = Paths.get(UserPreferences.getInstance().getDuplicatesFolder()).resolve(nonBasePath);
            File newFile = movedPath.toFile();
            int count = 1;
            // Each candidate is built from the original name, giving x(1).mp3, then x(2).mp3 and
            // so on, never x(1)(2).mp3.
            while (newFile.exists())
            {
                newFile = new File(newFile.getParent(), renameFilenameToANameWithCount(count, file.getName()));
                count++;
            }
            FileUtils.moveFile(file, newFile);
            if (ITunesTask.isReallyUpdateItunes())
            {
                UpdateItunesWithChanges.getInstance().addDeletedFile(songFile.getFilename(),songFile.getRecNo());
            }
            return newFile;
        }
        catch (Exception e)
        {
            // Every exception becomes a null return, which callers treat as a failed move.
            Errors.addError(InfoMessage.MSG_DELETE_DUPLICATES_FAILED_MOVE.getMsg(file, UserPreferences.getInstance().getDuplicatesFolder(),e.getMessage()));
            MainWindow.logger.log(Level.SEVERE,"Unable to move song:" + e.getMessage(), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(3);
            return null;
        }
    }

    /**
     * insert number into filename before suffix.
     *
     * @param num
     * @param path
     * @return
     */
    public static String renameFilenameToANameWithCount(int num, String path)
    {
        // Example: (2, "song.mp3") gives "song(2).mp3", and "a.b.flac" gives "a.b(1).flac". A name
        // with no '.' makes substring throw.
        int startOfSuffix = path.lastIndexOf('.');
        String start = path.substring(0, startOfSuffix);
        String suffix = path.substring(startOfSuffix);
        return start + "(" + num + ")" + suffix;
    }

    /**
     * Delete the song files for a duplicate and remove from audioMap so we dont try and process it again
     * @param session
     * @param key
     * @param songFile
     */
    protected void deleteSong(Session session, DuplicateKey key, SongFile songFile, List<Integer> copyOfDupValuesForKey) throws Exception
    {
        // Preview touches no files; it only records what would happen so the report and counters
        // match a real run.
        if(UserPreferences.getInstance().isPreview())
        {
            // The stored int is compared with ordinal(), so option values must follow the
            // DuplicateAction declaration order.
            if(UserOption.COMBO_DUPLICATE_ACTION.getIntValue()==DuplicateAction.DUPLICATE_DELETE.ordinal())
            {
                deletedMap.put(key, new DeletedDuplicateSong(songFile));
                Counters.getDeleteDuplicates().increment();
                SongKong.refreshProgress(3);

                //Update song from song file fields in memory even though only previewing
                Song song = SongCache.getSongFromDatabase(session, songFile.getRecNo());
                if (song != null)
                {
                    SongCache.updateSongFromSongFile(song, songFile);
                }


                //Remove this song from the list of songs for this key
                removeDeletedSongFromListForDuplicateKey(key,songFile, copyOfDupValuesForKey);
            }
            else if(UserOption.COMBO_DUPLICATE_ACTION.getIntValue()==DuplicateAction.DUPLICATE_MOVE.ordinal())
            {
                DeletedDuplicateSong movedSong = new DeletedDuplicateSong(songFile);
                deletedMap.put(key,movedSong);
                Path basePath = DeleteDuplicatesController.getFileMapping().getBaseFolderForPath(songFile.getFilename());
                Path nonBasePath = basePath.relativize(Paths.get(songFile.getFilename()));
                Path movedPath = Paths.get(UserPreferences.getInstance().getDuplicatesFolder()).resolve(nonBasePath);
                // The preview path has no (n) collision suffix, so it can differ from where a real
                // move would put the file.
                movedSong.setMovedFilename(movedPath.toString());
                Counters.getDeleteDuplicates().increment();
                SongKong.refreshProgress(3);

                //Update song from song file fields in memory even though only previewing
                Song song = SongCache.getSongFromDatabase(session, songFile.getRecNo());
                if (song != null)
                {
                    SongCache.updateSongFromSongFile(song, songFile);
                }


                //Remove this song from the list of songs for this key
                removeDeletedSongFromListForDuplicateKey(key,songFile, copyOfDupValuesForKey);
            }
        }
        else
        {
            if(UserOption.COMBO_DUPLICATE_ACTION.getIntValue()==DuplicateAction.DUPLICATE_DELETE.ordinal())
            {
                // Recorded before the delete is attempted, so failed deletes still appear in the
                // report.
                deletedMap.put(key, new DeletedDuplicateSong(songFile));
                // The parent is captured before deletion so the now-empty folder can be cleaned up
                // afterwards.
                Path parent = Paths.get(songFile.getFilename()).getParent();
                boolean result = deleteDuplicateSongFromFilesystem(songFile);
                if (result)
                {
                    Errors.addInfo("Delete:" + songFile.getFilename());
                    deleteFolderIfEmpty(parent);
                    Counters.getDeleteDuplicates().increment();
                    SongKong.refreshProgress(3);
                    // Database rows are removed only when the file was actually deleted.
                    SongCache.deleteSongAndSongFileFromDatabase(session, songFile.getRecNo());
                }
                else
                {
                    Errors.addInfo("Failed to Delete:" + songFile.getFilename());
                }
                // The record is removed from the key's list even on failure, so a file that could
                // not be deleted is not retried for this key.
                removeDeletedSongFromListForDuplicateKey(key,songFile, copyOfDupValuesForKey);
            }
            else
            {
                DeletedDuplicateSong movedSong = new DeletedDuplicateSong(songFile);
                Path parent = Paths.get(songFile.getFilename()).getParent();
                //Add to map so we have a report of deleted duplicates
                deletedMap.put(key, movedSong);
                File movedFile = moveDuplicateSongToDuplicatesFolder(songFile);
                if(movedFile!=null)
                {
                    Errors.addInfo("Moved:" + songFile.getFilename() + " to " + movedFile.getAbsolutePath());
                    movedSong.setMovedFilename(movedFile.getAbsolutePath());
                    Song song = SongCache.getSongFromDatabase(session, songFile.getRecNo());
                    if(song!=null)
                    {
                        SongCache.updateSongFileFromSong(songFile, song, movedFile);
                    }
                    deleteFolderIfEmpty(parent);
                    Counters.getDeleteDuplicates().increment();
                    SongKong.refreshProgress(3);
                }
                else
                {
                    Errors.addInfo("Failed to Move:" + songFile.getFilename());
                }
                removeDeletedSongFromListForDuplicateKey(key,songFile, copyOfDupValuesForKey);
            }
        }
    }

    /**
     * Does file supposed to be deleted also recursively contain any audio within it or its subfolders
     *
     * @param folder exists and is a folder
     * @return true if any audio exists
     */
    private static boolean isRecursivelyContainsAudio(File folder)
    {
        //File in the main folder?
        File[] audioFilesInSubFolder = folder.listFiles(new AllAudioFilesFilter());
        // listFiles returns null for a non-directory or an I/O error, and that is treated as no
        // audio.
        if (audioFilesInSubFolder != null && audioFilesInSubFolder.length > 0)
        {
            return true;
        }

        //Any subfolders of this one that contain audio
        File[] filesInFolder = folder.listFiles();
        if (filesInFolder != null && filesInFolder.length > 0)
        {
            for (File next : filesInFolder)
            {
                if (next.isDirectory() && isRecursivelyContainsAudio(next))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Delete song's folder if it exists and also the parent folder provided it contains no audio files
     *
     * @param parent
     */
    private void deleteFolderIfEmpty(Path parent)
    {
        if(parent==null)
        {
            return;
        }
        // Any audio anywhere below the folder keeps it and everything in it.
        if (isRecursivelyContainsAudio(parent.toFile()))
        {
            return;
        }

        //Doesn't currently contain any audio so delete any image folders so that folder doesnt get left on filesystem
        FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFilesAndSubFolders(parent);
        // The folder is removed only if it is really empty after the ignorable files are cleared;
        // a null listing leaves it in place.
        if (Files.exists(parent) && (parent.toFile().listFiles() != null && parent.toFile().listFiles().length == 0))
        {
            MainWindow.logger.severe("Deleting Empty folder:" + parent);
            Errors.addInfo("Deleting Empty folder:" + parent);
            FileUtils.deleteQuietly(parent.toFile());
        }

        // The grandparent only has its ignorable files cleared; the folder itself is never removed
        // here.
        if (Files.exists(parent.getParent()))
        {
            Path parentOfParentFile = parent.getParent();
            if (isRecursivelyContainsAudio(parentOfParentFile.toFile()))
            {
                return;
            }
            //Doesn't currently contain any audio so delete any image folders so that folder doesnt get left on filesystem
            FilesWeCanIgnoreWhenDeletingFolderFilter.deleteFilesAndSubFolders(parentOfParentFile);
        }
    }


    /**
     * Remove the deleted song reference from the lists for the given key because it has now been processed.
     *
     * @param key
     * @param songFile
     */
    private void removeDeletedSongFromListForDuplicateKey(DuplicateKey key, SongFile songFile, List<Integer> copyOfDupValuesForKey)
    {
        // Every occurrence of the record number is removed. The caller's list keeps shrinking
        // across calls, and the map's values for the key are replaced with its current contents.
        Iterator<Integer> i = copyOfDupValuesForKey.listIterator();
        while(i.hasNext())
        {
            if(i.next().equals(songFile.getRecNo()))
            {
                i.remove();
            }
        }
        map.replaceValues(key,copyOfDupValuesForKey);
    }

    /**
     * This method deletes the duplicates for this key based on the file quality.
     *
     * @param key
     */
    protected void deleteDuplicateSongsForKey(DuplicateKey key)
    {
        //Put in a temp list because we might be replacing the original list with a new updated list
        //if we have filtered out any deleted songs which should prevent any concurrent modifications
        //exceptions
        List<Integer> dupValuesForKey = map.get(key);
        // Copy, because deleteSong shrinks this list and writes it back into the map while the
        // loop runs.
        List<Integer> list = new ArrayList<>(dupValuesForKey);

        Session session = HibernateUtil.beginTransaction();
        try
        {
            // AudioQualityComparator sorts from lowest to highest, so only the last element
            // survives. If no rows load, get(-1) throws and nothing is deleted.
            List<SongFile> songsForKey = SongFileCache.getSongFilesFromDatabase(session, list);
            //Sort by Audio Quality
            Collections.sort(songsForKey, new AudioQualityComparator());

            //Highest quality is last one
            SongFile songToKeep = songsForKey.get(songsForKey.size() - 1);
            MainWindow.logger.severe("Keep:"+songToKeep.getRecNo()+":"+songToKeep.getFilename());

            //Dont delete last item
            List<SongFile> songsToDelete = songsForKey.subList(0, songsForKey.size() - 1);
            for (SongFile song : songsToDelete)
            {
                MainWindow.logger.severe("Delete:"+song.getRecNo()+":"+song.getFilename());
                // Iteration is over a subList of songsForKey, not over list, so the removals made
                // by deleteSong cannot disturb this loop.
                deleteSong(session, key, song, list);
            }
        }
        catch (Exception ex)
        {
            // A failure stops the remaining deletions for this key, but the finally block still
            // commits the changes already made.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        finally
        {
            SessionUtil.commitAndClose(session);
        }
    }

    /**
     *
     * @param song
     * @return
     */
    protected String initKey(SongFile song)
    {
        // With neither option set the prefix is empty, and matching then spans all formats and
        // folders.
        String key = "";
        if (UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY.getBooleanValue())
        {
            // Adds the lowercased extension including the dot, so "/a/B.MP3" contributes ".mp3". A
            // name with no '.' makes substring throw.
            key += song.getFilename().toLowerCase().substring(song.getFilename().lastIndexOf('.'));
        }
        if (UserOption.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY.getBooleanValue())
        {
            // Adds the parent folder path, so only songs in the same folder can share a key.
            key += Paths.get(song.getFilename()).getParent();
        }
        return key;
    }

    /**
     * Add AlbumArtist/Album key to map
     *
     * @param dk
     * @param song
     */
    protected void addAlbumKeyToMap(DuplicateKey dk, SongFile song)
    {
        String albumArtist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
        // Empty tag values leave whatever artist or album the key already had.
        if (!Strings.isNullOrEmpty(albumArtist)) dk.setArtist(albumArtist);
        if (!Strings.isNullOrEmpty(album)) dk.setAlbum(album);
        checkAndProcessDuplicateKey(dk,song);
    }

    /**
     * Add Artist key to map
     *
     * @param dk
     * @param song
     */
    protected void addArtistKeyToMap(DuplicateKey dk, SongFile song)
    {
        String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
        if (!Strings.isNullOrEmpty(artist)) dk.setArtist(artist);
        checkAndProcessDuplicateKey(dk, song);
    }

    /**
     * Delete the duplicate songfile from the filesystem, moving it to trash on OSX and Windows
     *
     * @param songFile
     */
    public static boolean deleteDuplicateSongFromFilesystem(SongFile songFile)
    {
        boolean result = false;
        try
        {
            File file = new File(songFile.getFilename());
            // A file that is not writable returns false without counting an error.
            if (!FileChecker.isFileWritable(file.toPath(), 4))
            {
                return false;
            }
            //If on OSX
            if (Platform.isOSX())
            {
                // On OSX and Windows the file goes to the trash; on other platforms it is deleted
                // permanently.
                result = OSXExtensions.moveToTrash(file);
            }
            //If under windows
            else if (Platform.isWindows())
            {
                WindowsDeleteTrash wdr = new WindowsDeleteTrash();
                result = wdr.deleteTrash(file);
            }
            //Any other platform
            else
            {
                result = file.delete();
            }

            if(result)
            {
                //Tell itunesHelper what has happened so that it can do any ITunes processing required
                if (ITunesTask.isReallyUpdateItunes())
                {
                    UpdateItunesWithChanges.getInstance().addDeletedFile(songFile.getFilename(), songFile.getRecNo());
                }
            }
            return result;
        }
        catch (Exception e)
        {
            Errors.addError(InfoMessage.MSG_UNABLE_TO_DELETE_SONG.getMsg(e.getMessage()));
            MainWindow.logger.log(Level.SEVERE, "Unable to delete song:" + e.getMessage(), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(3);
            return false;
        }
    }

    /**
     * Generate fingerprint
     *
     * @param song
     */
    public String getFingerprint(SongFile song)
    {
        try
        {
            // Returns null for formats that cannot be fingerprinted and for missing files; callers
            // skip songs that get null.
            if (!AudioFormat.isSupportsFingerprinting(AudioFormat.getAudioFormatForFile(new File(song.getFilename()))))
            {
                return null;
            }
            MainWindow.userInfoLogger.severe(">>Adding fingerprint for:" + song.getRecNo() +":"+song.getFilename());
            return new AcoustId().generateFingerprint(song);
        }
        catch (FileNotFoundException fnf)
        {
            MainWindow.userInfoLogger.severe(">>Unable to generate fingerprint for:" + song.getRecNo() +":"+song.getFilename());
            return null;
        }
    }
}
