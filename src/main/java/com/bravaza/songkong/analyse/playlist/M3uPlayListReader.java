/*
 * Reads a playlist line by line in the character set named by getEncoding, which subclasses can
 * override, and turns each non-comment line into audio files. Each line is tried first as a path
 * on its own, then relative to the playlist's folder. An existing file is added as it stands, and
 * an existing folder adds the audio files directly inside it through loadFilesFromFolder. Read
 * errors are logged, and whatever was gathered before the error is still returned.
 */
package com.bravaza.songkong.analyse.playlist;

import com.bravaza.songkong.fileloader.OldAudioFileFilter;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * <p>Reads M3U Playlist</p>
 */
public class M3uPlayListReader implements PlayListReader
{

    /**
     * Set once in the constructor; its parent folder is the base for relative entries.
     */
    private File playlist;

    /**
     * Extended M3U directives such as "#EXTINF" also start with this, so they are skipped along
     * with comments.
     */
    private static final String COMMENT_PREFIX = "#";

    /**
     * @param playlist the playlist file
     */
    public M3uPlayListReader(File playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Return which encoding these playlists use by default
     *
     * @return encoding name
     */
    protected String getEncoding()
    {
        // Default for plain M3U; M3u8PlayListReader overrides this to return UTF-8.
        return "ISO-8859-1";
    }


    /**
     * Read playlist and return the audio files it refers to
     *
     * TODO should this be shared so it can be done during main loading processing
     *
     * @return list of files
     */
    @Override
    public List<File> getFiles()
    {
        MainWindow.logger.config("Read Playlist file:" + playlist.getName());
        List<File> files = new ArrayList<File>();
        // An unknown encoding name throws UnsupportedEncodingException, an IOException, so it
        // falls into the IOException handler below, and try-with-resources closes the reader
        // however the loop ends.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(playlist), getEncoding())))
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                if (!Platform.isWindows())
                {
                    // Lets playlists written on Windows resolve elsewhere: "Music\a.mp3" becomes
                    // "Music/a.mp3".
                    line = line.replace('\\', '/');
                }
                if (line.startsWith(COMMENT_PREFIX))
                {
                    continue;
                }
                else
                {
                    File nextFile = new File(line);
                    // For a playlist at /home/u/list.m3u, the entry "a.mp3" gives /home/u/a.mp3.
                    File nextRelFile = new File(playlist.getParentFile(), line);
                    // The path as written wins; the relative form is only tried when it does not
                    // exist.
                    if (nextFile.exists())
                    {
                        if (nextFile.isFile())
                        {
                            if (MainWindow.logger.isLoggable(Level.FINEST))
                            {
                                MainWindow.logger.finest("Adding:" + nextFile.getAbsolutePath());
                            }
                            files.add(nextFile);
                        }
                        else if (nextFile.isDirectory())
                        {
                            loadFilesFromFolder(nextFile, files);
                        }
                    }
                    else if (nextRelFile.exists())
                    {
                        if (nextRelFile.isFile())
                        {
                            if (MainWindow.logger.isLoggable(Level.FINEST))
                            {
                                MainWindow.logger.finest("Adding relative:" + nextRelFile.getAbsolutePath());
                            }
                            files.add(nextRelFile);
                        }
                        else if (nextRelFile.isDirectory())
                        {
                            loadFilesFromFolder(nextRelFile, files);
                        }
                    }
                    else
                    {
                        // Reports the entry as written, not its relative form.
                        MainWindow.userInfoLogger.warning("Unable to load:"+nextFile.getPath());
                    }
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            MainWindow.logger.log(Level.WARNING, fnfe.getMessage(), fnfe);
            // A missing playlist is also shown to the user, unlike other read errors.
            MainWindow.userInfoLogger.info("Problem reading playlist:" + fnfe.getMessage());
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.WARNING, ioe.getMessage(), ioe);
        }
        MainWindow.logger.warning("Found "+files.size()+" in playlist");
        // Never null; empty when nothing resolved or the playlist could not be opened.
        return files;
    }

    /**
     * Add the audio files contained in the folder
     *
     * @param folder folder to read
     * @param files list to add to
     */
    private void loadFilesFromFolder(File folder, List<File> files)
    {
        if (MainWindow.logger.isLoggable(Level.FINEST))
        {
            MainWindow.logger.finest("Adding files from folder:"+folder.getAbsolutePath());
        }
        // Only direct children that pass OldAudioFileFilter are taken, not subfolders. listFiles
        // returns null when the folder cannot be listed, hence the check below.
        File[] extraFiles = folder.listFiles(new OldAudioFileFilter());
        if (extraFiles != null)
        {
            Collections.addAll(files, extraFiles);
        }
    }


}
