package com.bravaza.songkong.analyse.playlist;

import com.bravaza.songkong.fileloader.OldAudioFileFilter;
import com.bravaza.songkong.ui.MainWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * TODO shoud I be using Charset  to locate encoding
 *
 * <p>Reads PLS Playlist</p>
 */
public class PlsPlayListReader implements PlayListReader
{
    private File playlist;

    private static final String COMMENT_PREFIX = "#";

    /**
     * @param playlist the playlist file
     */
    public PlsPlayListReader(File playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Read the file and return the files it lists
     *
     * @return list of files
     */
    @Override
    public List<File> getFiles()
    {
        MainWindow.logger.config("Read Playlist file:" + playlist.getName());
        List<File> files = new ArrayList<File>();

        // FileReader uses the platform default charset, not a fixed encoding.
        try (BufferedReader br = new BufferedReader(new FileReader(playlist)))
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                // Any line starting with "#" is skipped, as is every line that is not a FileN=
                // entry. The value after "=" is taken as a path.
                if (line.startsWith(COMMENT_PREFIX) || !line.regionMatches(true, 0, "File", 0, 4) || line.indexOf('=') < 0)
                {
                    continue;
                }
                else
                {
                    line = line.substring(line.indexOf('=') + 1).trim();
                    // Each entry is tried as written first, then relative to the playlist's own
                    // folder.
                    File nextFile = new File(line);
                    File nextRelFile = new File(playlist.getParentFile(), line);
                    // Unlike the M3U reader, backslashes are not converted, and entries that
                    // cannot be found are dropped without a warning.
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
                            // A folder entry adds whatever folder.listFiles returns through
                            // OldAudioFileFilter.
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
                }
            }
        }
        catch (IOException ioe)
        {
            // A missing playlist is a FileNotFoundException and lands here too. It is only logged,
            // and the files collected so far are returned.
            MainWindow.logger.log(Level.WARNING, ioe.getMessage(), ioe);
        }
        MainWindow.logger.config("Found "+files.size()+" in playlist");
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
        File[] extraFiles = folder.listFiles(new OldAudioFileFilter());
        if (extraFiles != null)
        {
            Collections.addAll(files, extraFiles);
        }
    }

}
