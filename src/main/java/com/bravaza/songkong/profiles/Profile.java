/*
 * Represents one saved settings file for a task, read sparingly: the constructor scans the file
 * line by line, keeping the display name and default flag, plus the rename and compilation masks
 * when asked, and stops as soon as every wanted value is found. Equality, hashing and natural
 * ordering all rest on the file path alone, so two instances for the same file are equal whatever
 * their names. renameProfile is the only method that writes, reloading the whole file and storing
 * it back with the new name.
 */
package com.bravaza.songkong.profiles;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.TextUserPreference;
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
 * SongKong Profile
 * <p/>
 * Profiles are associated with Tasks and store their settings, so can be loaded and edited subsequently
 */
public class Profile implements Comparable<Profile>
{
    //Filename masks, only retrieved if requested
    private String renameMask;
    /**
     * Both masks stay null unless the two-argument constructor is called with true and the file
     * has a matching line.
     */
    private String compilationMask;

    /**
     * The default profile, there can be multiple default profiles, one for each Task reflecting the latest settings
     * used on that Task
     */
    private String isDefault;

    /**
     * Path to profile
     */
    private Path path;

    /**
     * Display Name for Profile
     */
    private String displayName;

    /**
     * Reads only the display name and default flag.
     */
    public Profile(Path path)
    {
        this(path,false);
    }

    /**
     * Create an instance of this profile loading just enough of the profile properties to verify validity.
     *
     * @param path
     * @param isRetrieveFilenameMasks
     *
     * @throws RuntimeException
     */
    public Profile(Path path,boolean isRetrieveFilenameMasks)
    {
        this.path = path;
        try
        {
            //Read config file line by line until the needed settings are found
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path.toFile()), "UTF8")))
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    // Each setting comes from its first matching line; later duplicates are
                    // ignored because the field is no longer null.
                    if(isDefault ==null)
                    {
                        if (line.startsWith("isDefault="))
                        {
                            isDefault = line.substring(line.indexOf("=") + 1);
                            // The value is the raw text after the first '=', so "isDefault=true"
                            // gives "true"; the early break needs the name found already and masks
                            // not wanted.
                            if(!isRetrieveFilenameMasks && displayName!=null)
                            {
                                break;
                            }
                        }
                    }
                    if(displayName ==null)
                    {
                        if (line.startsWith("profileName="))
                        {
                            Properties nameProps = new Properties();
                            // Parsing the line through Properties decodes escapes, so a stored
                            // "profileName=My\ Rock" yields "My Rock".
                            nameProps.load(new StringReader(line));
                            displayName = nameProps.getProperty("profileName");
                            if(!isRetrieveFilenameMasks && isDefault!=null)
                            {
                                break;
                            }
                        }
                    }
                    if(isRetrieveFilenameMasks)
                    {
                        // Mask values are the raw text after the first '=', without the escape
                        // decoding used for the name.
                        if (line.startsWith(TextUserPreference.RENAME_MASK.getPreferencesName() + "="))
                        {
                            renameMask= line.substring(line.indexOf("=") + 1);
                        }
                        else if (line.startsWith(TextUserPreference.COMPILATION_MASK.getPreferencesName() + "="))
                        {
                            compilationMask= line.substring(line.indexOf("=") + 1);
                        }
                        // With masks wanted the loop only breaks once all four values are found,
                        // so a file lacking either mask is read to the end.
                        if(displayName!=null && isDefault!=null && renameMask!=null && compilationMask!=null)
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (IOException ioe)
        {
            // Any read failure, including a missing file, surfaces as an unchecked exception
            // carrying only the original message.
            throw new RuntimeException("Error accessing file:" + ioe.getMessage());
        }
        // A stored name starting "profilename." is a resource key; it is replaced by its
        // translation only when that is non-empty, otherwise the key stays as the name.
        if(displayName!=null && displayName.startsWith("profilename."))
        {
            String convertedMessage= SongKongResourceBundle.getRb().getString(displayName);
            if(!Strings.isNullOrEmpty(convertedMessage))
            {
                displayName = convertedMessage;
            }
        }
        // After these defaults neither displayName nor isDefault is null, which isDefault() and
        // ProfileComparator rely on.
        if (displayName == null)
        {
            displayName = TextLabel.PROFILE_DEFAULT.getMsg();
        }
        if (isDefault == null)
        {
            isDefault = "false";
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
        // Equal paths mean equal profiles, matching hashCode and compareTo.
        return Objects.equals(this.path, ((Profile) anotherProfile).path);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(path);
    }

    @Override
    public int compareTo(Profile p)
    {
        // Uses Path's own ordering, unlike ProfileComparator, which puts defaults first and then
        // sorts by name.
        return getPath().compareTo(p.getPath());
    }

    /**
     * Write the current display name back to the profile file, keeping its other settings
     */
    public void renameProfile()
    {
        // The full file is loaded so every other setting survives the rewrite; only profileName
        // changes.
        Properties settings =  new Properties();
        try(InputStreamReader ir = new InputStreamReader(new FileInputStream(path.toFile()), "UTF8"))
        {

            settings.load(ir);
        }
        catch (FileNotFoundException fnfe)
        {
            throw new RuntimeException("Missing file:" + path.toFile());
        }
        catch (IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:" + path.toFile());
        }

        settings.setProperty("profileName", displayName);
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(path.toFile()),"UTF8"))
        {
            // store rewrites the whole file with escaped values and a timestamp comment, and key
            // order is not kept because Properties is hash based.
            settings.store(osw, null);
        }
        catch (Exception ex)
        {
            // Write failures are logged and thrown, like read failures.
            MainWindow.logger.severe(ex.getMessage());
            throw new RuntimeException("Error writing file:" + path.toFile());
        }
    }

    public String getRenameMask()
    {
        return renameMask;
    }

    public String getCompilationMask()
    {
        return compilationMask;
    }

    public String getIsDefault()
    {
        return isDefault;
    }

    public void setIsDefault(String isDefault)
    {
        this.isDefault = isDefault;
    }

    public boolean isDefault()
    {
        // Only the exact string "true" counts; "TRUE" or "yes" read as not default.
        return isDefault.equals("true");
    }

}
