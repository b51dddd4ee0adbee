package com.bravaza.songkong.cmdline;

import com.google.common.base.Strings;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;
import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.acoustid.query.AcoustIdServerQuery;
import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.songkong.Windows.AddContextMenu;
import com.bravaza.songkong.action.CmdRemoteTask;
import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.NaimImportAction;
import com.bravaza.songkong.action.RenameFilesAction;
import com.bravaza.songkong.action.RunWizardAction;
import com.bravaza.songkong.action.StatusReportAction;
import com.bravaza.songkong.action.UndoChangesAction;
import com.bravaza.songkong.action.WatchAction;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.analyse.toplevelanalyzer.TaskMonitor;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.cache.SongKongCacheManager;
import com.bravaza.songkong.db.DbManager;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.preferences.Eula;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.FixSongsProfiles;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.reports.ReportManager;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.SongKongResourceBundle;
import com.bravaza.songkong.ui.AbstractMessagePopupDisplayer;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SingleInstanceLock;
import com.bravaza.songkong.util.SpecialPlatform;
import com.bravaza.songkong.util.UncaughtExceptionHandler;
import com.bravaza.songlayer.hibernate.Db;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.apache.commons.io.FileUtils;
import org.jaudiotagger.tag.reference.ISOCountry;

/**
 * Launch Screen
 */
public class SongKong
{
    public static final String PROPERTY_MELCO_LANGUAGE = "SETTING_LANGUAGE";
    private static String MELCO_SETTINGS = "/mnt/system/config/etc/melco/setting_ui.conf";

    public static Logger ioLogger = Logger.getLogger("org.jaudiotagger");
    public static Logger logger = Logger.getLogger("com.bravaza");

    private Future cmdRemoteTask;
    private boolean isRemoteLaunched = false;

    /**
     * Command instance used by cmd line (and server mode)
     */
    public static Cmd cmd;

    /**
     * Indicate we were unable to check license (probably internet access is denied or intermittent)
     */
    private static boolean isUnableToCheckLicense = false;

    /**
     * After checking for current version we know whether we should annoy user about newer version
     */
    private static boolean isVersionUpdatesExpired = false;

    /**
     * Indicates that although we connected to checking the license The result was inconclusive
     */
    private static boolean isLicenseCheckInconclusive = false;

    /**
     * Indicates we have information to display in the Remote Window
     */
    private Queue<String> remoteInfoMessage = new ArrayBlockingQueue<>(1);

    /**
     * Indicates we have error to display in the Remote Window
     */
    private Queue<String> remoteErrorMessage = new ArrayBlockingQueue<>(1);

    public static final String USER_AGENT = "SongKong/+12.10" + "  http://www.musicvendor.example";

    public static File exeFolder;
    public static MainWindow mainWindow;

    public static boolean isVersionUpdatesExpired()
    {
        return isVersionUpdatesExpired;
    }

    public static void setIsVersionUpdatesExpired(boolean isVersionUpdatesExpired)
    {
        SongKong.isVersionUpdatesExpired = isVersionUpdatesExpired;
    }

    public void addRemoteInfoMsg(String msg)
    {
        // Each queue holds one entry, so add throws IllegalStateException while an earlier message
        // is still waiting.
        remoteInfoMessage.add(msg);
    }

    public void addRemoteErrorMsg(String msg)
    {
        remoteErrorMessage.add(msg);
    }

    public String getRemoteInfoMsg()
    {
        // poll removes the message and returns null when none is waiting, so each message is read
        // only once.
        return remoteInfoMessage.poll();
    }

    public String getRemoteErrorMsg()
    {
        return remoteErrorMessage.poll();
    }

    private static boolean newInstall = false;
    private static boolean emptyDb = false;
    private static boolean createLiteLicense = false;


    private static boolean wizard = false;

    public static CurrentTask currentTask;


    public static SongKong songKong = null;

    /**
     * Monitor that should be used to check for stop and pause requests during songKong run (remote access)
     */
    public static TaskMonitor taskMonitor = new TaskMonitor();

    /**
     * Maximum progress last given to cmd, so that addMaxProgress can extend it
     */
    private static int cmdMaxProgress = 0;

    public SongKongConfig config = new SongKongConfig();

    /**
     * Try and set language based on OS setting
     *
     * @throws IOException
     */
    private void setupLanguage() throws IOException
    {
        String osLanguage = null;

        //Windows (Installer)
        if (Platform.isWindows())
        {
            try
            {
                Properties settings = new Properties();
                // An installer.properties in the parent folder takes priority over one in the
                // working folder. Only FileNotFoundException is ignored; any other IOException
                // leaves this method.
                File installerProperties = new File("..\\installer.properties");
                if (!installerProperties.exists())
                {
                    installerProperties = new File("installer.properties");
                }
                try (InputStreamReader ir = new InputStreamReader(new FileInputStream(installerProperties), "UTF8"))
                {
                    settings.load(ir);
                }
                osLanguage = settings.getProperty("userLang");
            }
            catch (FileNotFoundException fe)
            {
                //ignore
            }
        }
        //Nazomi specific file
        else if (config.isN1())
        {
            //Default with the special Melco settings file
            Properties settings = new Properties();
            try (InputStreamReader ir = new InputStreamReader(new FileInputStream(MELCO_SETTINGS), "UTF8"))
            {
                settings.load(ir);
            }
            catch (Exception ioe)
            {
                //Ignore
            }

            String osLanguageLocale = settings.getProperty(PROPERTY_MELCO_LANGUAGE);
            // The first two characters are taken, so "de_DE" gives "de". A missing file or a value
            // shorter than two characters leaves osLanguage null, and the default locale is tried
            // instead.
            if (osLanguageLocale != null && osLanguageLocale.length() >= 2)
            {
                osLanguage = osLanguageLocale.substring(0, 2);
            }
        }

        //Use the language found above if supported, otherwise fall back to the default locale
        if (osLanguage != null)
        {
            //Check we support this language
            if (Locales.getInstanceOf().getLocaleForLangCode(osLanguage) != null)
            {
                GeneralPreferences.getInstance().setLanguage(osLanguage);
            }
            //No Support for Installer Language then fallback to locale
            else
            {
                // An unsupported installer language falls back to the JVM default language. If
                // that is also unsupported, the stored language is left as it was.
                osLanguage = Locale.getDefault().getLanguage();
                if (Locales.getInstanceOf().getLocaleForLangCode(osLanguage) != null)
                {
                    GeneralPreferences.getInstance().setLanguage(osLanguage);
                }
            }
        }
        else
        {
            osLanguage = Locale.getDefault().getLanguage();
            if (Locales.getInstanceOf().getLocaleForLangCode(osLanguage) != null)
            {
                GeneralPreferences.getInstance().setLanguage(osLanguage);
            }
        }
    }

    /**
     * If country is recognised setup FixSongs countries based on OS Locale
     */
    private void setupPreferredCountryForFixSongsProfiles()
    {
        String osCountry = Locale.getDefault().getCountry();

        List<String> countries = new ArrayList();

        // An unrecognised country leaves every profile unchanged.
        if (ISOCountry.getCountryByCode(osCountry) != null)
        {
            countries.add(ISOCountry.getCountryByCode(osCountry).getCode());
            List<Profile> profiles = new FixSongsProfiles().findProfiles();
            for (Profile profile : profiles)
            {
                // Switching first makes the getInstance calls that follow refer to this profile,
                // so each profile is set and saved in turn.
                UserPreferences.switchProfiles(profile);
                UserPreferences.getInstance().setPreferredCountries(countries);
                UserPreferences.getInstance().saveSettingsAndIgnoreException();
            }
        }
    }

    private boolean isNeedLiteLicense()
    {
        try
        {
            // A missing field, a failed local check or any exception means a lite license is
            // needed. Only a complete set of credentials that passes checkLicenseLocally returns
            // false.
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseEmail())       //If no license info
                    || Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1())
                    || Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey2()))
            {
                return true;
            }
            else
            {
                boolean result = LicenseVerifier.checkLicenseLocally(LicensePreferences.getInstance().getLicenseEmail(),
                        LicensePreferences.getInstance().getLicenseKey1(),
                        LicensePreferences.getInstance().getLicenseKey2());

                if (!result)
                {
                    return true;
                }
                return false;
            }
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /**
     * First time run, copy the SongKong files from the installation folder to the prefs dir and
     * do initial setup
     *
     * @throws IOException
     */
    private void firstTimeInit() throws IOException
    {
        // Preference files are copied before setupLanguage and isNeedLiteLicense, which read and
        // write those preferences.
        FolderCopying.copyProfileFilesFromInstallation();
        FolderCopying.copyRenameMaskPreferencesFileFromInstallation();
        FolderCopying.copyScripterPreferencesFileFromInstallation();
        FolderCopying.copyGeneralPreferencesFileFromInstallation();
        FolderCopying.copyLicensePreferencesFileFromInstallation();

        FolderCopying.copyGenresFileFromInstallation();
        FolderCopying.copyDeleteFilesFileFromInstallation();
        FolderCopying.copyExcludedFolderFileFromInstallation();
        FolderCopying.copyComposersFileFromInstallation();
        FolderCopying.copyConductorsFileFromInstallation();
        FolderCopying.copyLabelsFileFromInstallation();
        FolderCopying.copyClassicalFileFromInstallation();
        FolderCopying.copyNotClassicalReleaseGroupFileFromInstallation();
        FolderCopying.copyNotClassicalReleaseFileFromInstallation();
        FolderCopying.copyAlbumComposersUseInitialsFromInstallation();

        FolderCopying.copyServerIndexInstallation();
        FolderCopying.copyFolderFromInstallationToReports("style");
        FolderCopying.copyFolderFromInstallationToReports("webhelp");

        // newInstall makes firstTimeUpdate stamp the current build instead of running upgrade
        // steps.
        newInstall = true;

        setupLanguage();
        setupPreferredCountryForFixSongsProfiles();

        createLiteLicense = isNeedLiteLicense();

        //If not portable and Windows than add context menu
        if (Platform.isWindows() && !Platform.isPortable())
        {
            AddContextMenu.addContextMenu();
            GeneralPreferences.getInstance().setEula(true);
            GeneralPreferences.getInstance().saveSettings();
        }
        else if (Platform.isPortable())
        {
            GeneralPreferences.getInstance().setEula(false);
            GeneralPreferences.getInstance().saveSettings();
        }
    }

    /**
     * Create a lite trial license, retrying if it cannot be created, and exit if it still cannot be created
     */
    private void createLiteLicense()
    {
        // Two attempts are made silently. With a display, a message is shown and a third attempt
        // is made. If every attempt fails the process exits with status 1; in headless mode that
        // happens after two attempts.
        if (!LicenseVerifier.createLiteLicense())
        {
            if (LicenseVerifier.createLiteLicense())
            {
                return;
            }
            else
            {
                if (!GraphicsEnvironment.isHeadless())
                {
                    AbstractMessagePopupDisplayer.showMessageDialog(getMessageFrame(), InfoMessage.MSG_UNABLE_TO_GET_TRIAL_ONE.getMsg());
                    //Try Again
                    if (!LicenseVerifier.createLiteLicense())
                    {
                        AbstractMessagePopupDisplayer.showMessageDialog(getMessageFrame(), InfoMessage.MSG_UNABLE_TO_GET_TRIAL_TWO.getMsg());
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    System.err.println(InfoMessage.MSG_UNABLE_TO_GET_TRIAL_ONE.getMsg());
                }

                System.exit(1);
            }
        }
    }

    /**
     * @return gets frame at present being used as base for messages
     */
    public static JFrame getMessageFrame()
    {
        if (mainWindow != null)
        {
            return mainWindow.frame;
        }
        return null;
    }

    /**
     * Recursively delete a folder and its content
     *
     * @param dir
     * @throws IOException
     */
    public void recursiveDelete(Path dir) throws IOException
    {
        // ALLOW_INSECURE lets Guava delete even where the file system offers no secure directory
        // stream, rather than throwing InsecureRecursiveDeleteException.
        MoreFiles.deleteRecursively(dir, RecursiveDeleteOption.ALLOW_INSECURE);
    }

    /**
     * Deletes the remnants of the old Izpack Installation
     */
    private void deleteIzpackInstallation()
    {
        if (Platform.isWindows())
        {
            try
            {
                //See if old install lib folder still exists
                if (Files.exists(FolderCopying.getWindowsInstallPath().resolve("lib")))
                {
                    MainWindow.logger.severe("Izpack lib folder still exists");
                    recursiveDelete(FolderCopying.getWindowsInstallPath().resolve("lib"));
                    if (!Files.exists(FolderCopying.getWindowsInstallPath().resolve("lib")))
                    {
                        recursiveDelete(FolderCopying.getWindowsInstallPath().resolve("lang"));
                        recursiveDelete(FolderCopying.getWindowsInstallPath().resolve("webhelp"));
                        recursiveDelete(FolderCopying.getWindowsInstallPath().resolve("JVM64"));
                        recursiveDelete(FolderCopying.getWindowsInstallPath().resolve("style"));
                        recursiveDelete(FolderCopying.getWindowsInstallPath().resolve("Uninstall"));

                        //Delete files
                        for (File file : FolderCopying.getWindowsInstallPath().toFile().listFiles())
                        {
                            if (!file.isDirectory())
                            {
                                if (!file.getName().equals("SongKong.exe")
                                        && !file.getName().equals("SongKongRemote.exe")
                                        && !file.getName().equals("SongKongGui.exe")
                                        && !file.getName().equals("SongKong.ico")
                                        && !file.getName().equals("SongKongRemote.ico")
                                        && !file.getName().equals("SongKongGui.ico"))
                                {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                //No action as shouldnt affect operation of program
            }
        }

    }

    /**
     * Apply preference changes needed when upgrading from older builds
     *
     * @param buildNo
     * @throws IOException
     */
    private void updateFromOldPreferences(int buildNo) throws IOException
    {
        // The ranges do not overlap, and each applies every step newer than the stored build;
        // build 1030 gets 1077, 1083, 1086 and 1095. Builds from 1095 upwards re-apply the 1095
        // changes. Builds below 1004 get none of these steps but still reach the save and the
        // copies below.
        if (buildNo >= 1004 && buildNo <= 1025)
        {
            SongKongVersionUpdates.insertChangesMadeFor1026();
            SongKongVersionUpdates.insertChangesMadeFor1029();
            SongKongVersionUpdates.insertChangesMadeFor1077();
            SongKongVersionUpdates.insertChangesMadeFor1083();                         //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1086();                         //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1095();                          //Automatically update to latest release
        }
        else if (buildNo >= 1026 && buildNo <= 1028)
        {
            SongKongVersionUpdates.insertChangesMadeFor1029();
            SongKongVersionUpdates.insertChangesMadeFor1077();
            SongKongVersionUpdates.insertChangesMadeFor1083();                        //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1086();                         //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1095();                        //Automatically update to latest release
        }
        else if (buildNo >= 1029 && buildNo <= 1076)
        {
            SongKongVersionUpdates.insertChangesMadeFor1077();
            SongKongVersionUpdates.insertChangesMadeFor1083();              //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1086();                         //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1095();                        //Automatically update to latest release
        }
        else if (buildNo >= 1077 && buildNo <= 1083)
        {
            SongKongVersionUpdates.insertChangesMadeFor1083();                        //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1086();                         //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1095();                        //Automatically update to latest release
        }
        else if (buildNo >= 1084 && buildNo <= 1085)
        {
            SongKongVersionUpdates.insertChangesMadeFor1086();                         //Automatically update to latest release
            SongKongVersionUpdates.insertChangesMadeFor1095();                        //Automatically update to latest release
        }
        else if (buildNo >= 1086 && buildNo <= 1094)
        {
            SongKongVersionUpdates.insertChangesMadeFor1095();                       //Automatically update to latest release
        }
        else if (buildNo >= 1095)
        {
            SongKongVersionUpdates.insertChangesMadeFor1095();                       //Automatically update to latest release
        }
        UserPreferences.getInstance().saveSettings();

        // Any build below 1096 also refreshes the rename, scripter, general and profile files from
        // the installation before the masks are moved. Only build 1096 itself gets just the
        // examples.
        if (buildNo < 1096)
        {
            FolderCopying.copyRenameMaskPreferencesFileFromInstallation();
            FolderCopying.copyScripterPreferencesFileFromInstallation();
            FolderCopying.copyExamplesOnlyFromInstallation();
            FolderCopying.copyGeneralPreferencesFileFromInstallation();
            FolderCopying.copyProfileFilesFromInstallation();
            SongKongVersionUpdates.moveFileAndJavascriptMasksToRenamePreferences();
        }
        else if (buildNo < 1097)
        {
            FolderCopying.copyExamplesOnlyFromInstallation();
        }
    }

    public void updatePreferences(int buildNo) throws IOException
    {
        // These checks are independent and cumulative, so an older build gets every later step in
        // order. Build 1150 skips the 1123 block but runs insertBefore1175, 1176, 1178 and 1189.
        // Build 1122 runs all of them plus the profile copy.
        if (buildNo < 1123)
        {
            SongKongVersionUpdates.insertBefore1123();
            RenameMaskPreferences.getInstance().saveSettings();
            // Starting the count at 5 puts the new profile in the first free name from
            // songkong5.properties upwards. If songkong5 and songkong6 exist, it is written as
            // songkong7.properties.
            copyNewProfileFile("songkong5.properties", 5);
        }
        else if (buildNo < 1124)
        {
            copyNewProfileFile("songkong5.properties", 5);
        }

        if (buildNo <1175)
        {
            SongKongVersionUpdates.insertBefore1175();
            RenameMaskPreferences.getInstance().saveSettings();
        }

        if (buildNo < 1176)
        {
            SongKongVersionUpdates.insertBefore1176();
            RenameMaskPreferences.getInstance().saveSettings();
            FolderCopying.copyExamplesOnlyFromInstallation();
        }

        if(buildNo < 1178)
        {
            SongKongVersionUpdates.insertBefore1178();
        }

        if(buildNo <1189)
        {
            SongKongVersionUpdates.insertBefore1189();
        }
    }

    /**
     * If a new version has just been installed than carry out the updated
     *
     * @throws IOException
     */
    private void firstTimeUpdate() throws IOException
    {
        // A fresh install is stamped with build 1207 and skips every upgrade step. Any other
        // stored build that is not "1207" is upgraded. An empty stored build is logged as an old
        // build. In both branches alwaysDoOnUpdate runs even when Integer.parseInt rejects the
        // value.
        if (newInstall)
        {
            logger.severe("New Install 1207");
            GeneralPreferences.getInstance().setBuild("1207");
            GeneralPreferences.getInstance().saveSettings();
        }
        else
        {
            String oldBuildNo = GeneralPreferences.getInstance().getBuild();
            //Has not already been updated by running SongKong GUI
            if (!oldBuildNo.equals("1207"))
            {
                //Super Old Release
                if (oldBuildNo.equals(""))
                {
                    oldBuildNo = "oldbuild";
                    logger.severe("Updating from " + oldBuildNo + " to 1207");
                    System.out.println("Updating from " + oldBuildNo + " to 1207");

                    int buildNo = -1;
                    try
                    {
                        buildNo = Integer.parseInt(oldBuildNo);
                        updateFromOldPreferences(buildNo);
                    }
                    catch (NumberFormatException nfe)
                    {
                        System.out.println("Cannot Parse Build Number:" + oldBuildNo);
                        logger.severe("Cannot Parse Build Number:" + oldBuildNo);
                    }

                    alwaysDoOnUpdate();
                }
                else
                {
                    logger.severe("Updating from " + oldBuildNo + " to 1207");
                    System.out.println("Updating from " + oldBuildNo + " to 1207");

                    int buildNo = -1;
                    try
                    {
                        buildNo = Integer.parseInt(oldBuildNo);
                        updatePreferences(buildNo);
                    }
                    catch (NumberFormatException nfe)
                    {
                        System.out.println("Cannot Parse Build Number(2):" + oldBuildNo);
                        logger.severe("Cannot Parse Build Number(2):" + oldBuildNo);
                    }

                    alwaysDoOnUpdate();
                }
            }
        }
    }

    /**
     * If a new verison has been installed than carry out the updated
     */
    public void alwaysDoOnUpdate() throws IOException
    {
        //The Database is no longer in the installation folder
        Db.setDatabaseFolder(DbManager.getDbFolder().getPath());
        // Db is pointed at the preferences database folder before the old database is looked for.
        Db.setDatabaseName("Database");

        //Delete old Database
        if (Db.isOldDatabaseExists())
        {
            Db.deleteOldDatabase();
        }

        //Mark the database as empty
        emptyDb = true;

        //UPDATE STYLESHEET (technically only needs copying if only report generated)
        FolderCopying.copyFolderFromInstallationToReports("style");

        //Force user to agree to EULA again
        resetEulaFlag();

        // This save also writes the EULA flag cleared by resetEulaFlag, which does not save by
        // itself. The build stamp stops the upgrade from running again on the next start.
        GeneralPreferences.getInstance().setBuild("1207");
        GeneralPreferences.getInstance().saveSettings();

        // Retrieve profile if does not exist
        File editSongsProfile = new File(Platform.getPlatformPreferencesFolder(), "songkong_editsongs.properties");
        // The edit songs profile is copied only when missing, so an existing one with user changes
        // is kept. The directory stream matches that exact file name, so at most one file is
        // copied.
        if (!Files.exists(editSongsProfile.toPath()))
        {
            MainWindow.logger.severe("Retrieving Edit Songs profile");
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(FolderCopying.getInstallAppFolder(), "songkong_editsongs.properties"))
            {
                for (Path file : stream)
                {
                    FolderCopying.copyFileFromInstallationToPreferencesFolder(file.getFileName().toString());
                }
            }
            catch (IOException ex)
            {
                MainWindow.logger.severe(ex.getMessage());
            }
        }
    }


    /**
     * Force the user to agree to the Eula again after the version has been upgraded
     */
    private void resetEulaFlag()
    {
        // Changes only the in-memory value; the caller must save GeneralPreferences afterwards for
        // it to persist.
        GeneralPreferences.getInstance().setEula(false);
    }

    /**
     * Copy a new profile file to prefs dir, profile number depending on whats not been used
     */
    private void copyNewProfileFile(String profileFilename, int countOfExistingProfiles)
    {
        try
        {
            System.out.println("Copying new profile:" + profileFilename);
            // The loop has no upper bound and stops at the first songkong<i>.properties that does
            // not exist. An IOException from the copy is logged and no profile is added.
            for (int i = countOfExistingProfiles; true; i++)
            {
                File newFile = new File(Platform.getPlatformPreferencesFolder(), "songkong" + i + ".properties");
                if (!newFile.exists())
                {
                    File oldFile = FolderCopying.getFileFromInstallAppFolder(profileFilename).toFile();
                    FileUtils.copyFile(oldFile, newFile);
                    break;
                }
            }
        }
        catch (IOException ex)
        {
            MainWindow.logger.severe(ex.getMessage());
        }
    }

    /**
     * Run the Wizard
     *
     * @throws IOException
     */
    private static void runWizard() throws IOException
    {
        if (wizard)
        {
            new RunWizardAction().actionPerformed(null);
        }
    }

    /**
     * Set the Locale according to setting in users preferences
     */
    public static void setLocale()
    {
        String langCode = GeneralPreferences.getInstance().getLanguage();

        // Only a language is set, so the locale carries no country. The resource bundle is
        // refreshed after the default changes so that it picks up the new language.
        Locale locale = new Locale(langCode);
        JComponent.setDefaultLocale(locale);
        Locale.setDefault(locale);

        // Refresh ResourceBundle after new Locale has been set
        SongKongResourceBundle.modifyLanguage();
        MainWindow.logger.severe("Locale is:" + Locale.getDefault());
    }

    /**
     * Do any initialisations that are common to all modes
     */
    public static void setUserAgent() throws IOException
    {
        MainWindow.logger.warning("start");

        System.setProperty("http.agent", "");
        BravazaSearchServer.setServer("http://search.musicvendor.example");

        BravazaSearchServer.setUserAgent(USER_AGENT);
        BravazaSearchServer.setLicense1("SEARCH_LICENSE_1");
        BravazaSearchServer.setLicense2("SEARCH_LICENSE");
        BravazaSearchServer.setLicense3("SEARCH_LICENSE");
        // 30000 ms keeps tooltips on screen for 30 seconds.
        ToolTipManager.sharedInstance().setDismissDelay(30000);

        //Set Acoustid details
        AbstractAcoustidQuery.setUserAgent(USER_AGENT);
        AcoustIdServerQuery.setUserAgent(USER_AGENT);
        AcoustIdQuery.setApiKey("ACOUSTID_API_KEY");

        //User has enabled AcoustId so check the key is valid
        if (GeneralPreferences.getInstance().getAcoustidUserKey().isEmpty() == false)
        {
            // The AcoustID user key is validated only when one has been entered.
            AcoustId.isValidAcoustidUser();
        }
        MainWindow.logger.warning("end");
    }

    /**
     * Set rate limiting for Premium or Pro
     */
    private static void setPremiumRateLimiting() throws IOException
    {
        // config.isN1() is checked before the license type, so that device always gets 10 calls
        // per second. Licenses passing isPremiumOrProOrMelco get 5, and all others get 2.
        if (songKong.config.isN1())
        {
            BravazaSearchServer.setCallsPerSecond(10.00d);
        }
        else if (LicenseType.isPremiumOrProOrMelco())
        {
            BravazaSearchServer.setCallsPerSecond(5.00d);
        }
        else
        {
            BravazaSearchServer.setCallsPerSecond(2.00d);
        }
    }

    /**
     * Set the different modes SongKong can start in based on which special platform it is running in
     */
    private void setConfigFromSpecialPlatform()
    {
        // The checks are exclusive and ordered, so a Docker environment is never also marked as
        // any of the later platforms.
        if (SpecialPlatform.isDocker())
        {
            config.setDocker(true);
        }
        else if (SpecialPlatform.isN1())
        {
            config.setN1(true);
        }
        else if (SpecialPlatform.isSonicTransporter())
        {
            config.setSonicTransporter(true);
        }
        else if (SpecialPlatform.isMacMusicAppSupported())
        {
            config.setMacosMusicSupported(true);
        }

        // Exactly one of N1New or N1Old is set whenever isN1 is true, and neither is set
        // otherwise.
        if (config.isN1())
        {
            //Distinguish new and old N1 devices
            if (SpecialPlatform.isN1New())
            {
                config.setN1New(true);
            }
            else
            {
                config.setN1Old(true);
            }
        }

        //Use Posix_spawn for ProcessBuilder
        if (Platform.isOSX())
        {
            // Must be set before this JVM starts its first process, because the launch mechanism
            // is read only once. macOSBigSurFix starts a process later in init.
            System.setProperty("jdk.lang.Process.launchMechanism", "POSIX_SPAWN");
        }
    }

    /**
     * Do High Level initialisations
     */
    protected void init() throws IOException
    {
        // Config must be set first, because setupLanguage, setFonts and the isN1New branch below
        // read it.
        setConfigFromSpecialPlatform();

        //Check old Prefs Exist
        File preferences = new File(Platform.getPlatformPreferencesFolder(), "songkong_fixsongs.properties");
        File oldPreferences = new File(Platform.getPlatformPreferencesFolder(), "songkong.properties");
        MainWindow.logger.severe("Checking for Existing Preferences:" + preferences.getAbsolutePath() + ":" + preferences.exists());

        //We haven't a profile, see if preferences exist in old OSX location
        if (!preferences.exists() && !oldPreferences.exists())
        {
            //Automatic migration on OSX
            if (Platform.isOSX())
            {

                File oldPrefsFolder = new File(System.getProperty("user.home") + "/Library/ServerPreferences/");

                if (oldPrefsFolder.exists())
                {
                    SongKongVersionUpdates.fixMacOSPreferencesMoved();
                }
            }
        }

        //Completely new so first time running - old preferences no longer used
        if (!preferences.exists() && (!oldPreferences.exists()))
        {
            // Only when both the current and the old preferences files are missing is this treated
            // as a first run; either one present counts as an existing install.
            firstTimeInit();
        }
        //If N1 and our new default profile Lite
        else if (config.isN1New() && LicensePreferences.getInstance().getLicenseEmail().contains("@songkonglite.com"))
        {
            //Reset profiles from installation
            createLiteLicense = true;
            // Lite credentials on an isN1New device cause the profiles to be replaced from the
            // installation and a new lite license to be flagged.
            FolderCopying.deleteProfileFiles();
            FolderCopying.copyProfileFilesFromInstallation();
        }

        // Files that need to be updated each time app starts(as opposed to each time new version is installed)
        FolderCopying.copyMissingFiles();

        //Open the log files, which read their levels from the general preferences copied above
        StandardLogging.init();

        //Run any upgrade steps
        firstTimeUpdate();

        //Should remove left over of Izpack Installation
        deleteIzpackInstallation();

        //Sets Application locale
        setLocale();

        //Set the folder containing the executable
        setExeFolder();

        setFonts(config);

        macOSBigSurFix();

        MainWindow.logger.warning("end");
    }

    private void macOSBigSurFix()
    {
        try
        {
            //Set window tabbing mode to manual on MacOS
            if (Platform.isOSX())
            {
                Runtime.getRuntime().exec("defaults write com.bravaza.songkong AppleWindowTabbingMode manual");
            }
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Check whether any fonts are available
     *
     * @return true if at least one font family is available
     */
    private static boolean isFontInstalled()
    {
        // Error is caught as well, so any failure inside font enumeration reports no fonts instead
        // of ending startup.
        boolean isFontsEnabled = true;
        try
        {
            String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            MainWindow.logger.severe("FontsEnabledCount:" + fonts.length);
            if (fonts.length == 0)
            {
                isFontsEnabled = false;
            }
        }
        catch (Exception ex)
        {
            isFontsEnabled = false;
        }
        catch (Error e)
        {
            isFontsEnabled = false;
        }
        MainWindow.logger.severe("FontsEnabledFlag:" + isFontsEnabled);
        return isFontsEnabled;
    }

    /**
     * Create the directory where fonts should be
     */
    private static void createMelcoFontsDir()
    {
        File javaHomeDir = new File(System.getProperty("java.home"));
        if (javaHomeDir.exists())
        {
            File javalibDir = new File(javaHomeDir, "lib");
            if (javalibDir.exists())
            {
                File fontsDir = new File(javalibDir, "fonts");
                if (!fontsDir.exists())
                {
                    try
                    {
                        FileUtils.forceMkdir(fontsDir);
                    }
                    catch (IOException ioe)
                    {
                        MainWindow.logger.log(Level.SEVERE, "Unable to create java fonts dir:" + fontsDir, ioe);
                    }
                }
            }
        }
    }

    /**
     * Return the Melco JRE Lib folder
     *
     * @return the lib folder of java home, or null if java home does not exist
     */
    private static File getMelcoJreLibFolder()
    {
        File javaHomeDir = new File(System.getProperty("java.home"));
        if (javaHomeDir.exists())
        {
            File javalibDir = new File(javaHomeDir, "lib");
            return javalibDir;
        }
        return null;
    }

    /**
     * Copy Fonts to Fonts Directory on Melco if no fonts are available
     */
    private static void setFonts(SongKongConfig config)
    {
        if (config.isN1())
        {
            boolean isFontsEnabled = isFontInstalled();
            MainWindow.logger.warning("Fonts Enabled:" + isFontsEnabled);

            if (!isFontsEnabled)
            {
                MainWindow.logger.warning("Configuring Fonts");
                //Create Java Fonts dir
                createMelcoFontsDir();

                //Now copy fonts across
                File songkongDir = new File(System.getProperty("java.home")).getParentFile();
                // The fonts shipped with the application are expected in a fonts folder beside the
                // java home folder.
                File installedFontDir = new File(songkongDir, "fonts");

                //Get destination java related dirs
                File jreLib = getMelcoJreLibFolder();
                if (jreLib == null)
                {
                    MainWindow.logger.log(Level.SEVERE, "Unable to find jre lib folder");
                    return;
                }

                File fontsDir = new File(jreLib, "fonts");
                if (fontsDir.exists())
                {
                    //Now copy the fonts over from songkong dir
                    for (File fontFile : installedFontDir.listFiles())
                    {
                        try
                        {
                            FileUtils.copyFileToDirectory(fontFile, fontsDir);
                        }
                        catch (IOException ioe)
                        {
                            MainWindow.logger.log(Level.SEVERE, "Unable to copy font to fonts dir:" + fontFile, ioe);
                        }
                    }
                }
                else
                {
                    MainWindow.logger.log(Level.SEVERE, "Fonts dir missing:" + fontsDir);
                }

                //Finally copy font config file over from songkong dir to the jre lib directory
                try
                {
                    //Old version on Old N1
                    if (config.isN1Old())
                    {
                        // Old devices get the .n1 variant, which is copied under the plain
                        // fontconfig.properties name.
                        FileUtils.copyFile(new File(songkongDir, "fontconfig.properties.n1"), new File(jreLib, "fontconfig.properties"));
                    }
                    else
                    {
                        FileUtils.copyFile(new File(songkongDir, "fontconfig.properties"), new File(jreLib, "fontconfig.properties"));
                    }
                }
                catch (IOException ioe)
                {
                    MainWindow.logger.log(Level.SEVERE, "Unable to copy font properties file", ioe);
                }

                //Now ask font cache to be updated
                try
                {
                    // waitFor blocks startup until fc-cache finishes, so the check below sees the
                    // rebuilt cache.
                    ProcessBuilder pb = new ProcessBuilder().command("fc-cache", "-rv", fontsDir.getAbsolutePath()).inheritIO();
                    Process p = pb.start();
                    p.waitFor();
                }
                catch (Exception ioe)
                {
                    MainWindow.logger.log(Level.SEVERE, "Problem running fc-cache:" + ioe.getMessage(), ioe);
                }
            }

            // This second check only logs the outcome; startup continues either way.
            if (isFontInstalled())
            {
                MainWindow.logger.warning("Fonts configured successfully");
            }
            else
            {
                MainWindow.logger.warning("Unable to configure Fonts successfully");
            }
        }
    }


    /**
     * Set the folder containing the executable on OSX and log the user and java folders
     */
    private static void setExeFolder()
    {
        if (Platform.isOSX())
        {
            // exeFolder is assigned only on macOS; on other platforms it keeps whatever value it
            // already had.
            exeFolder = new File(OSXExtensions.getApplicationBundleLocation(), "/" + "Contents" + "/" + "MacOS");
        }

        MainWindow.logger.warning("User Dir:" + System.getProperty("user.dir"));
        MainWindow.logger.warning("Java Dir:" + System.getProperty("java.home"));
    }

    /**
     * Start up using Commandline or server
     *
     * @param args
     */
    private void cmdlineOrRemoteModeStart(String[] args, CmdLineDecoder decoder) throws Exception
    {
        MainWindow.logger.warning("start");
        // The database is opened first because every branch below uses it, including the one that
        // skips licensing.
        cmdCheckDatabase();                                //Check Database exists, create it if not

        // New N1 style devices (config.isN1New()) skip the license check entirely. Lite or trial
        // credentials are blanked and the command runs directly.
        if (songKong.config.isN1New() == false)
        {
            //Need lite license if first time we have run SongKong for this version
            if (createLiteLicense || isNeedLiteLicense())
            {
                MainWindow.logger.warning("Lite license required");
                createLiteLicense();
            }

            // There are three outcomes. A valid license runs the command and exits 0. A failed
            // check with a display falls through to a GUI window, and this method returns without
            // exiting. A failed check without a display prints the reason; remote mode still runs
            // and exits 0, and any other command exits 1.
            boolean result = License.checkLicenseWithoutAnyGui();
            if (result)
            {
                SongKongDatabase.checkDatabaseCmdLine(emptyDb);                                      //Check Database exists, create it if not
                checkCache();                                     //Check Cache exists, create it if not etc
                setUserAgent();                                    //Some web services like AS require user agent to be set
                setPremiumRateLimiting();
                decoder.start(args);                              //Decode command line and start
                // Exiting here means the "end" log at the bottom of this method is reached only
                // through the GUI fallback branch.
                System.exit(0);
            }
            else if (!result && !GraphicsEnvironment.isHeadless())
            {
                mainWindow = new MainWindow();                    //Create main window
                mainWindow.setupScreen();
                SongKongDatabase.checkDatabase(emptyDb);                                     //Check Database exists, create it if not
                checkCache();                                      //Check Cache exists, create it if not etc
                License.checkLicenseOnStartup();                   //ckeck license valid and user wants to continue using SongKong
                setUserAgent();                                    //Some web services like AS require user agent to be set
                setPremiumRateLimiting();
            }
            else
            {
                if (decoder.isRemote(args))
                {
                    if (isUnableToCheckLicense())
                    {
                        System.err.println("Unable to check license, please check Internet connection");
                    }
                    else
                    {
                        System.err.println("LicenseFailure, please fix license using the License option");
                    }
                    SongKongDatabase.checkDatabase(emptyDb);                                      //Check Database exists, create it if not
                    checkCache();                                      //Check Cache exists, create it if not etc
                    setUserAgent();                                    //Some web services like AS require user agent to be set
                    setPremiumRateLimiting();
                    decoder.start(args);                              //Decode command line and start
                    System.exit(0);
                }
                else
                {
                    if (isUnableToCheckLicense())
                    {
                        System.err.println("Unable to check license, please check Internet connection");
                    }
                    else
                    {
                        System.err.println("Check the values of licenseEmail, LicenseKey1 and LicenseKey2 in your songkong.properties file");
                    }
                    System.exit(1);
                }
            }
        }
        else
        {
            //Clear any lite or trial license details
            if (LicensePreferences.getInstance().getLicenseEmail().contains("@songkongmelcolite.com")
                    || LicensePreferences.getInstance().getLicenseEmail().contains("@songkonglite.com")
                || LicensePreferences.getInstance().getLicenseEmail().contains("@trial.com"))
            {
                LicensePreferences.getInstance().setLicenseEmail("");
                LicensePreferences.getInstance().setLicenseKey1("");
                LicensePreferences.getInstance().setLicenseKey2("");
                LicensePreferences.getInstance().saveSettings();
            }

            SongKongDatabase.checkDatabaseCmdLine(emptyDb);                                      //Check Database exists, create it if not
            checkCache();                                      //Check Cache exists, create it if not etc
            setUserAgent();                                    //Some web services like AS require user agent to be set
            setPremiumRateLimiting();
            decoder.start(args);                              //Decode command line and start
            System.exit(0);
        }
        MainWindow.logger.warning("end");
    }

    /**
     * This runs in GUI mode, used in either start main window based on passed in action or via adding to
     * the windows context menu
     *
     * @param options
     * @throws Exception
     */
    private void guiStart(CmdLineOptions options) throws Exception
    {
        //Create main window
        mainWindow = new MainWindow();

        // The window is set up before createLiteLicense so that getMessageFrame returns its frame,
        // rather than null, for the trial failure dialogs.
        mainWindow.setupScreen();

        BusyCursor.setBusy();

        //Need lite license if first time we have run SongKong for this version
        if (createLiteLicense || isNeedLiteLicense())
        {
            MainWindow.logger.warning("Lite license required");
            createLiteLicense();
        }

        List<File> musicFolders = new ArrayList();
        for (String next : options.files)
        {
            musicFolders.add(new File(next));
        }
        // Four actions put the same encoded folder list into the folder field. statusReport,
        // renameFiles and naimImport start without filling it.
        if (options.gui)
        {
            if (options.fixSongs)
            {
                mainWindow.folderField.setText(FileMapping.encodeFileSelection(musicFolders));
            }
            else if (options.watchSongs)
            {
                mainWindow.folderField.setText(FileMapping.encodeFileSelection(musicFolders));
            }
            else if (options.deleteDuplicates)
            {
                mainWindow.folderField.setText(FileMapping.encodeFileSelection(musicFolders));
            }
            else if (options.revert)
            {
                mainWindow.folderField.setText(FileMapping.encodeFileSelection(musicFolders));
            }
        }
        writeSystemInfo();

        //Check Database exists, create it if not
        SongKongDatabase.checkDatabase(emptyDb);

        checkCache();

        BusyCursor.setReady();

        //Start Remote Task
        CmdRemoteTask task = new CmdRemoteTask();
        songKong.setCmdRemoteTask(Executors.newSingleThreadExecutor().submit(task));

        // The EULA flag is false after a portable first install or after any upgrade, because
        // alwaysDoOnUpdate resets it. Declining exits with status 1, and by then the database, the
        // cache and the remote task have already been started.
        if (GeneralPreferences.getInstance().isEula() == false)
        {
            int result = JOptionPane.showConfirmDialog(mainWindow.dialog,
                    Eula.setupLicenseAgreement(), InfoMessage.MSG_EULA_TITLE.getMsg(),
                    JOptionPane.OK_CANCEL_OPTION);
            if (result == JOptionPane.OK_OPTION)
            {
                GeneralPreferences.getInstance().setEula(true);
                GeneralPreferences.getInstance().saveSettings();
            }
            else
            {
                System.err.println("EULA Not accepted so exiting application");
                System.exit(1);
            }
        }

        if (options.gui)
        {
            if (options.statusReport)
            {
                new StatusReportAction().actionPerformed(null);
            }
            else if (options.fixSongs)
            {
                new FixSongsAction().actionPerformed(null);
            }
            else if (options.renameFiles)
            {
                new RenameFilesAction().actionPerformed(null);
            }
            else if (options.naimImport)
            {
                new NaimImportAction().actionPerformed(null);
            }
            else if (options.watchSongs)
            {
                new WatchAction().actionPerformed(null);
            }
            else if (options.deleteDuplicates)
            {
                new DeleteDuplicatesAction().actionPerformed(null);
            }
            else if (options.revert)
            {
                new UndoChangesAction().actionPerformed(null);
            }
        }
        License.checkLicenseOnStartup();//ckeck license valid and user wants to continue using SongKong
        setUserAgent();                                    //Some web services like AS require user agent to be set
        setPremiumRateLimiting();
        checkNewVersion();//Check new version
    }

    /**
     * Create the SongKong instance
     *
     * @param args Arguments for program
     */
    private static void start(String[] args) throws Exception
    {
        // Only the instance is created here. main calls init and finish after the single instance
        // lock is held.
        songKong = new SongKong();
    }

    /**
     * Main Carry on and run
     *
     * @param args
     * @throws Exception
     */
    protected void finish(String[] args) throws Exception
    {
        MainWindow.logger.warning("startFinish");

        // initId is generated once and then kept in the general preferences across runs.
        if (Strings.isNullOrEmpty(GeneralPreferences.getInstance().getValue("initId")))
        {
            GeneralPreferences.getInstance().setValue("initId", UUID.randomUUID().toString());
            GeneralPreferences.getInstance().saveSettings();
        }

        //Delete old cache folder
        try
        {
            if (SongKongCacheManager.getOldCacheFolder().exists())
            {
                MainWindow.logger.warning("Deleting Old Cache " + SongKongCacheManager.getOldCacheFolder());
                FileUtils.deleteDirectory(SongKongCacheManager.getOldCacheFolder());
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }

        //Tidy up old database folder on OSX
        try
        {
            if (Platform.isOSX() && Platform.OSX.getOldPlatformDatabaseFolder().exists())
            {
                MainWindow.logger.warning("Deleting Old Database Location " + Platform.OSX.getOldPlatformDatabaseFolder());
                FileUtils.deleteDirectory(Platform.OSX.getOldPlatformDatabaseFolder());
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        //Tidy up old log folder on OSX
        try
        {
            if (Platform.isOSX() && Platform.OSX.getOldPlatformLogFolder().exists())
            {
                MainWindow.logger.warning("Deleting Old Logs Location " + Platform.OSX.getOldPlatformLogFolder());
                FileUtils.deleteDirectory(Platform.OSX.getOldPlatformLogFolder());
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        if (Platform.isOSX() && Platform.OSX.getOldPlatformReportFolder().exists())
        {
            MainWindow.logger.warning("Moving Reports Location " + Platform.OSX.getOldPlatformReportFolder());
            File[] children = Platform.OSX.getOldPlatformReportFolder().listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    //Delete Style Folder
                    if (child.getName().equals("style"))
                    {
                        // This delete is not inside a try, so an IOException on the style folder
                        // propagates out of finish.
                        FileUtils.deleteDirectory(child);
                    }
                    else
                    {
                        try
                        {
                            File target = new File(Platform.OSX.getPlatformReportFolder(), child.getName());
                            // ATOMIC_MOVE throws when the move cannot be done atomically, for
                            // example across file systems. That report is logged and left in
                            // place, and the delete of the old folder below then returns false
                            // because the folder is not empty.
                            Files.move(child.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
                        }
                        catch (IOException ioe)
                        {
                            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                        }
                    }
                }
            }
            Platform.OSX.getOldPlatformReportFolder().delete();
        }
        //Cleanup Reports
        ReportManager.scheduleReportCleanup();

        //Set Up Default Exception Handling
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());

        //Reserve memory to handle OutOfMemoryError exceptions
        ExceptionHandling.setReservedMemory();

        CmdLineDecoder decoder = new CmdLineDecoder();
        CmdLineOptions options = new CmdLineOptions();
        // A lone "-k" argument opens the GUI. Any other non-empty argument list goes to command
        // line or remote mode. No arguments opens the GUI only when a display is available;
        // otherwise the process exits with status 1.
        if (args.length == 1 && args[0] != null && args[0].equals("-k"))
        {
            guiStart(options);
        }
        else if (args.length > 0 && args[0] != null && options.gui == false)
        {
            cmdlineOrRemoteModeStart(args, decoder);
        }
        else
        {
            if (!GraphicsEnvironment.isHeadless())
            {
                guiStart(options);
            }
            else
            {
                System.err.println("You have attempted to start in GUI mode but your environment does not support using the GUI");
                System.exit(1);
            }
        }

        MainWindow.logger.warning("finishFinish");
    }

    /**
     * Main
     *
     * @param args
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            //Get instance of SongKong
            start(args);

            //Check No Other Instance Already running
            Path lockFile = SingleInstanceLock.getLockFile();
            // The lock is taken after start() but before init(), so a second copy exits before it
            // touches preferences, the database or the cache. cmdCheckDatabase and checkCache
            // delete lock files on the understanding that this lock is held.
            boolean isLockAquired = SingleInstanceLock.tryAcquire(lockFile);
            if (!isLockAquired)
            {
                // Any first argument means a command line start, so the message goes to standard
                // output. Every path here exits with status 0.
                if (args.length > 0 && args[0] != null)
                {
                    System.out.println(InfoMessage.MSG_ALREADY_RUNNING.getMsg());
                    System.exit(0);
                }
                else if (!GraphicsEnvironment.isHeadless())
                {
                    JOptionPane.showMessageDialog(null, InfoMessage.MSG_ALREADY_RUNNING.getMsg(), InfoMessage.MSG_ALREADY_RUNNING_TITLE.getMsg(),
                            JOptionPane.WARNING_MESSAGE);
                    System.exit(0);
                }
                else
                {
                    System.out.println(InfoMessage.MSG_ALREADY_RUNNING.getMsg());
                    System.exit(0);
                }
            }

            //Setup SongKong
            songKong.init();

            //Start SongKong ready for use
            songKong.finish(args);
        }
        catch (Exception e)
        {
            // The exception is logged, then rethrown so that main still ends with it.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Write SongKong System Info to log
     */
    public static void writeSystemInfo()
    {
        String javaVersion = System.getProperty("java.version") + " " + System.getProperty("java.vm.version") +
                " " + System.getProperty("sun.arch.data.model") + "bit";
        String osVersion = System.getProperty("os.name") + " " + System.getProperty("os.version") +
                " " + System.getProperty("os.arch");

        MainWindow.logger.warning(InfoMessage.MSG_INITIALIZED_SUCCESSFULLY.getMsg(
                License.getVersionWithBuildDate(), javaVersion, osVersion));

        MainWindow.userInfoLogger.warning(InfoMessage.MSG_INITIALIZED_SUCCESSFULLY.getMsg(
                License.getVersionWithBuildDate(), javaVersion, osVersion));

        MemoryUsage mu = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryUsage mp = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();

        int cpu = Runtime.getRuntime().availableProcessors();
        MainWindow.logger.warning("No of CPUs:" + cpu);
        MainWindow.userInfoLogger.warning("No of CPUs:" + cpu);

        if(songKong.config.isDocker())
        {
            MainWindow.logger.warning("Docker Mode Enabled");
            MainWindow.userInfoLogger.warning("Docker Mode Enabled");
        }

        // Byte counts are divided down to megabytes; 268435456 gives 256. An undefined maximum is
        // returned by getMax as -1, which divides to 0, so the non-heap figure then prints as -32.
        MainWindow.logger.warning(InfoMessage.MSG_MEMORY_SETTINGS.getMsg(
                mu.getInit() / 1024 / 1024,
                mu.getMax() / 1024 / 1024,
                ((mp.getMax() / 1024 / 1024) - 32)));

        MainWindow.userInfoLogger.warning(InfoMessage.MSG_MEMORY_SETTINGS.getMsg(
                mu.getInit() / 1024 / 1024,
                mu.getMax() / 1024 / 1024,
                ((mp.getMax() / 1024 / 1024) - 32)));

        try
        {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            // Despite the name this value is in megabytes; 17179869184 bytes gives 16384. The cast
            // throws ClassCastException on JVMs without the com.sun interface, and the catch
            // absorbs it.
            long totalMemoryinGb = ((com.sun.management.OperatingSystemMXBean) osBean).getTotalPhysicalMemorySize() / 1024 / 1024;
            MainWindow.logger.warning(InfoMessage.MSG_TOTAL_COMPUTER_MEMORY.getMsg(totalMemoryinGb));
            MainWindow.userInfoLogger.warning(InfoMessage.MSG_TOTAL_COMPUTER_MEMORY.getMsg(totalMemoryinGb));
        }
        catch (Exception ex)
        {
            //Not available on all JVMs
        }
    }

    /**
     * Check if a new version of Songkong is available
     *
     * @throws Exception
     */
    public static void checkNewVersion() throws Exception
    {
        CheckVersion.isNewVersion();
    }

    /**
     * Open up the Database
     */
    private static void cmdCheckDatabase()
    {
        MainWindow.logger.warning("start");

        // The marker file requests a full reset. The whole database folder is wiped and the marker
        // is removed so the wipe happens only once. The now-missing database then fails
        // isDatabaseExists below and a new one is created.
        if (Platform.getDeleteDatabaseFile().exists())
        {
            FileUtils.deleteQuietly(DbManager.getDbFolder());
            Platform.getDeleteDatabaseFile().delete();
        }

        Db.setDatabaseFolder(DbManager.getDbFolder().getPath());
        Db.setDatabaseName("Database");

        //Has never been used before so create it
        if (Db.isDatabaseExists() == false)
        {
            MainWindow.logger.warning("createDb:Start");
            CmdCreateDatabase ccd = new CmdCreateDatabase();
            ccd.start();
            MainWindow.logger.warning("createDb:End");
        }
        else
        {
            // Deleting Database.lock.db depends on the single instance lock taken in main, so no
            // other SongKong process can be holding the database at this point.
            File lockFile = new File(DbManager.getDbFolder(), "Database.lock.db");
            //Remove stale lock file
            if (lockFile.exists())
            {
                MainWindow.logger.warning("deletingDbLock");
                lockFile.delete();
            }
        }
        MainWindow.logger.warning("end");

    }

    /**
     * Check cache, removing any lock file and starting it up
     *
     * @throws Exception
     */
    private static void checkCache() throws Exception
    {
        MainWindow.logger.warning("Checking Cache:" + SongKongCacheManager.getCacheFolder());
        // A leftover cache lock is deleted whatever its age, for the same reason the database lock
        // is: main already holds the single instance lock.
        if (SongKongCacheManager.getLockFile().exists())
        {
            boolean result = SongKongCacheManager.getLockFile().delete();
            MainWindow.logger.warning("Deleting Cache Lock:" + result);
        }

        //Run Just to startup the cache
        DiscogsReleaseCache.getInstanceOf().get("1");
        MainWindow.logger.warning("Checked Cache:" + SongKongCacheManager.getCacheFolder());
    }

    /////////Methods that Interact with UI////////////////////

    public static void refreshProgress(int key)
    {
        if (mainWindow != null)
        {
            if (mainWindow.getDialog() != null)
            {
                // With a main window but no dialog the refresh is dropped. Without a main window,
                // cmd must already be set.
                mainWindow.getDialog().refreshProgress(key);
            }
        }
        else
        {
            cmd.refreshProgress(key);
        }
    }

    public static void setMaxProgress(int count)
    {
        // The window is updated only outside remote mode. Remote mode always goes to CmdRemote,
        // even when a window exists.
        if (mainWindow != null && songKong.config.isRemote() == false)
        {
            for (Integer key : mainWindow.getDialog().getCounters().keySet())
            {
                // Counters keyed 0, 9 and 22 keep their own maximum.
                if (key != 9 && key != 0 && key != 22)
                {
                    mainWindow.getDialog().setMaximum(key, count);
                }
            }
        }
        else if (songKong.config.isRemote())
        {
            CmdRemote.setProgressDeterminate(count);
        }
        else
        {
            cmdMaxProgress = count;
            cmd.setMaxProgress(count);
        }
    }

    /**
     * Some task can keep adding to the ProgressMax, recalculating ETA everytime
     *
     * @param count max progress
     */
    public static void addMaxProgress(int count)
    {
        if (mainWindow != null && songKong.config.isRemote() == false)
        {
            // The dialog's overall maximum is read once, so every counter is set to that value
            // plus count. With 100 existing and 20 added, each counter becomes 120, whatever its
            // own previous maximum was.
            int existingCount = mainWindow.getDialog().getMaximum();
            for (Integer key : mainWindow.getDialog().getCounters().keySet())
            {
                if (key != 9 && key != 0 && key != 22)
                {
                    mainWindow.getDialog().setMaximum(key, existingCount + count);
                }
            }
        }
        else if (songKong.config.isRemote())
        {
            CmdRemote.addProgressDeterminate(count);
        }
        else
        {
            cmdMaxProgress += count;
            cmd.setMaxProgress(cmdMaxProgress);
        }
    }

    public static boolean isStopTask()
    {
        return taskMonitor.isStopTask();
    }

    public static void stopTask()
    {
        // The new Exception is there only so the log records the caller's stack trace.
        Exception ex = new Exception();
        MainWindow.logger.log(Level.SEVERE, "Set StopTask", ex);
        // Both the search server and the task monitor are flagged, so searches and running tasks
        // each see the stop.
        BravazaSearchServer.setUserCancelled(true);
        taskMonitor.setStopTask(true);
    }

    public static void userCancelled()
    {
        taskMonitor.setUserCancelled(true);
    }

    public static void pauseTask()
    {
        taskMonitor.getPause().pause();
    }

    public static void continueTask()
    {
        taskMonitor.getPause().resume();
    }

    public static void checkIn()
    {
        taskMonitor.getPause().checkInUninterruptibly();
    }

    public static TaskMonitor getTaskMonitor()
    {
        return taskMonitor;
    }

    public Future getCmdRemoteTask()
    {
        return cmdRemoteTask;
    }

    public void setCmdRemoteTask(Future cmdRemoteTask)
    {
        this.cmdRemoteTask = cmdRemoteTask;
    }


    public boolean isRemoteLaunched()
    {
        return isRemoteLaunched;
    }

    public void setRemoteLaunched(boolean remoteLaunched)
    {
        isRemoteLaunched = remoteLaunched;
    }

    public static boolean isUnableToCheckLicense()
    {
        return isUnableToCheckLicense;
    }

    public static void setUnableToCheckLicense(boolean unableToCheckLicense)
    {
        isUnableToCheckLicense = unableToCheckLicense;
    }

    public static boolean isLicenseCheckInconclusive()
    {
        return isLicenseCheckInconclusive;
    }

    public static void setLicenseCheckInconclusive(boolean licenseCheckInconclusive)
    {
        isLicenseCheckInconclusive = licenseCheckInconclusive;
    }
}
