/*
 * Keeps the application's general settings in one lazily created instance, backed by a UTF-8
 * properties file in the platform preferences folder. The constructor builds a table of defaults,
 * then loads the file into a Properties object that falls back to those defaults, so getters see a
 * value for any defaulted key even when the file lacks it. Typed getters and setters convert
 * between strings and ints, booleans or enum ordinals, and they change only the in-memory table.
 * Nothing reaches disk until saveSettings is called. One method also lets a remote web request
 * change a setting.
 */
package com.bravaza.songkong.preferences;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.MinimumFreeDiskSpace;
import com.bravaza.songkong.analyse.multiselectoption.ReportRetention;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class GeneralPreferences
{
    /**
     * Looked up inside the platform preferences folder, and the constructor requires this file to
     * already exist.
     */
    public static final String PROPERTIES_FILE_NAME = "general.properties";

    //Singleton
    private static GeneralPreferences generalPreferences;

    /**
     * No defaults are registered for the window geometry keys, so each of their getters supplies
     * its own fallback number.
     */
    public static String MAIN_FRAME_LOCATION_X        = "mainframe.location.x";
    public static String MAIN_FRAME_LOCATION_Y        = "mainframe.location.y";
    public static String MAIN_FRAME_WIDTH            = "mainframe.width";
    public static String MAIN_FRAME_HEIGHT            = "mainframe.height";

    /**
     * These are prefixes, not full keys: an index is appended, so slot 2 is stored under
     * recent.path2.
     */
    public static String RECENT_PATH           = "recent.path";
    public static String RECENT_REPORT           = "recent.reportFile";
    public static final String BUILD         = "build";
    public static final String CURRENT_REPORT     = "currentReport";

    public static final String IS_SHOW_HELP     = "isShowHelp";
    public static final String REPORT_TYPE     = "reportType";
    /**
     * Each current profile key holds the name of the profile chosen for one task. Only
     * CURRENT_PROFILE has a registered default, so the others read as null until set.
     */
    public static final String CURRENT_PROFILE          = "currentProfile";
    public static final String CURRENT_STATUS_REPORT_PROFILE    = "currentStatusReportProfile";
    public static final String CURRENT_FIX_SONGS_PROFILE   = "currentFixSongsProfile";
    public static final String CURRENT_RENAME_FILES_PROFILE   = "currentRenameFilesProfile";
    public static final String CURRENT_NAIM_IMPORT_PROFILE   = "currentNaimImportProfile";
    public static final String CURRENT_WATCH_SONGS_PROFILE   = "currentWatchSongsProfile";
    public static final String CURRENT_DELETE_DUPLICATES_PROFILE   = "currentDeleteDuplicatesProfile";
    public static final String CURRENT_UNDO_CHANGES_PROFILE   = "currentUndoChangesProfile";
    public static final String CURRENT_BANDCAMP_PROFILE = "currentBandcampProfile";
    public static final String CURRENT_META_GRATER_PROFILE = "currentMetaGraterProfile";
    public static final String CURRENT_MATCH_ALBUM_PROFILE = "currentMatchAlbumProfile";
    public static final String CURRENT_AUTO_EDIT_PROFILE = "currentAutoEditProfile";
    public static final String CURRENT_FIX_ENCODING_PROFILE = "currentFixEncodingProfile";
    public static final String CURRENT_SCRIPTER_PROFILE = "currentScripterProfile";
    public static final String CURRENT_ADD_TO_MUSICBRAINZ_PROFILE = "currentAddToMusicBrainzProfile";
    public static final String CURRENT_APPLY_PREVIEW_PROFILE = "currentApplyPreviewProfile";

    public static final String APPEARANCE        = "appearance";
    /**
     * WORKERS, SAVERS, QUEUE_SIZE and SONG_SAVER_QUEUE_SIZE have no defaults, and their getters
     * turn a missing or non-numeric value into 0.
     */
    public static final String WORKERS           = "workers";
    public static final String SAVERS            = "savers";
    public static final String EULA              = "eula";
    public static final String QUEUE_SIZE        = "queueSize";
    public static final String SONG_SAVER_QUEUE_SIZE = "songSaverqueueSize";
    public static final String INIT_ID           = "initId";


    /**
     * The field initialiser runs before the constructor body, so the path is fixed by the time the
     * file is loaded.
     */
    private File             settingsFile            = new File(Platform.getPlatformPreferencesFolder(), PROPERTIES_FILE_NAME);
    private Properties settings;
    /**
     * Holds fallback values only. Properties.store writes just the entries of the table it is
     * called on, so these are saved only once a setter copies a value into settings.
     */
    private Properties settingDefaults = new Properties();

    //Must be implemented as a singleton
    private GeneralPreferences()
    {
        //Create Default settings
        //There should be a setting here for every setting used by the application, the default values
        //defined here are used when the property is not present in the settings file when the application
        //is started although normally if ever opened or changed then this file should contains all required properties.
        settingDefaults.setProperty(GeneralPreference.LANGUAGE.getPreferencesName(), Locale.ENGLISH.getLanguage());
        // Stored as text because Properties holds only strings; the boolean getters read these
        // back with Boolean.valueOf.
        settingDefaults.setProperty(IS_SHOW_HELP, "true");
        settingDefaults.setProperty(CURRENT_PROFILE, "songkong.properties");
        settingDefaults.setProperty(EULA, "false");

        // Enum-backed settings are stored as ordinals, so reordering those enum constants changes
        // what already saved numbers mean.
        settingDefaults.setProperty(GeneralPreference.ID3_SAVEVERSION.getPreferencesName(), String.valueOf(ID3SaveVersionAction.SAME_OR_V24.ordinal()));
        settingDefaults.setProperty(GeneralPreference.VORBIS_ALBUMARTIST.getPreferencesName(), String.valueOf(VorbisAlbumArtistSaveOptions.ALBUMARTIST.ordinal()));
        settingDefaults.setProperty(GeneralPreference.IS_ID3_USE_APPLEMUSIC_GROUPING.getPreferencesName(), "false");
        settingDefaults.setProperty(GeneralPreference.UPDATE_ITUNES.getPreferencesName(), "false");
        settingDefaults.setProperty(GeneralPreference.MINIMSERVER_URL.getPreferencesName(), "http://localhost:9790");
        settingDefaults.setProperty(GeneralPreference.REPLACE_SLASH_WITH.getPreferencesName(), "-");
        // Folder defaults are computed from the running platform at each start and are not
        // persisted unless a value is written into settings.
        settingDefaults.setProperty(GeneralPreference.DATABASE_LOCATION.getPreferencesName(),  Platform.getPlatformDatabaseFolder().toString());
        settingDefaults.setProperty(GeneralPreference.CACHE_LOCATION.getPreferencesName(),  Platform.getPlatformCacheFolder().toString());
        settingDefaults.setProperty(GeneralPreference.DOCKER_ONLY_SHOW_MUSIC_FOLDER.getPreferencesName(),  "false");

        settingDefaults.setProperty(GeneralPreference.MINIMUM_DISK_SPACE.getPreferencesName(), String.valueOf(MinimumFreeDiskSpace.SIZE_250MB.ordinal()));
        settingDefaults.setProperty(GeneralPreference.REPORT_RETENTION.getPreferencesName(), String.valueOf(ReportRetention.NEVER.ordinal()));


        // Passing the defaults to the constructor makes getProperty fall through to
        // settingDefaults for any key the file does not hold; keys loaded from the file override
        // them.
        settings = new Properties(settingDefaults);
        // Read as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream) assumes, and
        // saveSettings writes with the same charset so the two stay symmetric.
        try (InputStreamReader ir = new InputStreamReader(new FileInputStream(settingsFile), "UTF8"))
        {
            settings.load(ir);

        } catch (FileNotFoundException fnfe)
        {
            // A missing file is fatal. The exception escapes getInstance before the assignment, so
            // generalPreferences stays null and the next call tries to load again.
            throw new RuntimeException("Missing file:" + settingsFile);
        } catch (IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:" + settingsFile);
        }
    }

    /**
     * Returns the live table, so changes made through it are seen by every caller and are written
     * by saveSettings.
     */
    public Properties getSettings()
    {
        return settings;
    }

    /**
     * Live defaults table: changing it alters what getters return for any key the file lacks.
     */
    public Properties getSettingDefault()
    {
        return settingDefaults;
    }

    /**
     * Builds the single instance on first call, which therefore must happen after the settings
     * file exists, or the constructor throws.
     */
    public static GeneralPreferences getInstance()
    {
        if (generalPreferences == null)
        {
            generalPreferences = new GeneralPreferences();
        }
        return generalPreferences;
    }

    /**
     * Generic access by key: returns the registered default when the file lacks the key, and null
     * when neither table has it.
     */
    public String getValue(String propertyName) {
        return settings.getProperty(propertyName);
    }

    /**
     * Changes memory only, so call saveSettings to persist. A null value makes
     * Properties.setProperty throw NullPointerException.
     */
    public void setValue(String propertyName, String value) {
        settings.setProperty(propertyName, value);
    }

    public int getMainFrameLocationX()
    {
        // An unset key reads as 0, while a stored non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(settings.getProperty(MAIN_FRAME_LOCATION_X, "0"));
    }

    public  void setMainFrameLocationX(int x)
    {
        settings.setProperty(MAIN_FRAME_LOCATION_X, String.valueOf(x));
    }

    public int getMainFrameLocationY()
    {
        return Integer.parseInt(settings.getProperty(MAIN_FRAME_LOCATION_Y, "0"));
    }

    public void setMainFrameLocationY(int y)
    {
        settings.setProperty(MAIN_FRAME_LOCATION_Y, String.valueOf(y));
    }

    public int getMainFrameWidth()
    {
        // An unset width reads as 1000 and an unset height as 600, giving a 1000 by 600 window
        // when nothing has been saved.
        return Integer.parseInt(settings.getProperty(MAIN_FRAME_WIDTH, "1000"));
    }

    public void setMainFrameWidth(int width)
    {
        settings.setProperty(MAIN_FRAME_WIDTH, String.valueOf(width));
    }

    public int getMainFrameHeight()
    {
        return Integer.parseInt(settings.getProperty(MAIN_FRAME_HEIGHT, "600"));
    }

    public void setMainFrameHeight(int height)
    {
        settings.setProperty(MAIN_FRAME_HEIGHT, String.valueOf(height));
    }

    public void saveSettingsAndIgnoreException()
    {
        // Delegates to saveSettings, which already hands any IOException to ExceptionHandling
        // instead of throwing it.
        saveSettings();
    }

    public void saveSettings() {
        // Truncates and rewrites the whole file from the in-memory table, so keys present only in
        // the defaults are not written.
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(settingsFile), "UTF8")) {
            // With a null comment, store writes only its timestamp comment line before the
            // entries.
            settings.store(osw, null);
        } catch (IOException ioe) {
            ExceptionHandling.handleIOException(ioe);
        }
    }

    public String getRecentPath(int i)
    {
        // Returns null for an unused slot, because no recent-path defaults exist.
        return settings.getProperty(RECENT_PATH + i);
    }

    public  void setRecentPath(int i,String path)
    {
        settings.setProperty(RECENT_PATH+i,path);
    }

    public String getRecentReport(int i)
    {
        return settings.getProperty(RECENT_REPORT + i);
    }

    public  void setRecentReport(int i,String path)
    {
        settings.setProperty(RECENT_REPORT+i,path);
    }

    public  void removeRecentReport(int i)
    {
        // Removes the key from the in-memory table only; it disappears from disk on the next
        // saveSettings.
        settings.remove(RECENT_REPORT +i);
    }

    public int getDebugLevel()
    {
        // An unset key reads as Level.WARNING.intValue(), which is 900; a stored non-numeric value
        // throws NumberFormatException.
        return Integer.valueOf(settings.getProperty(GeneralPreference.DEBUG_LEVEL.getPreferencesName(), String.valueOf(Level.WARNING.intValue())));

    }

    public void setDebugLevel(int debugLevel)
    {
        settings.setProperty(GeneralPreference.DEBUG_LEVEL.getPreferencesName(), String.valueOf(debugLevel));
    }

    public int getIoDebugLevel()
    {
        return Integer.valueOf(settings.getProperty(GeneralPreference.IO_DEBUG_LEVEL.getPreferencesName(), String.valueOf(Level.WARNING.intValue())));
    }

    public void setIoDebugLevel(int debugLevel)
    {
        settings.setProperty(GeneralPreference.IO_DEBUG_LEVEL.getPreferencesName(), String.valueOf(debugLevel));
    }

    public String getLanguage()
    {
        // Has a value even before anything is saved, because English ("en") is registered as the
        // default language code.
        return settings.getProperty(GeneralPreference.LANGUAGE.getPreferencesName());
    }

    public void setLanguage(String lang)
    {
        settings.setProperty(GeneralPreference.LANGUAGE.getPreferencesName(), lang);
    }
    public Boolean isShowHelp()
    {
        // Boolean.valueOf returns true only for "true" in any letter case, so any other text or a
        // null reads as false. The registered default here is "true".
        return Boolean.valueOf(settings.getProperty(IS_SHOW_HELP));
    }

    public void setShowHelp(Boolean iShowHelp)
    {
        settings.setProperty(IS_SHOW_HELP, String.valueOf(iShowHelp));
    }

    public String getBuild()
    {
        // Returns an empty string rather than null when no build has been recorded.
        return settings.getProperty(BUILD, "");
    }

    public void setBuild(String build)
    {
        settings.setProperty(BUILD, build);
    }
    public int getCurrentReport()
    {
        return Integer.valueOf(settings.getProperty(CURRENT_REPORT, "0"));
    }

    public void setCurrentReport(int reportId)
    {
        settings.setProperty(CURRENT_REPORT, String.valueOf(reportId));
    }

    public int getReportType()
    {
        // -1 marks that no report type has been chosen. setReportType stores ReportType ordinals,
        // which start at 0.
        return Integer.valueOf(settings.getProperty(REPORT_TYPE, String.valueOf("-1")));
    }


    public void setReportType(ReportType reportType)
    {
        // A null reportType throws NullPointerException here.
        settings.setProperty(REPORT_TYPE, String.valueOf(reportType.ordinal()));
    }

    public String getStatusReportProfile()
    {
        return settings.getProperty(CURRENT_STATUS_REPORT_PROFILE);
    }

    public void setStatusReportProfile(String profile)
    {
        settings.setProperty(CURRENT_STATUS_REPORT_PROFILE, profile);
    }


    public String getBandcampProfile()
    {
        return settings.getProperty(CURRENT_BANDCAMP_PROFILE);
    }

    public void setBandcampProfile(String profile)
    {
        settings.setProperty(CURRENT_BANDCAMP_PROFILE, profile);
    }


    public String getFixSongsProfile()
    {
        return settings.getProperty(CURRENT_FIX_SONGS_PROFILE);
    }

    public void setFixSongsProfile(String profile)
    {
        settings.setProperty(CURRENT_FIX_SONGS_PROFILE, profile);
    }

    public String getRenameFilesProfile()
    {
        return settings.getProperty(CURRENT_RENAME_FILES_PROFILE);
    }

    public void setRenameFilesProfile(String profile)
    {
        settings.setProperty(CURRENT_RENAME_FILES_PROFILE, profile);
    }

    public String getNaimImportProfile()
    {
        return settings.getProperty(CURRENT_NAIM_IMPORT_PROFILE);
    }

    public void setNaimImportProfile(String profile)
    {
        settings.setProperty(CURRENT_NAIM_IMPORT_PROFILE, profile);
    }

    public String getWatchSongsProfile()
    {
        return settings.getProperty(CURRENT_WATCH_SONGS_PROFILE);
    }

    public void setWatchSongsProfile(String profile)
    {
        settings.setProperty(CURRENT_WATCH_SONGS_PROFILE, profile);
    }

    public String getDeleteDuplicatesProfile()
    {
        return settings.getProperty(CURRENT_DELETE_DUPLICATES_PROFILE);
    }

    public void setDeleteDuplicatesProfile(String profile)
    {
        settings.setProperty(CURRENT_DELETE_DUPLICATES_PROFILE, profile);
    }

    public String getUndoChangesProfile()
    {
        return settings.getProperty(CURRENT_UNDO_CHANGES_PROFILE);
    }

    public void setUndoChangesProfile(String profile)
    {
        settings.setProperty(CURRENT_UNDO_CHANGES_PROFILE, profile);
    }

    public String getMetaGraterProfile()
    {
        return settings.getProperty(CURRENT_META_GRATER_PROFILE);
    }

    public void setMetaGraterProfile(String profile)
    {
        settings.setProperty(CURRENT_META_GRATER_PROFILE, profile);
    }

    public String getAutoEditProfile()
    {
        return settings.getProperty(CURRENT_AUTO_EDIT_PROFILE);
    }

    public void setAutoEditProfile(String profile)
    {
        settings.setProperty(CURRENT_AUTO_EDIT_PROFILE, profile);
    }

    public String getIncorrectEncodingProfile()
    {
        return settings.getProperty(CURRENT_FIX_ENCODING_PROFILE);
    }

    public void setIncorrectEncodingProfile(String profile)
    {
        settings.setProperty(CURRENT_FIX_ENCODING_PROFILE, profile);
    }

    public String getScripterProfile()
    {
        return settings.getProperty(CURRENT_SCRIPTER_PROFILE);
    }

    public void setScripterProfile(String profile)
    {
        settings.setProperty(CURRENT_SCRIPTER_PROFILE, profile);
    }

    public String getAddToMusicBrainzProfile()
    {
        return settings.getProperty(CURRENT_ADD_TO_MUSICBRAINZ_PROFILE);
    }

    public void setAddToMusicBrainzProfile(String profile)
    {
        settings.setProperty(CURRENT_ADD_TO_MUSICBRAINZ_PROFILE, profile);
    }

    public String getApplyPreviewProfile()
    {
        return settings.getProperty(CURRENT_APPLY_PREVIEW_PROFILE);
    }

    public void setApplyPreviewProfile(String profile)
    {
        settings.setProperty(CURRENT_APPLY_PREVIEW_PROFILE, profile);
    }

    public int getWorkers()
    {
        try
        {
            // Integer.parseInt(null) also throws NumberFormatException, so both an unset key and a
            // non-numeric value return 0.
            return Integer.parseInt(settings.getProperty(WORKERS));
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }

    public int getSavers()
    {
        try
        {
            return Integer.parseInt(settings.getProperty(SAVERS));
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }

    public int getQueueSize()
    {
        try
        {
            return Integer.parseInt(settings.getProperty(QUEUE_SIZE));
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }

    public int getSongSaverQueueSize()
    {
        try
        {
            return Integer.parseInt(settings.getProperty(SONG_SAVER_QUEUE_SIZE));
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }

    public Boolean isEula()
    {
        return Boolean.valueOf(settings.getProperty(EULA));
    }

    public void setEula(Boolean eula)
    {
        settings.setProperty(EULA, String.valueOf(eula));
    }

    public String getAcoustidUserKey()
    {
        // Returns an empty string instead of null when no key has been stored.
        return settings.getProperty(GeneralPreference.ACOUSTID_USER_KEY.getPreferencesName(), "");
    }

    public void setAcoustidUserKey(String acoustidUserKey)
    {
        settings.setProperty(GeneralPreference.ACOUSTID_USER_KEY.getPreferencesName(), acoustidUserKey);
    }

    public String getAppearance()
    {
        return settings.getProperty(APPEARANCE);
    }

    public void setAppearance(String appearance)
    {
        settings.setProperty(APPEARANCE, appearance);
    }

    public int getId3v2Version()
    {
        // Relies on the registered SAME_OR_V24 ordinal default, so the key is not null unless the
        // defaults table is changed; a non-numeric stored value throws NumberFormatException.
        return Integer.valueOf(settings.getProperty(GeneralPreference.ID3_SAVEVERSION.getPreferencesName()));
    }

    public void setId3v2Version(int id3v2Version)
    {
        settings.setProperty(GeneralPreference.ID3_SAVEVERSION.getPreferencesName(), String.valueOf(id3v2Version));
    }

    public int getVorbisAlbumArtistSave()
    {
        // The inline fallback equals the registered default, so it takes effect only if this key
        // is removed from settingDefaults.
        return Integer.valueOf(settings.getProperty(GeneralPreference.VORBIS_ALBUMARTIST.getPreferencesName(), String.valueOf(VorbisAlbumArtistSaveOptions.ALBUMARTIST.ordinal())));
    }

    public void setVorbisAlbumArtistSave(int overwriteOption)
    {
        settings.setProperty(GeneralPreference.VORBIS_ALBUMARTIST.getPreferencesName(), String.valueOf(overwriteOption));
    }

    public boolean isUpdateItunes()
    {
        return Boolean.valueOf(settings.getProperty(GeneralPreference.UPDATE_ITUNES.getPreferencesName()));
    }

    public void setUpdateItunes(boolean updateItunes)
    {
        settings.setProperty(GeneralPreference.UPDATE_ITUNES.getPreferencesName(), String.valueOf(updateItunes));
    }

    public boolean isUseId3AppleMusicGrouping()
    {
        return Boolean.valueOf(settings.getProperty(GeneralPreference.IS_ID3_USE_APPLEMUSIC_GROUPING.getPreferencesName()));
    }

    public void setUseId3AppleMusicGrouping(boolean isUseId3AppleMusicGrouping)
    {
        settings.setProperty(GeneralPreference.IS_ID3_USE_APPLEMUSIC_GROUPING.getPreferencesName(), String.valueOf(isUseId3AppleMusicGrouping));
    }

    public void setMinimServerUrl(String minimServerUrl)
    {
        settings.setProperty(GeneralPreference.MINIMSERVER_URL.getPreferencesName(), minimServerUrl);
    }

    public String getMatchAlbumProfile()
    {
        return settings.getProperty(CURRENT_MATCH_ALBUM_PROFILE);
    }

    public void setMatchAlbumProfile(String profile)
    {
        settings.setProperty(CURRENT_MATCH_ALBUM_PROFILE, profile);
    }

    public boolean isDockerShowOnlyMusic()
    {
        return Boolean.valueOf(settings.getProperty(GeneralPreference.DOCKER_ONLY_SHOW_MUSIC_FOLDER.getPreferencesName()));
    }

    public void setDockerShowOnlyMusic(boolean onlyShowMusic)
    {
        settings.setProperty(GeneralPreference.DOCKER_ONLY_SHOW_MUSIC_FOLDER.getPreferencesName(), String.valueOf(onlyShowMusic));
    }

    /**
     * Request handler: reads the onlyShowMusicFolder query parameter, where only "true" in any
     * letter case enables the option and a missing parameter disables it.
     */
    public String modifyDockerShowOnlyMusicFromRemoteUI(Request request, Response response)
    {
        boolean onlyShowMusic = Boolean.valueOf(request.queryParams("onlyShowMusicFolder"));
        setDockerShowOnlyMusic(onlyShowMusic);
        // Returns an empty body. The change is held in memory and is not written to disk here.
        return "";
    }



    /**
     * Takes a ReportRetention ordinal, matching the NEVER ordinal registered as the default.
     */
    public void setReportRetention(int reportRetention) {
        settings.setProperty(GeneralPreference.REPORT_RETENTION.getPreferencesName(), String.valueOf(reportRetention));
    }

    public void setMinimumDiskSpace(int mnimimumDiskSpace) {
        // Takes a MinimumFreeDiskSpace ordinal; the registered default is the SIZE_250MB ordinal.
        settings.setProperty(GeneralPreference.MINIMUM_DISK_SPACE.getPreferencesName(), String.valueOf(mnimimumDiskSpace));
    }
}
