/*
 * Builds a text snapshot of the file tracks in the Mac library playlist and loads it into the
 * database as ITunesTrack rows. createITunesModelInternal opens a Hibernate transaction and
 * increments the creation counter. It then calls createITunesNewModel to write one
 * "name::location::persistentId::databaseId::id" line per track to MODEL_FILE_NEW, and copies that
 * file over MODEL_FILE. If building or copying fails but an older MODEL_FILE exists, the older
 * file is loaded instead. updateModelWithNewRecord appends lines in the same format to MODEL_FILE
 * between rebuilds, and a successful load commits and counts down the latch given to the
 * constructor.
 */
package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import com.tagtraum.japlscript.execution.JaplScriptException;
import com.tagtraum.japlscript.language.JaplScriptFile;
import com.tagtraum.macos.itunes.Application;
import com.tagtraum.macos.itunes.FileTrack;
import com.tagtraum.macos.itunes.LibraryPlaylist;
import com.tagtraum.macos.itunes.Playlist;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;

/**
 * Create the iTunes Model (i.e list of files in iTunes)
 * <p>
 * It is a simple list of files with some additional identifiers, written to a file in /tmp and then
 * loaded into the database.
 */
public class OSXITunesModelCreator extends ITunesModelCreator {
    /**
     * Index of the playlist that holds all songs in the global Library
     */
    protected static final int GLOBAL_PLAYLIST_INDEX = 0;
    /**
     * Current model read by createITunesModelInternal; each valid line has five "::"-separated
     * fields with a lowercased location.
     */
    protected static String MODEL_FILE = "/tmp/songkong_itunes_model.txt";

    /**
     * The new model is written to this file first and only copied over MODEL_FILE once it has been
     * created successfully.
     */
    protected static String MODEL_FILE_NEW = "/tmp/songkong_itunes_model.new";

    /**
     * The latch is counted down by createITunesModelInternal only after the rows are saved and the
     * transaction is committed.
     */
    public OSXITunesModelCreator(CountDownLatch latch) {
        super(latch);
    }


    /**
     * Keeps the model file up to-date during run time without having to run the polling task.
     */
    public static void updateModelWithNewRecord(String name, String location, String persistentId, int databaseId, int id) {
        // Uses the same five-field format as createITunesNewModel so the loader accepts the line.
        // A name such as "A::B" splits into six parts, and the loader then skips the line.
        String content = name + "::" + location.toLowerCase() + "::" + persistentId + "::" + databaseId + "::" + id + "\n";
        try {
            // WRITE with APPEND and no CREATE makes this throw an IOException when MODEL_FILE does
            // not exist yet; the exception is only logged, not rethrown.
            Files.write(Paths.get(MODEL_FILE), content.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.WRITE,
                    StandardOpenOption.APPEND);   //Append to existing
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Ensure that we will be able to write the database file to /tmp, if not the previous model file is used
     * if there is one.
     *
     * @throws Exception
     */
    protected void checkCanWriteDatabaseFile() throws Exception {
        Path tmpFolder = Paths.get("/tmp");
        // Only the /tmp folder is checked, not the model files. The thrown exception sends
        // createITunesModelInternal to its fallback, which keeps a previous MODEL_FILE if there is
        // one.
        if (!Files.isWritable(tmpFolder)) {
            MainWindow.logger.log(Level.SEVERE, InfoMessage.MSG_ITUNES_TMP_NOT_WRITABLE.getMsg());
            throw new Exception(InfoMessage.MSG_ITUNES_TMP_NOT_WRITABLE.getMsg());
        }
    }

    /**
     * Create iTunes model file
     *
     * @param dbCreationCounter
     * @throws Exception
     */
    protected void createITunesNewModel(int dbCreationCounter) throws Exception {
        MainWindow.logger.warning("**** Started:Creating iTunesModel:DBCounter:" + dbCreationCounter);

        // Reset here because the loader later increments this counter once for each saved track.
        Counters.getITunesModelCreated().reset();
        Application app = Application.getInstance();
        Playlist globalPlaylist = app.getPlaylist(GLOBAL_PLAYLIST_INDEX);
        // All file tracks are fetched before the writability check, so an error from the app
        // scripting also reaches the caller's fallback.
        FileTrack[] fileTracks = globalPlaylist.cast(LibraryPlaylist.class).getFileTracks();

        checkCanWriteDatabaseFile();

        BufferedWriter writer = null;
        try {
            // Writes to MODEL_FILE_NEW so a run that fails partway leaves MODEL_FILE untouched;
            // the copy over MODEL_FILE is done by the caller.
            writer = new BufferedWriter(
                    new FileWriter(Paths.get(MODEL_FILE_NEW).toFile(), StandardCharsets.UTF_8));

            for (FileTrack fileTrack : fileTracks) {
                // A JaplScriptException on one track adds a warning and the loop continues. Tracks
                // without a location are skipped with a warning.
                try {
                    JaplScriptFile scriptFile = fileTrack.getLocation();
                    if (scriptFile != null) {
                        //Lowercase because we will query against this model case-insensitively
                        String location = scriptFile.getPath().toString().toLowerCase();
                        String name = fileTrack.getName();
                        String persistentId = fileTrack.getPersistentId();
                        int databaseId = fileTrack.getDatabaseId();
                        int id = fileTrack.getId();

                        // Example: name "Song", location "/users/a/song.mp3", persistentId "ABC",
                        // databaseId 12 and id 34 give "Song::/users/a/song.mp3::ABC::12::34".
                        String content = name + "::" + location + "::" + persistentId + "::" + databaseId + "::" + id + "\n";
                        writer.write(content);
                    } else {
                        Errors.addWarning("Unable to retrieve details from iTunes for:" + fileTrack.getName());
                    }
                } catch (JaplScriptException jse) {
                    Errors.addWarning("Unable to retrieve details from iTunes app for track:" + jse.getMessage());
                }
            }
        } finally {
            // Closing in finally flushes the buffer on success and still releases the file when a
            // write throws.
            if (writer != null) {
                writer.close();
            }
        }
        MainWindow.logger.warning("**** Completed:Parsing iTunesModel:" + dbCreationCounter);
    }

    /**
     * If unable to create updated model what message should we use
     *
     * @return
     */
    public String getWarningMessageIfUnableToCreateModel(){
        // Added as a warning by createITunesModelInternal when the new model could not be built or
        // copied; subclasses override it.
        return "Unable to recreate list of files from iTunes model so using previous list";
    }


    /**
     * Create the model file and load it into the database
     *
     * @throws Exception
     */
    @Override
    protected void createITunesModelInternal() throws Exception {
        // The transaction stays open while the file is built and loaded, so the counter increment
        // and the saved rows commit together.
        Session session = HibernateUtil.beginTransaction();

        // The returned counter is stored in every ITunesTrack saved below, so the rows from this
        // run share one value.
        int dbCreationCounter = ITunesModelCreator.incITunesDbCreatorCounter(session);
        boolean modelCreated = false;
        try {
            createITunesNewModel(dbCreationCounter);
            // Runs only after createITunesNewModel has returned and closed the writer, so
            // MODEL_FILE is replaced only by a fully written file.
            FileUtils.copyFile(
                    new File(MODEL_FILE_NEW), new File(MODEL_FILE));
            modelCreated = true;
        }catch(Exception ex){
            //Don't throw just warn unless file doesn't exist
            Errors.addWarning(ex.getMessage());
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // With no previous model there is nothing to fall back on, so the counter increment is
            // committed, the session is closed and the error is rethrown.
            if(!Paths.get(MODEL_FILE).toFile().isFile())
            {
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                throw ex;
            }
        }

        if(!modelCreated)
        {
            Errors.addWarning(getWarningMessageIfUnableToCreateModel());
        }

        // Reached with either the fresh copy or, after a failure, the previous model file.
        if (Paths.get(MODEL_FILE).toFile().isFile()) {
            try {
                int validSongsInItunes = 0;
                final List<String> lines = Files.readAllLines(Paths.get(MODEL_FILE));
                // Swing components are updated through invokeLater; lines is final so the runnable
                // can capture it and size the bar from it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Counters.getITunesModelCreated().getBar().setIndeterminate(false);
                        Counters.getITunesModelCreated().getBar().setMaximum(lines.size());
                        Counters.getITunesModelCreated().getCountAsTextField().setText(String.valueOf(lines.size()));
                        SongKong.refreshProgress(9);
                    }
                });
                for (String line : lines) {
                    String[] parts = line.split("::");
                    // Only lines that split into exactly five parts become rows; any other line is
                    // logged and counted in lines.size() but not in validSongsInItunes.
                    if (parts.length == 5) {
                        validSongsInItunes++;
                        // Only the name, location and persistentId fields are stored; the
                        // databaseId and id fields are not used here. The location is lowercased
                        // again so case-insensitive queries match, whichever method wrote the
                        // line.
                        ITunesTrack itt = new ITunesTrack(dbCreationCounter, parts[0], null, parts[1].toLowerCase(), parts[2]);
                        session.save(itt);

                        //Update GUI
                        Counters.getITunesModelCreated().increment();
                        // A progress refresh for each track is queued only when
                        // isReallyUpdateItunes returns true; the refresh after the loop always
                        // runs.
                        if (ITunesTask.isReallyUpdateItunes()) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    SongKong.refreshProgress(9);
                                }
                            });
                        }
                    } else {
                        MainWindow.logger.warning(">>>>>> Unable to split lines:" + parts.length + "::" + line);
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SongKong.refreshProgress(9);
                    }
                });
                MainWindow.logger.warning("**** Completed:Creating iTunesModel:" + lines.size() + " lines, " + validSongsInItunes + " songs");
                // Commit comes before countDown, so a thread waiting on the latch resumes only
                // after the rows are committed.
                session.getTransaction().commit();
                latch.countDown();
            } catch (Exception ex) {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                // The error is rethrown without counting down the latch; the finally block still
                // closes the session.
                throw ex;
            } finally {
                HibernateUtil.closeSession(session);
            }
        } else {
            throw new Exception("iTunes model creation failed:");
        }
    }
}
