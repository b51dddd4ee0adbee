/*
 * Finds and removes duplicate audio files, reporting what it does as HTML. start records the
 * folder mapping, then loadFiles resets run state and submits each chosen folder's audio files, or
 * the individually chosen files, to a shared loader pool whose workers add record numbers to a
 * synchronized list. waitForFoldersToBeProcessed shuts that pool down and waits. deleteAnyDups
 * then passes the mapper's key-to-record map to deleteDuplicates, which groups keys by artist (and
 * album) and calls processDuplicateKey for each key. That method keeps the best song and deletes,
 * moves or, in preview, only reports the rest. Static flags (preview, remote started/completed)
 * and the static file mapping are shared across the run.
 */
package com.bravaza.songkong.analyse.toplevelanalyzer;

import com.google.common.base.Strings;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.songkong.analyse.analyser.AcoustidSubmitter;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.analyser.FileChecker;
import com.bravaza.songkong.analyse.duplicates.DeleteDuplicatesCountFilesinFolder;
import com.bravaza.songkong.analyse.duplicates.DeleteDuplicatesLoadFolderWorker;
import com.bravaza.songkong.analyse.duplicates.DuplicateAction;
import com.bravaza.songkong.analyse.duplicates.DuplicateKey;
import com.bravaza.songkong.analyse.duplicates.DuplicateKeyComparator;
import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.duplicates.Duplicateif;
import com.bravaza.songkong.analyse.filename.AudioQualityComparator;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.filename.PreferredDeletionCriteria;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.HighDefinition;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.MusicBrainzArtistCache;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.DeleteDuplicatesCache;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.fileloader.FileFilters;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.RecycleBinFolderNames;
import com.bravaza.songkong.fileloader.TaskSongs;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.ituneshelper.UpdateItunesWithChanges;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.DeleteDuplicatesReport;
import com.bravaza.songkong.save.FilesWeCanIgnoreWhenDeletingFolderFilter;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import com.sun.jna.platform.win32.W32FileUtils;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;

/**
 * Check for duplicates, if find duplicate based on pairing (eg artist & title) then determine what is the best file, and
 * delete the other files
 */
public class DeleteDuplicatesController
{
     /**
      * Basic file attribute name passed to Files.getAttribute by getDateTimeOnly when reporting a
      * creation date difference.
      */
     public static final String FILE_ATTRIBUTE_CREATION_TIME     = "creationTime";

     /**
      * Basic file attribute name used the same way for modified date differences.
      */
     public static final String FILE_ATTRIBUTE_MODIFIED_TIME           = "lastModifiedTime";

     /**
      * Set true on entry to start and false in its finally block; volatile so a thread polling the
      * run's status sees the change.
      */
     public static volatile boolean isRemoteStarted = false;

     /**
      * Cleared by reset and set true on every way a run ends: user cancel in
      * warnIfMetadataOnlyMatch, no songs loaded, the finally of deleteAnyDups and the finally of
      * start.
      */
     public static volatile boolean isRemoteCompleted = false;
    /**
     * Set once iTunes has been updated with the changes
     */
     public static String iTunesPlaylistName = "";

     /**
      * Decides whether processDuplicateKey only reports what it would do (true) or really deletes
      * or moves files (false); set through checkPreviewStatus.
      */
     private static boolean isPreview;

     public static void setPreview(boolean preview)
     {
        isPreview = preview;
    }

     public static boolean isPreview()
     {
        return isPreview;
    }

    /**
     * Set once the metadata only match warning has been shown
     */
    boolean isAlreadyShown                     = false;

    private static FileMapping fileMapping;

    /**
     * Lite, MelcoLite and reverted licences force preview regardless of the user's preference;
     * only other licences honour the duplicates-preview setting.
     */
    public static void checkPreviewStatus()
    {
        if(LicenseType.isLite() || LicenseType.isMelcoLite() || LicenseType.isLicenseReverted())
        {
            setPreview(true);
        }
        else
        {
            setPreview(UserPreferences.getInstance().isDuplicatesPreview());
        }
    }

    /**
     * Return directory mapping
     * @return
     */
     public static FileMapping getFileMapping()
     {
        // Null until start or setFileMapping assigns it; the move and move-preview paths call
        // getBaseFolderForPath on it.
        return fileMapping;
    }

     public static void setFileMapping(FileMapping fileMapping)
     {
        DeleteDuplicatesController.fileMapping = fileMapping;
    }

     protected int currentReportId;

    /**
     * Recursively scan folder, submitting the audio files in each folder for loading
     * @param recNos
     * @param dir
     */
    private void scanSingleDir(List<Integer> recNos,Path dir)
    {
        // Stop is checked before any folder is listed, so a stop requested during recursion
        // unwinds without further submissions.
        if (SongKong.isStopTask())
        {
            return;
        }
        // Reports to the task monitor that this thread is still making progress.
        SongKong.checkIn();

        //Add files directly at this level
        List<Path> files = FileFilters.getAudioFilesInFolder(dir);
        // Only files directly in this folder are submitted, one worker per folder; the submit is
        // asynchronous, so scanning carries on while workers load and add record numbers to the
        // shared recNos list.
        if (files.size() > 0)
        {
            DeleteDuplicatesLoadFolderWorker.getExecutorService().submit(new DeleteDuplicatesLoadFolderWorker(recNos,dir,files));
        }

        //Now go through sub folders
        List<Path> audioFileDirs = FileFilters.getFoldersInFolder(dir);
        // Checked again after the subfolder listing, so a stop requested meanwhile prevents
        // descending into any of them.
        if (SongKong.isStopTask())
        {
            return;
        }
        SongKong.checkIn();
        // Guards against a null listing as well as an empty one; a folder with no subfolders ends
        // the recursion here.
        if (audioFileDirs != null && audioFileDirs.size() > 0)
        {
            for (Path audioFileDir : audioFileDirs)
            {
                //Do not descend into recycle bin folders
                if(RecycleBinFolderNames.isMatch(audioFileDir.toFile().getName()))
                {
                    // Recycle-bin-like folders are logged and skipped with their whole subtree, so
                    // their contents are never loaded or considered duplicates.
                    MainWindow.userInfoLogger.warning("Ignoring " + audioFileDir + " because looks like a recyclebin folder");
                }
                else
                {
                    // Depth-first recursion; each nested folder that holds audio files gets its
                    // own worker submission.
                    scanSingleDir(recNos, audioFileDir);
                }
                // Checked after each subfolder so a stop unwinds through every recursion level
                // instead of finishing the siblings.
                if (SongKong.isStopTask())
                {
                    return;
                }
                SongKong.checkIn();
            }
        }
    }

     /**
      * Mutates the passed multimap: keys with a single record are removed through the asMap view,
      * which removes them from the underlying multimap too. The rest are sorted, grouped for
      * display, and each key's files are then acted on while its report section is built.
      */
     public void deleteDuplicates(ListMultimap<DuplicateKey, Integer> duplicateMaps)
     {
        ContainerTag content = TagCreator.div();
        DeleteDuplicatesReport report      = DeleteDuplicatesReport.getInstance();

        //Remove all keys that only have a single song
        Iterator<Map.Entry<DuplicateKey,Collection<Integer>>> i = duplicateMaps.asMap().entrySet().iterator();
        while(i.hasNext())
        {
            Collection<Integer> recNosForKey = i.next().getValue();
            if(recNosForKey.size()==1)
            {
                i.remove();
            }
        }


        // Totals only keys that still hold two or more records after pruning; for example keys
        // with 1, 3 and 2 records give a total of 2.
        content.with(report.outputTotal(duplicateMaps.asMap().size()));

        //Get the list of duplicate keys
        Set<DuplicateKey> keys = duplicateMaps.keySet();
        // The multimap key set is copied into a list so it can be sorted with
        // DuplicateKeyComparator.
        List<DuplicateKey> list = new ArrayList<DuplicateKey>(keys);

        //Sort keys
        Collections.sort(list,new DuplicateKeyComparator());

        // The preference is stored as an ordinal index into Duplicateif, so its value must stay
        // within the enum's range.
        Duplicateif dupIf = Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()];

        /**
         * Used to display the duplicates in match based on the level required, metadata goes by album, acousticid just
         * goes by artist.
         */
        ListMultimap<String,DuplicateKey> albumToKeyMap = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        // Linked-hash keys keep insertion order, which is the sorted key order, so artists appear
        // in the order of their first sorted key.
        ListMultimap<String,DuplicateKey> artistToKeyMap = MultimapBuilder.linkedHashKeys().arrayListValues().build();
        // Hash-set values hold each album once per artist even when several keys share it; albums
        // within an artist come out in hash-set order, not sorted order.
        SetMultimap<String,String> artistToAlbumMap= MultimapBuilder.linkedHashKeys().hashSetValues().build();
        for (DuplicateKey dk : list)
        {
            // Null or empty artist and album fall back to the localised unknown labels, so all
            // such keys group together.
            String artist= TextLabel.DELETE_DUPLICATES_UNKNOWN_ARTIST.getMsg();
            String album= TextLabel.DELETE_DUPLICATES_UNKNOWN_ALBUM.getMsg();
            if(!Strings.isNullOrEmpty(dk.getArtist()))
            {
                artist      = dk.getArtist();
            }

            if(!Strings.isNullOrEmpty(dk.getAlbum()))
            {
                album      = dk.getAlbum();
            }

            // Albums are grouped by the artist's length, the artist and the album joined together.
            // The lookup further down must build the identical string.
            String artistalbum = artist.length() + ":" + artist + album;
            // The length prefix stops different splits from colliding: artist "AB" with album "C"
            // gives "2:ABC", while artist "A" with album "BC" gives "1:ABC".
            albumToKeyMap.put(artistalbum,dk);
            artistToAlbumMap.put(artist,album);
            artistToKeyMap.put(artist,dk);
        }

        ContainerTag div = TagCreator.div().withClass("accordion");
        // Album-level matching nests artist, album and key sections; otherwise keys are listed
        // directly under each artist.
        if(dupIf.isAlbumLevel())
        {
            for(String nextArtist:artistToAlbumMap.keySet())
            {
                List<DuplicateKey> artistKeys = artistToKeyMap.get(nextArtist);
                // The artist heading receives all of that artist's keys together with the full
                // map, so it can summarise across every album.
                div.with(report.outputArtist(nextArtist,artistKeys,duplicateMaps));
                ContainerTag innerDiv = TagCreator.div().withClass("accordion");
                for(String nextAlbum:artistToAlbumMap.get(nextArtist))
                {
                    // Rebuilds exactly the composite string used when filling albumToKeyMap; any
                    // change to one format must be made in the other.
                    List<DuplicateKey> albumKeys = albumToKeyMap.get(nextArtist.length() + ":" + nextArtist + nextAlbum);
                    innerDiv.with(report.outputAlbum(nextAlbum,albumKeys,duplicateMaps));
                    ContainerTag bodyDiv = TagCreator.div();
                    for (DuplicateKey key :albumKeys)
                    {
                        // File actions happen here while the report is being built, one database
                        // transaction per key, so a failure in one key does not roll back the
                        // others.
                        bodyDiv.with(processDuplicateKey(duplicateMaps,key,report));
                    }
                    innerDiv.with(bodyDiv);
                }
                div.with(innerDiv);
            }
        }
        else
        {
            for(String nextArtist:artistToKeyMap.keySet())
            {
                List<DuplicateKey> artistKeys = artistToKeyMap.get(nextArtist);
                div.with(report.outputArtist(nextArtist,artistKeys,duplicateMaps));
                // In artist-only mode the inner container has no accordion class, so the keys show
                // as a plain list under the artist.
                ContainerTag innerDiv = TagCreator.div();
                for (DuplicateKey key : artistKeys)
                {
                    innerDiv.with(processDuplicateKey(duplicateMaps,key,report));
                }
                div.with(innerDiv);
            }
        }
        content.with(div);

        // The whole duplicates section is rendered and written once, after every key has been
        // processed.
        report.writeToMainSection(Html.rendern(content));
    }

    /**
     * FileTime's string form is ISO-8601; cutting at the first '.' drops the fractional seconds
     * and the zone marker that follows them. A time with no fraction is returned whole. Failure to
     * read the attribute throws, and criteriaVariesReason catches it.
     */
    private String getDateTimeOnly(Path path1,String type ) throws Exception
    {
        String s = Files.getAttribute(path1,type).toString();
        if(s.contains("."))
        {
            return s.substring(0,s.indexOf('.'));
        }
        return s;
    }

    /**
     * Format message
     * @param dc
     * @param songToDeleteValue
     * @param songToKeepValue
     * @return
     */
    private String formatReasonMessage(DeletionCriteria dc,String songToDeleteValue,String songToKeepValue)
    {
        // Builds the bold criterion label, a colon, then the deleted song's value and the kept
        // song's value in italics, joined by a non-breaking space.
        return Html.makeBold(dc.getLabel().getMsg()) + ":" + Html.makeItalic(songToDeleteValue) + "&nbsp;"+ Html.makeItalic(songToKeepValue);
    }

    /**
     * Compare the two songs against each preferred deletion criteria in order, reporting the first that differs
     * @param songToDelete
     * @param songToKeep
     * @return reason or blank if no difference
     */
    private String criteriaVariesReason(Song songToDelete,Song songToKeep)
    {
        // Any exception, from reading audio headers or file attributes, is logged and yields a
        // blank reason rather than aborting the key.
        try
        {
            // Criteria are tried in the user's preferred order and the first one that differs is
            // returned; if none differ the loop ends and "" is returned.
            for(DeletionCriteria dc:PreferredDeletionCriteria.getInstanceOf().getOrderedSet())
            {
                Path path1 = Paths.get(songToDelete.getFilename());
                Path path2 = Paths.get(songToKeep.getFilename());
                File file1 = path1.toFile();
                File file2 = path2.toFile();
                // Both files are read before the criterion is dispatched, so a file jaudiotagger
                // cannot read leaves the reason blank even for criteria that use only the Song or
                // the path.
                AudioFile audioFile1 = AudioFileIO.read(file1);
                AudioFile audioFile2 = AudioFileIO.read(file2);

                if (dc == DeletionCriteria.BIT_DEPTH)
                {
                    int result = AudioQualityComparator.compareBitDepth(songToDelete, songToKeep);
                    if(result!=0)
                    {
                        // The bit-depth difference is shown as each song's high-definition flag
                        // (true or false), not as numeric bit depths.
                        return formatReasonMessage(DeletionCriteria.BIT_DEPTH,String.valueOf(HighDefinition.isHD(songToDelete)),String.valueOf(HighDefinition.isHD(songToKeep)));
                    }
                }
                else  if(dc == DeletionCriteria.AUDIOFORMAT)
                {
                    int result = AudioQualityComparator.compareAudioFormat(songToDelete, songToKeep);
                    if(result!=0)
                    {
                        // The suffix is the text after the last '.'; with no '.', lastIndexOf
                        // gives -1 and the whole filename is used.
                        AudioFormat format1 = AudioFormat.getFormatForSuffix(songToDelete.getFilename().substring(
                            songToDelete.getFilename().lastIndexOf('.')+1));
                        AudioFormat format2 = AudioFormat.getFormatForSuffix(songToKeep.getFilename().substring(
                            songToKeep.getFilename().lastIndexOf('.')+1));
                        return formatReasonMessage(DeletionCriteria.AUDIOFORMAT,format1.getFileSuffix(),format2.getFileSuffix());
                    }
                }
                else if(dc == DeletionCriteria.BITRATE)
                {
                    int result = AudioQualityComparator.compareBitrate(audioFile1, audioFile2);
                    if(result!=0)
                    {
                        // The bitrate is taken from the header of each jaudiotagger AudioFile.
                        return formatReasonMessage(DeletionCriteria.BITRATE,String.valueOf(audioFile1.getAudioHeader().getBitRateAsNumber()),String.valueOf(audioFile2.getAudioHeader().getBitRateAsNumber()));
                    }
                }
                else if(dc == DeletionCriteria.TRACKLENGTH)
                {
                    int result = AudioQualityComparator.compareTrackLength(audioFile1, audioFile2);
                    if(result!=0)
                    {
                        // The track length comes from the jaudiotagger header, which reports it in
                        // seconds.
                        return formatReasonMessage(DeletionCriteria.TRACKLENGTH,String.valueOf(audioFile1.getAudioHeader().getTrackLength()),String.valueOf(audioFile2.getAudioHeader().getTrackLength()));
                    }
                }
                else if(dc == DeletionCriteria.FILENAME)
                {
                    int result = AudioQualityComparator.compareFilename(path1,path2);
                    if(result!=0)
                    {
                        // Only the final name element is shown, not the folder.
                        return formatReasonMessage(DeletionCriteria.FILENAME,path1.getFileName().toString(),path2.getFileName().toString());
                    }
                }
                else if( dc == DeletionCriteria.FILE_CREATION_DATE)
                {
                    int result = AudioQualityComparator.compareEarliestCreatedDate(path1, path2);
                    if(result!=0)
                    {
                        return formatReasonMessage(DeletionCriteria.FILE_CREATION_DATE,getDateTimeOnly(path1, FILE_ATTRIBUTE_CREATION_TIME),getDateTimeOnly(path2,FILE_ATTRIBUTE_CREATION_TIME));
                    }
                }
                else if( dc == DeletionCriteria.FILE_MODIFIED_DATE)
                {
                    int result = AudioQualityComparator.compareEarliestModifiedDate(path1, path2);
                    if(result!=0)
                    {
                        return formatReasonMessage(DeletionCriteria.FILE_MODIFIED_DATE,getDateTimeOnly(path1,FILE_ATTRIBUTE_MODIFIED_TIME),getDateTimeOnly(path2,FILE_ATTRIBUTE_MODIFIED_TIME));
                    }
                }
                else if( dc == DeletionCriteria.COMPILATION_ALBUM)
                {
                    int result = AudioQualityComparator.compareIsCompilation(songToDelete, songToKeep);
                    if(result!=0)
                    {
                        // Fixed labels are shown, the deleted side first, rather than values read
                        // from the songs.
                        return formatReasonMessage(DeletionCriteria.COMPILATION_ALBUM,"Not Compilation","Compilation");
                    }
                }
                else if( dc == DeletionCriteria.FILE_LATEST_CREATION_DATE)
                {
                    int result = AudioQualityComparator.compareLatestCreatedDate(path1, path2);
                    if(result!=0)
                    {
                        return formatReasonMessage(DeletionCriteria.FILE_LATEST_CREATION_DATE,getDateTimeOnly(path1,FILE_ATTRIBUTE_CREATION_TIME),getDateTimeOnly(path2,FILE_ATTRIBUTE_CREATION_TIME));
                    }
                }
                else if (dc == DeletionCriteria.FILE_LATEST_MODIFIED_DATE)
                {
                    int result = AudioQualityComparator.compareLatestModifiedDate(path1, path2);
                    if(result!=0)
                    {
                        return formatReasonMessage(DeletionCriteria.FILE_LATEST_MODIFIED_DATE,getDateTimeOnly(path1,FILE_ATTRIBUTE_MODIFIED_TIME),getDateTimeOnly(path2,FILE_ATTRIBUTE_MODIFIED_TIME));
                    }
                }
                else
                {
                    // A criterion with no branch here ends the loop at once with the no-difference
                    // message, so criteria ordered after it are never checked.
                    return TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_NO_DIFFERENCE.getMsg();
                }
            }
        }
        catch(Exception e)
        {
          MainWindow.logger.log(Level.SEVERE,"AudioFileComparator problem:"+e.getMessage(),e);
        }
        return "";
    }

    /**
     * Process Matches for artist-albumn
     * @param duplicateMaps
     * @param key
     * @param report
     */
    private ContainerTag processDuplicateKey(ListMultimap<DuplicateKey, Integer> duplicateMaps,DuplicateKey key, DeleteDuplicatesReport report)
    {
        // Declared outside the try so the finally block can close it on every path, including the
        // early return.
        Session session=null;
        try
        {
            session = HibernateUtil.beginTransaction();
            ContainerTag results = TagCreator.div();
            List<Integer> recNosForKey = duplicateMaps.get(key);
            List<Song> songsForKey = SongCache.getSongsFromDatabase(session, recNosForKey);
            // With no songs found, the error is recorded and an empty section is returned; the
            // transaction is never committed, and the session is closed in finally.
            if(songsForKey==null || songsForKey.size()==0)
            {
                Errors.addError("Unable to find songs in database for "+ key.getKey());
                return results;
            }
            // Lists every song for the key, in database order, before the keeper is chosen.
            results.with(report.outputDeleteKey(key.getReport(), songsForKey));


            //Remove best version
            Collections.sort(songsForKey,new AudioQualityComparator());
            Song songToKeep = songsForKey.get(songsForKey.size()-1);
            // The sublist is a view of songsForKey, which is not modified afterwards, so it stays
            // valid.
            List<Song> songsToDelete = songsForKey.subList(0,songsForKey.size()-1);

            //Calculate Reasons why each song is being deleted
            LinkedHashMap<Song,String> songsToDeleteReason = new LinkedHashMap<Song,String>();
            for(Song song: songsToDelete)
            {
                songsToDeleteReason.put(song,criteriaVariesReason(song,songToKeep));
            }
            // The "kept when actually deleting" wording is used only for a real delete; a preview
            // or a real move uses the plain kept-song output.
            if(!isPreview() && UserPreferences.getInstance().getDuplicateAction()== DuplicateAction.DUPLICATE_DELETE.ordinal())
            {
                results.with(report.outputKeptSongWhenActuallyDeleting(songsForKey.get(songsForKey.size()-1)));
            }
            else
            {
                results.with(report.outputKeptSong(songsForKey.get(songsForKey.size()-1)));
            }
            SongKong.checkIn();

            for(Map.Entry<Song,String> entry:songsToDeleteReason.entrySet())
            {
                SongKong.checkIn();
                Song song = entry.getKey();
                String reason = entry.getValue();

                // Preview branches count and report each song but never touch the file or remove
                // database rows; the song is only refreshed from its SongFile record.
                if(isPreview())
                {
                    //Deleteing Preview
                    if(UserPreferences.getInstance().getDuplicateAction()== DuplicateAction.DUPLICATE_DELETE.ordinal())
                    {
                        Counters.getDeleteDuplicates().getCounter().incrementAndGet();
                        SongKong.refreshProgress(3);
                        results.with(report.outputDeletedSongPreview(song,reason));
                        SongFile songFile = SongFileCache.getSongFileFromDatabase(session, song.getRecNo());
                        if(songFile!=null)
                        {
                            SongCache.updateSongFromSongFile(song, songFile);
                        }

                    }
                    //Moving Preview
                    else
                    {
                        Counters.getDeleteDuplicates().getCounter().incrementAndGet();
                        SongKong.refreshProgress(3);
                        //Work out where it would move to
                        Path basePath = getFileMapping().getBaseFolderForPath(song.getFilename());
                        Path nonBasePath = basePath.relativize(Paths.get(song.getFilename()));
                        Path movedPath = Paths.get(UserPreferences.getInstance().getDuplicatesFolder()).resolve(nonBasePath);
                        results.with(report.outputMovedSongPreview(song, movedPath.toString(),reason));
                        SongFile songFile = SongFileCache.getSongFileFromDatabase(session, song.getRecNo());
                        if(songFile!=null)
                        {
                            SongCache.updateSongFromSongFile(song, songFile);
                        }
                    }
                }
                //Actually deleting
                else
                {
                    if(UserPreferences.getInstance().getDuplicateAction()== DuplicateAction.DUPLICATE_DELETE.ordinal())
                    {
                        // Only after a successful removal is the folder tidied, the counter
                        // incremented and the song and SongFile rows deleted; a failure is
                        // reported and the database is left unchanged.
                        boolean result = deleteDuplicateSongFromFilesystem(song);
                        if (result)
                        {
                            deleteFolderIfEmpty(song);
                            Counters.getDeleteDuplicates().getCounter().incrementAndGet();
                            SongKong.refreshProgress(3);

                            results.with(report.outputDeletedSong(song,reason));
                            SongCache.deleteSongAndSongFileFromDatabase(session, song.getRecNo());
                        }
                        else
                        {
                            results.with(report.outputFailedDeletedSong(song));
                        }
                    }
                    else
                    {
                        // The duplicates counter is incremented inside the move method, not here;
                        // null means the move failed and was already logged as an error.
                        File movedFile = moveDuplicateSongToDuplicatesFolder(report,song);
                        if(movedFile !=null)
                        {
                            results.with(report.outputMovedSong(song,movedFile,reason));
                            SongFile songFile = SongFileCache.getSongFileFromDatabase(session, song.getRecNo());
                            if(songFile!=null)
                            {
                                // The SongFile record is updated to point at the moved file, so
                                // the database follows the file's new location.
                                SongCache.updateSongFileFromSong(songFile,song,movedFile);
                            }
                        }
                        else
                        {
                            results.with(report.outputFailedMovedSong(song));
                        }
                    }
                }
            }
            // Commit is reached only when every song of the key was handled; an exception skips
            // it, and finally closes the session without committing.
            session.getTransaction().commit();
            return results;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * If now all files in the folder can be ignored then delete them.
     * @param song
     */
    private void deleteFolderIfEmpty(Song song)
    {
        // Works on the folder that held the deleted file; if that folder is gone already, nothing
        // happens.
        if (Paths.get(song.getFilename()).getParent().toFile().isDirectory())
        {
            File origParent = Paths.get(song.getFilename()).getParent().toFile();
            if (origParent.exists())
            {
                // If every remaining entry passes the ignorable-files filter (counts equal, for
                // example 2 of 2), those entries are deleted so the folder can become empty.
                File[] files = origParent.listFiles();
                File[] filesToDelete = origParent.listFiles(new FilesWeCanIgnoreWhenDeletingFolderFilter());
                if (files.length == filesToDelete.length)
                {
                    for(File next:filesToDelete)
                    {
                        FileUtils.deleteQuietly(next);
                    }
                }
                // The folder is removed only if it is now empty, then its parent and grandparent
                // in turn, each only if the previous deletion succeeded and it is empty too. For
                // song /m/Artist/Album/x.mp3, Album, then Artist, then /m may go, and nothing
                // higher.
                if (origParent.listFiles().length == 0)
                {
                    boolean result = FileUtils.deleteQuietly(origParent);
                    MainWindow.logger.warning("Deleting empty folder:" + origParent + ":" + result);
                    if (result)
                    {
                        File parentOfParent = origParent.getParentFile();
                        if (parentOfParent != null && parentOfParent.listFiles().length == 0)
                        {
                            result = FileUtils.deleteQuietly(parentOfParent);
                            MainWindow.logger.warning("Deleting empty folder:" + parentOfParent + ":" + result);
                            if (result)
                            {
                                File grandparentOfParent = parentOfParent.getParentFile();
                                if (grandparentOfParent != null && grandparentOfParent.listFiles().length == 0)
                                {
                                    result = FileUtils.deleteQuietly(grandparentOfParent);
                                    MainWindow.logger.warning("Deleting empty folder:" + grandparentOfParent + ":" + result);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reset values before we begin a new run, if running from queue in realt time may be reusing
     * values from previous runs.
     */
     protected void reset()
     {
         //Remove temporary data now so we only need keep SongFiles in the database
        SongCache.deleteTemporarySongDataWithMsg();
        // Clears the duplicate map left by a previous run, which matters when runs are queued in
        // the same process.
        DuplicateMapperFactory.getMapper().reset();
        AbstractAcoustidQuery.resetQueryCount();
        AcoustidSubmitter.resetCount();
        FailedToLoadFiles.reset();
        Errors.reset();
        UpdateItunesWithChanges.getInstance().resetList();
        // Tag options are reloaded, so preference changes made between runs take effect.
        TagOptions.setTagOptions();
        iTunesPlaylistName = "";

        // Cleared so anything polling completion does not see the previous run's finished state.
        isRemoteCompleted = false;

        //Reset the caches statistics(have to do this when we run from Queue
        MusicBrainzArtistCache.getInstanceOf().clearCacheStatistics();
        MusicBrainzReleaseCache.getInstanceOf().clearCacheStatistics();
        DiscogsReleaseCache.getInstanceOf().clearCacheStatistics();
        AcoustIdResultCache.getInstanceOf().clearCacheStatistics();
        AcoustIdUserSubmittedCache.getInstanceOf().clearCacheStatistics();

        // Empties the shared static song list filled by the previous task.
        TaskSongs.taskSongs.clear();

     }

    /**
     * Warn user if no songs have been previously processed but the chosen match is not metadata only
     * @return true cancel scan
     */
    private boolean warnIfMetadataOnlyMatch()
    {
        MainWindow.logger.config(DuplicateMapperFactory.getMapper().getPreviouslyProcessedCount()+":"+DuplicateMapperFactory.getMapper().getCheckedCount()+":"+ Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()].isMetadataOnly());
        // Warns only when no loaded song was processed before, at least one was checked, and the
        // chosen match mode is not metadata-only. The counts reflect only workers that have
        // finished, since scanning returns once submissions are queued.
        if (DuplicateMapperFactory.getMapper().getPreviouslyProcessedCount() == 0 && DuplicateMapperFactory.getMapper().getCheckedCount()>0 && !Duplicateif.values()[UserPreferences.getInstance().getDuplicateIf()].isMetadataOnly())
        {
            String[] list = {TextLabel.DELETE_DUPLICATES_PROCESSED.getMsg(),TextLabel.DELETE_DUPLICATES_PROCESSED2.getMsg()};
            // Set before the dialog so it is shown at most once per run; loadFiles and start set
            // it back to false.
            isAlreadyShown=true;
            int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), list, TextLabel.DELETE_DUPLICATES_WARNING.getMsg(), JOptionPane.YES_NO_OPTION);
            // Choosing Yes cancels: the task is stopped, the mapper is flagged and cleared, and
            // the run is marked complete.
            if (result == JOptionPane.YES_OPTION)
            {
                SongKong.getTaskMonitor().setUserCancelled(true);
                SongKong.stopTask();
                DuplicateMapperFactory.getMapper().setUserCancelledBecauseNoSongsWithInfo(true);
                DuplicateMapperFactory.getMapper().reset();
                isRemoteCompleted = true;
                // A true result makes loadFiles and then start return early, skipping the wait for
                // loaders and the duplicate processing.
                return true;
            }
        }
        return false;
    }

    /**
     * Must run first in each run: reset clears leftovers, then the current task is set, a new
     * report id is allocated and the report is created, before any folder is scanned.
     */
    private void init()
    {
        reset();

        SongKong.currentTask                             = CurrentTask.DELETE_DUPLICATES;

        //Create a new report
        int currentReportId                           = ReportCache.incCurrentReport();
        // Written before the report is created for this run.
        DeleteDuplicatesCache.writeDummyRecord();

        DeleteDuplicatesReport.createNew(currentReportId);
        DeleteDuplicatesReport.getInstance().configureReport();

        //Calculate Count of Files to Load Asynchronicity so can exit once started
        ExecutorService countService = Executors.newFixedThreadPool(1, new SongKongThreadFactory("SongLoaderCountFiles"));
        // The file count runs on its own single-thread pool at the same time as the scan; shutdown
        // straight after submit lets that thread end once the count is done without anything
        // waiting on it.
        countService.submit(new DeleteDuplicatesCountFilesinFolder(fileMapping));
        countService.shutdown();
    }

    /**
     * Scan all the files and load songs into realtime database
     * @param startDate
     * @param recNos
     * @return true if user cancelled the task
     */
    private boolean loadFiles(Date startDate, List<Integer> recNos)
    {
        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg());
        // Resets run state and creates the report before any worker is submitted.
        init();

        DeleteDuplicatesReport report = DeleteDuplicatesReport.getInstance();

        try
        {
            //Locate iTunes
            ITunesTask.createModel();
            // Cleared so the metadata-only warning can be shown once in this run.
            isAlreadyShown = false;
            //Log Parameters at top of file, as easy to read there
            report.outputOptionsHeading();

            for (Path distinctFolder : fileMapping.getDistinctFolders())
            {
                List<Path> paths = fileMapping.getFolderToPathMapping().get(distinctFolder);
                // True when more than one path is mapped under the folder, or one path that is not
                // the folder itself, meaning individual files were chosen. Those exact files go to
                // a single worker without recursion. For folder /m: mapping [/m] takes the else
                // branch and scans recursively; [/m/a.mp3, /m/b.mp3] submits one worker for two
                // files.
                if (!(paths.size() <= 1 && paths.get(0).equals(distinctFolder)))
                {
                    MainWindow.logger.log(Level.SEVERE, TextLabel.STARTBUTTON.getMsg()+"(2):"+distinctFolder);
                    report.writeToMainSection(Html.rendern(report.outputFilesInFolderChecked(distinctFolder, paths.size())));
                    MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg()+"(2):"+distinctFolder);
                    DeleteDuplicatesLoadFolderWorker.getExecutorService().submit(new DeleteDuplicatesLoadFolderWorker(recNos,distinctFolder,paths));
                }
                else
                {
                    if (paths.size() == 1 && paths.get(0).equals(distinctFolder))
                    {
                        MainWindow.logger.log(Level.SEVERE, TextLabel.STARTBUTTON.getMsg()+":"+paths.get(0).toString());

                        report.writeToMainSection(Html.rendern(report.outputFolderChecked(distinctFolder)));
                        MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STARTBUTTON.getMsg()+":"+paths.get(0).toString());
                        scanSingleDir(recNos,paths.get(0));

                        // The warning dialog is shown only in desktop runs, never for remote or
                        // Docker runs, and at most once.
                        if(!isAlreadyShown && !SongKong.songKong.config.isRemote() && !SongKong.songKong.config.isDocker())
                        {
                            if(warnIfMetadataOnlyMatch())
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception re)
        {
            // A failure is recorded and counted, and false is returned, so start still waits for
            // already-submitted folders and processes whatever was loaded.
            Errors.addError(InfoMessage.MSG_UNABLE_TO_LOAD_FILES.getMsg(re.getMessage()));
            MainWindow.logger.log(Level.SEVERE, "Problem loading files from folder:" + re.getMessage(), re);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(3);
        }
        return false;
    }


    /**
     * @throws java.lang.InterruptedException
     */
     private void waitForFoldersToBeProcessed() throws InterruptedException
     {
        MainWindow.logger.severe("waitForFoldersToBeProcessed");
        // Shutdown stops new submissions, so this must come after loadFiles has submitted every
        // folder; already queued workers still run to completion.
        ExecutorService es = DeleteDuplicatesLoadFolderWorker.getExecutorService();
        try
        {
            es.shutdown();
            //1 day timeout, should never need this long ?
            boolean result = es.awaitTermination(1, TimeUnit.DAYS);

            // False means the wait timed out; this is only logged, and processing continues with
            // whatever was loaded.
            if (result)
            {
                MainWindow.logger.severe("CompletedWaitForFoldersToBeProcessed");
            }
            else
            {
                MainWindow.logger.severe("TimeoutExpiredBeforeAllFoldersToBeProcessed");
            }

        }
        catch (InterruptedException ie)
        {
            // On interrupt the task is stopped, running workers get up to 30 seconds to finish,
            // and the Hibernate factory is closed; the exception is not rethrown, so start carries
            // on.
            MainWindow.logger.log(Level.SEVERE, "Submitted Folders:waitForFoldersToBeProcessed:Interrupted", ie);
            SongKong.stopTask();
            MainWindow.logger.severe("AwaitingAlreadySubmittedTasksFinished");
            es.awaitTermination(30, TimeUnit.SECONDS);
            MainWindow.logger.severe("CompletedAlreadySubmittedTasksFinished");
            HibernateUtil.closeFactory();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
     }

    /**
     * Delete any dups from songs that have been loaded
     * @param startDate
     * @param recNos
     * @param iTunesService
     */
    public void deleteAnyDups(Date startDate, List<Integer> recNos,ExecutorService iTunesService)
    {
        try
        {
            // Progress maximum is the number of record numbers loaded by the workers.
            SongKong.setMaxProgress(recNos.size());
            SongKong.checkIn();
            // The mapper's map was filled by the loader workers; deleteDuplicates prunes it in
            // place.
            deleteDuplicates(DuplicateMapperFactory.getMapper().getMap());
        }
        catch (RuntimeException re)
        {
            // Only runtime exceptions are caught here; the finally block still closes the report
            // and marks completion either way.
            Errors.addError(InfoMessage.MSG_PROBLEM_WITH_DELETE_DUPLICATES.getMsg(re.getMessage()));
            MainWindow.logger.log(Level.SEVERE, "Problem delete duplicates:" + re.getMessage(), re);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(3);
        }
        finally
        {
            MainWindow.userInfoLogger.severe("SongsLoaded:" + Counters.getFileLoaded().getCounter().get());
            MainWindow.userInfoLogger.severe("SongsDeleted:" + Counters.getDeleteDuplicates().getCounter().get());

            if(ITunesTask.isReallyUpdateItunes())
            {
                //Stop monitor task so we can shutdown ITunes Thread
                UpdateItunesWithChanges.getInstance().finish();
                iTunesService.shutdown();
                iTunesPlaylistName = UpdateItunesWithChanges.getInstance().getPlaylistName();

            }

            DeleteDuplicatesReport.getInstance().closeReport(20);
            // The mapper is cleared only after the report is closed, so the map is no longer
            // needed.
            DuplicateMapperFactory.getMapper().reset();

            MainWindow.userInfoLogger.log(Level.INFO, TextLabel.STOPBUTTON.getMsg());
            isRemoteCompleted = true;
        }
    }

    /**
     * Delete Duplicates Entry Point
     * @throws InterruptedException
     * @throws IOException
     */
     public void start(FileMapping fileMapping)  throws InterruptedException, IOException
     {
        // Marks the run as started for remote status polling; cleared again in finally.
        isRemoteStarted     = true;
        isAlreadyShown      = false;

        try
        {
            Date startDate     = new Date();
            // Synchronized because several loader workers add record numbers at the same time.
            List<Integer> recNos = Collections.synchronizedList(new ArrayList<Integer>());
            ExecutorService iTunesService = UpdateItunesWithChanges.getService();

            if(ITunesTask.isReallyUpdateItunes())
            {
                // The iTunes updater starts before loading so it is running when deletions and
                // moves are queued to it.
                iTunesService.submit(ITunesTask.getItunesImpl());
            }
            // Must be set before loadFiles, because init's count task and the move paths read the
            // static mapping.
            DeleteDuplicatesController.fileMapping = fileMapping;

            MainWindow.logger.severe("-----loadFilesStart");
            if(loadFiles(startDate, recNos))
            {
                // The user cancelled at the metadata-only warning; finally still clears the
                // started flag.
                return;
            }
            MainWindow.logger.severe("-----loadFilesEnd");
            waitForFoldersToBeProcessed();

            MainWindow.logger.severe("-----All Files loaded RecNoCount:" + recNos.size());
            DeleteDuplicatesReport report = DeleteDuplicatesReport.getInstance();
            report.writeToSection("_options",Html.rendern(report.outputOptions()));
            report.writeToMainSection(Html.rendern(report.outputSongsChecked(recNos.size())));

            // Nothing was loaded, so the report is closed and duplicate processing is skipped.
            if(recNos.size()==0)
            {
                DeleteDuplicatesReport.getInstance().closeReport(20);
                isRemoteCompleted = true;
                return;
            }
            SongKong.checkIn();

            deleteAnyDups(startDate, recNos, iTunesService);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            Errors.addError(ex.getMessage());
            // In remote mode the exception class and message are also passed to the remote error
            // list.
            if(SongKong.songKong.config.isRemote())
            {
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
            }
        }
        finally
        {
           // Runs on every exit, including cancel and the empty-load return, so a poller always
           // sees the run end.
           isRemoteCompleted = true;
           isRemoteStarted = false;
        }
    }

    /**
     * Returns true only if the file was removed, to the trash on macOS and on Windows when a trash
     * is available, otherwise by direct delete. A file that cannot be written returns false
     * without an error being counted; any exception is recorded, counted and returns false.
     */
    public static boolean deleteDuplicateSongFromFilesystem(Song song)
    {
        try
        {
            File file = new File(song.getFilename());
            //Only Possible if have write access
            if (!FileChecker.isFileWritable(file.toPath(),4))
            {
                return false;
            }

            boolean result;
            if (Platform.isOSX())
            {
                // On macOS the result of the move to trash is used as is, with no fallback to a
                // direct delete.
                result = OSXExtensions.moveToTrash(file);
            }
            else if (Platform.isWindows())
            {
                if (W32FileUtils.getInstance().hasTrash())
                {
                    try
                    {
                        File[] files = new File[1];
                        files[0] = file;
                        W32FileUtils.getInstance().moveToTrash(files);
                        // Success is assumed when moveToTrash returns without throwing.
                        result = true;
                    } catch (NoClassDefFoundError ncde)
                    {
                        //Because JNA not added so will delete
                        MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_MOVE_TO_TRASH.getMsg() + ncde.getMessage(), ncde);
                        // When the native trash class cannot be loaded, the file is deleted
                        // outright instead.
                        result = file.delete();
                    } catch (IOException ex)
                    {
                        MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_UNABLE_TO_MOVE_TO_TRASH.getMsg() + ex.getMessage(), ex);
                        result = file.delete();
                    } catch (Exception ex)
                    {
                        MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                        result = file.delete();
                    }
                }
                else
                {
                    result = file.delete();
                }

            }
            else
            {
                result = file.delete();
            }

            // iTunes is told about the removal only when it succeeded.
            if (result && ITunesTask.isReallyUpdateItunes())
            {
                UpdateItunesWithChanges.getInstance().addDeletedFile(song.getFilename(), song.getRecNo());
            }
            return result;
        }
        catch (Exception e)
        {
            Errors.addError(InfoMessage.MSG_UNABLE_TO_DELETE_SONG.getMsg(e.getMessage()));
            MainWindow.logger.log(Level.SEVERE, "Unable to delete song:" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(3);
            return false;
        }
    }

    /**
     * Inserts the count before the last '.', so (2, "song.mp3") gives "song(2).mp3" and (1,
     * "a.b.flac") gives "a.b(1).flac".
     */
    public static String renameFilenameToANameWithCount(int count,String path)
    {
        int startOfSuffix = path.lastIndexOf('.');
        String start = path.substring(0,startOfSuffix);
        String suffix = path.substring(startOfSuffix);
        return start+"("+count+")"+suffix;
    }

    /**
     * Move the actual file to a duplicates folder so can restore if needed
     * @param report
     * @param song
     * @return
     */
    public static File moveDuplicateSongToDuplicatesFolder(DeleteDuplicatesReport report,Song song)
    {
        // Declared outside the try so the error message can name the file being moved.
        File file = null;
        try
        {
            file = new File(song.getFilename());

            // The file keeps its path relative to its mapped base folder inside the duplicates
            // folder, for example /music/a/b.mp3 becomes /dups/a/b.mp3.
            Path basePath = getFileMapping().getBaseFolderForPath(song.getFilename());
            Path nonBasePath = basePath.relativize(Paths.get(song.getFilename()));
            Path movedPath = Paths.get(UserPreferences.getInstance().getDuplicatesFolder()).resolve(nonBasePath);
            File newFile = movedPath.toFile();
            int count = 1;
            // Each retry builds the name from the original file name, not the last candidate, so
            // an existing b.mp3 leads to b(1).mp3, then b(2).mp3, never b(1)(2).mp3.
            while(newFile.exists())
            {
                newFile = new File(newFile.getParent(),renameFilenameToANameWithCount(count,file.getName()));
                count++;
            }

            FileUtils.moveFile(file, newFile);
            // The duplicates counter is incremented here on success, so callers must not increment
            // it again.
            Counters.getDeleteDuplicates().getCounter().incrementAndGet();
            SongKong.refreshProgress(3);

            if (ITunesTask.isReallyUpdateItunes())
            {
                // To iTunes a moved file is reported as deleted, the same as a real deletion.
                UpdateItunesWithChanges.getInstance().addDeletedFile(song.getFilename(), song.getRecNo());
            }
            return newFile;
        }
        catch (Exception e)
        {
            // On failure the error is recorded and counted, and null is returned;
            // processDuplicateKey then reports a failed move.
            Errors.addError(InfoMessage.MSG_DELETE_DUPLICATES_FAILED_MOVE.getMsg(file,UserPreferences.getInstance().getDuplicatesFolder(),e.getMessage()));
            MainWindow.logger.log(Level.SEVERE, "Unable to move song:"+ e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(3);
            return null;
        }
    }


}
