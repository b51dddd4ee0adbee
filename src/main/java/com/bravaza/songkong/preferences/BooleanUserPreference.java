/*
 * Enumerates on/off user settings, each tied to the key under which UserPreferences stores its
 * value as the text true or false. A static map filled once during class initialization lets
 * callers find a constant by its stored key rather than by its constant name, which can differ:
 * IS_CLASSICAL_ALBUM_ARTIST is stored under isRemoveClassicalAlbumArtist. Values can be set from a
 * Boolean or from a web request, where the mere presence of the parameter means true.
 */
package com.bravaza.songkong.preferences;

import java.util.HashMap;
import java.util.Map;

import spark.Request;

public enum  BooleanUserPreference implements UserPreference
{
    IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE("isAddAudioEncodingToReleaseTitle"),
    IS_ADD_COMPOSER_TO_ALBUM_TITLE("isAddComposerToAlbumTitle"),
    IS_ADD_COMPOSER_TO_MINIM_GROUP("isAddComposerToMinimGroup"),
    IS_ADD_COMPOSER_TO_MINIM_WORK("isAddComposerToMinimWork"),
    IS_ADD_HD_TO_RELEASE_TITLE("isAddHdToReleaseTitle"),
    IS_ALWAYS_USE_ARTIST_TYPE("isAlwaysUseArtistType"),
    IS_APPLY_CLASSICAL("isApplyClassical"),
    IS_CAPITALIZER("isCapitalizer"),
    IS_CLASSICAL_ALBUM_ARTIST("isRemoveClassicalAlbumArtist"),
    IS_FIND_AND_REPLACE("isFindAndReplace"),
    IS_FIND_DUPLICATES_WITHIN_AUDIO_FORMAT("isFindDuplicatesWithinAudioFormat"),
    IS_FIND_DUPLICATES_WITHIN_FOLDER("isFindDuplicatesWithinFolder"),
    IS_IGNORE_PREVIOUSLY_CHECKED_FILES("isIgnorePreviouslyCheckedFiles"),
    IS_IGNORE_MATCHED_MUSICBRAINZ_OR_DISCOGS("isIgnoreMatchedMusicBrainzOrDiscogs"),
    IS_MAKE_KEEP_AS_IS("isKeepCaseAsIs"),
    IS_MAKE_LOWERCASE("isMakeLowercase"),
    IS_MAKE_UPPERCASE("isMakeUppercase"),
    IS_MATCH_CASE("isMatchCase"),
    IS_MODIFY_METADATA_IF_SONG_ONLY("isModifyIfSongOnlyMatch"),
    IS_PREVIEW("preview"),
    IS_SET_MAX_FILEPATH("isSetMaxFilePath"),
    IS_TRIM("isTrim"),
    IS_TRIM_DOUBLE("isTrimDouble"),
    IS_TRIM_END("isTrimEnd"),
    IS_TRIM_START("isTrimStart"),
    IS_USE_WINDOWS_COMPATIBLE_NAMES("isUseWindowsCompatibleNames"),
    IS_SAVE_GENRES_AS_TEXT("isSaveGenresAsText"),
    IS_RESCAN_MINIMSERVER("isRescanMinimServer"),
    IS_UNDO_SOME_FIELDS("isUndoSomeFields"),
    IS_UNDO_RENAME("isUndoRename"),
    IS_UNDO_ARTWORK("isUndoArtwork"),
    IS_FORCE_SAVE("isForceSave"),
    IS_SET_BOXSET_ROONALBUMTAG("isSetBoxsetRoonAlbumTag"),
    IS_FIND_FRONT_COVERART("isFindFrontCoverart"),
    IS_FIND_BACK_COVER("isFindBackCover"),
    IS_FIND_BOOKLET("isFindBooklet"),
    IS_DUPLICATES_DELETE_FOLDERS("isDuplicatesDeleteFolders"),
    DELETE_FILES("deleteFiles"),
    USE_RECORDING_ARTIST_NAME("useRecordingArtistName"),
    USE_RECORDING_TITLE("useRecordingTitle"),
    USE_RELEASE_GROUP_TITLE("useReleaseGroupTitle"),
    USE_ARTIST_NAME("useArtistName"),
    USE_ARTIST_NAME_FROM_RECORDING("useArtistNameFromRecording"),
    COMPLETE_ARTIST_METADATA("completeArtistMetadata"),
    USE_DISCOGS("useDiscogs"),
    IS_ADD_ARTIST_ARTWORK("isAddArtistArtwork"),
    IS_SAVE_ALL_ARTIST_TO_FOLDER("isSaveAllArtistArtworkFolder"),
    SAVE_ITUNES("saveItunes"),
    SEARCH_DISCOGS("searchDiscogs"),
    SEARCH_MUSICBRAINZ("searchMusicBrainz"),
    STORE_YEAR_ONLY_IN_DATE_FIELDS("storeYearOnlyInDateFields"),
    IS_USE_GREYLIST("useGreyList"),
    ACOUSTIC_FINGERPRINT("acousticFingerprint"),
    MODIFY_ARTWORK("modifyArtwork"),
    MODIFY_GENRES("modifyGenres"),
    MODIFY_ACOUSTIC_ANALYSIS("modifyAcousticAnalysis"),
    MATCH_ALL_SONGS_ON_RELEASE_ONLY("matchAllSongsOnReleaseOnly"),
    MATCH_BY_FOLDER_ONLY("matchByFolderOnly"),
    IGNORE_FILE_METADATA_WHEN_SONG_MATCHING("ignoreFolderMetadataWhenSongMatching"),
    NO_RANDOM_FOLDERS("noRandomFolders"),
    TRANSLATE_FOREIGN_ARTISTS("translateForeignArtists"),
    PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR("putOriginalReleaseYearIntoYear"),
    ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE("addNonAlbumReleaseTypesToTitle"),
    MOVE_MATCHED_FILES_TO_FOLDER("moveMatchedFilesToFolder"),
    MOVE_UNMATCHED_FILES_TO_FOLDER("moveUnmatchedFilesToFolder"),
    REPLACE_ASCII_CHARS("replaceAsciiChars"),
    RENAME_FILE_ONLY("renameFileOnly"),
    IS_FORCE_USE_LIVE_MUSICBRAINZ("isForceUseLiveMusicBrainz"),
    IS_SKIP_EDIT("isSkipEdit"),
    IS_OVERRIDE_CHARSET_FOR_INFO("isOverrideCharsetForInfo"),
    IS_OVERRIDE_CHARSET_FOR_ID3("isOverrideCharsetForId3");

    private String preferencesName;
    /**
     * Keyed by stored name, not constant name; enum constants are built before other static fields
     * and the static block, so the block below can iterate values().
     */
    private static final Map<String, UserPreference> prefs = new HashMap<>();

    static
    {
        for (BooleanUserPreference option : BooleanUserPreference.values())
        {
            prefs.put(option.getPreferencesName(), option);
        }
    }

    BooleanUserPreference(String preferencesName)
    {
        this.preferencesName = preferencesName;
    }

    public String getPreferencesName()
    {
        return preferencesName;
    }

    @Override
    public Boolean getValue()
    {
        // Boolean.valueOf(String) gives true only for the text true in any letter case; a missing
        // key (null) or any other text reads as false.
        return Boolean.valueOf(UserPreferences.getInstance().getSettings().getProperty(preferencesName));
    }

    @Override
    public Boolean getDefaultValue()
    {
        // Parsed the same way but from the default settings, so a key absent there also reads as
        // false.
        return Boolean.valueOf(UserPreferences.getInstance().getSettingDefault().getProperty(preferencesName));
    }

    @Override
    public void setValue(Object isValue)
    {
        // The argument must be a Boolean: another type throws ClassCastException and null throws
        // NullPointerException. It is stored as true or false, which getValue parses back.
        UserPreferences.getInstance().getSettings().setProperty(preferencesName, ((Boolean) isValue).toString());
    }

    @Override
    public void setValue(Request request)
    {
        // Only presence counts, not the text: isTrim=false in the request still stores true, and
        // an absent parameter stores false.
        setValue(Boolean.valueOf(request.queryParams(getPreferencesName()) != null));
    }

    public static UserPreference getPreference(String preferenceName)
    {
        // Returns null for any name that is not a stored key, including a constant name such as
        // IS_TRIM instead of its key isTrim.
        return prefs.get(preferenceName);
    }

    public static boolean isPreference(String preferenceName)
    {
        // The map holds no null values, so this is a plain membership test on stored keys.
        return prefs.get(preferenceName)!=null;
    }



}
