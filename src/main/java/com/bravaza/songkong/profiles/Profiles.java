package com.bravaza.songkong.profiles;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Profiles relate to settings used when running a Task, every task has profiles and user can switch between them
 */
public abstract class Profiles
{
    public abstract String getProfileName();

    /**
     * Create a new unique path for the profile
     *
     * @return
     */
    public Path createNewProfilePath()
    {
        // Tries prefix1, prefix2 and so on, returning the first missing file. If 1 and 2 exist,
        // songkong_fixsongs3.properties is returned. Nothing is created here.
        int i = 1;
        Path nextPath;
        do
        {
            nextPath = Paths.get(Platform.getPlatformPreferencesFolder().getPath(), getProfileName() + i + ".properties");
            i++;
        }
        while (Files.exists(nextPath));
        return nextPath;
    }

    /**
     * Find profiles for this task
     * <p/>
     * Profiles are sorted default profile first, then all other profiles in alphabetical order
     *
     * @return list of profiles
     */
    public Vector<Profile> findProfiles()
    {
        // The list is sorted by ProfileComparator. Profiles with the same default flag and the
        // same name ignoring case are all kept, in the order found.
        List<Profile> profilesOrderedByName = new ArrayList<Profile>();
        Vector<Profile> profiles = new Vector<Profile>();
        Path profilesFolder = Platform.getPlatformPreferencesFolder().toPath();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(profilesFolder, getProfileName() + "*.properties"))
        {
            for (Path file : stream)
            {
                // An unreadable file throws RuntimeException out of this method, which the
                // IOException handler below does not catch.
                profilesOrderedByName.add(new Profile(file));
            }
        }
        catch (IOException ex)
        {
            // If listing fails, the profiles collected so far are returned, possibly none.
            MainWindow.logger.severe(ex.getMessage());
        }
        Collections.sort(profilesOrderedByName, new ProfileComparator());
        profiles.addAll(profilesOrderedByName);
        return profiles;
    }

    /**
     * Find profiles and return them as a colon delimited string of filename and display name pairs
     *
     * @return
     */
    public String getProfilesList()
    {
        Vector<Profile> profiles = findProfiles();
        StringBuilder sb = new StringBuilder();
        for (Iterator<Profile> i = profiles.iterator(); i.hasNext(); )
        {
            Profile next = i.next();
            sb.append(next.getPath().getFileName().toString()
                    + ":" + next.getDisplayName() + ":");
        }
        if (sb.length() == 0)
        {
            return "";
        }
        // Drops the trailing colon. Two profiles give a1.properties:One:b2.properties:Two.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Find profiles which also obtain the filename masksettings (if set) and return the profiles in sorted order
     *
     * @return list of profiles
     */
    public Vector<Profile> findProfilesWithFilenamemasks()
    {
        List<Profile> profilesOrderedByName = new ArrayList<Profile>();
        Vector<Profile> profiles = new Vector<Profile>();
        Path profilesFolder = Platform.getPlatformPreferencesFolder().toPath();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(profilesFolder, getProfileName() + "*.properties"))
        {
            for (Path file : stream)
            {
                // Masks are loaded too, for callers that show rename settings.
                profilesOrderedByName.add(new Profile(file,true));
            }
        }
        catch (IOException ex)
        {
            MainWindow.logger.severe(ex.getMessage());
        }
        Collections.sort(profilesOrderedByName, new ProfileComparator());
        profiles.addAll(profilesOrderedByName);
        return profiles;
    }

}
