/*
 * Pushes the results of a tagging run into the macOS iTunes application through AppleScript bridge
 * objects. updateItunes waits for the iTunes model to be ready and creates a date-stamped user
 * playlist inside a folder playlist. It then drains the shared iTunesSongs queue album by album in
 * analyseFiles until a poison-pill album arrives. Each song is matched to a cached ITunesTrack by
 * its original location and routed to edit, move, delete or new-file handling. Edited and moved
 * tracks are duplicated into the playlist, and each album's new files are added in one batch. The
 * userPlaylist field must be set before any add method runs, and refreshTracks runs last over that
 * playlist's file tracks.
 */
package com.bravaza.songkong.ituneshelper;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import com.tagtraum.japlscript.Reference;
import com.tagtraum.japlscript.language.JaplScriptFile;
import com.tagtraum.japlscript.language.Picture;
import com.tagtraum.japlscript.language.Tdta;
import com.tagtraum.macos.itunes.Application;
import com.tagtraum.macos.itunes.Artwork;
import com.tagtraum.macos.itunes.FileTrack;
import com.tagtraum.macos.itunes.FolderPlaylist;
import com.tagtraum.macos.itunes.Playlist;
import com.tagtraum.macos.itunes.Track;
import com.tagtraum.macos.itunes.UserPlaylist;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Creates a dated iTunes playlist and updates iTunes with edited, moved, deleted and new tracks
 * using AppleScript
 */
public class OSXUpdateItunesWithChanges extends UpdateItunesWithChanges
{
    /**
     * Playlist that receives every added, edited or moved track of the current run. It is null
     * until updateItunes assigns it from createUserPlaylist, so getPlaylistName and every add
     * method depend on that call having run first.
     */
    private UserPlaylist userPlaylist = null;

    /**
     * Matched with case-sensitive equals against each top-level playlist name to find the folder
     * that holds every run's dated playlist.
     */
    public static final String PLAYLIST_FOLDER_NAME = "songkong";


    /**
     * Prefix of each run's playlist name; the date pattern below is appended with no space between
     * them.
     */
    public static final String USER_PLAYLIST_NAME = "SongKong:";
    /**
     * The kk field is the 1-24 hour, so a run just after midnight shows hour 24, not 00.
     */
    public static final String USER_PLAYLIST_DATE_FORMAT  = "yyyy-MM-dd kk:mm";


    public String getPlaylistName()
    {
        // Throws NullPointerException if called before updateItunes has created the playlist; a
        // playlist whose name is null yields an empty string instead.
        return Strings.nullToEmpty(userPlaylist.getName());
    }

    /**
     * Package-private, so instances are created only from within this package.
     */
    OSXUpdateItunesWithChanges()
    {
        super();
    }
    /**
     * Get songkong folder playlist, creating it if it does not exist
     */
    private FolderPlaylist getPlayListFolder()
    {
        // Reuses the first top-level playlist whose name equals PLAYLIST_FOLDER_NAME, casting it
        // without checking its kind; otherwise a new folder playlist is made and named.
        Application app = Application.getInstance();
        // Get all playlists
        Playlist[] songKongPlaylists= app.getPlaylists();

        //if any of them are SongKong playlist use that
        for (Playlist next : songKongPlaylists)
        {
            if (next.getName().equals(PLAYLIST_FOLDER_NAME))
            {
                return next.cast(FolderPlaylist.class);
            }
        }

        //Create a new alternate songkong playlist
        Object songkongPlaylist = app.make(FolderPlaylist.class);
        // make returns a plain Object, so the new folder is named and returned only when it is a
        // FolderPlaylist; otherwise the method returns null.
        if (songkongPlaylist instanceof FolderPlaylist)
        {
            ((FolderPlaylist) songkongPlaylist).setName(PLAYLIST_FOLDER_NAME);
            return (FolderPlaylist) songkongPlaylist;
        }
        return null;
    }

    /**
     * Create the user playlist for SongKong changes.Playlist will have date/time appended.
     */
    private UserPlaylist createUserPlaylist() 
    {
        // The folder returned here becomes the container of the new playlist, and the name is
        // built from the local time at the moment of creation.
        FolderPlaylist songkongPlaylistFolder = getPlayListFolder();
        SimpleDateFormat sdf = new SimpleDateFormat(USER_PLAYLIST_DATE_FORMAT);
        String playlistname = USER_PLAYLIST_NAME + sdf.format(new Date());
        Application app = Application.getInstance();
        // Passing the folder as container places the new user playlist inside it; the returned
        // Reference must be cast before playlist setters can be used.
        Reference userPl = app.make(UserPlaylist.CLASS, songkongPlaylistFolder, null);
        UserPlaylist userPlaylist = userPl.cast(UserPlaylist.class);
        userPlaylist.setName(playlistname);
        return userPlaylist;
    }

    /**
     * Run through the queued albums and process each song, waiting while the queue is empty until
     * the poison pill is received
     *
     */
    public void analyseFiles() throws Exception
    {
        // Each song's original file is checked for an iTunes-supported type before any library
        // lookup.
        ITunesFileType iTunesFileType = new ITunesFileType();
        Session hibernateSession = null;
        try
        {
            // One transaction spans the whole loop and is handed to every processEachITunesSong
            // call for its database song lookups.
            hibernateSession = HibernateUtil.beginTransaction() ;

            // Polling loop: when the queue is empty the thread sleeps, so a newly queued album may
            // wait up to five seconds before it is handled.
            while(true)
            {
                if (iTunesSongs.isEmpty()==false)
                {
                    ITunesAlbum nextAlbum = iTunesSongs.poll();
                    // The poison pill ends the loop; returning still runs the finally block, which
                    // commits and closes the shared session.
                    if(nextAlbum.isPoisonPill())
                    {
                        return;
                    }

                    // Collects songs with no matching iTunes track so that they can be added in
                    // one batch once the whole album has been processed.
                    List<ITunesSong> newSongs = new ArrayList();

                    // Iterate over each song in the album
                    for (ITunesSong next :nextAlbum.getITunesSongs())
                    {
                        File originalFile = new File(next.getOriginalName());
                        if (iTunesFileType.accept(originalFile) == false)
                        {
                            // Unsupported files still count as a model update and refresh
                            // progress, just as handled songs do, but they are not passed on for
                            // processing.
                            MainWindow.logger.warning("Ignoring, not iTunes supported:" + originalFile.getAbsolutePath().toLowerCase());
                            Counters.getITunesModelUpdated().increment();                         // Represents updated
                            SongKong.refreshProgress(10);
                        }
                        else
                        {
                            processEachITunesSong(hibernateSession, next, newSongs);
                        }
                    }

                    // Called for every album, including when newSongs is empty.
                    addNewTrack(newSongs);

                }
                else
                {
                    // An InterruptedException thrown here propagates out of analyseFiles and,
                    // through updateItunes, is reported as a general update failure.
                    Thread.sleep(5000);
                }
            }
        }
        finally
        {
            // The commit runs after both a normal return and an exception, so work done before a
            // failure is kept.
            if(hibernateSession.isOpen())
            {
                hibernateSession.getTransaction().commit();
                HibernateUtil.closeSession(hibernateSession);
            }
        }
    }

    /**
     * Process an iTunes Song
     * @param next
     * @param hibernateSession
     * @param newSongs
     */
    protected void processEachITunesSong(Session hibernateSession, ITunesSong next, List<ITunesSong> newSongs)
    {
        // getFilename is the file's path after saving and getOriginalName its path before;
        // comparing the two as File objects later decides between an edit and a move.
        String newFilename = next.getFilename();
        File originalFile = new File(next.getOriginalName());
        File savedFile = new File(newFilename);
        // The first lookup uses the lower-cased current location; cached locations are stored
        // lower-cased, as addMovedTrack and addNewTrack show.
        ITunesTrack itunesTrack = ITunesModelCreator.findIITunesTrackByLocation(originalFile.getAbsolutePath().toLowerCase());
        if(itunesTrack==null)
        {
            // Fallback lookup by the location the track was first recorded under;
            // userCancelBecauseAlreadyAdded decides from that result whether the song is skipped
            // entirely.
            itunesTrack = ITunesModelCreator.findIITunesTrackByOriginalLocation(originalFile.getAbsolutePath().toLowerCase());
            if(userCancelBecauseAlreadyAdded(itunesTrack))
            {
                return;
            }
        }

        // Routing: not deleted and found leads to an edit if the path is unchanged or a move if it
        // differs; not deleted and not found is queued as new; deleted and found is removed from
        // iTunes; deleted and not found does nothing.
        if(next.isDelete() == false)
        {
            //Track is in the iTunes library
            if(itunesTrack!=null)
            {
                MainWindow.logger.info("Track found in iTunes Database:" + originalFile.getAbsolutePath());
                //Retrieve the Song from the database
                Song song = SongCache.getSongFromDatabase(hibernateSession, next.getRecNo());

                //file has not been moved
                if(originalFile.equals(savedFile))
                {
                    // File.equals compares path strings case-sensitively on macOS, so renaming
                    // /Music/a.mp3 to /Music/A.mp3 is handled as a move.
                    addEditedTrack(newFilename, itunesTrack, song);
                }
                //file has been moved
                else
                {
                    addMovedTrack(newFilename, itunesTrack, song);
                }
            }
            //Track not in the iTunes library and not deleted so entirely new file
            else
            {
                MainWindow.logger.warning("Track not found in iTunes Database:" + originalFile.getAbsolutePath());
                // Deferred here; addNewTrack adds these once every song of the album has been
                // routed.
                newSongs.add(next);
            }
        }
        else
        {
            if(itunesTrack!=null)
            {
                // newFilename is used only for log and error text in the deletion.
                addDeletedTrack(newFilename, itunesTrack);
            }
        }

    }


    /**
     * Update iTunes using AppleScript
     *
     * @throws Exception
     */
    public String updateItunes() throws Exception
    {
        MainWindow.logger.warning("**** Update iTunes, waiting for model creation");
        // In preview mode, or when iTunes updating is off, nothing happens and an empty string is
        // returned instead of a playlist name; otherwise the call blocks on the latch before any
        // lookups are made.
        if (!UserPreferences.getInstance().isPreview() && GeneralPreferences.getInstance().isUpdateItunes())
        {
            //Wait for the iTunes Database Creation
            ITunesTask.getCountDownLatch().await();
            /**
             * **********************************************************************************************************
             * Process the iTunes Queue
             * **********************************************************************************************************
             */
            MainWindow.logger.warning("**** Update iTunes. model created");
            String playlistname;
            try
            {
                // Order matters: the playlist must exist before analyseFiles, whose add methods
                // all target userPlaylist, and refreshTracks then walks that same playlist.
                userPlaylist = createUserPlaylist();
                analyseFiles();

                // Refresh tracks in playlist
                refreshTracks();
                // The name is read back from iTunes rather than reused from the formatted string.
                playlistname = userPlaylist.getName();
                MainWindow.logger.warning("**** Update iTunes:Completed:Playlist:" + playlistname );
                return playlistname;
            }
            catch (IOException ioe)
            {
                Errors.addError("*** Unable to run iTunes update IOException:" + ioe.getMessage());
                MainWindow.logger.log(Level.SEVERE, "*** Unable to run iTunes update IOException:" + ioe.getMessage(), ioe);
                // Rethrown as a plain Exception carrying only the message; the original cause is
                // logged but not chained.
                throw new Exception(ioe.getMessage());
            }
            catch (Exception e)
            {
                Errors.addError("*** Unable to run iTunes update:" + e.getMessage());
                MainWindow.logger.log(Level.SEVERE, "*** Unable to run iTunes update:" + e.getMessage(), e);
                // IOException is caught first only to word the error differently; both paths
                // record an error, log it and rethrow.
                throw new Exception(e.getMessage());
            }
        }
        return "";
    }

    /**
     * Add files that have not yet been added to the iTunes library
     *
     * @param newSongs
     * @return true if tracks added to iTunes
     */
    protected boolean addNewTrack(List<ITunesSong> newSongs)
    {
        Session hibernateSession = null;
        FileTrack fileTrack = null;
        Track[] tracks = null;
        try
        {
            // Uses its own transaction, separate from analyseFiles' session, so each new cache row
            // can be committed at once.
            hibernateSession = HibernateUtil.beginTransaction() ;

            Application app = Application.getInstance();

            List<JaplScriptFile> newFiles = new ArrayList<>();
            for(ITunesSong next : newSongs)
            {
                // Each new file is added from its saved filename, not its original one.
                newFiles.add(new JaplScriptFile(Paths.get(next.getFilename())));
            }

            JaplScriptFile[] musicFiles = newFiles.toArray(new JaplScriptFile[newFiles.size()]);
            // add imports every file in one call and places them in the run's playlist; the
            // returned tracks are matched to newSongs by index, so the i-th track is treated as
            // coming from the i-th file.
            tracks = app.add(musicFiles, userPlaylist);
            for(int i=0;i<tracks.length;i++)
            {
                Track track = tracks[i];
                ITunesSong iTunesSong = newSongs.get(i);
                // Reset on each pass so a null or non-file track does not reuse the previous
                // iteration's cast.
                fileTrack = null;

                if (track != null)
                {
                    if (track.isInstanceOf(FileTrack.CLASS))
                    {
                        fileTrack = track.cast(FileTrack.class);
                    }
                }

                if (fileTrack != null)
                {
                    // Only WAV files get metadata written from the database song, after a
                    // one-second pause; updateITunesLibTrackFromSong itself also returns without
                    // changes for non-WAV songs.
                    if(iTunesSong.getFilename().toLowerCase().endsWith(".wav"))
                    {
                        Thread.sleep(1000);
                        Song song = SongCache.getSongFromDatabase(hibernateSession, iTunesSong.getRecNo());
                        updateITunesLibTrackFromSong(hibernateSession, fileTrack, song);
                    }
                    String name = fileTrack.getName();
                    String persistentId = fileTrack.getPersistentId();
                    int databaseId = fileTrack.getDatabaseId();
                    int id =  fileTrack.getId();
                    String location = fileTrack.getLocation().getPath().toString();
                    // A location that differs from the added path means iTunes kept its own copy
                    // of the file, which is counted as copy-files behaviour; an equal path is
                    // counted as no copy.
                    if(!newSongs.get(i).getFilename().equals(location))
                    {
                        ITunesConfig.getInstance().incIsCopyFilesCounter();
                    }
                    else
                    {
                        ITunesConfig.getInstance().incIsNotCopyFilesCounter();
                    }

                    // A new ITunesTrack row and model entry are created only when the persistent
                    // ID is not already in the cache, so a repeated add does not duplicate rows.
                    ITunesTrack dbItunesTrack = ITunesModelCreator.findOSXIITunesTrackByPersistentId(persistentId);
                    if(dbItunesTrack==null)
                    {
                        // Both the original filename and the iTunes location are stored
                        // lower-cased, matching the lower-cased lookups in processEachITunesSong.
                        ITunesTrack itt = new ITunesTrack(ITunesModelCreator.iTunesDbCreationCounter.intValue(), name, iTunesSong.getFilename().toLowerCase(), location.toLowerCase(), persistentId);
                        OSXITunesModelCreator.updateModelWithNewRecord(name,location, persistentId, databaseId, id);
                        Counters.getITunesModelCreated().increment();
                        // Keeps the created-progress bar's maximum equal to its growing count.
                        Counters.getITunesModelCreated().getBar().setMaximum(Counters.getITunesModelCreated().getCount());
                        hibernateSession.save(itt);
                        // Each new row is committed at once and a fresh transaction is opened on
                        // the same session, so the next row has a transaction to use.
                        hibernateSession.getTransaction().commit();
                        hibernateSession.beginTransaction();
                    }
                }

                // These counters advance for every returned track, including null and non-file
                // ones.
                Counters.getITunesModelUpdated().increment();                       // Represents overall number of updates to be made to model
                SongKong.refreshProgress(10);
                Counters.getITunesNewlyAdded().increment();
                SongKong.refreshProgress(16);
            }
        }
        catch (Exception e)
        {
            // Any failure makes the whole batch return false, and the message names the parent
            // folder of the first new song.
            Errors.addError("Problem  adding new tracks from " + Paths.get(newSongs.get(0).getFilename()).getParent() + " to iTunes because " + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Problem  adding new tracks from " + Paths.get(newSongs.get(0).getFilename()).getParent() + " to iTunes because " + e.getMessage(), e);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(hibernateSession);
        }

        return true;
    }

   /**
     * File track has been moved to a different filename but can still be in the library. If found, the track is
     * added to the playlist, its details updated and the cached track location updated, otherwise the new file is
     * added to iTunes
     *
     * @param newFilename
     * @param itunesTrackInfo
     * @param song
     * @return
     */
    protected boolean addMovedTrack(String newFilename, ITunesTrack itunesTrackInfo, Song song)
    {
        MainWindow.logger.warning("Started:" + newFilename);
        Session hibernateSession = null;
 
        try
        {
            hibernateSession = HibernateUtil.beginTransaction();

            Application app = Application.getInstance();

            // The track is looked up by its cached persistent ID, which can still be in the
            // library even though the file moved.
            FileTrack movedTrack = findExistingTrackInLibrary(itunesTrackInfo);
            if(movedTrack!=null)
            {
                // duplicate puts the existing library track into the run's playlist rather than
                // importing the file again.
                app.duplicate(movedTrack, userPlaylist);
                Counters.getITunesModelUpdated().increment();                 // Represents updated
                SongKong.refreshProgress(10);
                Counters.getITunesSongUpdated().increment();
                SongKong.refreshProgress(17);
                updateITunesLibTrackFromSong(hibernateSession, movedTrack, song);
                //now update cached database track so it uses the new location
                itunesTrackInfo.setLocation(newFilename.toLowerCase());
                hibernateSession.update(itunesTrackInfo);
                hibernateSession.getTransaction().commit();
             }
            else
            {
                // When the persistent ID is no longer in the library, the new file is added as a
                // fresh track, and no cache row is written or updated on this path.
                JaplScriptFile[] musicFiles = {new JaplScriptFile(Paths.get(newFilename))};
                app.add(musicFiles, userPlaylist);
            }
        }
        catch (Exception e)
        {
            Errors.addError("Unable to update track " + newFilename + " in iTunes because " + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Unable to add edited tracks:" + e.getMessage(), e);
            return false;
        }
        finally
        {
           HibernateUtil.closeSession(hibernateSession);
        }
        return true;
    }

    /**
     * Update the Itunes track in the library with new information due to it being edited by SongKong and add the edited
     * track to the playlist
     *
     * @param filename
     * @param itunesTrackInfo
     * @param song
     * @return
     */
    protected boolean addEditedTrack(String filename, ITunesTrack itunesTrackInfo, Song song)
    {
        MainWindow.logger.warning("Started:" + filename);
        Session hibernateSession = null;
        try
        {
            hibernateSession = HibernateUtil.beginTransaction();
            FileTrack editedTrack = findExistingTrackInLibrary(itunesTrackInfo);
            if(editedTrack==null)
            {
                // Returns false without any counter change when the track is not in the library;
                // the finally block still closes the session.
                return false;
            }
            Application.getInstance().duplicate(editedTrack, userPlaylist);
            Counters.getITunesModelUpdated().increment();                 // Represents updated
            SongKong.refreshProgress(10);
            Counters.getITunesSongUpdated().increment();
            SongKong.refreshProgress(17);
            // No commit is made here, unlike addMovedTrack, since no cache row is changed.
            updateITunesLibTrackFromSong(hibernateSession, editedTrack, song);
        }
        catch (Exception e)
        {
            Errors.addError("Unable to update track " + filename + " in iTunes because " + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Unable to add edited tracks:" + e.getMessage(), e);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(hibernateSession);
        }
        return true;
    }

    /**
     * Delete track from iTunes Library and delete the cached iTunes track info
     * @param filename
     * @param itunesTrackInfo
     * @return
     */
    protected boolean addDeletedTrack(String filename, ITunesTrack itunesTrackInfo)
    {
        MainWindow.logger.warning("Started:"+filename);
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            FileTrack track = findExistingTrackInLibrary(itunesTrackInfo);
            // Library deletion is skipped when the track is already gone, but the cached row is
            // still deleted and committed either way.
            if(track != null)
            {
                Application.getInstance().delete(track); 
            }

            //Now delete Cached iTunes Track Info
            session.delete(itunesTrackInfo);
            session.getTransaction().commit();
            Counters.getITunesModelUpdated().increment();                 // Represents updated
            SongKong.refreshProgress(10);
        }
        catch (Exception e)
        {
            Errors.addError("Unable to delete iTunes track:" + filename + ":" +e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Unable to delete iTunes track:" + filename+":"+e.getMessage(), e);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return true;
    }

    /**
     * Find the corresponding track within the iTunes library applescript using the persistent id
     *
     * @param itunesTrackInfo
     * @return
     */
    protected FileTrack findExistingTrackInLibrary(ITunesTrack itunesTrackInfo)
    {
        Application app = Application.getInstance();

        // Get first playlist (the library)

        Playlist globalPlaylist = app.getPlaylist(0);
        // Filters the library with an AppleScript whose-clause on the persistent ID, inserted
        // as-is between quotes; only the first match is used, and it must be a file track or null
        // is returned.
        Track[] tracks = globalPlaylist.getTracks("persistent ID = \"" + itunesTrackInfo.getPersistent()+"\"");
        if (tracks != null && tracks.length > 0 && tracks[0].isInstanceOf(FileTrack.CLASS))
        {
            return tracks[0].cast(FileTrack.class);
        }
        return null;
    }
 

    /**
     * Refresh each file track in the user playlist
     */
    private void refreshTracks()
    {
        MainWindow.logger.warning("Started:refresh");

        com.tagtraum.japlscript.execution.Session session = null;
        try
        {
            // The refresh calls run inside a JaplScript session that is committed in the finally
            // block, even after an error.
            session = com.tagtraum.japlscript.execution.Session.startSession();
            FileTrack[] fileTracks = userPlaylist.getFileTracks();
            for(FileTrack next:fileTracks)
            {
                // refresh asks iTunes to re-read each file's information from disk, picking up
                // tags written during the run.
                Application.getInstance().refresh(next);
            }
        }
        catch (Exception e)
        {
            // A failure is recorded but not rethrown, so updateItunes still returns the playlist
            // name.
            Errors.addError("Unable to refresh iTunes tracks:" + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Unable to refresh iTunes tracks:" + e.getMessage(), e);
            return ;
        }
        finally
        {
            if(session != null)
            {
                session.commit();
            }
        }
    }

    /**
     * For wav files, set the iTunes track details from the song's metadata and artwork
     *
     * @param hibernateSession
     * @param fileTrack
     * @param song
     */
    private void updateITunesLibTrackFromSong(Session hibernateSession, FileTrack fileTrack, Song song)
    {       
        com.tagtraum.japlscript.execution.Session session = null;
        try
        {
            // A null song returns early; the finally block then skips the commit because no
            // session was started.
            if(song == null)
            {
                return;
            }

            //Only done for Wavs
            if(song.isWav())
            {
                session = com.tagtraum.japlscript.execution.Session.startSession();
                String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
                fileTrack.setName(title);

                String artist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
                fileTrack.setArtist(artist);

                String sortArtist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST_SORT);
                fileTrack.setSortArtist(sortArtist);

                String album = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
                fileTrack.setAlbum(album);

                String albumArtist = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
                fileTrack.setAlbumArtist(albumArtist);

                String sortAlbumArtist = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST_SORT);
                fileTrack.setSortAlbumArtist(sortAlbumArtist);

                String genre = song.getFieldValueOrEmptyString(SongFieldKey.GENRE);
                fileTrack.setGenre(genre);

                String movement = song.getFieldValueOrEmptyString(SongFieldKey.MOVEMENT);
                fileTrack.setMovement(movement);

                String work = song.getFieldValueOrEmptyString(SongFieldKey.WORK);
                fileTrack.setWork(work);

                String composer = song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER);
                // Multiple composer values are held separated by NUL characters and joined with ";
                // " for iTunes, so "A\0B" becomes "A; B".
                fileTrack.setComposer(composer.replace("\0", "; "));

                String composerSort = song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER_SORT);
                fileTrack.setSortComposer(composerSort.replace("\0", "; "));

                Integer bpm = song.getFieldValueAsInt(SongFieldKey.BPM);
                if (bpm != null)
                {
                    fileTrack.setBpm(bpm);
                }
                else
                {
                    // Missing numeric fields are written as -1 instead of being skipped, and the
                    // same applies to each number below.
                    fileTrack.setBpm(-1);
                }

                Integer trackNumber = song.getFieldValueAsInt(SongFieldKey.TRACK);
                if (trackNumber != null)
                {
                    fileTrack.setTrackNumber(trackNumber);
                }
                else
                {
                    fileTrack.setTrackNumber(-1);
                }

                Integer trackCount = song.getFieldValueAsInt(SongFieldKey.TRACK_TOTAL);
                if (trackCount != null)
                {
                    fileTrack.setTrackCount(trackCount);
                }
                else
                {
                    fileTrack.setTrackCount(-1);
                }

                Integer discNumber = song.getFieldValueAsInt(SongFieldKey.DISC_NO);
                if (discNumber != null)
                {
                    fileTrack.setDiscNumber(discNumber);
                }
                else
                {
                    fileTrack.setDiscNumber(-1);
                }

                Integer discCount = song.getFieldValueAsInt(SongFieldKey.DISC_TOTAL);
                if (discCount != null)
                {
                    fileTrack.setDiscCount(discCount);
                }
                else
                {
                    fileTrack.setDiscCount(-1);
                }

                Integer movementNumber = song.getFieldValueAsInt(SongFieldKey.MOVEMENT_NO);
                if (movementNumber != null)
                {
                    fileTrack.setMovementNumber(movementNumber);
                }
                else
                {
                    fileTrack.setMovementNumber(-1);
                }

                Integer movementCount = song.getFieldValueAsInt(SongFieldKey.MOVEMENT_TOTAL);
                if (movementCount != null)
                {
                    fileTrack.setMovementCount(movementCount);
                }
                else
                {
                    fileTrack.setMovementCount(-1);
                }

                String year = song.getFieldValueOrEmptyString(SongFieldKey.YEAR);
                // Only the first four characters are parsed, so "2015-02-03" gives 2015; a shorter
                // value, or one whose first four characters are not digits, leaves the track's
                // year unchanged, while an empty year writes -1.
                if (!Strings.isNullOrEmpty(year))
                {
                    // If we have 2015-02-03 we just want 2015, so strip out but only if 4 or more digits
                    if (year.length() >= 4)
                    {
                        year = year.substring(0, 4);
                        try
                        {
                            int integerVal = Integer.parseInt(year);
                            fileTrack.setYear(integerVal);
                        }
                        catch (NumberFormatException e)
                        {
                            //Ignore
                        }
                    }

                }
                else
                {
                    fileTrack.setYear(-1);
                }

                // Only the exact value "1" marks a compilation; any other value, including empty,
                // clears the flag.
                if(song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("1"))
                {
                    fileTrack.setCompilation(true);
                }
                else
                {
                    fileTrack.setCompilation(false);
                }

                // Artwork is added on every call, after the text and number fields are set.
                addArtworkToCurrentTrack(hibernateSession, song, fileTrack);
            }
        }
        catch (Exception ex)
        {
            // Errors are recorded and swallowed, so callers such as addEditedTrack still report
            // success.
            Errors.addError("Problem with iTunes wav writing for " + song.getFilename() + ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, "Problem with iTunes wav writing for " + song.getFilename() + ":" + ex.getMessage(), ex);
            return ;
        }
        finally
        {
            if (session != null)
            {
                session.commit();
            }
        }
    }

    /**
     * Add the song's front cover as new artwork on the iTunes track
     *
     * @param hibernateSession
     * @param song
     * @param track
     * @throws java.io.IOException
     */
    public void addArtworkToCurrentTrack(Session hibernateSession, Song song, FileTrack track) throws IOException
    {
        CoverArt albumCover = null;
        // Only the first cover art whose image type equals the front-cover type is used; when
        // there is none, the track is left unchanged.
        for(CoverArt coverArt: song.getCoverArts())
        {
            if(coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
            {
                albumCover = coverArt;
                break;
            }
        }

        if(albumCover!=null)
        {
            // The image bytes are loaded from the image cache by the cover's data key, reading
            // through the caller's session.
            CoverImage artworkImage = ImageCache.findImageByDataKey(hibernateSession, albumCover.getDataKey());

            // The current artwork count is used as the index of the new artwork, so a track
            // holding one artwork gets index 1 and its existing artwork stays.
            int addIndex = track.countArtworks();
            Artwork newArtwork = track.getArtwork(addIndex);
            // The cached bytes are wrapped as AppleScript raw data tied to the artwork's
            // application reference, then cast to Picture for setData.
            Tdta tdta = new Tdta(artworkImage.getImageData(), newArtwork.getApplicationReference());
            newArtwork.setData(tdta.cast(Picture.class));
        }
    }

}
