package com.bravaza.songkong.preferences;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class Profiles {
    /**
     * Create a new profile path which will be in standard location and name
     *
     * @return first unused songkong<n>.properties path in the preferences folder
     */
    public static Path createNewProfilePath() {
        // Numbering starts at 1 and takes the first gap. With songkong1 and songkong3 present,
        // songkong2.properties is returned. The file is not created here.
        int i = 1;
        Path nextPath;
        do {
            nextPath = Paths.get(Platform.getPlatformPreferencesFolder().getPath(), "songkong" + i + ".properties");
            i++;
        }
        while (Files.exists(nextPath));


        return nextPath;
    }

    /**
     * Find all the profiles, and put into an array ready
     *
     * @return profiles with the default profile first, then sorted by name
     */
    public static Vector<Profile> findProfiles() {
        // Profiles with the same display name are all kept, and the default profile comes first.
        List<Profile> profilesOrderedByName = new ArrayList<Profile>();
        Vector<Profile> profiles = new Vector<Profile>();

        Path profilesFolder = Platform.getPlatformPreferencesFolder().toPath();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(profilesFolder, "songkong*.properties")) {
            // Iterate over the profile files in the directory

            for (Path file : stream) {
                profilesOrderedByName.add(new Profile(file));
            }
        } catch (IOException ex) {
            // A directory failure is logged and yields whatever profiles were read, possibly none.
            MainWindow.logger.severe(ex.getMessage());
        }

        //Sort so the default profile comes first, then the others by name
        Collections.sort(profilesOrderedByName, new ProfileComparator());
        profiles.addAll(profilesOrderedByName);
        return profiles;
    }

    /**
     * Get Profiles as filename and display name pairs separated by :
     * <p>
     * Cannot use : in name but no easy way to prevent from user
     *
     * @return the delimited list of profiles
     */
    public static String getProfilesList() {
        Vector<Profile> profiles = findProfiles();

        StringBuilder sb = new StringBuilder();
        for (Profile next : profiles) {
            // Each profile adds "file:name:", for example
            // "songkong1.properties:Jazz:songkong2.properties:Rock" once the final colon is
            // trimmed. A null name appears as "null".
            sb.append(next.getPath().getFileName().toString() + ":" + next.getDisplayName() + ":");
        }
        if (sb.length() == 0) {
            // With no profiles the trim would fail, so an empty string is returned instead.
            return "";
        }
        return sb.toString().substring(0, sb.length() - 1);

    }

    /**
     * Find all the profiles including their filename masks, and put into an array ready
     *
     * @return profiles with the default profile first, then sorted by name
     */
    public static Vector<Profile> findProfilesWithFilenamemasks() {
        List<Profile> profilesOrderedByName = new ArrayList<Profile>();
        Vector<Profile> profiles = new Vector<Profile>();

        Path profilesFolder = Platform.getPlatformPreferencesFolder().toPath();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(profilesFolder, "songkong*.properties")) {
            // Iterate over the profile files in the directory

            for (Path file : stream) {
                // The same as findProfiles, except that each file is also read for its rename and
                // compilation masks.
                profilesOrderedByName.add(new Profile(file, true));
            }
        } catch (IOException ex) {
            MainWindow.logger.severe(ex.getMessage());
        }

        //Sort so the default profile comes first, then the others by name
        Collections.sort(profilesOrderedByName, new ProfileComparator());
        profiles.addAll(profilesOrderedByName);
        return profiles;
    }
}
