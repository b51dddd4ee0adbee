/*
 * Maps each integer-valued setting to its key in the shared UserPreferences settings, and reads
 * and writes values as strings through that singleton. getValue parses the stored text with
 * Integer.valueOf, and getDefaultValue does the same against the default settings. setValue stores
 * String.valueOf of whatever it is given, and the request overload reads the query parameter named
 * by the same key and parses it before storing. A static map from key to constant, filled once
 * when the enum loads, lets callers resolve a preference from its key string.
 */
package com.bravaza.songkong.preferences;

import java.util.HashMap;
import java.util.Map;

import spark.Request;

public enum IntegerUserPreference implements UserPreference
{
    CAPITALIZER("capitalizer"),
    FIND_AND_REPLACE_MATCH_AS("findAndReplaceMatchAs"),
    IDENTIFY_CLASSICAL("identifyClassical"),
    ACTION_IF_SONG_ALREADY_MATCHED("actionIfSongAlreadyMatched"),
    RENAME_FILE("renameFiles"),
    PREFERRED_MEDIA("preferredMedia"),
    PREFERRED_RELEASE_DATE_TYPE("preferredReleaseDateType"),
    MAX_IMAGE_SIZE("maxImageSize"),
    MATCH_DISCOGS_RELEASE_TO_MUSICBRAINZ_RELEASE("matchDiscogsReleaseToMusicbrainzRelease"),
    MAX_ARTIST_IMAGE_SIZE("maxArtistImageSize"),
    MAX_FILEPATH("maxFilePath"),
    MIN_ARTIST_IMAGE_SIZE("minArtistImageSize"),
    MIN_IMAGE_SIZE("minImageSize"),
    WINDOWS_LIMIT_PATH("windowsLimitPath"),
    MOVE_FOLDER_CONTENTS("moveFolderContents"),
    NUMBER_PADDING("numberPadding"),
    REPORT_ACTION_ON_FINISH("reportActionOnFinish"),
    DUPLICATE_IF("duplicateIf"),
    DUPLICATE_ACTION("duplicateAction"),
    EMBED_ARTWORK("embedArtwork"),
    FS_ARTWORK("fsArtwork"),
    EMBED_BACK_COVER("embedBackCover"),
    ARTWORK_MAX_FILE_SIZE("artworkMaxFileSize"),
    ARTWORK_IMAGE_FORMAT("artworkImageFormat"),
    FS_BACK_COVER("fsBackCover"),
    FS_BOOKLET("fsBooklet"),
    FS_ARTIST_ARTWORK("fsArtistArtwork"),
    DISCOGS_GENRE_FROM_OPTION("discogsGenreFromOption"),
    DISCOGS_GENRE_GROUPING_FROM_OPTION("discogsGenreGroupingFromOption"),
    DISCOGS_GENRE_GROUPING_MAX_FIELDS_OPTION("discogsGenreGroupingMaxFieldsOption"),
    DISCOGS_GENRE_GROUPING_OVERWRITE_OPTION("discogsGenreGroupingOverwriteOption"),
    DISCOGS_GENRE_MAX_FIELDS_OPTION("discogsGenreMaxFieldsOption"),
    DISCOGS_GENRE_OVERWRITE_OPTION("discogsGenreOverwriteOption"),
    DISC_SUB_TITLE_IN_TITLE("discSubTitleInTitle"),
    MOVEMENT_TO_TITLE("movementToTitle"),
    WORK_TO_GROUP("workToGroup"),
    SAVE_OPERA_FORMAT("saveOperaFormat"),
    CLASSICAL_TRACK_ARTIST("classicalTrackArtist"),
    UNDO_LOCATION("undoLocation"),
    FEATURED_ALBUM_ARTISTS("featuredAlbumArtists"),
    FEATURED_ARTISTS("featuredArtists"),
    MAX_ALBUM_ARTISTS("maxAlbumArtists"),
    CHECK_FILES_DELAY("checkFilesDelay"),
    /**
     * Each key also keys the static lookup map, so two constants given the same key would leave
     * only the later one reachable by getPreference.
     */
    CHARSET("charset");

    private String preferencesName;

    IntegerUserPreference(String preferencesName)
    {
        this.preferencesName = preferencesName;
    }

    public String getPreferencesName()
    {
        return preferencesName;
    }

    public Integer getValue()
    {
        // Integer.valueOf throws NumberFormatException if the key is absent from both the settings
        // and their defaults, because a null string cannot be parsed; non-numeric stored text
        // fails the same way.
        return Integer.valueOf(UserPreferences.getInstance().getSettings().getProperty(getPreferencesName()));
    }

    public Integer getDefaultValue()
    {
        return Integer.valueOf(UserPreferences.getInstance().getSettingDefault().getProperty(getPreferencesName()));
    }

    public void setValue(Object value)
    {
        // Any object is accepted and its String.valueOf text is stored as is, so the value is
        // first parsed as an integer only when getValue reads it.
        UserPreferences.getInstance().getSettings().setProperty(getPreferencesName(), String.valueOf(value));
    }

    public void setValue(Request request)
    {
        String req = request.queryParams(getPreferencesName());
        // A missing or non-numeric parameter throws NumberFormatException here, before setValue
        // runs, so the stored setting is left unchanged.
        setValue(Integer.valueOf(req));
    }



    //Map of full list of integer based Preference
    private static final Map<String, UserPreference> prefs;

    static
    {
        prefs = new HashMap<String, UserPreference>();
        for (IntegerUserPreference option : IntegerUserPreference.values())
        {
            // Constants are inserted in declaration order, so on a repeated key the later constant
            // replaces the earlier one.
            prefs.put(option.getPreferencesName(), option);
        }
    }

    public static UserPreference getPreference(String preferenceName)
    {
        // Returns null for a key that no constant of this enum uses; isPreference runs the same
        // lookup and tests it against null.
        return prefs.get(preferenceName);
    }

    public static boolean isPreference(String preferenceName)
    {
        return prefs.get(preferenceName)!=null;
    }
}
