/*
 * Enumerates the general application settings, each tied to a key in the GeneralPreferences
 * properties and read and written as plain text. Values are stored through String.valueOf, so
 * callers convert to other types themselves.
 */
package com.bravaza.songkong.preferences;

import spark.Request;

public enum GeneralPreference implements UserPreference
{

    LANGUAGE("language"),
    DEBUG_LEVEL("debugLevel"),
    IO_DEBUG_LEVEL("ioDebugLevel"),
    /**
     * UPDATE_MUSIC_APP and UPDATE_ITUNES share the key updateItunes, so both constants read and
     * write one stored value.
     */
    UPDATE_MUSIC_APP("updateItunes"),
    ID3_SAVEVERSION("id3v2Version"),
    VORBIS_ALBUMARTIST("vorbisAlbumArtistSave"),
    ACOUSTID_USER_KEY("acoustidUserKey"),
    MINIMSERVER_URL("minimServerUrl"),
    UPDATE_ITUNES("updateItunes"),
    APPEARANCE("appearance"),
    REPLACE_SLASH_WITH("replaceSlashWith"),
    DATABASE_LOCATION("databaseLocation"),
    CACHE_LOCATION("cacheLocation"),
    DOCKER_ONLY_SHOW_MUSIC_FOLDER("onlyShowMusicFolder"),
    REPORT_RETENTION("reportRetention"),
    MINIMUM_DISK_SPACE("minimumDiskSpace"),
    IS_ID3_USE_APPLEMUSIC_GROUPING("isId3UseAppleMusicGrouping"),
    IS_USE_EXCLUDED_FOLDER_LIST("isUseExcludedFolderList"),
    EXCLUDED_FOLDER_LIST("excludedFolderList");

    private String preferencesName;

    GeneralPreference(String preferencesName)
    {
        this.preferencesName = preferencesName;
    }

    public String getPreferencesName()
    {
        return preferencesName;
    }

    @Override
    public Object getValue()
    {
        // Properties.getProperty yields a String, or null when the key is unset, so the cast in
        // getStringValue cannot fail.
        return GeneralPreferences.getInstance().getSettings().getProperty(getPreferencesName());
    }

    public String getStringValue()
    {
        return (String)getValue();
    }

    @Override
    public Object getDefaultValue()
    {
        return GeneralPreferences.getInstance().getSettingDefault().getProperty(getPreferencesName());
    }

    @Override
    public void setValue(Object value)
    {
        // String.valueOf turns null into the text null, so a null argument is stored as that
        // four-letter string and the key is not removed.
        GeneralPreferences.getInstance().getSettings().setProperty(getPreferencesName(), String.valueOf(value));
    }

    @Override
    public void setValue(Request request)
    {
        // An absent query parameter arrives as null and is therefore stored as the text null.
        setValue(request.queryParams(getPreferencesName()));
    }
}
