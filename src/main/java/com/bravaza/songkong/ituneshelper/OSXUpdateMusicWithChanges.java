/*
 * Pushes SongKong's processed songs into the macOS Music app library through the japlscript
 * AppleScript bridge, and keeps the local ITunesTrack database rows in step. updateItunes waits on
 * a latch until the library model exists, then creates a dated user playlist inside a "songkong"
 * folder playlist. analyseFiles then drains the inherited iTunesSongs queue one album at a time
 * until it meets a poison pill, sending each song to the edit, move, new or delete path, and
 * refreshTracks finally asks Music to reread every file in the playlist. The userPlaylist field is
 * the shared state: it must be set before the add, move and edit methods run, because they place
 * tracks in it.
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
import com.tagtraum.macos.music.Application;
import com.tagtraum.macos.music.Artwork;
import com.tagtraum.macos.music.FileTrack;
import com.tagtraum.macos.music.FolderPlaylist;
import com.tagtraum.macos.music.Playlist;
import com.tagtraum.macos.music.Track;
import com.tagtraum.macos.music.UserPlaylist;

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
 * Updates the Music app library with the changes made by SongKong.
 */
public class OSXUpdateMusicWithChanges  extends UpdateItunesWithChanges
{
    //Created once the library model has been created
    private UserPlaylist userPlaylist = null;



    /**
     * Returns null until updateItunes has created the playlist, and otherwise the playlist name
     * with a null name turned into an empty string.
     */
    @Override
    public String getPlaylistName()
    {
        // userPlaylist is only assigned in updateItunes, so it stays null when that method was
        // skipped for preview or when updating is disabled.
        if(userPlaylist==null)
        {
            return null;
        }
        else
        {
            return Strings.nullToEmpty(userPlaylist.getName());
        }
    }


    /**
     * Does no setup of its own; the playlist is created later, in updateItunes, once the library
     * model is ready.
     */
    OSXUpdateMusicWithChanges()
    {

    }



    /**
     * Find the existing songkong folder playlist, or create it if it doesn't exist
     *
     * @return the songkong folder playlist
     */
    private FolderPlaylist getPlayListFolder()
    {
        //app
        Application app = Application.getInstance();

        //SongKong playlists
        Playlist[] songKongPlaylists = app.getPlaylists();

        // Scans every top-level playlist for one named exactly "songkong" (case-sensitive), so
        // later runs reuse the same folder instead of creating another.
        for(Playlist next:songKongPlaylists)
        {
            if(next.getName().equals("songkong"))
            {
                return next.cast(FolderPlaylist.class);
            }
        }

        // make returns a plain Object, so the instanceof check guards the cast; if the result is
        // not a FolderPlaylist, null is returned to the caller.
        Object songkongPlaylist = app.make(FolderPlaylist.class);
        if(songkongPlaylist instanceof FolderPlaylist)
        {
            ((FolderPlaylist) songkongPlaylist).setName("songkong");
            return  (FolderPlaylist)songkongPlaylist;
        }

        return null;



    }

     /**
     * Create a Music app playlist for logging additions/amendment
     * @return the Music app playlist
     */
    private UserPlaylist createUserPlaylist()
    {
        FolderPlaylist songkongPlaylistFolder = getPlayListFolder();
        // The pattern keeps only minute resolution and uses hour 1-24 ("kk"), so two runs started
        // in the same minute produce the same playlist name.
        SimpleDateFormat sdf       = new SimpleDateFormat ("yyyy-MM-dd kk:mm");
        String playlistname        = "SongKong:"+ sdf.format(new Date());

         Application app = Application.getInstance();
         // Creates the new user playlist as a child of the songkong folder returned above.
         Reference reference = app.make(UserPlaylist.CLASS, songkongPlaylistFolder, null);

        UserPlaylist userPlaylist = reference.cast(UserPlaylist.class);

        userPlaylist.setName(playlistname);

        return userPlaylist;
    }

    /**
     * Main run method
     *
     * @throws Exception
     */
    @Override
    public void analyseFiles() throws Exception
    {
        // Used to filter out files whose type the Music app cannot take; those are only counted
        // and logged.
        ITunesFileType iTunesFileType = new ITunesFileType();

        Session hibernateSession         = null;
        try
        {
            // One transaction stays open for the whole consumer loop, and processEachITunesSong
            // uses it to load Song records.
            hibernateSession = HibernateUtil.beginTransaction();

            // Consumer loop over the queue that other code fills; a poison-pill album is its
            // normal exit, and an exception is the only other one.
            while(true)
            {
                if(!iTunesSongs.isEmpty())
                {
                    ITunesAlbum nextAlbum = iTunesSongs.poll();
                    // The poison pill marks that no more albums will be produced, so the loop
                    // stops here without processing it.
                    if (nextAlbum.isPoisonPill())
                    {
                        break;
                    }

                    // Songs missing from the library are collected per album so they can be added
                    // to Music in a single batch call.
                    List<ITunesSong> newSongs = new ArrayList<>();

                    //Just Process Album
                    for(ITunesSong next:nextAlbum.getITunesSongs())
                    {
                        File originalFile        = new File(next.getOriginalName());

                        //Skip files the Music app doesn't support
                        if(!iTunesFileType.accept(originalFile))
                        {
                            // Skipped files are still counted as updated so the progress bar can
                            // reach its total.
                            MainWindow.logger.warning("Ignoring, not Music app supported:" + originalFile.getAbsolutePath().toLowerCase());
                            Counters.getITunesModelUpdated().increment();
                            SongKong.refreshProgress(10);
                        }
                        else
                        {
                            processEachITunesSong(hibernateSession, next, newSongs);
                        }
                    }
                    // Runs once per album, after every song in it has been classified, and adds
                    // the collected new songs as one batch.
                    addNewTrack(newSongs);
                }
                //No songs to process
                else
                {
                    // When the queue is empty, polls again after five seconds rather than
                    // spinning.
                    Thread.sleep(5000);
                }
            }
        }
        finally
        {
            //ends the session by committing the transaction it must be open
            if (hibernateSession.isOpen())
            {
                // Commits whatever the loop wrote, whether it ended through the poison pill or an
                // exception.
                hibernateSession.getTransaction().commit();
                HibernateUtil.closeSession(hibernateSession);
            }
        }
    }

    /**
     * Finds the library track for one song by its lowercased current path, or failing that by its
     * original location, then routes it to edit, move, new or delete.
     */
    protected void processEachITunesSong(Session session,ITunesSong next,List<ITunesSong> newSongs ){
        String newFilename       = next.getFilename();
        File originalFile        = new File(next.getOriginalName());
        File savedFile           = new File(newFilename);

        //See if this file exists in the Music Library
        ITunesTrack itunesTrack = ITunesModelCreator.findIITunesTrackByLocation(originalFile.getAbsolutePath().toLowerCase());

        //Not found, try the original location
        if (itunesTrack == null)
        {
            // Fallback lookup by original location; if userCancelBecauseAlreadyAdded returns true,
            // the song is dropped without any further action.
            itunesTrack = ITunesModelCreator.findIITunesTrackByOriginalLocation(originalFile.getAbsolutePath().toLowerCase());
            if(userCancelBecauseAlreadyAdded(itunesTrack))
            {
                return;
            }
        }

        //Not to be deleted from iTunes
        if(!next.isDelete())
        {
            //Exists in iTunes
            if (itunesTrack != null)
            {
                MainWindow.logger.info("Track found in Music app Database:" + originalFile.getAbsolutePath());
                // Loads the song's database record by record number so its fields can be copied
                // onto the library track.
                Song song = SongCache.getSongFromDatabase(session,next.getRecNo());
                //File not moved, so just edited
                if (originalFile.equals(savedFile))
                {
                    // An unchanged path means the file was edited in place, so only the existing
                    // library track is updated.
                    addEditedTrack(newFilename, itunesTrack, song);
                }
                //File has been moved
                else
                {
                    addMovedTrack(newFilename, itunesTrack, song);
                }
            }
            //Not in the Music app library, so add as new
            else
            {
                MainWindow.logger.warning("Track not found in Music app Database:" + originalFile.getAbsolutePath());
                // Deferred: addNewTrack adds these in one batch after the whole album has been
                // classified.
                newSongs.add(next);
            }
        }
        else
        {
            //Only delete if it is in iTunes
            if (itunesTrack != null)
            {
                // A song flagged for deletion that has no library track is ignored; nothing needs
                // to be removed.
                addDeletedTrack(newFilename, itunesTrack);
            }
        }

    }


    /**
     *
     * @return the playlist containing the new tracks
     * @throws Exception
     */
    @Override
    public String updateItunes() throws Exception
    {
        // Entry point; returns the playlist name, or an empty string when the update is not run.
        MainWindow.logger.warning("**** Update Music app, waiting for model creation");
        // Runs only outside preview mode and when updating the Music app is enabled in
        // preferences.
        if(!UserPreferences.getInstance().isPreview() && GeneralPreferences.getInstance().isUpdateItunes())
        {
            //Wait for the library model to be created
            ITunesTask.getCountDownLatch().await();

            MainWindow.logger.warning("**** Update Music app. model created");
            try
            {
                // Order matters: the playlist must exist before analyseFiles adds or duplicates
                // tracks into it, and refreshTracks reads that playlist's tracks afterwards.
                userPlaylist = createUserPlaylist();
                analyseFiles();
                refreshTracks();

                String playlistname = userPlaylist.getName();
                MainWindow.logger.warning("**** Update Music app:Completed:Playlist:" + playlistname);
                return playlistname;
            }
            catch(IOException ioe)
            {
                Errors.addError("*** Unable to run Music app update IOException:" + ioe.getMessage());
                MainWindow.logger.log(Level.SEVERE, "*** Unable to run Music app update IOException:" + ioe.getMessage(), ioe);
                // After the failure is recorded in Errors and the log, it is rethrown as a plain
                // Exception that carries only the message.
                throw new Exception(ioe.getMessage());
            }
            catch (Exception e)
            {
                Errors.addError("*** Unable to run Music app update:" + e.getMessage());
                MainWindow.logger.log(Level.SEVERE, "*** Unable to run Music app update:" + e.getMessage(), e);
                throw new Exception(e.getMessage());
            }
        }
        else
        {
            return "";
        }
    }




    /**
     * Adds files not found in the Music app library to the library and the SongKong playlist
     */
    @Override
    protected boolean addNewTrack(List<ITunesSong> newSongs)
    {
        // Adds an album's missing files to Music in one call, then records a database row for each
        // returned file track not already known by persistent id.
        Session hibernateSession         = null;

        FileTrack fileTrack = null;
        Track[] tracks      = null;
        try
        {
            hibernateSession = HibernateUtil.beginTransaction();
            Application app = Application.getInstance();

            List<JaplScriptFile> newFiles = new ArrayList<>();

            for(ITunesSong next:newSongs)
            {
                newFiles.add(new JaplScriptFile(Paths.get(next.getFilename())));
            }

            JaplScriptFile [] musicFiles = newFiles.toArray(new JaplScriptFile[newFiles.size()]);

            // The files are added straight into the SongKong user playlist; the returned array is
            // read by index in the same order as newSongs.
            tracks = app.add(musicFiles, userPlaylist);

            //Give the Music app time to finish adding
            Thread.sleep(1000);

            // Pairs tracks[i] with newSongs.get(i); this relies on the returned array matching the
            // order of the submitted files.
            for(int i=0;i<tracks.length;i++)
            {
                Track track = tracks[i];
                ITunesSong iTunesSong = newSongs.get(i);
                fileTrack = null;

                if(track !=null)
                {
                    // Only file-backed tracks are handled; for any other kind of track fileTrack
                    // stays null and only the counters below change.
                    if (track.isInstanceOf(FileTrack.CLASS))
                    {
                        fileTrack = track.cast(FileTrack.class);
                    }
                }

                if(fileTrack != null)
                {
                    //Update the the library track
                    if(iTunesSong.getFilename().toLowerCase().endsWith(".wav"))
                    {
                        //Need to give some time for the update
                        Thread.sleep(1000);
                        // WAV songs get their fields written directly onto the library track after
                        // an extra one-second pause; for other formats no fields are written here.
                        Song song = SongCache.getSongFromDatabase(hibernateSession, iTunesSong.getRecNo());
                        updateITunesLibTrackFromSong(hibernateSession, fileTrack, song);
                    }

                    String name        = fileTrack.getName();
                    String persistentId = fileTrack.getPersistentId();
                    int    databaseId      = fileTrack.getDatabaseId();
                    int    id               = fileTrack.getId();
                    String location         = fileTrack.getLocation().getPath().toString();
                    // If the location Music reports differs from the file that was submitted,
                    // Music stored the file elsewhere, and that is counted as a copy-files case; a
                    // match is counted as the opposite.
                    if(!newSongs.get(i).getFilename().equals(location))
                    {
                        ITunesConfig.getInstance().incIsCopyFilesCounter();
                    }
                    else
                    {
                        ITunesConfig.getInstance().incIsNotCopyFilesCounter();
                    }

                    // A row is saved only when no ITunesTrack with this persistent id exists,
                    // which prevents duplicate rows for the same library track.
                    ITunesTrack dbItunesTrack = ITunesModelCreator.findOSXIITunesTrackByPersistentId(persistentId);
                    if (dbItunesTrack == null)
                    {
                        // Paths are stored lowercased to match the lowercased lookups in
                        // processEachITunesSong.
                        ITunesTrack itt = new ITunesTrack(ITunesModelCreator.iTunesDbCreationCounter.intValue(), name, iTunesSong.getFilename().toLowerCase(), location.toLowerCase(), persistentId);
                        OSXITunesModelCreator.updateModelWithNewRecord(name, location, persistentId, databaseId, id);
                        Counters.getITunesModelCreated().increment();
                        // The bar's maximum is raised to the running count, so the created-model
                        // bar grows as tracks are added.
                        Counters.getITunesModelCreated().getBar().setMaximum(Counters.getITunesModelCreated().getCount());
                        hibernateSession.save(itt);
                    }
                }
                //Always count the track so that progress reaches 100%
                Counters.getITunesModelUpdated().increment();
                // Each returned track increments both the updated and newly-added counters, even
                // when it was not a file track.
                SongKong.refreshProgress(10);

                //Count as newly added
                Counters.getITunesNewlyAdded().increment();
                SongKong.refreshProgress(16);
            }
        }
        catch (Exception e)
        {
            // The message names the parent folder of the first song, which is the album's folder
            // because each call covers one album.
            Errors.addError("Problem  adding new tracks from " + Paths.get(newSongs.get(0).getFilename()).getParent() + " to Music app because " + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Problem  adding new tracks from " + Paths.get(newSongs.get(0).getFilename()).getParent() + " to Music app because " + e.getMessage(), e);
            return false;
        }
        finally
        {
            // Commits the rows saved before any failure; the catch block only reports and returns
            // false.
            hibernateSession.getTransaction().commit();
            HibernateUtil.closeSession(hibernateSession);
        }
        return true;
    }

    /**
     * Process an existing track that exists in iTunes but has been moved (and potentially changed within that move)
     */
    @Override
    protected boolean addMovedTrack(String newFilename, ITunesTrack itunesTrackInfo, Song song)
    {
        // Puts an existing library track that was moved into the SongKong playlist, copies the
        // song's fields onto it, and stores its new lowercased location in the database.
        MainWindow.logger.warning("Started:" + newFilename);

        Session hibernateSession = null;

        try
        {
            hibernateSession = HibernateUtil.beginTransaction();
            Application app = Application.getInstance();

            // The track is looked up by its persistent id, so the search still works after the
            // file has moved.
            FileTrack movedTrack = findExistingTrackInLibrary(itunesTrackInfo);

            //Add the existing track to the SongKong playlist
            if(movedTrack != null)
            {
                // Duplicating into the playlist places the existing library track in the SongKong
                // playlist.
                app.duplicate(movedTrack,userPlaylist);

                Counters.getITunesModelUpdated().increment();
                SongKong.refreshProgress(10);
                Counters.getITunesSongUpdated().increment();
                SongKong.refreshProgress(17);

                //Then update fields
                updateITunesLibTrackFromSong(hibernateSession, movedTrack, song);

                //Record the new location in the database
                itunesTrackInfo.setLocation(newFilename.toLowerCase());
                // The updated location is committed here, inside the found-track branch.
                hibernateSession.update(itunesTrackInfo);
                hibernateSession.getTransaction().commit();
            }
            else
            {
                // If the track is no longer in the library, the file is added fresh at its new
                // path; no counters or database rows change on this path.
                JaplScriptFile [] musicFiles = {new JaplScriptFile(Paths.get(newFilename))};
                app.add(musicFiles,userPlaylist);
            }
        }
        catch (Exception e)
        {
            Errors.addError("Unable to update track " + newFilename + " in Music app because " + e.getMessage());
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
     * Same steps as addMovedTrack but without touching the database location; returns false when
     * the track can no longer be found by persistent id.
     */
    @Override
    protected boolean addEditedTrack(String filename, ITunesTrack itunesTrackInfo,Song song)
    {
        MainWindow.logger.warning("Started:" + filename);
        Session hibernateSession = null;

        try
        {
            hibernateSession = HibernateUtil.beginTransaction();
            FileTrack editedTrack = findExistingTrackInLibrary(itunesTrackInfo);

            if(editedTrack != null)
            {
                Application app = Application.getInstance();

                //Add the existing track to the SongKong playlist
                app.duplicate(editedTrack,userPlaylist);

                Counters.getITunesModelUpdated().increment();
                SongKong.refreshProgress(10);
                Counters.getITunesSongUpdated().increment();
                SongKong.refreshProgress(17);

                //Then update fields
                updateITunesLibTrackFromSong(hibernateSession, editedTrack, song);
            }
            else
            {
                // A missing library track returns false without advancing any progress counters.
                return false;
            }
        }
        catch (Exception e)
        {
            Errors.addError("Unable to update track " + filename + " in Music app because " + e.getMessage());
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
     * Delete track from the Music app library and from the database
     */
    @Override
    protected boolean addDeletedTrack(String filename, ITunesTrack itunesTrackInfo)
    {
        // Removes the track from the Music library if it is found, then always deletes the
        // database row and commits.
        MainWindow.logger.warning("Started:" + filename);
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();

            FileTrack track = findExistingTrackInLibrary(itunesTrackInfo);
            if(track != null)
            {
                Application app = Application.getInstance();
                app.delete(track);
            }
            // The row is deleted even if the library track was not found, so a stale row does not
            // keep matching later lookups.
            session.delete(itunesTrackInfo);
            session.getTransaction().commit();
            Counters.getITunesModelUpdated().increment();
            SongKong.refreshProgress(10);
        }
        catch (Exception e)
        {
            Errors.addError("Unable to delete Music App track:" + filename + ":" + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Unable to delete Music App track:" + filename + ":" + e.getMessage(), e);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return true;
    }

    /**
     *  Find the existing track in the library by its persistent id
     */
    protected FileTrack findExistingTrackInLibrary(ITunesTrack itunesTrackInfo)
    {
        Application app = Application.getInstance();
        // Searches the first playlist returned by the app, used here as the whole library, rather
        // than the SongKong playlist.
        Playlist globalPlaylist = app.getPlaylist(0);

        // Filters tracks with an AppleScript whose-clause on persistent ID; if several match, only
        // the first is used.
        Track[] tracks = globalPlaylist.getTracks("persistent ID = \"" + itunesTrackInfo.getPersistent()+"\"");
        if(tracks != null && tracks.length > 0)
        {
            if (tracks[0].isInstanceOf(FileTrack.CLASS))
            {
                return tracks[0].cast(FileTrack.class);
            }
        }
        return null;
    }

    /**
     * Refresh each track in the SongKong playlist
     */
    private void refreshTracks()
    {
        // Asks Music to refresh each file track in the SongKong playlist so that it rereads the
        // file's tags; errors are recorded and the method returns without rethrowing.
        MainWindow.logger.warning("Started:refresh");
        com.tagtraum.japlscript.execution.Session session = null;
        try
        {
            // The japlscript session opened here is committed in finally, even after a failure.
            session = com.tagtraum.japlscript.execution.Session.startSession();
            FileTrack[] fileTracks = userPlaylist.getFileTracks();
            for (FileTrack next : fileTracks)
            {
                Application.getInstance().refresh(next);
            }
        }
        catch (Exception e)
        {
            Errors.addError("Unable to refresh Music app tracks:" + e.getMessage());
            MainWindow.logger.log(Level.WARNING, "Unable to refresh Music App tracks:" + e.getMessage(), e);
            return;
        }
        finally
        {
            if(session!=null)
            {
                session.commit();
            }
        }
    }

    /**
     * Update library track with details from song
     */
    private void updateITunesLibTrackFromSong(Session hibernateSession, FileTrack fileTrack, Song song)
    {
        com.tagtraum.japlscript.execution.Session session = null;

        try
        {
            // Fields are written only for WAV songs; a null song or any other format leaves the
            // track unchanged.
            if(song != null && song.isWav())
            {
                session = com.tagtraum.japlscript.execution.Session.startSession();

                String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
                fileTrack.setName(title);
                String artist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
                fileTrack.setArtist(artist);
                String artistSort = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST_SORT);
                fileTrack.setSortArtist(artistSort);
                String album = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
                fileTrack.setAlbum(album);
                String albumArtist = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
                fileTrack.setAlbumArtist(albumArtist);
                String albumArtistSort = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST_SORT);
                fileTrack.setSortAlbumArtist(albumArtistSort);
                String genre = song.getFieldValueOrEmptyString(SongFieldKey.GENRE);
                fileTrack.setGenre(genre);
                String movement = song.getFieldValueOrEmptyString(SongFieldKey.MOVEMENT);
                fileTrack.setMovement(movement);
                String work = song.getFieldValueOrEmptyString(SongFieldKey.WORK);
                fileTrack.setWork(work);
                String composer = song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER);//Separate multiple values
                // Multiple composer values are joined with NUL characters, which are replaced for
                // display: "A\0B" becomes "A; B".
                fileTrack.setComposer(composer.replace("\0", "; "));
                String composerSort = song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER_SORT);
                fileTrack.setSortComposer(composerSort.replace("\0", "; "));
                // Each numeric field falls back to -1 when the song has no parseable value, so an
                // old value on the track is overwritten rather than kept.
                Integer bpm          = song.getFieldValueAsInt(SongFieldKey.BPM);
                if(bpm!=null)
                {
                    fileTrack.setBpm(bpm);
                }
                else
                {
                    fileTrack.setBpm(-1);
                }
                Integer trackNumber          = song.getFieldValueAsInt(SongFieldKey.TRACK);
                if(trackNumber!=null)
                {
                    fileTrack.setTrackNumber(trackNumber);
                }
                else
                {
                    fileTrack.setTrackNumber(-1);
                }
                Integer trackCount          = song.getFieldValueAsInt(SongFieldKey.TRACK_TOTAL);
                if(trackCount!=null)
                {
                    fileTrack.setTrackCount(trackCount);
                }
                else
                {
                    fileTrack.setTrackCount(-1);
                }
                Integer discNumber          = song.getFieldValueAsInt(SongFieldKey.DISC_NO);
                if(discNumber!=null)
                {
                    fileTrack.setDiscNumber(discNumber);
                }
                else
                {
                    fileTrack.setDiscNumber(-1);
                }
                Integer discCount          = song.getFieldValueAsInt(SongFieldKey.DISC_TOTAL);
                if(discCount!=null)
                {
                    fileTrack.setDiscCount(discCount);
                }
                else
                {
                    fileTrack.setDiscCount(-1);
                }
                Integer movementNumber          = song.getFieldValueAsInt(SongFieldKey.MOVEMENT_NO);
                if(movementNumber!=null)
                {
                    fileTrack.setMovementNumber(movementNumber);
                }
                else
                {
                    fileTrack.setMovementNumber(-1);
                }
                Integer movementCount          = song.getFieldValueAsInt(SongFieldKey.MOVEMENT_TOTAL);
                if(movementCount!=null)
                {
                    fileTrack.setMovementCount(movementCount);
                }
                else
                {
                    fileTrack.setMovementCount(-1);
                }
                String year = song.getFieldValueOrEmptyString(SongFieldKey.YEAR);
                if(!Strings.isNullOrEmpty(year))
                {
                    // Only the first four characters are used: "1999-05-01" sets 1999, "99" is too
                    // short and "abcd" fails to parse, and both leave the year unchanged; an empty
                    // year sets -1.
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
                            //Year not numeric, leave it unchanged
                        }
                    }
                }
                else
                {
                    fileTrack.setYear(-1);
                }
                // Only the exact value "1" marks a compilation; any other value, including empty,
                // clears the flag.
                if (song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("1"))
                {
                    fileTrack.setCompilation(Boolean.TRUE);
                }
                else
                {
                    fileTrack.setCompilation(Boolean.FALSE);
                }
                // Front-cover artwork is added as the last step, within the same japlscript
                // session.
                addArtworkToCurrentTrack(hibernateSession, song, fileTrack);
            }
        }
        catch (Exception ex)
        {
            Errors.addError("Problem with Music App wav writing for " + song.getFilename() + ex.getMessage());
            MainWindow.logger.log(java.util.logging.Level.SEVERE, "Problem with Music App wav writing for " + song.getFilename()+":" + ex.getMessage(), ex);
            return;
        }
        finally
        {
            if(session!=null)
            {
                session.commit();
            }
        }
    }


    /**
     * Picks the first cover art whose type is front cover, loads its image bytes from the image
     * cache, and writes them into a new artwork slot on the track; nothing happens when there is
     * no front cover.
     */
    public void addArtworkToCurrentTrack(Session hibernateSession, Song song, FileTrack track) throws IOException
    {
        CoverArt albumCover = null;
        for(CoverArt coverArt:song.getCoverArts())
        {
            if(coverArt.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
            {
                albumCover=coverArt;
                break;
            }
        }
        if(albumCover != null)
        {
            // Image bytes are not held on the CoverArt itself; they are fetched from the image
            // cache using its data key.
            CoverImage artworkImage = ImageCache.findImageByDataKey(hibernateSession, albumCover.getDataKey());

            //Add after any existing artwork
            int addIndex = track.countArtworks();
            // Index equals the current count, so the new artwork follows any existing ones: with
            // two artworks already on the track, it is written at index 2.
            Artwork newArtwork = track.getArtwork(addIndex);

            // Wraps the raw image bytes as a Tdta tied to the artwork's application reference,
            // then casts it to Picture, which is the type setData is given here.
            Tdta tdta = new Tdta(artworkImage.getImageData(), newArtwork.getApplicationReference());
            newArtwork.setData(tdta.cast(Picture.class));
        }
    }
}
