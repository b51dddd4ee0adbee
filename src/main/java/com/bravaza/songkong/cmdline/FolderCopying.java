/*
 * Finds the application's installed resource folder for the running platform and copies default
 * files from it into the user's preferences and reports folders. getInstallAppFolder and
 * getFileFromInstallAppFolder test for OSX first, then Unix, and treat anything else as Windows,
 * giving the bundle Contents folder, the Linux app folder or the Windows app folder. The
 * single-file copiers all go through copyFileFromInstallationToPreferencesFolder or
 * copyFileFromInstallationToReportsFolder, and both overwrite any existing destination.
 * copyMissingFiles copies only what the user folders lack, while the profile methods overwrite or
 * delete every profile that matches a glob.
 */
package com.bravaza.songkong.cmdline;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.classical.AlbumComposersUseInitials;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalLabelMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalPersonMatcher;
import com.bravaza.songkong.analyse.classical.NotClassicalReleaseGroupMatcher;
import com.bravaza.songkong.analyse.classical.NotClassicalReleaseMatcher;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.analyse.save.FilesWeCanIgnoreWhenDeletingFolderFilter;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

public class FolderCopying {

    /**
     * Appended to the Windows application folder by getInstallWindowsAppPath.
     */
    public final static String JPACKAGE_WINDOWS_APP_FOLDER = "app";
    /**
     * Relative to the Linux launcher folder: for a launcher folder /opt/sk/bin it gives
     * /opt/sk/bin/../lib/app, which normalizes to /opt/sk/lib/app.
     */
    public final static String JPACKAGE_LINUX_APP_FOLDER = "../lib/app";

    public static Path getWindowsInstallPath() {
        return Platform.getWindowsApplicationFolder().toPath();
    }

    /**
     * Resolves fileName against the same platform folder that getInstallAppFolder returns; on
     * Windows, genrelist.txt becomes <application folder>/app/genrelist.txt. Nothing here checks
     * that the file exists, so a missing file only shows up when the later copy fails.
     */
    public static Path getFileFromInstallAppFolder(String fileName) {
        Path oldFile = null;
        if(Platform.isOSX()) {
            oldFile = getInstallMacOSAppPath().resolve(Paths.get(fileName));
        }
        else if(Platform.isUnix()) {
            oldFile = getInstallLinuxAppPath().resolve(Paths.get(fileName));
        }
        else {
            oldFile = getInstallWindowsAppPath().resolve(Paths.get(fileName));
        }
        return oldFile;
    }

    /**
     * Serves as the folder that the profile globs scan and as the source root for
     * copyFolderFromInstallationToReports.
     */
    public static Path getInstallAppFolder() {
        Path installPath;
        if(Platform.isOSX()) {
            installPath = getInstallMacOSAppPath();
        }
        else if(Platform.isUnix()) {
            installPath = getInstallLinuxAppPath();
        }
        else {
            installPath = getInstallWindowsAppPath();
        }
        return installPath;
    }

    public static Path getInstallWindowsAppPath() {
        return getWindowsInstallPath().resolve(JPACKAGE_WINDOWS_APP_FOLDER);
    }

    /**
     * There are two different locations on Linux depending on install mechanism
     *
     * @return
     */
    public static Path getInstallLinuxAppPath() {
        // Reads the launcher path system property and falls back to the working directory when
        // that property is unset or empty.
        String installDir = System.getProperty("java.launcher.path");

        if(Strings.isNullOrEmpty(installDir)) {
            installDir = System.getProperty("user.dir");
        }
        Path path = Paths.get(installDir, JPACKAGE_LINUX_APP_FOLDER);

        // Prefers the ../lib/app folder when it exists under that directory and otherwise uses the
        // directory itself, which covers the second install layout. Both results are normalized to
        // remove the .. step and then made absolute.
        if (Files.exists(path)) {
            return path.normalize().toAbsolutePath();
        } else {
            path = Paths.get(installDir);
            return path.normalize().toAbsolutePath();
        }
    }

    public static Path getInstallMacOSAppPath() {
        // The leading slash in the second element only acts as a separator, so a bundle at
        // /Applications/X.app gives /Applications/X.app/Contents.
        return Paths.get(OSXExtensions.getApplicationBundleLocation().getPath(), "/Contents");
    }

    public static void copyFileFromInstallationToPreferencesFolder(String fileName) throws IOException {
        // Logged before the copy, so the entry is written even if the copy then fails.
        MainWindow.userInfoLogger.severe("Copying new properties file from installation folder:" + fileName);
        File newFile = new File(Platform.getPlatformPreferencesFolder(), fileName);
        File oldFile = getFileFromInstallAppFolder(fileName).toFile();
        // FileUtils.copyFile overwrites an existing destination and throws IOException when the
        // source is absent; that exception reaches the caller.
        FileUtils.copyFile(oldFile, newFile);
    }

    public static void copyFileFromInstallationToReportsFolder(String fileName) throws IOException {
        // Same as the preferences copy but targets the reports folder and writes no log entry.
        File newFile = new File(Platform.getPlatformReportFolder(), fileName);
        File oldFile = getFileFromInstallAppFolder(fileName).toFile();
        FileUtils.copyFile(oldFile, newFile);
    }

    /**
     * Overwrite the profile files with the profile files found in the install
     *
     * @throws IOException
     */
    public static void copyProfileFilesFromInstallation() throws IOException  {
        MainWindow.logger.severe("Replacing profiles with updated defaults");
        // The glob songkong*.properties matches every songkong-prefixed profile in the install
        // folder, the example mask profiles included. An IOException from the listing or from any
        // copy is logged here rather than rethrown, and it ends the loop, so profiles after the
        // failing one keep their old content.
        try(DirectoryStream<Path> stream
                    = Files.newDirectoryStream(getInstallAppFolder(), "songkong*.properties")) {
            for(Path file: stream) {
                copyFileFromInstallationToPreferencesFolder(file.getFileName().toString());
            }
        }
        catch(IOException ex) {
            MainWindow.logger.severe(ex.getMessage());
        }

    }

    /**
     * Overwrite the profile examples with the profile examples found in the install
     *
     * @throws IOException
     */
    public static void copyExamplesOnlyFromInstallation() throws IOException  {
        MainWindow.logger.severe("Replacing profiles with updated defaults");
        try(DirectoryStream<Path> stream
                    = Files.newDirectoryStream(getInstallAppFolder(), "songkong_examplemask*.properties")) {
            for(Path file: stream) {
                copyFileFromInstallationToPreferencesFolder(file.getFileName().toString());
            }
        }
        catch(IOException ex) {
            MainWindow.logger.severe(ex.getMessage());
        }

    }

    public static void deleteProfileFiles() throws IOException {
        MainWindow.logger.severe("Deleting profiles");
        // Scans the user's preferences folder, not the install folder, with the
        // songkong*.properties glob, so every matching profile is removed, example masks included.
        // The boolean result of delete is not checked.
        try(DirectoryStream<Path> stream
                    = Files.newDirectoryStream(Platform.getPlatformPreferencesFolder().toPath(), "songkong*.properties")) {
            for(Path file: stream) {
                file.toFile().delete();
            }
        }
        catch(IOException ex) {
            MainWindow.logger.severe(ex.getMessage());
        }
    }

    /**
     * This and the following fixed-name wrappers each copy one named file over any existing copy;
     * copyMissingFiles calls them only after it finds the target absent.
     */
    public static void copyRenameMaskPreferencesFileFromInstallation() throws IOException
    {
        copyFileFromInstallationToPreferencesFolder("renamemask.properties");
    }

    public static void copyScripterPreferencesFileFromInstallation() throws IOException
    {
        copyFileFromInstallationToPreferencesFolder("scripter.properties");
    }

    public static void copyGeneralPreferencesFileFromInstallation() throws IOException
    {
        copyFileFromInstallationToPreferencesFolder("general.properties");
    }


    public static void copyLicensePreferencesFileFromInstallation() throws IOException
    {
        copyFileFromInstallationToPreferencesFolder("license.properties");
    }

    public static void copyGenresFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder("genrelist.txt");
    }

    public static void copyDeleteFilesFileFromInstallation() throws IOException  {
        // The file name comes from the filter class's constant, so the name is defined in one
        // place.
        copyFileFromInstallationToPreferencesFolder(FilesWeCanIgnoreWhenDeletingFolderFilter.DELETE_FILES_FILE);
    }

    public static void copyExcludedFolderFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(ExcludedFolderFilter.EXCLUDED_FOLDER_FILE);
    }

    public static void copyComposersFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(ClassicalComposerMatcher.CLASSICAL_COMPOSERS_FILENAME);
    }

    public static void copyConductorsFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(ClassicalConductorMatcher.CLASSICAL_CONDUCTORS_FILENAME);
    }

    public static void copyClassicalFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(ClassicalPersonMatcher.CLASSICAL_PEOPLE_FILENAME);
    }

    public static void copyLabelsFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(ClassicalLabelMatcher.CLASSICAL_LABEL_FILENAME);
    }

    public static void copyNotClassicalReleaseFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(NotClassicalReleaseMatcher.NOT_CLASSICAL);
    }

    public static void copyNotClassicalReleaseGroupFileFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(NotClassicalReleaseGroupMatcher.NOT_CLASSICAL);
    }

    public static void copyAlbumComposersUseInitialsFromInstallation() throws IOException {
        copyFileFromInstallationToPreferencesFolder(AlbumComposersUseInitials.ALBUM_COMPOSERS_USE_INITIALS);
    }

    public static void copyServerIndexInstallation() throws IOException {
        // Unlike the other wrappers, this copies into the reports folder rather than the
        // preferences folder.
        copyFileFromInstallationToReportsFolder("index.html");
    }

    public static void copyFolderFromInstallationToReports(String folderName) {
        try {
            File reportFolder = Platform.getPlatformReportFolder();
            File origFolder = getInstallAppFolder().resolve(folderName).toFile();
            // copyDirectoryToDirectory copies the folder itself into reportFolder, so "style" ends
            // up as <reports>/style instead of merging its contents into the reports root. Any
            // failure, including a missing source folder, is printed and swallowed, so callers
            // never see it.
            FileUtils.copyDirectoryToDirectory(origFolder, reportFolder);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void copyMissingFiles() throws IOException  {
        //Add files to platform preferences folder
        File renameMaskPreferences = new File(Platform.getPlatformPreferencesFolder(), "renamemask.properties");
        // Each check only fills in a file that is absent, so files the user has edited are kept.
        // The single-file copies here are not caught, so an IOException from one of them leaves
        // the later checks unrun; only the final profile scan logs its own errors.
        if(!renameMaskPreferences.exists()) {
            FolderCopying.copyRenameMaskPreferencesFileFromInstallation();
        }

        File scripterPreferences = new File(Platform.getPlatformPreferencesFolder(), "scripter.properties");
        if(!scripterPreferences.exists()) {
            FolderCopying.copyScripterPreferencesFileFromInstallation();
        }

        File generalPreferences = new File(Platform.getPlatformPreferencesFolder(), "general.properties");
        if(!generalPreferences.exists()) {
            FolderCopying.copyGeneralPreferencesFileFromInstallation();
        }

        File genres = new File(Platform.getPlatformPreferencesFolder(),"genrelist.txt");
        if(!genres.exists()) {
            FolderCopying.copyGenresFileFromInstallation();
        }

        // The classical lists are tested through each matcher's own file field rather than a path
        // built here, while the copy uses that matcher's filename constant.
        if(!ClassicalComposerMatcher.file.exists()) {
            FolderCopying.copyComposersFileFromInstallation();
        }

        if(!ClassicalConductorMatcher.file.exists()) {
            FolderCopying.copyConductorsFileFromInstallation();
        }

        if(!ClassicalPersonMatcher.file.exists()) {
            FolderCopying.copyClassicalFileFromInstallation();
        }

        if(!ClassicalLabelMatcher.file.exists()) {
            FolderCopying.copyLabelsFileFromInstallation();
        }

        if(!NotClassicalReleaseGroupMatcher.file.exists()) {
            FolderCopying.copyNotClassicalReleaseGroupFileFromInstallation();
        }

        if(!NotClassicalReleaseMatcher.file.exists()) {
            FolderCopying.copyNotClassicalReleaseFileFromInstallation();
        }

        if(!AlbumComposersUseInitials.file.exists()) {
            FolderCopying.copyAlbumComposersUseInitialsFromInstallation();
        }

        //Add index.html file if missing
        File reportsIndex = new File(Platform.getPlatformReportFolder(), "index.html");
        // The index is checked in the reports folder, not the preferences folder, matching where
        // copyServerIndexInstallation writes it.
        if(!reportsIndex.exists()) {
            FolderCopying.copyServerIndexInstallation();
        }

        //Add style folder if missing
        File newStyle = new File(Platform.getPlatformStyleFolder(), "browsebyfolder.js");
        // browsebyfolder.js alone stands for the style folder. If it is missing the whole style
        // folder is copied; if it exists the folder is left alone even when other files in it are
        // gone.
        if(!newStyle.exists()) {
            FolderCopying.copyFolderFromInstallationToReports("style");
        }

        //Copy any new songkong_xxx profiles
        try (DirectoryStream<Path> stream
                     = Files.newDirectoryStream(FolderCopying.getInstallAppFolder(), "songkong*.properties")) {

            for(Path file: stream) {
                // Checks the preferences folder for a profile of the same name. A new
                // songkong_x.properties in the install is copied only when that name is absent, so
                // this loop never overwrites an existing profile.
                File profile = new File(Platform.getPlatformPreferencesFolder(), file.toFile().getName());
                if(!profile.exists()) {
                    FolderCopying.copyFileFromInstallationToPreferencesFolder(file.getFileName().toString());
                }
            }
        }
        catch(IOException ex) {
            MainWindow.logger.severe(ex.getMessage());
        }


    }
}
