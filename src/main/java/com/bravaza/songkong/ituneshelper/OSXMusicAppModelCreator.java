/*
 * Rebuilds the track model from the Music app instead of iTunes, using the Music scripting
 * classes. It reuses the inherited target file, line format and database load.
 * createITunesModelInternal in the parent calls this override, then copies MODEL_FILE_NEW over
 * MODEL_FILE and loads it as before. Only the scripting types, the log text and the warning texts
 * differ from the parent.
 */
package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.tagtraum.japlscript.execution.JaplScriptException;
import com.tagtraum.japlscript.language.JaplScriptFile;
import com.tagtraum.macos.music.Application;
import com.tagtraum.macos.music.FileTrack;
import com.tagtraum.macos.music.LibraryPlaylist;
import com.tagtraum.macos.music.Playlist;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

public class OSXMusicAppModelCreator extends OSXITunesModelCreator {

    /**
     * The latch is passed up unchanged; the parent's loader counts it down after a successful
     * commit.
     */
    public OSXMusicAppModelCreator(CountDownLatch latch) {
        super(latch);
    }

    /**
     * Create Music app model file
     *
     * @throws Exception
     */
    @Override
    protected void createITunesNewModel(int dbCreationCounter) throws Exception {
        MainWindow.logger.warning("**** Started:Creating MusicAppModel:DBCounter:" + dbCreationCounter);

        Counters.getITunesModelCreated().reset();
        Application app = Application.getInstance();
        Playlist globalPlaylist = app.getPlaylist(GLOBAL_PLAYLIST_INDEX);
        // Uses the same library playlist index as the parent, but through the Music app scripting
        // types, which are separate classes from the iTunes ones.
        FileTrack[] fileTracks = globalPlaylist.cast(LibraryPlaylist.class).getFileTracks();

        checkCanWriteDatabaseFile();

        // Writes to the inherited MODEL_FILE_NEW, so a failure partway leaves the previous
        // MODEL_FILE in place for the parent's fallback.
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(
                    new FileWriter(Paths.get(MODEL_FILE_NEW).toFile(), StandardCharsets.UTF_8));

            // A track that throws or has no location only adds a warning, so the rest of the
            // library is still written.
            for (FileTrack fileTrack : fileTracks) {
                try {
                    JaplScriptFile scriptFile = fileTrack.getLocation();
                    if (scriptFile != null) {
                        //Lowercase because we will query against this model case-insensitively
                        String location = scriptFile.getPath().toString().toLowerCase();
                        String name = fileTrack.getName();
                        String persistentId = fileTrack.getPersistentId();
                        int databaseId = fileTrack.getDatabaseId();
                        int id = fileTrack.getId();

                        // Must keep the parent's five-field "::" format, because the inherited
                        // loader keeps only lines that split into exactly five parts.
                        String content = name + "::" + location + "::" + persistentId + "::" + databaseId + "::" + id + "\n";
                        writer.write(content);
                    } else {
                        Errors.addWarning("Unable to retrieve details from Music app for:" + fileTrack.getName());
                    }
                } catch (JaplScriptException jse) {
                    Errors.addWarning("Unable to retrieve details from Music app for track:" + jse.getMessage());
                }
            }
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        MainWindow.logger.warning("**** Completed:Parsing MusicAppModel:" + dbCreationCounter);
    }

    /**
     * Shown by the inherited loader when the new model could not be created and copied.
     */
    @Override
    public String getWarningMessageIfUnableToCreateModel() {
        // The parent adds this warning when the new model was not created and copied, and the
        // previous MODEL_FILE is loaded instead.
        return "Unable to recreate list of files from Apple Music model so using previous list";
    }

}
