/*
 * Pushes SongKong's queued file changes into a Windows iTunes library through the iTunes
 * automation interfaces, keeping the local ITunesTrack database records in step. updateItunes
 * waits for the iTunes model to be built and starts iTunes. It then runs analyseFiles, which
 * drains the iTunesSongs queue album by album until a poison pill arrives. Each song is sorted as
 * unsupported, deleted, edited in place, moved, or new, and handed to the matching add*Track
 * method. Kept tracks go into a dated playlist that is created lazily and whose tracks
 * refreshTracks then re-reads from disk. The itunes, playlist and playlistname fields are shared
 * state, so updateItunes must set them up before the other methods run.
 */
package com.bravaza.songkong.ituneshelper;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.itunes.ClassFactory;
import com.bravaza.songkong.itunes.IITFileOrCDTrack;
import com.bravaza.songkong.itunes.IITOperationStatus;
import com.bravaza.songkong.itunes.IITPlaylist;
import com.bravaza.songkong.itunes.IITTrack;
import com.bravaza.songkong.itunes.IITTrackCollection;
import com.bravaza.songkong.itunes.IITUserPlaylist;
import com.bravaza.songkong.itunes.ITTrackKind;
import com.bravaza.songkong.itunes.IiTunes;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.hibernate.Session;

/**
 * Windows variant of UpdateItunesWithChanges; the add*Track overrides are called from its own
 * analyseFiles loop and use the itunes handle opened by updateItunes.
 */
public class WindowsUpdateItunesWithChanges extends UpdateItunesWithChanges
{

    /**
     * iTunes object
     */
    private IiTunes itunes;
    /**
     * Playlist receiving every kept track in the current run; analyseFiles creates it before the
     * first edited, moved or new track is handled, and addNewTrack, addEditedTrack and
     * addMovedTrack use it without checking for null.
     */
    private IITUserPlaylist playlist;
    /**
     * Name iTunes reports for the playlist; stays null until a playlist is created in this
     * instance.
     */
    private String playlistname;

    @Override
    public String getPlaylistName()
    {
        // A run that created no playlist yields an empty string rather than null.
        return Strings.nullToEmpty(playlistname);
    }
    /**
     * Contruct
     */
    WindowsUpdateItunesWithChanges()
    {
        //Do nothing
    }

    /**
     * Create Itunes
     */
    private void initItunes() throws Exception
    {
        try
        {
            MainWindow.logger.warning(">>Update iTunes:init iTunes");
            // A NullPointerException from this factory call is treated as iTunes being absent.
            itunes = ClassFactory.createiTunesApp();
        }
        /**
         * Probably iTunes isn't installed on this computer, we don't want to do this task again,
         * so switch off
         */
        catch (NullPointerException npe)
        {
            MainWindow.logger.warning(">>iTunes cannot be found, is it installed on this computer ?");
            // The preference is persisted off before rethrowing, and the rethrown plain Exception
            // makes updateItunes stop before touching the queue.
            GeneralPreferences.getInstance().setUpdateItunes(false);
            throw new Exception("iTunes cannot be found, is it installed on this computer ?");
        }
    }

    /**
     * Update itunes, this needs to rely on the iTunesModelThread having processed all the files first so we have
     * model available.
     */
    @Override
    public String updateItunes() throws Exception
    {
        MainWindow.logger.warning("----Update iTunes, waiting for model creation");
        // Runs when not in preview mode, or in preview mode only if the update-iTunes preference
        // is on; with preview on and that preference off nothing happens and "" is returned.
        if (!UserPreferences.getInstance().isPreview() || GeneralPreferences.getInstance().isUpdateItunes() )
        {
            // Blocks until ITunesTask's latch reaches zero, because the ITunesModelCreator lookups
            // in analyseFiles need the finished model; initItunes sits outside the try, so if it
            // throws, the finally below does not run and the exception reaches the caller.
            ITunesTask.getCountDownLatch().await();

            MainWindow.logger.warning("----Update iTunes. model created");
            initItunes();
            try
            {
                //Initialise so reset
                playlist= null;

                // analyseFiles must finish first, since refreshTracks walks the playlist it
                // filled; any exception from either is logged and recorded as a warning, and the
                // method then falls through to return "".
                analyseFiles();
                refreshTracks();

                MainWindow.logger.warning("----Update iTunes:Completed:"+playlistname);
                return playlistname;
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, "--Unable to run iTunes update:" + ex.getMessage(), ex);
                Errors.addWarning("Unable to run iTunes update:" + ex.getMessage());
            }
            finally
            {
                //Close iTunes
                itunes.quit();
            }
        }
        // Reached when the update was skipped or failed.
        return "";
    }

    /**
     * Copy Files in the iTunesSongs Queue
     *
     * @throws Exception
     */
    @Override
    public void analyseFiles() throws Exception
    {
        // Filter applied to the original path, deciding which files iTunes can take at all.
        ITunesFileType iTunesFileType = new ITunesFileType();
        Song song = null;
        Session session = null;

        try
        {
            // One transaction serves all song lookups in the loop; the finally commits and closes
            // it even when an exception or a user cancel ends the loop.
            session = HibernateUtil.beginTransaction();
            MainWindow.logger.severe("iTunes Starting QueueSize:" + iTunesSongs.size());

            ITunesAlbum nextAlbum;
            // Never blocks on the queue: when it is empty the thread sleeps five seconds and
            // checks again. The loop ends only on a poison-pill album or a user cancel, so the
            // producer must eventually enqueue a poison pill.
            while (true)
            {
                if (!iTunesSongs.isEmpty())
                {
                    nextAlbum = iTunesSongs.poll();

                    //End of Queue
                    if (nextAlbum.isPoisonPill())
                    {
                        break;
                    }

                    // New files are buffered per album and added only after every other song of
                    // that album has been handled.
                    List<ITunesSong> newSongs = new ArrayList<ITunesSong>();

                    //Store Track and Discs
                    for (ITunesSong next : nextAlbum.getITunesSongs())
                    {
                        String filename = next.getFilename();
                        // The original path is where iTunes knew the file; filename is where it is
                        // now. Equal paths mean an in-place edit, and different paths mean the
                        // file was moved or renamed.
                        File originalFile = new File(next.getOriginalName());
                        File savedFile = new File(filename);

                        //Can't do anything with this, probably more obscure file-format thats iTunes doesn't support
                        if (!iTunesFileType.accept(originalFile))
                        {
                            // Unsupported files are still counted as model-updated and refresh
                            // progress, so they are counted as processed.
                            MainWindow.logger.warning("Ignoring, not iTunes supported:" + originalFile.getAbsolutePath().toLowerCase());
                            Counters.getITunesModelUpdated().increment();
                            SongKong.refreshProgress(10);
                            continue;
                        }

                        // Record looked up by its record number and passed to the edited and moved
                        // handlers for copying tags.
                        song = SongCache.getSongFromDatabase(session, next.getRecNo());
                        
                        //Does this file exist within the existing iTunes library
                        ITunesTrack iTunesTrack = ITunesModelCreator.findIITunesTrackByLocation(originalFile.getAbsolutePath().toLowerCase());
                        if (iTunesTrack == null)
                        {
                            iTunesTrack = ITunesModelCreator.findIITunesTrackByOriginalLocation(originalFile.getAbsolutePath().toLowerCase());
                            if (userCancelBecauseAlreadyAdded(iTunesTrack))
                            {
                                return;
                            }
                        }
                        //We don't need to care if it doesn't exist

                        //Deleting track
                        if (next.isDelete())
                        {
                            if (iTunesTrack != null)
                            {
                                addDeletedTrack(filename, iTunesTrack);
                            }
                            continue;
                        }

                        //Track can be added
                        if (playlist == null)
                        {
                            // The playlist is created only on the first track that will be kept;
                            // new String copies the name returned by iTunes.
                            playlist = createPlaylist(getPlayListFolder());
                            playlistname = new String(playlist.name());
                        }

                        //Track previously added
                        if (iTunesTrack != null)
                        {
                            MainWindow.logger.info("Track found in Itunes Database:" + originalFile.getAbsolutePath());
                            // File.equals compares the abstract paths, which on Windows ignores
                            // case, so a change in letter case alone still counts as an edit
                            // rather than a move.
                            if (originalFile.equals(savedFile))
                            {
                                addEditedTrack(filename, iTunesTrack, song);
                            }
                            else
                            {
                                addMovedTrack(filename, iTunesTrack, song);
                            }
                        }
                        //Track has been Added
                        else
                        {
                            MainWindow.logger.severe("Track not found in Itunes Database:" + originalFile.getAbsolutePath());
                            newSongs.add(next);
                        }
                    }
                    //Can safely add all in one go with no overlap???
                    for (ITunesSong iTunesSong : newSongs)
                    {
                        // Each song goes through the single-song addNewTrack; its boolean result
                        // is not checked here.
                        addNewTrack(iTunesSong);
                    }
                }
                else
                {
                    Thread.sleep(5000);
                    continue;
                }
            }
        }
        finally
        {
            // Commits whatever this session did before closing, including after a failure partway
            // through the queue.
            if (session.isOpen())
            {
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
            }
        }
    }

    /**
     * Log that iTunes update is quitting
     */
    private void quit()
    {
        // Only writes a log line; closing iTunes is done by itunes.quit() in updateItunes.
        MainWindow.logger.warning("**** Update iTunes:quit ITunes");
    }

    /**
     * Create Playlist for the added/edited songs
     *
     * @return
     */
    private IITUserPlaylist createPlaylist(IITUserPlaylist playlistFolder) throws IOException
    {
        // kk is the hour of the day from 1 to 24 and there are no seconds, so two playlists made
        // within the same minute get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        String playlistName = "SongKong:" + sdf.format(new Date());
        IITPlaylist playlistobj = playlistFolder.createPlaylist(playlistName);
        if (playlistobj != null)
        {
            // Converts the new playlist to the user-playlist interface; null is returned when the
            // folder call gave no playlist.
            return playlistobj.queryInterface(IITUserPlaylist.class);
        }
        else
        {
            return null;
        }
    }

    /**
     * Add to iTunes Library and to Playlist, a list of new songs to add
     * @param newSongs
     * @return
     */
    @Override
    protected boolean addNewTrack(List<ITunesSong> newSongs)
    {
        // Delegates song by song and reports true no matter how each single add turned out.
        for (ITunesSong next : newSongs)
            addNewTrack(next);
        return true;
    }


    /**
     * Add to iTunes Library and to Playlist
     *
     * @param iTunesSong new song to add
     * @return
     */
    private boolean addNewTrack(ITunesSong iTunesSong)
    {
        Session session = null;
        String filename = iTunesSong.getFilename();

        try
        {
            session = HibernateUtil.beginTransaction();

            MainWindow.logger.info("Adding as new track:" + filename);
            // Adding through the playlist puts the file both into the library and into this run's
            // playlist, and returns a status object to poll.
            IITOperationStatus opStatus = playlist.addFile(filename);

            //Wait until iTunes has finished adding the file
            while (opStatus.inProgress())
            {
            }

            if (opStatus.tracks().count() > 0)
            {
                // iTunes collections are 1-based, so item(1) is the first track, and only that
                // first track of the result is used.
                IITTrack track = opStatus.tracks().item(1);
                IITFileOrCDTrack fileTrack = track.queryInterface(IITFileOrCDTrack.class);

                // The iTunes persistent ID arrives as two 32-bit halves; together they are the key
                // used to check whether the model already holds this track.
                int low = itunes.itObjectPersistentIDLow(fileTrack);
                int high = itunes.itObjectPersistentIDHigh(fileTrack);

                ITunesTrack knownTrack = ITunesModelCreator.findWindowsIITunesTrackByPersistentId(low, high);
                // Unknown track: a new ITunesTrack row is saved with the current creation counter,
                // the iTunes name, the added filename and the iTunes location (both lowercased)
                // and the two ID halves. WAV tags are copied next, and only this branch commits.
                if (knownTrack == null)
                {
                    ITunesTrack itt = new ITunesTrack(ITunesModelCreator.iTunesDbCreationCounter.intValue(), fileTrack.name(), filename.toLowerCase(), fileTrack.location().toLowerCase(), low, high);
                    session.save(itt);

                    //Store in Database
                    Song song = SongCache.getSongFromDatabase(session, iTunesSong.getRecNo());
                    updateITunesLibTrackFromSong(song, fileTrack);
                    Counters.getITunesModelCreated().increment();
                    // The bar's maximum is set to the counter's own new count, so the created bar
                    // keeps pace with the counter as it grows.
                    Counters.getITunesModelCreated().getBar().setMaximum(Counters.getITunesModelCreated().getCount());
                    session.getTransaction().commit();
                    Counters.getITunesModelUpdated().increment();
                    SongKong.refreshProgress(10);
                    Counters.getITunesNewlyAdded().increment();
                    SongKong.refreshProgress(16);
                    return true;
                }
                else
                {
                    // Track already in the model: it is counted as an update and nothing is
                    // written to the database.
                    Counters.getITunesModelUpdated().increment();
                    SongKong.refreshProgress(10);
                    Counters.getITunesSongUpdated().increment();
                    SongKong.refreshProgress(17);
                    return true;
                }
            }
            else //Unable to add - didn't generate exception ? Anyway we don't really care
            {
                // iTunes returned no track and no exception; reported as success without touching
                // any counter.
                return true;
            }
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Unable to add track:" + filename + "because:" + e.getMessage(), e);
        }
        finally
        {
            // The session is closed in every path; after the catch logs a failure the method
            // returns false.
            HibernateUtil.closeSession(session);
        }
        return false;
    }

    /**
     * Update the iTunesTrack (wav only) with the new tag value, in order to perform what we need to do essentially re-write
     * all the tags.
     * @param iTunesTrack
     */
    private void updateITunesLibTrackFromSong(Song song,IITFileOrCDTrack iTunesTrack)
    {
        // Only WAV songs are written. Each text field is set only when the song has a value, so
        // empty fields leave iTunes' existing value alone, and a null song is skipped.
        try
        {
            if (song != null && song.isWav())
            {
                String val;
                
                val = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.name(val);
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.artist(val);
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST_SORT);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.sortArtist(val);
                }                
                
                val = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.album(val);
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.albumArtist(val);
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST_SORT);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.sortAlbumArtist(val);
                }                  
                
                // Multiple values are stored with NUL separators and shown as "; " in iTunes, so
                // "A\0B" becomes "A; B".
                val = song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER).replace("\0", "; ");
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.composer(val);
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER_SORT).replace("\0", "; ");
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.sortComposer(val);
                }
                
                val = song.getFieldValueOrEmptyString(SongFieldKey.GENRE);
                if (!Strings.isNullOrEmpty(val))
                {
                    iTunesTrack.genre(val);
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.TRACK);
                if (!Strings.isNullOrEmpty(val))
                {
                    try
                    {
                        // Values that are not plain integers, such as "3/12", throw
                        // NumberFormatException and leave the iTunes field unchanged; disc, count
                        // and BPM fields below follow the same pattern.
                        int integerVal =  Integer.parseInt(val);
                        iTunesTrack.trackNumber(integerVal);
                    }
                    catch(NumberFormatException nfe)
                    {
                        ;
                    }
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.TRACK_TOTAL);
                if (!Strings.isNullOrEmpty(val))
                {
                    try
                    {
                        int integerVal =  Integer.parseInt(val);
                        iTunesTrack.trackCount(integerVal);
                    }
                    catch(NumberFormatException nfe)
                    {
                        ;
                    }
                }

                val = song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO);
                if (!Strings.isNullOrEmpty(val))
                {
                    try
                    {
                        int integerVal =  Integer.parseInt(val);
                        iTunesTrack.discNumber(integerVal);
                    }
                    catch(NumberFormatException nfe)
                    {
                        ;
                    }
                }

                 val = song.getFieldValueOrEmptyString(SongFieldKey.DISC_TOTAL);
                if (!Strings.isNullOrEmpty(val))
                {
                    try
                    {
                        int integerVal =  Integer.parseInt(val);
                        iTunesTrack.discCount(integerVal);
                    }
                    catch(NumberFormatException nfe)
                    {
                        ;
                    }
                }                
                
                val = song.getFieldValueOrEmptyString(SongFieldKey.BPM);
                if (!Strings.isNullOrEmpty(val))
                {
                    try
                    {
                        int integerVal =  Integer.parseInt(val);
                        iTunesTrack.bpm(integerVal);
                    }
                    catch(NumberFormatException nfe)
                    {
                        ;
                    }
                }
                
                val = song.getFieldValueOrEmptyString(SongFieldKey.YEAR);
                // Only the first four characters are parsed, so "1999-05-01" gives 1999; values
                // shorter than four characters are skipped.
                if (!Strings.isNullOrEmpty(val) && val.length()>=4)
                {
                    val = val.substring(0,4);
                    try
                    {
                        int integerVal =  Integer.parseInt(val);
                        iTunesTrack.year(integerVal);
                    }
                    catch(NumberFormatException nfe)
                    {
                        ;
                    }
                }

                // Unlike the other fields, compilation is always written: true only for exactly
                // "1", so an empty or any other value clears the flag.
                if (song.getFieldValueOrEmptyString(SongFieldKey.IS_COMPILATION).equals("1"))
                {
                    iTunesTrack.compilation(true);
                }
                else
                {
                    iTunesTrack.compilation(false);
                }
            }
        }
        catch(Exception ex)
        {
            // Any failure here is only logged, so the caller carries on adding the track to the
            // playlist.
            MainWindow.logger.log(Level.SEVERE,"Unable to update ItunesTrack "+song.getFilename()+":"+ex.getMessage(),ex);

        }
    }

    /**
      * Add a track that already exists in iTunes that we want to change the tags because ehave edited
      *
      * @param filename
      * @param itunesTrackInfo
      * @return
      */
     @Override
     protected boolean addEditedTrack(String filename, ITunesTrack itunesTrackInfo,Song song)
     {
         // itemByPersistentID takes the high half first, then the low half; it yields null when no
         // library track has that ID.
         IITTrack next = itunes.libraryPlaylist().tracks().itemByPersistentID(itunesTrackInfo.getPersistentHigh(), itunesTrackInfo.getPersistentLow());
         if (next != null)
         {
             MainWindow.logger.info("Found Match:" + next.name());
             ITTrackKind kind = next.kind();
             // Only file tracks can be viewed as IITFileOrCDTrack, which is needed for tag
             // writing.
             if (kind.equals(ITTrackKind.ITTrackKindFile))
             {
                 IITFileOrCDTrack nextTrack = next.queryInterface(IITFileOrCDTrack.class);
                 String name = nextTrack.name();
                 String location = nextTrack.location();
                 try
                 {
                    MainWindow.logger.finer("Edited:" + nextTrack.location() + " with Track Dbid:" + nextTrack.trackDatabaseID() + " and track id:" + nextTrack.trackID());
                     // The location is unchanged for an edit, so only tags are written and no
                     // database record changes.
                     updateITunesLibTrackFromSong(song,nextTrack);
                     playlist.addTrack(nextTrack);
                     Counters.getITunesModelUpdated().increment();
                     SongKong.refreshProgress(10);
                     Counters.getITunesSongUpdated().increment();
                     SongKong.refreshProgress(17);
                     return true;
                 }
                 catch (Exception e)
                 {
                     // After this exception the method reaches the final return false without
                     // counting the track as processed.
                     MainWindow.logger.log(Level.WARNING, "Unable to add edited track:" + name + ":" + location + "because:" + e.getMessage(), e);
                 }
             }
             else
             {
                 // A non-file track is counted as processed even though the result is false.
                 MainWindow.logger.log(Level.WARNING, "Unable to add edited track because not track kind:" + filename);
                 Counters.getITunesModelUpdated().increment();
                 SongKong.refreshProgress(10);
                 return false;
             }
         }
         else
         {
             // A track missing from iTunes is neither counted nor given an error warning; it is
             // only logged.
             MainWindow.logger.log(Level.WARNING, "Unable to find track in Itunes database:" + filename);
             return false;
         }
         return false;
     }

    /**
     * Add a track that already exists in the Library but we have moved file to a new location
     * @param filename
     * @param itunesTrackInfo
     * @return
     */
    @Override
    protected boolean addMovedTrack(String filename, ITunesTrack itunesTrackInfo,Song song)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();

            // The track is looked up by the stored persistent ID, which stays the same when only
            // its file location changes.
            IITTrack next = itunes.libraryPlaylist().tracks().itemByPersistentID(itunesTrackInfo.getPersistentHigh(), itunesTrackInfo.getPersistentLow());
            if (next == null)
            {
                // A missing track is logged with the not-track-kind message and counted as
                // processed.
                MainWindow.logger.log(Level.WARNING, "Unable to add moved track because not track kind:" + filename);
                Counters.getITunesModelUpdated().increment();
                SongKong.refreshProgress(10);
                return false;
            }

            MainWindow.logger.info("Found Match:" + next.name());
            ITTrackKind kind = next.kind();
            if (kind.equals(ITTrackKind.ITTrackKindFile))
            {
                IITFileOrCDTrack nextTrack = next.queryInterface(IITFileOrCDTrack.class);
                String name = nextTrack.name();
                String location = nextTrack.location();

                try
                {

                    // Order: tags are copied, the iTunes location is pointed at the new file, and
                    // the database record is updated and committed before the playlist add. If
                    // addTrack then throws, the record keeps the new location but false is
                    // returned.
                    updateITunesLibTrackFromSong(song,nextTrack);
                    nextTrack.location(filename);
                    itunesTrackInfo.setName(filename);
                    // iTunes gets the filename in its own case, while the record stores it
                    // lowercased so that later location lookups match.
                    itunesTrackInfo.setLocation(filename.toLowerCase());
                    session.update(itunesTrackInfo);
                    session.getTransaction().commit();
                    MainWindow.logger.finer("Moved:" + nextTrack.location() + " with Track Dbid:" + nextTrack.trackDatabaseID() + " and track id:" + nextTrack.trackID());
                    playlist.addTrack(nextTrack);
                    Counters.getITunesModelUpdated().increment();
                    SongKong.refreshProgress(10);
                    Counters.getITunesSongUpdated().increment();
                    SongKong.refreshProgress(17);
                    return true;
                }
                catch (Exception e)
                {
                    MainWindow.logger.log(Level.WARNING, "Unable to add moved track:" + name + ":" + location + "because:" + e.getMessage(), e);
                    return false;
                }

            }
            else
            {
                MainWindow.logger.log(Level.WARNING, "Unable to add moved track because not track kind:" + filename);
                Counters.getITunesModelUpdated().increment();
                SongKong.refreshProgress(10);
                return false;
            }
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Remove this track from the partiuclar iTunes livrary
     *
     * @param filename
     * @param itunesTrackInfo
     * @return
     */
    @Override
    protected boolean addDeletedTrack(String filename, ITunesTrack itunesTrackInfo)
    {
        // Removes the track from the whole iTunes library, not just a playlist, then deletes its
        // database record.
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            // A track no longer in iTunes returns false without touching the database record or
            // the counters.
            IITTrack next = itunes.libraryPlaylist().tracks().itemByPersistentID(itunesTrackInfo.getPersistentHigh(), itunesTrackInfo.getPersistentLow());
            if (next == null)
            {
                return false;
            }

            MainWindow.logger.warning("Removing " + filename + " from iTunes");
            IITFileOrCDTrack nextTrack = next.queryInterface(IITFileOrCDTrack.class);
            // iTunes is changed before the database, so if this delete throws, the record remains
            // and false is returned.
            nextTrack.delete();
            session.delete(itunesTrackInfo);
            session.getTransaction().commit();
            Counters.getITunesModelUpdated().increment();
            SongKong.refreshProgress(10);
            return true;
        }
        catch (NullPointerException e)
        {
            // For a NullPointerException, checks whether the file is already gone from disk so
            // that case is logged without a stack trace.
            File fileToDelete = new File(filename);
            if (!fileToDelete.exists())
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to delete track:" + filename +"because no longer exists");
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, "Unable to delete track:" + filename +"because:"+e.getMessage(), e);
            }
            return false;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to delete track:" + filename +"because:"+e.getMessage(), e);
            return false;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Refresh the playlist, could have edited tracks which need refreshing
     *
     * @throws IOException
     */
    private void refreshTracks() throws IOException
    {


        // Makes iTunes re-read tags from each file in the playlist, so values written to disk in
        // this run show up; nothing is done when no playlist was created.
        if (playlist != null)
        {
            // The loop runs from 1 to count inclusive because iTunes indexes from 1, and the count
            // is fetched again on each pass.
            for (int i = 1; i < (playlist.tracks().count() + 1); i++)
            {
                //Itunes is like this offsets base 1 not 0, so must increment
                IITTrack track = playlist.tracks().item(i);
                IITFileOrCDTrack filetrack = track.queryInterface(IITFileOrCDTrack.class);
                filetrack.updateInfoFromFile();
            }
        }
    }

    /**
     * Obtain all the Files in the Playlist (itunes)
     *
     * @param playlist
     * @return list of files
     */
    private List<File> getFilesInPlaylist(IITPlaylist playlist)
    {
        // Only file tracks whose location is set and whose file still exists on disk are returned;
        // other tracks are silently left out.
        List<File> files = new ArrayList<File>();
        IITTrackCollection tracks = playlist.tracks();
        int count = tracks.count();
        for (int i = 1; i <= count; i++) //Itunes is like this offsets base 1 not 0, so must increment
        {
            IITTrack next = tracks.item(i);
            ITTrackKind kind = next.kind();
            if (kind.equals(ITTrackKind.ITTrackKindFile))
            {
                IITFileOrCDTrack track = next.queryInterface(IITFileOrCDTrack.class);
                if (track != null)
                {
                    String location = track.location();
                    if (location != null)
                    {
                        File file = new File(location);
                        if (file.exists())
                        {
                            files.add(file);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Get playlist folder
     *
     * @return
     */
    IITUserPlaylist getPlayListFolder()
    {
        // The folder is found by its display label. Calling name() probes the result: a null
        // lookup raises NullPointerException and a handle that no longer works raises
        // IllegalStateException, and both fall back to creating the folder.
        IITPlaylist playlist = itunes.librarySource().playlists().itemByName(TextLabel.SAVE_ITUNES_PLAYLIST_FOLDER.getMsg());
        try
        {
            playlist.name();//Test still exists
            return playlist.queryInterface(IITUserPlaylist.class);
        }
        catch (IllegalStateException ise)
        {
            return createPlayListFolder();
        }
        catch (NullPointerException npe)
        {
            return createPlayListFolder();
        }
    }


    /**
     * Create playlist folder
     *
     * @return
     */
    IITUserPlaylist createPlayListFolder()
    {
        try
        {
            // Creates the folder at library level under the same label; on any failure the error
            // is logged and callers get null.
            IITPlaylist object = itunes.createFolder(TextLabel.SAVE_ITUNES_PLAYLIST_FOLDER.getMsg());
            return object.queryInterface(IITUserPlaylist.class);
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.SEVERE, "Unable to create playlist folder:" + e.getMessage(), e);
            return null;
        }
    }
}
