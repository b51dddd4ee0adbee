/*
 * Works out which operating system the program runs on and builds the folders the program keeps
 * its preferences, logs, reports, database and cache in. The OS is found once, lazily, by matching
 * the lower-cased os.name property against an ordered list of regex patterns, and the matching
 * index is cached in the static os field. Each public getter switches on that index and hands off
 * to one of the nested Windows, OSX or Unix classes. Most folder getters also create missing
 * directories with mkdirs and fall back to a parent folder when that fails. On Unix several
 * folders also depend on flags read from the static application instance's config, so that object
 * must exist before those methods run.
 */
package com.bravaza.songkong.util;

import com.bravaza.songkong.cmdline.SongKong;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provide platform specific functionality
 * <p/>
 * There are two sets of platforms, the OS which is windows, linux, osx,
 * but then there is also custom platforms where a combination
 * of the OS and a custom platform is required
 */
public final class Platform {
    /**
     * Each constant is also the index of its pattern in patterns, so the values and the order of
     * the static block below must stay in step: vista is index 0 and is tried before the plain
     * windows pattern at index 1.
     */
    public static final int OS_WINDOWS_VISTA = 0;
    public static final int OS_WINDOWS = 1;
    public static final int OS_MACOS = 2;
    public static final int OS_UNIX = 3;

    /**
     * Folder-name constants. PROG_FOLDER is used on Windows and macOS, and getLinuxProgFolder
     * picks one of the other four for Unix.
     */
    private static String PROG_FOLDER = "SongKong";
    private static String LINUX_PROG_FOLDER = ".songkong";
    private static String N1_PROG_FOLDER = "SongKong";
    private static String DOCKER_PROG_FOLDER = "songkong";
    private static String SONIC_PROG_FOLDER = "songkong";

    //Which OS we are currently on
    private static int os = -1;

    /**
     * OS name patterns, indexed by OS constant
     **/
    private final static ArrayList patterns = new ArrayList();

    public static final String IDENT = "$Id: Platform.java,v 1.33 2010/03/09 16:36:51 devuser Exp $";

    static {
        // Order matters because setPlatform stops at the first match and "windows vista" would
        // also match the broader windows pattern. A name such as "windows 11" matches none of the
        // index 0 alternatives, so it falls through to index 1 and becomes OS_WINDOWS.
        patterns.add(Pattern.compile("windows vista|windows 7|windows 8|windows 10"));
        patterns.add(Pattern.compile("windows|os/2|netware"));
        patterns.add(Pattern.compile("mac os x|mac os"));
        patterns.add(Pattern.compile("unix|linux|solaris|mpe/ix|hp-ux|aix|freebsd|irix"));
    }

    /**
     * Determine which OS we are currently running on
     */
    private static void setPlatform() {
        // Lower-casing is needed because every pattern is written in lower case.
        String osName = System.getProperty("os.name").toLowerCase();
        for (int i = 0; i < patterns.size(); i++) {
            Matcher m = ((Pattern) patterns.get(i)).matcher(osName);
            // lookingAt anchors only at the start of the name, so a pattern must be a prefix. For
            // example "linux" matches index 3, while "mac os x" is caught by index 2 before the
            // shorter "mac os" alternative matters.
            if (m.lookingAt()) {
                os = i;
                break;
            }
        }
        // Any name that matches no pattern is treated as Unix rather than left at -1. Because of
        // this, getPlatform only ever returns 0 to 3.
        if (os == -1) {
            os = OS_UNIX;
        }
    }

    /**
     * @return are we running on a Windows based platform
     */
    public static boolean isWindows() {
        // OS_WINDOWS_VISTA covers Vista, 7, 8 and 10, so both constants have to be tested to cover
        // every Windows result.
        return ((getPlatform() == OS_WINDOWS) || (getPlatform() == OS_WINDOWS_VISTA));
    }

    /**
     * @return are we running on a OSX based platform
     */
    public static boolean isOSX() {
        return getPlatform() == OS_MACOS;
    }

    /**
     * @return are we running on a Unix based platform
     */
    public static boolean isUnix() {
        return getPlatform() == OS_UNIX;
    }

    /**
     * @return are we running on a OSX or Unix based platform
     */
    public static boolean isOSXOrUnix() {
        return (isOSX() || isUnix());
    }

    /**
     * @return are we running on a OSX or Windows based platform
     */
    public static boolean isOSXOrWindows() {
        return (isOSX() || isWindows());
    }


    /**
     * The first call runs detection and later calls return the cached index. Every getter below
     * goes through here, so detection happens on demand and no explicit setup call is needed.
     */
    public static int getPlatform() {
        if (os == -1) {
            setPlatform();
        }
        return os;
    }

    /**
     * @return the generic name of the current platform
     */
    public static String getPlatformGenericName() {
        // The default branches in this and the following switches are never reached, because
        // getPlatform only yields 0 to 3. Any new OS constant would need a case in each switch.
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return "windows";
            case OS_WINDOWS:
                return "windows";
            case OS_MACOS:
                return "osx";
            case OS_UNIX:
                return "linux";
            default:
                return "other";
        }
    }

    /**
     * Both Windows constants collapse to PlatformType.WINDOWS, and anything else is reported as
     * LINUX.
     */
    public static PlatformType getPlatformLicenseType() {
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return PlatformType.WINDOWS;
            case OS_WINDOWS:
                return PlatformType.WINDOWS;
            case OS_MACOS:
                return PlatformType.OSX;
            case OS_UNIX:
                return PlatformType.LINUX;
            default:
                return PlatformType.LINUX;
        }
    }

    /**
     * Return max filename length on current platform
     */
    public static int getPlatformMaximumFilenamelength() {
        // Delegates to the per-OS limit; Windows returns the smaller value of the three.
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getMaximumFileNameLength();
            case OS_WINDOWS:
                return Platform.Windows.getMaximumFileNameLength();
            case OS_MACOS:
                return Platform.OSX.getMaximumFileNameLength();
            case OS_UNIX:
                return Platform.Unix.getMaximumFileNameLength();
            default:
                return Platform.Unix.getMaximumFileNameLength();
        }
    }

    /**
     * Return the name of the logfolder, in the format required by the logfile abstraction framework
     */
    public static String getPlatformLogFolderInLogfileFormat() {
        // Returns the log folder as a string with a trailing slash, with backslashes turned into
        // forward slashes on Windows and Unix.
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getPlatformLogFolderInLogfileFormat();
            case OS_WINDOWS:
                return Platform.Windows.getPlatformLogFolderInLogfileFormat();
            case OS_MACOS:
                return Platform.OSX.getPlatformLogFolderInLogfileFormat();
            case OS_UNIX:
                return Platform.Unix.getPlatformLogFolderInLogfileFormat();
            default:
                return Platform.Unix.getPlatformLogFolderInLogfileFormat();
        }
    }

    public static File getPlatformLogFolder() {
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getPlatformLogFolder();
            case OS_WINDOWS:
                return Platform.Windows.getPlatformLogFolder();
            case OS_MACOS:
                return Platform.OSX.getPlatformLogFolder();
            case OS_UNIX:
                return Platform.Unix.getPlatformLogFolder();
            default:
                return Platform.Unix.getPlatformLogFolder();
        }
    }

    public static File getPlatformReportFolder() {
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getPlatformReportFolder();
            case OS_WINDOWS:
                return Platform.Windows.getPlatformReportFolder();
            case OS_MACOS:
                return Platform.OSX.getPlatformReportFolder();
            case OS_UNIX:
                return Platform.Unix.getPlatformReportFolder();
            default:
                return Platform.Unix.getPlatformReportFolder();
        }

    }

    /**
     * Same dispatch as getPlatformReportFolder, then appends "images".
     */
    public static File getPlatformReportImagesFolder() {
        File reportFolder;
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                reportFolder = Platform.Windows.getPlatformReportFolder();
                break;
            case OS_WINDOWS:
                reportFolder = Platform.Windows.getPlatformReportFolder();
                break;
            case OS_MACOS:
                reportFolder = Platform.OSX.getPlatformReportFolder();
                break;
            case OS_UNIX:
                reportFolder = Platform.Unix.getPlatformReportFolder();
                break;
            default:
                reportFolder = Platform.Unix.getPlatformReportFolder();
                break;
        }
        // This only builds the path: the report getter may create the report folder, but "images"
        // itself is not created here.
        File reportImageFolder = new File(reportFolder, "images");
        return reportImageFolder;
    }

    /**
     *
     * @return the style folder in which xml and css and javascript (i.e all stylesheets)styling files for reports reside
     */
    public static File getPlatformStyleFolder() {
        // Each case builds the "style" child of the platform report folder. As with images, the
        // child directory is not created here.
        File reportFolder;
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                reportFolder = Platform.Windows.getPlatformReportFolder();
                return new File(reportFolder, "style");
            case OS_WINDOWS:
                reportFolder = Platform.Windows.getPlatformReportFolder();
                return new File(reportFolder, "style");
            case OS_MACOS:
                reportFolder = Platform.OSX.getPlatformReportFolder();
                return new File(reportFolder, "style");
            case OS_UNIX:
                reportFolder = Platform.Unix.getPlatformReportFolder();
                return new File(reportFolder, "style");
            default:
                reportFolder = Platform.Unix.getPlatformReportFolder();
                return new File(reportFolder, "style");
        }
    }

    public static File getPlatformPreferencesFolder() {
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getPlatformPreferencesFolder();
            case OS_WINDOWS:
                return Platform.Windows.getPlatformPreferencesFolder();
            case OS_MACOS:
                return Platform.OSX.getPlatformPreferencesFolder();
            case OS_UNIX:
                return Platform.Unix.getPlatformPreferencesFolder();
            default:
                return Platform.Unix.getPlatformPreferencesFolder();
        }
    }

    public static File getPlatformDatabaseFolder() {
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getPlatformDatabaseFolder();
            case OS_WINDOWS:
                return Platform.Windows.getPlatformDatabaseFolder();
            case OS_MACOS:
                return Platform.OSX.getPlatformDatabaseFolder();
            case OS_UNIX:
                return Platform.Unix.getPlatformDatabaseFolder();
            default:
                return Platform.Unix.getPlatformDatabaseFolder();
        }
    }

    /**
     * Only builds the path of the marker file inside the preferences folder; it does not check
     * whether the file exists or create it. Calling it may still create the preferences folder as
     * a side effect.
     */
    public static File getDeleteDatabaseFile() {
        return new File(getPlatformPreferencesFolder(), "database.delete");
    }

    public static File getPlatformCacheFolder() {
        switch (getPlatform()) {
            case OS_WINDOWS_VISTA:
                return Platform.Windows.getPlatformCacheFolder();
            case OS_WINDOWS:
                return Platform.Windows.getPlatformCacheFolder();
            case OS_MACOS:
                return Platform.OSX.getPlatformCacheFolder();
            case OS_UNIX:
                return Platform.Unix.getPlatformCacheFolder();
            default:
                return Platform.Unix.getPlatformCacheFolder();
        }
    }

    public static String getProgFolder() {
        return PROG_FOLDER;
    }

    /**
     * The special-platform flags are checked in a fixed order and the first one that is true wins.
     * If none is true, the dot-prefixed LINUX_PROG_FOLDER is used, giving for example
     * ~/.songkong/Logs.
     */
    public static String getLinuxProgFolder() {
        return SpecialPlatform.isN1() ? N1_PROG_FOLDER : (SpecialPlatform.isDocker()? DOCKER_PROG_FOLDER : (SpecialPlatform.isSonicTransporter() ? SONIC_PROG_FOLDER : LINUX_PROG_FOLDER));
    }

    public static boolean isPortable() {
        // isWindows is tested first, so the Windows nested class, and its lookup of the
        // application folder, is only loaded when running on Windows.
        return isWindows() && Windows.PORTABLE;
    }

    /**
     * Locate the installed application folder, from the launcher path, the app/lib jar layout,
     * or else the working directory
     */
    public static File getWindowsApplicationFolder() {
        // A non-empty java.launcher.path property takes priority over any layout detection.
        String launcherPath = System.getProperty("java.launcher.path");
        if (launcherPath != null && !launcherPath.isEmpty()) {
            return new File(launcherPath).getAbsoluteFile();
        }

        try {
            // Finds the jar or directory this class was loaded from. If it is a file inside a lib
            // folder inside an app folder, the folder above app is returned; for example
            // /X/app/lib/a.jar gives /X. Running from a class directory fails the isFile test.
            File code = new File(Platform.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File lib = code.getParentFile();
            File app = lib == null ? null : lib.getParentFile();
            if (code.isFile() && lib != null && "lib".equals(lib.getName()) && app != null && "app".equals(app.getName())) {
                return app.getParentFile();
            }
        } catch (URISyntaxException e) {
            // A code-source location that cannot be turned into a URI stops startup with an
            // unchecked exception instead of falling back.
            throw new IllegalStateException("Cannot locate SongKong application", e);
        }

        // The last resort is the JVM working directory.
        return new File(System.getProperty("user.dir")).getAbsoluteFile();
    }


    /**
     * The static fields are set when this class is first used, and APPLICATION_FOLDER must come
     * first because PORTABLE reads it. Portable mode therefore stays fixed for the life of the
     * JVM.
     */
    private static class Windows {
        private static final java.io.File APPLICATION_FOLDER = getWindowsApplicationFolder();
        /**
         * Portable mode is turned on just by a portable.properties file in the application folder.
         */
        private static final boolean PORTABLE = new File(APPLICATION_FOLDER, "portable.properties").isFile();

        /**
         * Resolves a folder under <application folder>/data, where an empty child means data
         * itself. createDirectories does nothing if the folder already exists. Unlike the
         * non-portable paths, a failure to create or write the folder throws instead of falling
         * back to another folder.
         */
        private static File portableFolder(final String child) {
            final File data = new File(APPLICATION_FOLDER, "data");
            final File folder = child.isEmpty() ? data : new File(data, child);
            try {
                Files.createDirectories(folder.toPath());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot create portable data folder: " + folder + ". Extract SongKong to a writable folder.", e);
            }
            if (!folder.canWrite()) {
                throw new IllegalStateException("Portable data folder is not writable: " + folder);
            }
            return folder;
        }

        public static int getMaximumFileNameLength() {
            return 216;     //Allow room for full path
        }

        /**
         * In non-portable mode this is the program folder under the APPDATA environment folder,
         * falling back to APPDATA itself if mkdirs fails. If APPDATA is unset, new File(null,
         * name) gives a path relative to the working directory.
         */
        public static File getPlatformPreferencesFolder() {
            if (PORTABLE) {
                return portableFolder("");
            }
            String prefsFileFoldername = Platform.getProgFolder();
            String homedir = System.getenv("APPDATA");
            File prefsFileFolder = new File(homedir, prefsFileFoldername);

            if (!prefsFileFolder.exists()) {
                if (prefsFileFolder.mkdirs()) {
                    return prefsFileFolder;
                } else {
                    return new File(homedir);
                }
            } else {

                return prefsFileFolder;
            }
        }

        /**
         * Unlike the preferences getter there is no fallback: the path is returned whether or not
         * mkdirs succeeds.
         */
        public static File getPlatformLogFolder() {
            if (PORTABLE) {
                return portableFolder("Logs");
            }
            // The "/" in the child name is accepted because java.io.File normalises separators on
            // Windows.
            String logsFileFoldername = getProgFolder() + "/Logs";
            String homedir = System.getenv("APPDATA");
            File logsFileFolder = new File(homedir, logsFileFoldername);

            if (!logsFileFolder.exists()) {
                logsFileFolder.mkdirs();
               return logsFileFolder;
            } else {
                return logsFileFolder;
            }
        }

        public static File getPlatformReportFolder() {
            if (PORTABLE) {
                return portableFolder("Reports");
            }
            String reportsFileFoldername = Platform.getProgFolder() + "/Reports";
            String homedir = System.getenv("APPDATA");

            File reportsFileFolder = new File(homedir, reportsFileFoldername);

            if (!reportsFileFolder.exists()) {
                reportsFileFolder.mkdirs();
                return reportsFileFolder;
            } else {
                return reportsFileFolder;
            }
        }

        /**
         * Database and cache live under the preferences folder, so in portable mode they end up
         * under data. These subfolders are not created here.
         */
        public static File getPlatformDatabaseFolder() {
            return new File(getPlatformPreferencesFolder(),"Database");
        }

        public static File getPlatformCacheFolder() {
            return new File(getPlatformPreferencesFolder(),"Cache");
        }

        /**
         * Get Log folder as required by logfile mechanism, either need forward slash or double backslash
         * but you also often need a final slash
         */
        public static String getPlatformLogFolderInLogfileFormat() {
            // For example a log folder of C:\data\Logs becomes "C:/data/Logs/".
            File logFolder = getPlatformLogFolder();
            return logFolder.getPath().replace('\\','/') + "/";
        }
    }





    /**
     * Unlike Windows and Unix, this class is public, so callers can reach its old-location getters
     * directly.
     */
    public static class OSX {

        public static int getMaximumFileNameLength() {
            return 254;     //Allow room for full path
        }

        /**
         * Uses ~/Library/Preferences/<program folder>, and returns ~/Library/Preferences itself if
         * that folder cannot be created.
         */
        public static File getPlatformPreferencesFolder() {
            File prefsFolder = new File(System.getProperty("user.home") + "/Library/Preferences/");

            File progPrefsFolder = new File(prefsFolder, Platform.getProgFolder());

            if (!progPrefsFolder.exists()) {
                if (progPrefsFolder.mkdirs()) {
                    return progPrefsFolder;
                } else {
                    return prefsFolder;
                }
            } else {

                return progPrefsFolder;
            }
        }

        /**
         * Base folder for the current database, cache, report and log locations. It falls back to
         * ~/Library/Application Support when the program subfolder cannot be created.
         */
        private static File getOSXApplicationSupportFolder() {
            File prefsFolder = new File(System.getProperty("user.home") + "/Library/Application Support/");

            File progPrefsFolder = new File(prefsFolder, Platform.getProgFolder());

            if (!progPrefsFolder.exists()) {
                if (progPrefsFolder.mkdirs()) {
                    return progPrefsFolder;
                } else {
                    return prefsFolder;
                }
            } else {

                return progPrefsFolder;
            }
        }


        /**
         * Earlier log location under ~/Library/Logs. Calling it still creates the folder if it is
         * missing.
         */
        public static File getOldPlatformLogFolder() {
            File logsFolder = new File(System.getProperty("user.home") + "/Library/Logs/");
            File progLogsFolder = new File(logsFolder, Platform.getProgFolder());

            if (!progLogsFolder.exists()) {
                if (progLogsFolder.mkdirs()) {
                    return progLogsFolder;
                } else {
                    return logsFolder;
                }
            } else {
                return progLogsFolder;
            }
        }

        /**
         * Earlier report location under ~/Library/Reports, with the same
         * create-or-fall-back-to-parent behaviour.
         */
        public static File getOldPlatformReportFolder() {
            File reportsFolder = new File(System.getProperty("user.home") + "/Library/Reports/");
            File progReportsFolder = new File(reportsFolder, Platform.getProgFolder());

            if (!progReportsFolder.exists()) {
                if (progReportsFolder.mkdirs()) {
                    return progReportsFolder;
                } else {
                    return reportsFolder;
                }
            } else {
                return progReportsFolder;
            }
        }

        /**
         * The older database location sits under Preferences, while getPlatformDatabaseFolder
         * below uses Application Support.
         */
        public static File getOldPlatformDatabaseFolder() {
            return new File(getPlatformPreferencesFolder(),"Database");
        }

        public static File getPlatformDatabaseFolder() {
            return new File(getOSXApplicationSupportFolder(),"Database");
        }

        public static File getPlatformCacheFolder() {
            return new File(getOSXApplicationSupportFolder(),"Cache");
        }

        public static File getPlatformReportFolder() {
            return new File(getOSXApplicationSupportFolder(),"Reports");
        }

        public static File getPlatformLogFolder() {
            return new File(getOSXApplicationSupportFolder(),"Logs");
        }

        /**
         * Get Log folder as required by logfile mechanism
         */
        public static String getPlatformLogFolderInLogfileFormat() {
            // No separator replacement is done here, since getPath on macOS already uses "/".
            return getPlatformLogFolder().getPath() + "/";
        }
    }

    private static class Unix {

        public static int getMaximumFileNameLength() {
            return 254;     //Allow room for full path
        }

        /**
         * Get log folder as required by logfile mechanism
         */
        public static String getPlatformLogFolderInLogfileFormat() {
            // The replace has no effect on a Unix path but keeps the format the same as on
            // Windows.
            File logFolder = getPlatformLogFolder();
            return logFolder.getPath().replace('\\','/') + "/";
        }


        public static File getPlatformLogFolder() {
            File logsFileFolder = null;
            String homedir = System.getProperty("user.home");
            // Under one special-platform flag the folder is rooted at the filesystem root, for
            // example /songkong/Logs; otherwise it sits under the user's home. If mkdirs fails,
            // home itself is returned.
            String logsFileFoldername = Platform.getLinuxProgFolder() + "/Logs";

            if(SpecialPlatform.isDocker()){
                logsFileFolder = new File("/" + logsFileFoldername);
            }
            else {
                logsFileFolder = new File(homedir, logsFileFoldername);
            }

            if (!logsFileFolder.exists()) {
                if (logsFileFolder.mkdirs()) {
                    return logsFileFolder;
                } else {
                    return new File(homedir);
                }
            } else {
                return logsFileFolder;
            }
        }

        public static File getPlatformReportFolder() {
            File reportFileFolder = null;
            String homedir = System.getProperty("user.home");
            // This getter and the ones below read flags from the static application instance's
            // config instead of SpecialPlatform, so that instance and its config must be set
            // before they are called.
            if(SongKong.songKong.config.isDocker()) {
                reportFileFolder = new File("/" + Platform.getLinuxProgFolder() + "/Reports");
            }
            else {
                reportFileFolder = new File(homedir, Platform.getLinuxProgFolder() + "/Reports");
            }

            if (!reportFileFolder.exists()) {
                if (reportFileFolder.mkdirs()) {
                    return reportFileFolder;
                } else {
                    return new File(homedir);
                }
            } else {
                return reportFileFolder;
            }
        }

        public static File getPlatformPreferencesFolder() {

            File prefsFileFolder = null;
            String homedir = System.getProperty("user.home");

            // The isN1New flag takes precedence and gives a fixed absolute preferences path;
            // otherwise the same root-or-home choice is made as for reports, under a Prefs
            // subfolder.
            if(SongKong.songKong.config.isN1New()) {
                prefsFileFolder = new File("/mnt/app/opt/config/SongKong");
            }
            else {
                if(SongKong.songKong.config.isDocker()) {
                    prefsFileFolder = new File("/" + Platform.getLinuxProgFolder() + "/Prefs");
                }
                else {
                    prefsFileFolder = new File(homedir, Platform.getLinuxProgFolder() + "/Prefs");
                }
            }
            if (!prefsFileFolder.exists()) {
                if (prefsFileFolder.mkdirs()) {
                    return prefsFileFolder;
                } else {
                    return new File(homedir);
                }
            } else {
                return prefsFileFolder;
            }
        }

        public static File getPlatformDatabaseFolder() {
            File dbFolder = null;
            String homedir = System.getProperty("user.home");

            // Under isN1New the database goes under home rather than inside the preferences
            // folder, and a failed mkdirs falls back to home.
            if(SongKong.songKong.config.isN1New()) {
                dbFolder = new File(homedir, Platform.getLinuxProgFolder() + "/Database");
                if (!dbFolder.exists()) {
                    if (dbFolder.mkdirs()) {
                        return dbFolder;
                    } else {
                        return new File(homedir);
                    }
                } else {
                    return dbFolder;
                }
            }
            else {
                dbFolder = new File(getPlatformPreferencesFolder(), "Database");
                if (!dbFolder.exists()) {
                    if (dbFolder.mkdirs()) {
                        return dbFolder;
                    } else {
                        // Falling back calls getPlatformPreferencesFolder again, which works out
                        // the folder afresh and may try mkdirs again.
                        return getPlatformPreferencesFolder();
                    }
                } else {
                    return dbFolder;
                }
            }
        }

        public static File getPlatformCacheFolder() {
            File dbFolder = null;
            String homedir = System.getProperty("user.home");

            // Mirrors getPlatformDatabaseFolder with a Cache subfolder and the same two fallbacks:
            // home under isN1New, otherwise the preferences folder.
            if(SongKong.songKong.config.isN1New()) {
                dbFolder = new File(homedir, Platform.getLinuxProgFolder() + "/Cache");
                if (!dbFolder.exists()) {
                    if (dbFolder.mkdirs()) {
                        return dbFolder;
                    } else {
                        return new File(homedir);
                    }
                } else {
                    return dbFolder;
                }
            }
            else {
                dbFolder = new File(getPlatformPreferencesFolder(), "Cache");
                if (!dbFolder.exists()) {
                    if (dbFolder.mkdirs()) {
                        return dbFolder;
                    } else {
                        return getPlatformPreferencesFolder();
                    }
                } else {
                    return dbFolder;
                }
            }
        }
    }
}
