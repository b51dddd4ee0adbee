package com.bravaza.songkong.preferences;

import com.google.common.base.Strings;
import com.bravaza.songkong.text.SongKongResourceBundle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

/**
 * Represents a single profile store
 */
public class Profile implements Comparable<Profile>
{
    //Path to file where profile is stored
    private Path path;
    //Name of profile
    private String displayName;
    private String renameMask;
    private String compilationMask;

    /**
     * Create Profile from file
     *
     * @param path
     */
    public Profile(Path path)
    {
        this(path, false);
    }

    /**
     * Create Profile from file retrieving filename masks if required as well
     *
     * @param path
     * @param isRetrieveFilenameMasks
     */
    public Profile(Path path, boolean isRetrieveFilenameMasks)
    {
        // Only the first profileName line is used. Without masks, reading stops as soon as it is
        // found.
        this.path = path;

        //Read only the lines needed rather than loading the whole properties file
        try
        {
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(path.toFile()),
                            "UTF8")))
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    if (displayName == null)
                    {
                        if (line.startsWith("profileName="))
                        {
                            // The line is read as Properties.load reads it, so the escapes that
                            // Properties.store wrote are undone.
                            Properties nameProps = new Properties();
                            nameProps.load(new StringReader(line));
                            displayName = nameProps.getProperty("profileName");

                            if (isRetrieveFilenameMasks == false)
                            {
                                break;
                            }
                        }

                    }
                    if (isRetrieveFilenameMasks)
                    {
                        if (line.startsWith("renameMask="))
                        {
                            renameMask = line.substring(line.indexOf("=") + 1);
                        }
                        else if (line.startsWith("compilationMask="))
                        {
                            compilationMask = line.substring(line.indexOf("=") + 1);
                        }

                        // Reading stops early only once all three values are found. Any key not
                        // present stays null.
                        if ((displayName != null) && (renameMask != null) && (compilationMask != null))
                        {
                            break;
                        }
                    }
                }
            }
        } catch (IOException ioe)
        {
            // Any read failure, including a missing file, becomes unchecked, so it passes through
            // the directory scans in Profiles, which catch only IOException.
            throw new RuntimeException("Error accessing file:" + ioe.getMessage());
        }

        //Languages, translate profile names given as resource keys, or name the default profile if unnamed
        if (displayName != null && displayName.startsWith("profilename."))
        {
            // ResourceBundle.getString throws if the key is absent. An empty translation keeps the
            // key as the name.
            String convertedMessage = SongKongResourceBundle.getRb().getString(displayName);

            if (!Strings.isNullOrEmpty(convertedMessage))
            {
                displayName = convertedMessage;
            }
        }
        else if (path.equals(UserPreferences.defaultProfile) && displayName == null)
        {
            // Only the default profile gets a fallback name. Other unnamed profiles keep a null
            // display name, and toString returns null.
            displayName = TextLabel.PROFILE_DEFAULT.getMsg();
        }
    }


    public Path getPath()
    {
        return path;
    }

    public void setPath(Path path)
    {
        this.path = path;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public String toString()
    {
        return displayName;
    }



    @Override
    public boolean equals(Object anotherProfile)
    {
        if (!(anotherProfile instanceof Profile))
        {
            return false;
        }
        // Two profiles are equal when they share a path, whatever their names.
        return Objects.equals(path, ((Profile) anotherProfile).path);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(path);
    }

    @Override
    public int compareTo(Profile p)
    {
        return this.getPath().compareTo(p.getPath());
    }

    /**
     * Store the current display name as the profileName within the profile file,
     * keeping the other settings in the file unchanged.
     */
    public void renameProfile()
    {
        // The whole file is loaded and written back, so comments and key order in it are not kept.
        // Properties rejects a null display name.
        Properties settings = new Properties();
        try (InputStreamReader ir = new InputStreamReader(new FileInputStream(path.toFile()), "UTF8"))
        {
            settings.load(ir);
        } catch (FileNotFoundException fnfe)
        {
            throw new RuntimeException("Missing file:" + path.toFile());
        } catch (IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:" + path.toFile());
        }

        settings.setProperty("profileName", displayName);

        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(path.toFile()), "UTF8"))
        {
            settings.store(osw, null);
        } catch (Exception ex)
        {
            // Write failures are logged and passed on, so the caller is told that the rename was lost.
            MainWindow.logger.severe(ex.getMessage());
            throw new RuntimeException("Error writing file:" + path.toFile(), ex);
        }
    }

    public String getRenameMask() {
        return renameMask;
    }

    public String getCompilationMask() {
        return compilationMask;
    }
}
