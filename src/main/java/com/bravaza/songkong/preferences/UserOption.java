/*
 * Defines the fixed set of user-facing settings entries and, for each one, where its value is
 * stored and what text describes it. An entry is backed either by a preference object or, for a
 * few, by a plain string key. It carries a label and tooltip, either as TextLabel or as
 * InfoMessage, plus a list of choices for combo-box entries or a min/max range for spinner
 * entries. All fields are filled once, when the enum class initializes, and the public setters
 * later change that single shared instance for every caller. The typed value getters check the
 * runtime type of userPref: GeneralPreference values are held as strings and parsed, while the
 * other preference kinds are cast and read directly, so callers must pick the getter that matches
 * the backing preference.
 */
package com.bravaza.songkong.preferences;

import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.multiselectoption.ArtworkMaxFileSize;
import com.bravaza.songkong.analyse.multiselectoption.Capitalize;
import com.bravaza.songkong.analyse.multiselectoption.CharsetOption;
import com.bravaza.songkong.analyse.multiselectoption.ClassicalMusicTrackArtist;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedAlbumArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedArtist;
import com.bravaza.songkong.analyse.multiselectoption.FindAndReplaceMatchAs;
import com.bravaza.songkong.analyse.multiselectoption.GenreFrom;
import com.bravaza.songkong.analyse.multiselectoption.GenreReplaceAddField;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.analyse.multiselectoption.LogLevelOptions;
import com.bravaza.songkong.analyse.multiselectoption.MatchMediumTitle;
import com.bravaza.songkong.analyse.multiselectoption.MinimumFreeDiskSpace;
import com.bravaza.songkong.analyse.multiselectoption.MovementToTitle;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.PreferredArtworkFormat;
import com.bravaza.songkong.analyse.multiselectoption.PreferredReleaseDate;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReportRetention;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveOperaFormat;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.multiselectoption.WorkToGroup;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.TextLabel;

import java.util.List;

/**
 * Each constant picks its constructor by argument types. A String first argument gives a plain-key
 * entry with no preference object, while a preference first argument copies that preference's name
 * into option. A trailing List<NameKey> adds combo choices, and two trailing Integer values set a
 * range. No constructor mixes TextLabel with InfoMessage, so a constant's label and tooltip must
 * be of the same kind.
 */
public enum UserOption {

    //GENERAL
    LICENSE_EMAIL("licenseEmail", TextLabel.LICENSE_EMAIL),
    /**
     * Built with the two-argument plain-key constructor, like LICENSE_EMAIL above, so it has no
     * tooltip and getTooltipMsg returns null. Its userPref stays null, and its only storage link
     * is the literal key returned by getOption.
     */
    LICENSE_GUID1("licenseKey1", TextLabel.LICENSE_KEY1),
    LICENSE_GUID2("licenseKey2", TextLabel.LICENSE_KEY2),
    /**
     * GeneralPreference entries keep their value as a string. getBooleanValue, getIntValue and
     * getTextValue all parse that string rather than casting, so any of the three can be called
     * here without a cast failure.
     */
    APPEARANCE(GeneralPreference.APPEARANCE, TextLabel.MENU_APPEARANCE, TextLabel.MENU_APPEARANCE_TOOLTIP),
    /**
     * Locales.getOptions() runs once, during enum class initialization, and the list it returns is
     * what getOptions hands out from then on. Different choices later require a call to setOptions
     * on this constant.
     */
    LANGUAGE(GeneralPreference.LANGUAGE, TextLabel.LANGUAGE_LANGUAGELABEL, TextLabel.LANGUAGE_LANGUAGELABEL_TOOLTIP, Locales.getOptions()),
    DEBUG_LEVEL(GeneralPreference.DEBUG_LEVEL, TextLabel.DEBUG_LOG_LEVEL, TextLabel.DEBUG_LOG_LEVELTOOLTIP, LogLevelOptions.getOptions()),
    DEBUG_IOLEVEL(GeneralPreference.IO_DEBUG_LEVEL, TextLabel.DEBUG_IO_LOG_LEVEL, TextLabel.DEBUG_IO_LOG_LEVELTOOLTIP, LogLevelOptions.getOptions()),
    /**
     * Backed by the same GeneralPreference.UPDATE_ITUNES as UPDATE_ITUNES below, so both constants
     * have the same option key and read one stored value. This one differs only in using
     * InfoMessage text, so its getLabel and getTooltip return null.
     */
    UPDATE_MUSIC_APP(GeneralPreference.UPDATE_ITUNES, InfoMessage.MSG_SAVE_CHANGES_TO_APPLE_MUSIC, InfoMessage.MSG_SAVE_CHANGES_TO_APPLE_MUSIC_TOOLTIP),
    COMBO_ID3_SAVEVERSION(GeneralPreference.ID3_SAVEVERSION, TextLabel.SAVE_V2TAG_TAGVERSION, TextLabel.SAVE_V2TAG_TAGVERSION_TOOLTIP, ID3SaveVersionAction.getOptions()),
    COMBO_VORBIS_ALBUMARTIST(GeneralPreference.VORBIS_ALBUMARTIST, TextLabel.SAVE_VORBIS_ALBUMARTIST, TextLabel.SAVE_VORBIS_ALBUMARTIST_TOOLTIP, VorbisAlbumArtistSaveOptions.getOptions()),
    ACOUSTID_USER_KEY(GeneralPreference.ACOUSTID_USER_KEY, TextLabel.ACOUSTID_USER_KEY_LABEL, TextLabel.ACOUSTID_USER_KEY_TOOLTIP),
    MINIMSERVER_URL(GeneralPreference.MINIMSERVER_URL, TextLabel.MENU_MINIMSERVER, TextLabel.MENU_MINIMSERVER_TOOLTIP),
    /**
     * getBooleanValue here goes through Boolean.parseBoolean on the stored text. Only "true" in
     * any letter case gives true, and any other text, null included, gives false.
     */
    UPDATE_ITUNES(GeneralPreference.UPDATE_ITUNES, TextLabel.MSG_SAVE_TO_ITUNES, TextLabel.MENU_SAVES_ITUNES_TOOLTIP),
    REPLACE_SLASH_WITH(GeneralPreference.REPLACE_SLASH_WITH, TextLabel.MENU_REPLACE_SLASH_WITH, TextLabel.MENU_REPLACE_SLASH_WITH_TOOLTIP),
    IS_ID3_USE_APPLEMUSIC_GROUPING(GeneralPreference.IS_ID3_USE_APPLEMUSIC_GROUPING, TextLabel.MENU_IS_USE_ID3_APPLE_GROUPING, TextLabel.MENU_IS_USE_ID3_APPLE_GROUPING_TOOLTIP),
    IS_USE_EXCLUDED_FOLDER_LIST(GeneralPreference.IS_USE_EXCLUDED_FOLDER_LIST, TextLabel.IS_IGNORE_EXCLUDED_FOLDERS, TextLabel.IS_IGNORE_EXCLUDED_FOLDERS_TOOLTIP),
    /**
     * Read with getTextValue, while the boolean switch for the same feature sits in
     * IS_USE_EXCLUDED_FOLDER_LIST above.
     */
    EXCLUDED_FOLDER_LIST(GeneralPreference.EXCLUDED_FOLDER_LIST, TextLabel.IS_IGNORE_EXCLUDED_FOLDERS, TextLabel.IS_IGNORE_EXCLUDED_FOLDERS_TOOLTIP),
    DATABASE_LOCATION(GeneralPreference.DATABASE_LOCATION, TextLabel.MENU_SETTINGS_DATABASE_LOCATION, TextLabel.MENU_SETTINGS_DATABASE_LOCATION_TOOLTIP),
    CACHE_LOCATION(GeneralPreference.CACHE_LOCATION, TextLabel.MENU_SETTINGS_CACHE_LOCATION, TextLabel.MENU_SETTINGS_CACHE_LOCATION_TOOLTIP),
    /**
     * getIntValue parses the stored string with Integer.parseInt. "30" gives 30, but an empty,
     * blank or non-numeric string throws NumberFormatException.
     */
    REPORT_RETENTION(GeneralPreference.REPORT_RETENTION, TextLabel.REPORT_RETENTION, TextLabel.REPORT_RETENTION_TOOLTIP, ReportRetention.getOptions()),
    MINIMUM_DISK_SPACE(GeneralPreference.MINIMUM_DISK_SPACE, TextLabel.DISK_SPACE_MINIMUM, TextLabel.DISK_SPACE_MINIMUM_TOOLTIP, MinimumFreeDiskSpace.getOptions()),
    /**
     * The same TextLabel is passed as both label and tooltip. getTooltipMsg therefore returns the
     * label text, with any <i> tags turned into single quotes.
     */
    ONLY_SHOW_MUSIC_FOLDER(GeneralPreference.DOCKER_ONLY_SHOW_MUSIC_FOLDER, TextLabel.DOCKER_ONLY_SHOW_MUSIC_FOLDER, TextLabel.DOCKER_ONLY_SHOW_MUSIC_FOLDER),

    //MATCH OPTIONS
    MUSICBRAINZ_OR_DISCOGS_ID(TextUserPreference.MUSICBRAINZ_OR_DISCOGS_ID, InfoMessage.MSG_MUSICBRAINZ_OR_DISCOGS, InfoMessage.MSG_MUSICBRAINZ_OR_DISCOGS_TOOLTIP),
    /**
     * A BooleanUserPreference entry described by InfoMessage text. getLabel and getTooltip are
     * null, and its text comes from getInfoLabel and getInfoTooltip or from the getLabelMsg and
     * getTooltipMsg fallbacks.
     */
    IS_FORCE_USE_LIVE_MUSICBRAINZ(BooleanUserPreference.IS_FORCE_USE_LIVE_MUSICBRAINZ, InfoMessage.MSG_FORCE_USE_LIVE_MUSICBRAINZ, InfoMessage.MSG_FORCE_USE_LIVE_MUSICBRAINZ_TOOLTIP),
    IS_SKIP_EDIT(BooleanUserPreference.IS_SKIP_EDIT, InfoMessage.MSG_SKIP_EDIT, InfoMessage.MSG_SKIP_EDIT_TOOLTIP),
    IS_PREVIEW(BooleanUserPreference.IS_PREVIEW, TextLabel.MATCH_IS_PREVIEW, TextLabel.MATCH_IS_PREVIEW_TOOLTIP),
    IS_IGNORE_PREVIOUSLY_CHECKED_FILES(BooleanUserPreference.IS_IGNORE_PREVIOUSLY_CHECKED_FILES, TextLabel.SEARCH_IGNORE_PREVIOUSLY_CHECKED_LABEL, TextLabel.SEARCH_IGNORE_PREVIOUSLY_CHECKED_LABEL_TOOLTIP),
    IS_IGNORE_MUSICBRAINZ_OR_DISCOGS_MATCHED(BooleanUserPreference.IS_IGNORE_MATCHED_MUSICBRAINZ_OR_DISCOGS, TextLabel.SEARCH_IGNORE_ALREADY_MATCHED_TO_MUSICBRAINZ_OR_DISCOGS_LABEL, TextLabel.SEARCH_IGNORE_ALREADY_MATCHED_TO_MUSICBRAINZ_OR_DISCOGS_TOOLTIP),
    /**
     * The stored integer is read with getIntValue, which casts straight to IntegerUserPreference.
     * The NameKey list is kept only as the combo choices returned by getOptions.
     */
    COMBO_ACTION_IF_ALREADY_MATCHED(IntegerUserPreference.ACTION_IF_SONG_ALREADY_MATCHED, TextLabel.SEARCH_MUSICBRAINZ_EVEN_IF_HAVE_UNIQUE_LABEL, TextLabel.SEARCH_MUSICBRAINZ_EVEN_IF_HAVE_UNIQUE_LABEL_TOOLTIP, ActionIfSongAlreadyMatched.getOptions()),
    COMBO_RENAME_FILE(IntegerUserPreference.RENAME_FILE, TextLabel.RENAME_FILENAME, TextLabel.RENAME_FILENAME_TOOLTIP, RenameFileOptions.getOptions()),

    IS_MODIFY_ARTWORK(BooleanUserPreference.MODIFY_ARTWORK, TextLabel.MENU_MODIFY_ARTWORK, TextLabel.MENU_MODIFY_ARTWORK_TOOLTIP),
    IS_MODIFY_GENRES(BooleanUserPreference.MODIFY_GENRES, TextLabel.MENU_MODIFY_GENRES, TextLabel.MENU_MODIFY_GENRES_TOOLTIP),
    /**
     * The constant name and the preference name differ. getOption returns the preferences name of
     * BooleanUserPreference.MODIFY_ACOUSTIC_ANALYSIS.
     */
    IS_MODIFY_BPM(BooleanUserPreference.MODIFY_ACOUSTIC_ANALYSIS, TextLabel.MENU_MODIFY_ACOUSTIC_ATTRIBUTES, TextLabel.MENU_MODIFY_ACOUSTIC_ATTRIBUTES_TOOLTIP),
    IS_MATCH_BY_FOLDER_ONLY(BooleanUserPreference.MATCH_BY_FOLDER_ONLY, TextLabel.MENU_MATCH_SONGS_IN_FOLDER, TextLabel.MENU_MATCH_SONGS_IN_FOLDER_TOOLTIP),
    IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY(BooleanUserPreference.MATCH_ALL_SONGS_ON_RELEASE_ONLY, TextLabel.MENU_MATCH_ALL_SONGS_TO_RELEASE, TextLabel.MENU_MATCH_ALL_SONGS_TO_RELEASE_TOOLTIP),
    IS_CREATE_FINGERPRINTS(BooleanUserPreference.ACOUSTIC_FINGERPRINT, TextLabel.DO_FINGERPRINT_LABEL, TextLabel.DO_FINGERPRINT_LABEL_TOOLTIP),
    IS_SEARCH_MUSICBRAINZ(BooleanUserPreference.SEARCH_MUSICBRAINZ, TextLabel.MB_SEARCH_LABEL, TextLabel.MB_SEARCH_LABEL_TOOLTIP),
    IS_USE_DISCOGS(BooleanUserPreference.USE_DISCOGS, TextLabel.DISCOGS_USE_LINK_LABEL, TextLabel.DISCOGS_USE_LINK_LABEL_TOOLTIP),
    IS_SEARCH_DISCOGS(BooleanUserPreference.SEARCH_DISCOGS, TextLabel.SEARCH_DISCOGS_RELEASES_LABEL, TextLabel.SEARCH_DISCOGS_RELEASES_LABEL_TOOLTIP),
    IS_IGNORE_FOLDER_METADATA_SONG(BooleanUserPreference.IGNORE_FILE_METADATA_WHEN_SONG_MATCHING, InfoMessage.MSG_IGNORE_FOLDER_METADATA_SONG, InfoMessage.MSG_IGNORE_FOLDER_METADATA_SONG_TOOLTIP),
    IS_NO_RANDOM_FOLDERS(BooleanUserPreference.NO_RANDOM_FOLDERS, InfoMessage.MSG_NO_RANDOM_FOLDERS, InfoMessage.MSG_NO_RANDOM_FOLDERS_TOOLTIP),
    /**
     * An IntegerUserPreference entry with neither a choice list nor a range, so getOptions, getMin
     * and getMax all return null for it.
     */
    PREFERRED_MEDIA(IntegerUserPreference.PREFERRED_MEDIA, TextLabel.MB_MEDIA_FORMAT, TextLabel.MB_MEDIA_FORMAT_TOOLTIP),
    COMBO_PREFERRED_RELEASE_DATE_TYPE(IntegerUserPreference.PREFERRED_RELEASE_DATE_TYPE, TextLabel.MATCH_PREFERRED_RELEASE_DATE, TextLabel.MATCH_PREFERRED_RELEASE_DATE_TOOLTIP, PreferredReleaseDate.getOptions()),
    /**
     * Held in a TextUserPreference, so getTextValue is the getter whose cast matches this entry.
     */
    PREFERRED_COUNTRIES(TextUserPreference.PREFERRED_COUNTRIES, TextLabel.MB_PREFERRED_COUNTRY, TextLabel.MB_PREFERRED_COUNTRY_TOOLTIP),

    //ARTWORK
    ARTWORK_MAX_SIZE(IntegerUserPreference.MAX_IMAGE_SIZE, TextLabel.ARTWORK_MAX_IMAGE_SIZE_LABEL, TextLabel.ARTWORK_MAX_IMAGE_SIZE_TOOLTIP),
    ARTWORK_MIN_SIZE(IntegerUserPreference.MIN_IMAGE_SIZE, TextLabel.ARTWORK_MIN_IMAGE_SIZE_LABEL, TextLabel.ARTWORK_MIN_IMAGE_SIZE_TOOLTIP),
    IS_FIND_FRONT_COVER_ART(BooleanUserPreference.IS_FIND_FRONT_COVERART, TextLabel.ARTWORK_FIND_FRONT_COVERART, TextLabel.ARTWORK_FIND_FRONT_COVERART),
    /**
     * ReplaceCoverArtFieldOptions.getOptions() is called again for COMBO_SAVE_BACK_COVER_EMBED.
     * Each constant keeps its own reference to whatever list its call returned, so setOptions on
     * one leaves the other's field unchanged.
     */
    COMBO_SAVE_ARTWORK_EMBED(IntegerUserPreference.EMBED_ARTWORK, TextLabel.ARTWORK_SAVE_EMBEDDED, TextLabel.ARTWORK_SAVE_EMBEDDED_TOOLTIP, ReplaceCoverArtFieldOptions.getOptions()),
    COMBO_SAVE_ARTWORK_FS(IntegerUserPreference.FS_ARTWORK, TextLabel.MENU_SAVE_ARTWORK_TO_FILE, TextLabel.MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP, SaveArtworkToFilesystemOptions.getOptions()),
    /**
     * The file name is text read through getTextValue. Its tooltip InfoMessage is shared with the
     * back-cover and booklet filename entries.
     */
    SAVE_ARTWORK_FILENAME(TextUserPreference.SAVE_ARTWORK_FILENAME, InfoMessage.MSG_SAVED_ARTWORK_FILENAME, InfoMessage.MSG_ARTWORK_FILENAME_TOOLTIP),
    IS_FIND_BACK_COVER_ART(BooleanUserPreference.IS_FIND_BACK_COVER, TextLabel.ARTWORK_FIND_BACK_COVERART, TextLabel.ARTWORK_FIND_BACK_COVERART),
    COMBO_SAVE_BACK_COVER_EMBED(IntegerUserPreference.EMBED_BACK_COVER, TextLabel.ARTWORK_SAVE_EMBEDDED_BACK, TextLabel.ARTWORK_SAVE_EMBEDDED_TOOLTIP, ReplaceCoverArtFieldOptions.getOptions()),
    COMBO_SAVE_BACK_COVER_FS(IntegerUserPreference.FS_BACK_COVER, TextLabel.MENU_SAVE_BACK_ARTWORK_TO_FILE, TextLabel.MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP, SaveArtworkToFilesystemOptions.getOptions()),
    SAVE_BACK_COVER_FILENAME(TextUserPreference.SAVE_BACK_COVER_FILENAME, InfoMessage.MSG_SAVE_BACK_ARTWORK_FILENAME, InfoMessage.MSG_ARTWORK_FILENAME_TOOLTIP),
    IS_FIND_BOOKLET_COVER_ART(BooleanUserPreference.IS_FIND_BOOKLET, TextLabel.ARTWORK_FIND_FRONT_COVERART, TextLabel.ARTWORK_FIND_FRONT_COVERART),
    COMBO_SAVE_BOOKLET_COVER_FS(IntegerUserPreference.FS_BOOKLET, TextLabel.MENU_SAVE_ARTWORK_TO_FILE, TextLabel.MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP, SaveArtworkToFilesystemOptions.getOptions()),
    SAVE_BOOKLET_COVER_FILENAME(TextUserPreference.SAVE_BOOKLET_FILENAME, InfoMessage.MSG_SAVED_ARTWORK_FILENAME, InfoMessage.MSG_ARTWORK_FILENAME_TOOLTIP),
    ARTWORK_IMAGE_FORMAT(IntegerUserPreference.ARTWORK_IMAGE_FORMAT, TextLabel.MENU_PREFERRED_ARTWORK_FORMAT, TextLabel.MENU_PREFERRED_ARTWORK_FORMAT_TOOLTIP, PreferredArtworkFormat.getOptions()),
    ARTWORK_MAX_FILE_SIZE(IntegerUserPreference.ARTWORK_MAX_FILE_SIZE, TextLabel.MENU_MAX_ARTWORK_FILE_SIZE, TextLabel.MENU_MAX_ARTWORK_FILE_SIZE_TOOLTIP, ArtworkMaxFileSize.getOptions()),

    //ARTIST ARTWORK 
    IS_ADD_ARTIST_ARTWORK(BooleanUserPreference.IS_ADD_ARTIST_ARTWORK, TextLabel.ARTIST_ARTWORK_ADD, TextLabel.ARTIST_ARTWORK_ADD_TOOLTIP),
    ARTIST_ARTWORK_MAX_SIZE(IntegerUserPreference.MAX_ARTIST_IMAGE_SIZE, TextLabel.ARTWORK_MAX_IMAGE_SIZE_LABEL, TextLabel.ARTWORK_MAX_IMAGE_SIZE_TOOLTIP),
    ARTIST_ARTWORK_MIN_SIZE(IntegerUserPreference.MIN_ARTIST_IMAGE_SIZE, TextLabel.ARTWORK_MIN_IMAGE_SIZE_LABEL, TextLabel.ARTWORK_MIN_IMAGE_SIZE_TOOLTIP),
    ARTIST_ARTWORK_TYPE(TextUserPreference.ARTIST_ARTWORK, TextLabel.FIND_ARTIST_ARTWORK_TYPES, TextLabel.FIND_ARTIST_ARTWORK_TYPES_TOOLTIP),
    /**
     * Same preference, label and tooltip as ARTIST_ARTWORK_TYPE. getOption, getTextValue,
     * getLabelMsg and getTooltipMsg return the same values for both constants, which differ only
     * as enum identities.
     */
    ARTIST_ARTWORK(TextUserPreference.ARTIST_ARTWORK, TextLabel.FIND_ARTIST_ARTWORK_TYPES, TextLabel.FIND_ARTIST_ARTWORK_TYPES_TOOLTIP),
    COMBO_SAVE_ARTIST_ARTWORK_FS(IntegerUserPreference.FS_ARTIST_ARTWORK, TextLabel.MENU_SAVE_ARTIST_ARTWORK_TO_FILE, TextLabel.MENU_SAVE_ARTIST_ARTWORK_TO_FILE_TOOLTIP, SaveArtworkToFilesystemOptions.getOptions()),
    SAVE_ALBUMARTIST_ARTWORK_FILENAME(TextUserPreference.SAVE_ALBUMARTIST_ARTWORK_FILENAME, InfoMessage.MSG_SAVED_ALBUMARTIST_ARTWORK_FILENAME, InfoMessage.MSG_SAVED_ALBUMARTIST_ARTWORK_FILENAME_TOOLTIP),
    /**
     * This boolean and SAVE_ALL_ARTIST_FOLDER below share a label and tooltip but are stored under
     * different preferences.
     */
    IS_SAVE_ALL_ARTIST_ARTWORK(BooleanUserPreference.IS_SAVE_ALL_ARTIST_TO_FOLDER, TextLabel.ALL_ARTIST_ARTWORK_FOLDER, TextLabel.ALL_ARTIST_ARTWORK_FOLDER_TOOLTIP),
    SAVE_ALL_ARTIST_FOLDER(TextUserPreference.ALL_ARTIST_ARTWORK_FOLDER, TextLabel.ALL_ARTIST_ARTWORK_FOLDER, TextLabel.ALL_ARTIST_ARTWORK_FOLDER_TOOLTIP),

    //GENRES
    COMBO_GENRE(IntegerUserPreference.DISCOGS_GENRE_OVERWRITE_OPTION, TextLabel.AUDIOTAGNAME_GENRE, TextLabel.DISCOGS_GENRE_TOOLTIP, GenreReplaceAddField.getOptions()),
    /**
     * Uses the same GenreReplaceAddField choices as COMBO_GENRE, but stores its selection in a
     * separate preference for the grouping field.
     */
    COMBO_GROUPING(IntegerUserPreference.DISCOGS_GENRE_GROUPING_OVERWRITE_OPTION, TextLabel.AUDIOTAGNAME_GROUPING, TextLabel.DISCOGS_GROUPING_TOOLTIP, GenreReplaceAddField.getOptions()),
    COMBO_GENRE_FROM(IntegerUserPreference.DISCOGS_GENRE_FROM_OPTION, TextLabel.FROMBUTTON, TextLabel.DISCOGS_FROM_TOOLTIP, GenreFrom.getOptions()),
    COMBO_GROUPING_FROM(IntegerUserPreference.DISCOGS_GENRE_GROUPING_FROM_OPTION, TextLabel.FROMBUTTON, TextLabel.DISCOGS_FROM_TOOLTIP, GenreFrom.getOptions()),
    /**
     * The int literals 0 and 9 are boxed to Integer to reach the range constructor. getMin returns
     * 0, getMax returns 9, and getOptions returns null.
     */
    GENRE_MAX(IntegerUserPreference.DISCOGS_GENRE_MAX_FIELDS_OPTION, TextLabel.DISCOGS_MAX_GENRES_LABEL, TextLabel.DISCOGS_MAX_GENRES_TOOLTIP, 0, 9),
    GROUPING_MAX(IntegerUserPreference.DISCOGS_GENRE_GROUPING_MAX_FIELDS_OPTION, TextLabel.DISCOGS_MAX_GENRES_LABEL, TextLabel.DISCOGS_MAX_GENRES_TOOLTIP, 0, 9),
    /**
     * getOption returns the preferences name of TextUserPreference.GENRES, not one derived from
     * the constant name.
     */
    GENRE_GREY_LIST(TextUserPreference.GENRES, TextLabel.GENRE_GREYLIST_TITLE, TextLabel.GENRE_GREYLIST_TOOLTIP),
    IS_USE_GREYLIST(BooleanUserPreference.IS_USE_GREYLIST, TextLabel.GENRE_USE_GREYLIST, TextLabel.GENRE_USE_GREYLIST_TOOLTIP),

    //NEVER-MODIFY
    NEVER_MODIFY(TextUserPreference.FIELDS_NEVER_MODIFY, InfoMessage.MSG_NEVER_MODIFY, InfoMessage.MSG_NEVER_MODIFY_TOOLTIP),
    MODIFY_IF_EMPTY(TextUserPreference.FIELDS_MODIFY_IF_EMPTY, InfoMessage.MSG_MODIFY_IF_EMPTY, InfoMessage.MSG_MODIFY_IF_EMPTY_TOOLTIP),

    //METADATA FORMAT
    IS_MODIFY_METADATA_IF_SONG_ONLY(BooleanUserPreference.IS_MODIFY_METADATA_IF_SONG_ONLY, TextLabel.FORMAT_MODIFY_IF_SONG_ONLY_MATCH, TextLabel.FORMAT_MODIFY_IF_SONG_ONLY_MATCH_TOOLTIP),
    IS_USE_RECORDING_TITLE(BooleanUserPreference.USE_RECORDING_TITLE, TextLabel.MATCH_USE_RECORDING_NAME, TextLabel.MATCH_USE_RECORDING_NAME_TOOLTIP),
    IS_USE_RELEASE_GROUP_TITLE(BooleanUserPreference.USE_RELEASE_GROUP_TITLE, TextLabel.MATCH_USE_RELEASE_NAME, TextLabel.MATCH_USE_RELEASE_NAME_TOOLTIP),
    IS_TRANSLATE_FOREIGN_ARTISTS(BooleanUserPreference.TRANSLATE_FOREIGN_ARTISTS, TextLabel.MB_TRANSLATE_ARTIST_NAME_LABEL, TextLabel.MB_TRANSLATE_ARTIST_NAME_LABEL_TOOLTIP),
    IS_USE_ARTIST_NAME(BooleanUserPreference.USE_ARTIST_NAME, TextLabel.MATCH_USE_ARTIST_NAME, TextLabel.MATCH_USE_ARTIST_NAME_TOOLTIP),
    IS_USE_ARTIST_NAME_FROM_RECORDING(BooleanUserPreference.USE_ARTIST_NAME_FROM_RECORDING, TextLabel.MATCH_USE_RECORDING_ARTIST, TextLabel.MATCH_USE_RECORDING_ARTIST_TOOLTIP),
    COMBO_FEATURED_ARTIST(IntegerUserPreference.FEATURED_ARTISTS, TextLabel.FEATURED_ARTISTS, TextLabel.FEATURED_ARTISTS_TOOLTIP, FeaturedArtist.getOptions()),
    COMBO_FEATURED_ALBUM_ARTIST(IntegerUserPreference.FEATURED_ALBUM_ARTISTS, TextLabel.FEATURED_ALBUM_ARTISTS, TextLabel.FEATURED_ALBUM_ARTISTS_TOOLTIP, FeaturedAlbumArtist.getOptions()),
    /**
     * Range entry with min 0 and max 50. The count itself is read with getIntValue from its
     * IntegerUserPreference.
     */
    MAX_ALBUM_ARTISTS(IntegerUserPreference.MAX_ALBUM_ARTISTS, TextLabel.MATCH_ALBUM_ARTISTS, TextLabel.MATCH_ALBUM_ARTISTS_TOOLTIP, 0, 50),
    IS_COMPLETE_ARTIST_METADATA(BooleanUserPreference.COMPLETE_ARTIST_METADATA, TextLabel.MATCH_COMPLETE_ARTIST_METADATA, TextLabel.MATCH_COMPLETE_ARTIST_METADATA_TOOLTIP),
    IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR(BooleanUserPreference.PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR, TextLabel.MB_PUT_ORIGINAL_YEAR, TextLabel.MB_PUT_ORIGINAL_YEAR_TOOLTIP),
    IS_STORE_YEAR_ONLY_IN_DATE_FIELDS(BooleanUserPreference.STORE_YEAR_ONLY_IN_DATE_FIELDS, TextLabel.FORMAT_STORE_YEAR_ONLY, TextLabel.FORMAT_STORE_YEAR_ONLY_TOOLTIP),
    IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE(BooleanUserPreference.ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE, TextLabel.MATCH_ADD_TYPES_TO_TITLE, TextLabel.MATCH_ADD_TYPES_TO_TITLE_TOOLTIP),
    IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE(BooleanUserPreference.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE, TextLabel.MATCH_ADD_AUDIOFORMAT_TO_TITLE, TextLabel.MATCH_ADD_AUDIOFORMAT_TO_TITLE_TOOLTIP),
    IS_ADD_HD_TO_RELEASE_TITLE(BooleanUserPreference.IS_ADD_HD_TO_RELEASE_TITLE, TextLabel.MATCH_ADD_HD_TO_TITLE, TextLabel.MATCH_ADD_HD_TO_TITLE_TOOLTIP),

    //ROON
    IS_SET_ROON_BOXSET(BooleanUserPreference.IS_SET_BOXSET_ROONALBUMTAG, TextLabel.MENU_ADD_BOXSET_ROONALBUMTAG, TextLabel.MENU_ADD_BOXSET_ROONALBUMTAG_TOOLTIP),

    //DISC/TITLE 
    COMBO_DISC_SUB_TITLE_IN_TITLE(IntegerUserPreference.DISC_SUB_TITLE_IN_TITLE, TextLabel.MATCH_MEDIUM_IN_TITLE, TextLabel.MATCH_MEDIUM_IN_TITLE_TOOLTIP, MatchMediumTitle.getOptions()),

    //Classical 
    COMBO_IDENTIFY_CLASSICAL(IntegerUserPreference.IDENTIFY_CLASSICAL, TextLabel.CLASSICAL_IDENTIFY_CLASSICAL, TextLabel.CLASSICAL_IDENTIFY_CLASSICAL_TOOLTIP, IdentifyClassicalOptions.getOptions()),
    IS_APPLY_CLASSICAL(BooleanUserPreference.IS_APPLY_CLASSICAL, TextLabel.CLASSICAL_IS_APPLY_CLASSICAL, TextLabel.CLASSICAL_IS_APPLY_CLASSICAL_TOOLTIP),
    IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE(BooleanUserPreference.IS_ADD_COMPOSER_TO_ALBUM_TITLE, TextLabel.CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE, TextLabel.CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE_TOOLTIP),
    /**
     * The constant name and the preference differ. This entry reads and reports the key of
     * BooleanUserPreference.IS_CLASSICAL_ALBUM_ARTIST.
     */
    IS_CLASSICAL_REMOVE_COMPOSER(BooleanUserPreference.IS_CLASSICAL_ALBUM_ARTIST, TextLabel.REMOVE_CLASSICAL_COMPOSER, TextLabel.REMOVE_CLASSICAL_COMPOSER_TOOLTIP),
    IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK(BooleanUserPreference.IS_ADD_COMPOSER_TO_MINIM_WORK, TextLabel.CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_WORK, TextLabel.CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_WORK_TOOLTIP),
    IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP(BooleanUserPreference.IS_ADD_COMPOSER_TO_MINIM_GROUP, TextLabel.CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_GROUP, TextLabel.CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_GROUP_TOOLTIP),
    IS_ALWAYS_USE_ARTIST_TYPE(BooleanUserPreference.IS_ALWAYS_USE_ARTIST_TYPE, TextLabel.CLASSICAL_ALWAYS_USE_ARTIST_TYPE, TextLabel.CLASSICAL_ALWAYS_USE_ARTIST_TYPE_TOOLTIP),
    COMBO_CLASSICAL_MOVEMENT_TO_TITLE(IntegerUserPreference.MOVEMENT_TO_TITLE, TextLabel.CLASSICAL_MOVEMENT_TO_TITLE, TextLabel.CLASSICAL_MOVEMENT_TO_TITLE_TOOLTIP, MovementToTitle.getOptions()),
    COMBO_CLASSICAL_WORK_TO_GROUP(IntegerUserPreference.WORK_TO_GROUP, TextLabel.CLASSICAL_WORK_TO_GROUP, TextLabel.CLASSICAL_WORK_TO_GROUP_TOOLTIP, WorkToGroup.getOptions()),
    COMBO_CLASSICAL_SAVE_OPERA_FORMAT(IntegerUserPreference.SAVE_OPERA_FORMAT, TextLabel.CLASSICAL_OPERA_FORMAT_TITLE, TextLabel.CLASSICAL_OPERA_FORMAT_TITLE_TOOLTIP, SaveOperaFormat.getOptions()),
    COMBO_CLASSICAL_ARTIST(IntegerUserPreference.CLASSICAL_TRACK_ARTIST, TextLabel.CLASSICAL_ARTIST, TextLabel.CLASSICAL_ARTIST_TOOLTIP, ClassicalMusicTrackArtist.getOptions()),
    /**
     * Shares its label with NEVER_MODIFY but has its own preference and tooltip, so the classical
     * list is stored apart from the general one.
     */
    CLASSICAL_NEVER_MODIFY(TextUserPreference.CLASSICAL_FIELDS_NEVER_MODIFY, InfoMessage.MSG_NEVER_MODIFY, InfoMessage.MSG_CLASSICAL_NEVER_MODIFY_TOOLTIP),
    CLASSICAL_MODIFY_IF_EMPTY(TextUserPreference.CLASSICAL_FIELDS_MODIFY_IF_EMPTY, InfoMessage.MSG_MODIFY_IF_EMPTY, InfoMessage.MSG_CLASSICAL_MODIFY_IF_EMPTY_TOOLTIP),

    //FILENAMES AND FOLDERS
    IS_FILENAME_AND_FOLDER_REPLACE_ASCII(BooleanUserPreference.REPLACE_ASCII_CHARS, TextLabel.FILENAME_AND_FOLDER_REPLACE_ASCII, TextLabel.FILENAME_AND_FOLDER_REPLACE_ASCII_TOOLTIP),
    IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY(BooleanUserPreference.RENAME_FILE_ONLY, TextLabel.FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY, TextLabel.FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY_TOOLTIP),
    /**
     * Boolean switch paired with MAX_PATH_LENGTH below, which reuses this tooltip. The length
     * entry has no range, so getMin and getMax return null there.
     */
    IS_SET_MAX_PATH_LENGTH(BooleanUserPreference.IS_SET_MAX_FILEPATH, TextLabel.MENU_IS_MAX_PATH_LENGTH, TextLabel.MENU_IS_MAX_PATH_LENGTH_TOOLTIP),
    MAX_PATH_LENGTH(IntegerUserPreference.MAX_FILEPATH, TextLabel.MENU_MAX_PATH_LENGTH, TextLabel.MENU_IS_MAX_PATH_LENGTH_TOOLTIP),
    IS_MOVE_FOLDER(BooleanUserPreference.MOVE_MATCHED_FILES_TO_FOLDER, TextLabel.SAVE_MOVE_FOLDER_LABEL, TextLabel.SAVE_MOVE_FOLDER_TOOLTIP),
    MOVE_FOLDER(TextUserPreference.MOVE_FOLDER, TextLabel.SAVE_MOVE_FOLDER_LABEL, TextLabel.SAVE_MOVE_FOLDER_TOOLTIP),
    IS_MOVE_UNMATCHED_FOLDER(BooleanUserPreference.MOVE_UNMATCHED_FILES_TO_FOLDER, TextLabel.SAVE_MOVE_UNMATCHED_FOLDER_LABEL, TextLabel.SAVE_MOVE_UNMATCHED_FOLDER_TOOLTIP),
    MOVE_UNMATCHED_FOLDER(TextUserPreference.MOVE_UNMATCHED_FOLDER, TextLabel.SAVE_MOVE_UNMATCHED_FOLDER_LABEL, TextLabel.SAVE_MOVE_UNMATCHED_FOLDER_TOOLTIP),
    IS_USE_WINDOWS_COMPATIBLE_NAMES(BooleanUserPreference.IS_USE_WINDOWS_COMPATIBLE_NAMES, TextLabel.FILENAME_AND_FOLDER_WINDOWS_COMPATIBLE_FILENAME, TextLabel.FILENAME_AND_FOLDER_WINDOWS_COMPATIBLE_FILENAME_TOOLTIP),
    /**
     * getIntValue casts to IntegerUserPreference here. The WindowsLimitPathLength list only
     * supplies the combo choices.
     */
    COMBO_WINDOWS_FILE_LENGTH(IntegerUserPreference.WINDOWS_LIMIT_PATH, TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH, TextLabel.FILENAME_AND_FOLDER_WINDOWS_LENGTH_TOOLTIP, WindowsLimitPathLength.getOptions()),
    RENAME_MASK(TextUserPreference.RENAME_MASK, TextLabel.RENAMEFILENAME_MASKLABEL, TextLabel.RENAMEFILENAME_MASK_TOOLTIP),
    COMPILATION_MASK(TextUserPreference.COMPILATION_MASK, TextLabel.RENAMEFILENAME_COMPILATIONMASKLABEL, TextLabel.RENAMEFILENAME_COMPILATIONMASK_TOOLTIP),
    COMBO_MOVE_FOLDER_CONTENTS(IntegerUserPreference.MOVE_FOLDER_CONTENTS, TextLabel.SAVE_MOVE_CONTENTS, TextLabel.SAVE_MOVE_CONTENTS_TOOLTIP, MoveFolderContentsOptions.getOptions()),
    COMBO_NUMBER_PADDING(IntegerUserPreference.NUMBER_PADDING, TextLabel.COLUMN_PADDING, TextLabel.COLUMN_PADDING_TOOLTIP, NumberPaddingAction.getOptions()),

    //ITUNES
    IS_SAVE_ITUNES(BooleanUserPreference.SAVE_ITUNES, TextLabel.SAVE_ITUNES, TextLabel.SAVE_ITUNES_TOOLTIP),
    /**
     * Backed by the same BooleanUserPreference.SAVE_ITUNES as IS_SAVE_ITUNES. Reading or storing
     * through either constant touches one value, and only the label text differs.
     */
    IS_SAVE_MUSIC_APP(BooleanUserPreference.SAVE_ITUNES, TextLabel.SAVE_MACOS_MUSICAPP, TextLabel.SAVE_MACOS_MUSICAPP_TOOLTIP),
    ADD_ROLE_TO_INVOLVED_PEOPLE(TextUserPreference.ADD_ROLES_WITH_OWN_FIELD_TO_INVOLVED_PEOPLE, TextLabel.ADD_ROLE_INVOLVED_PEOPLE, TextLabel.ADD_ROLE_INVOLVED_PEOPLE_TOOLTIP),
    INCLUDE_RELATIONS_WITH_ATTR(TextUserPreference.INCLUDE_RELATIONS_WITH_ATTR, TextLabel.ALLOW_ROLE_ATTRIBUTES, TextLabel.ALLOW_ROLE_ATTRIBUTES_TOOLTIP),
    FIELDS_AS_MULTIVALUE(TextUserPreference.FIELDS_AS_MULTIVALUE, TextLabel.FIELDS_AS_MULTIVALUE, TextLabel.FIELDS_AS_MULTIVALUE_TOOLTIP),
    IS_SAVE_GENRE_AS_TEXT(BooleanUserPreference.IS_SAVE_GENRES_AS_TEXT, TextLabel.MENU_IS_SAVE_GENRES_AS_TEXT, TextLabel.MENU_IS_SAVE_GENRES_AS_TEXT_TOOLTIP),
    IS_RESCAN_MINIMSERVER(BooleanUserPreference.IS_RESCAN_MINIMSERVER, TextLabel.MENU_IS_RESCAN_MINIMSERVER, TextLabel.MENU_IS_RESCAN_MINIMSERVER_TOOLTIP),
    IS_FORCE_SAVE(BooleanUserPreference.IS_FORCE_SAVE, TextLabel.MENU_IS_FORCE_SAVE, TextLabel.MENU_IS_FORCE_SAVE_TOOLTIP),
    /**
     * Range entry with min 0 and max 60, stored in an IntegerUserPreference.
     */
    CHECK_FILES_DELAY(IntegerUserPreference.CHECK_FILES_DELAY, TextLabel.CHECK_FILES_DELAY, TextLabel.CHECK_FILES_DELAY_TOOLTIP, 0, 60),

    //DUPLICATES
    COMBO_DUPLICATE_IF(IntegerUserPreference.DUPLICATE_IF, TextLabel.DELETE_DUP_IF, TextLabel.DELETE_DUP_IF_TOOLTIP, Duplicateif.getOptions()),
    DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY(BooleanUserPreference.IS_FIND_DUPLICATES_WITHIN_AUDIO_FORMAT, TextLabel.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY, TextLabel.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY_TOOLTIP),
    DELETE_DUPLICATES_WITHIN_FOLDER_ONLY(BooleanUserPreference.IS_FIND_DUPLICATES_WITHIN_FOLDER, TextLabel.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY, TextLabel.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY_TOOLTIP),
    COMBO_DUPLICATE_ACTION(IntegerUserPreference.DUPLICATE_ACTION, TextLabel.DELETE_DUP_ACTION, TextLabel.DELETE_DUP_ACTION_TOOLTIP, DuplicateAction.getOptions()),
    DELETE_DUP_ACTION_FOLDER(TextUserPreference.DUPLICATE_FOLDER, TextLabel.DELETE_DUP_ACTION_FOLDER, TextLabel.DELETE_DUP_ACTION_FOLDER_TOOLTIP),
    IS_DUPLICATES_DELETE_FOLDERS(BooleanUserPreference.IS_DUPLICATES_DELETE_FOLDERS, TextLabel.DELETE_IS_DUPLICATES_DELETE_FOLDER, TextLabel.DELETE_IS_DUPLICATES_DELETE_FOLDER_TOOLTIP),
    /**
     * A plain key with no preference object. getUserPref returns null, and getBooleanValue,
     * getIntValue and getTextValue throw NullPointerException: instanceof is false for null, so
     * the null reference is cast and then dereferenced.
     */
    DELETE_FILES_LIST("deleteFiles", TextLabel.DELETE_IS_DUPLICATES_DELETE_FOLDER, TextLabel.DELETE_IS_DUPLICATES_DELETE_FOLDER_TOOLTIP),
    /**
     * Plain-key entry like DELETE_FILES_LIST. Only getOption, the label and tooltip, and the
     * shared setters apply to it.
     */
    DELETE_CRITERIA("preferredDeletionCriteria", TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA, TextLabel.DELETE_DUPLICATES_PREFERRED_CRITERIA_TOOLTIP),
    DELETE_AUDIOFORMAT("preferredAudioFormat", TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT, TextLabel.DELETE_DUPLICATES_PREFERRED_FORMAT_TOOLTIP),

    //UNDO
    COMBO_UNDO_LOCATION(IntegerUserPreference.UNDO_LOCATION, TextLabel.UNDO_LOCATION_LABEL, TextLabel.UNDO_LOCATION_TOOLTIP, UndoLocation.getOptions()),
    IS_UNDO_RENAME(BooleanUserPreference.IS_UNDO_RENAME, TextLabel.MENU_IS_ONLY_UNDO_RENAME, TextLabel.MENU_IS_ONLY_UNDO_RENAME_TOOLTIP),
    IS_UNDO_SOME_FIELDS(BooleanUserPreference.IS_UNDO_SOME_FIELDS, TextLabel.MENU_IS_ONLY_UNDO_SELECTED_FIELDS, TextLabel.MENU_IS_ONLY_UNDO_SELECTED_FIELDS_TOOLTIP),
    /**
     * Text list of fields, paired with the IS_UNDO_SOME_FIELDS switch above. Read with
     * getTextValue.
     */
    UNDO_FIELDS(TextUserPreference.UNDO_FIELDS, TextLabel.MENU_ONLY_UNDO_THESE_FIELDS, TextLabel.MENU_ONLY_UNDO_THESE_FIELDS_TOOLTIP),
    IS_UNDO_ARTWORK(BooleanUserPreference.IS_UNDO_ARTWORK, TextLabel.MENU_IS_ONLY_UNDO_ARTWORK, TextLabel.MENU_IS_ONLY_UNDO_ARTWORK_TOOLTIP),

    //FIELDS
    FIELDS_COMPLETENESS(TextUserPreference.FIELDS_COMPLETENESS, InfoMessage.MSG_FIELDS_COMPLETENESS, InfoMessage.MSG_FIELDS_COMPLETENESS_TOOLTIP),
    /**
     * Held in a TextUserPreference even though it describes a width, so getTextValue is the getter
     * that matches it.
     */
    ARTWORK_COMPLETENESS_MIN_WIDTH(TextUserPreference.ARTWORK_COMPLETENESS_MIN_WIDTH, InfoMessage.MSG_FIELDS_ARTWORK_MIN_WIDTH, InfoMessage.MSG_FIELDS_ARTWORK_MIN_WIDTH_TOOLTIP),
    FIELDS_DELETE(TextUserPreference.FIELDS_DELETE, TextLabel.FIELDS_DELETE, TextLabel.FIELDS_DELETE_TOOLTIP),
    FIELDS_ARTWORK_DELETE(TextUserPreference.FIELDS_ARTWORK_DELETE, TextLabel.DELETE_ARTWORK_TYPES, TextLabel.DELETE_ARTWORK_TYPES_TOOLTIP),
    IS_FIND_AND_REPLACE(BooleanUserPreference.IS_FIND_AND_REPLACE, TextLabel.FIND_AND_REPLACE_ENABLE, TextLabel.FIND_AND_REPLACE_ENABLE_TOOLTIP),
    FIELDS_FIND_AND_REPLACE(TextUserPreference.FIELDS_FIND_AND_REPLACE, TextLabel.FIND_AND_REPLACE_FIELDS, TextLabel.FIND_AND_REPLACE_FIELDS_TOOLTIP),
    FIELDS_TRIM(TextUserPreference.FIELDS_TRIM, TextLabel.TRIM_FIELDS, TextLabel.TRIM_FIELDS_TOOLTIP),
    /**
     * getIntValue reads the chosen value. The FindAndReplaceMatchAs list supplies the combo
     * entries, and the FIND and REPLACE texts below are read with getTextValue.
     */
    COMBO_FIND_AND_REPLACE_MATCH_AS(IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS, TextLabel.FIND_AND_REPLACE_MATCH_AS, TextLabel.FIND_AND_REPLACE_MATCH_AS_TOOLTIP, FindAndReplaceMatchAs.getOptions()),
    IS_MATCH_CASE(BooleanUserPreference.IS_MATCH_CASE, TextLabel.FIND_AND_REPLACE_MATCH_CASE, TextLabel.FIND_AND_REPLACE_MATCH_CASE_TOOLTIP),
    FIND(TextUserPreference.FIND, TextLabel.FIND_AND_REPLACE_FIND, TextLabel.FIND_AND_REPLACE_FIND_TOOLTIP),
    REPLACE(TextUserPreference.REPLACE, TextLabel.FIND_AND_REPLACE_REPLACE, TextLabel.FIND_AND_REPLACE_REPLACE_TOOLTIP),

    //CAPITALIZER                                                                                                               
    IS_CAPITALIZER(BooleanUserPreference.IS_CAPITALIZER, TextLabel.CAPITALIZER_ENABLE, TextLabel.CAPITALIZER_ENABLE_TOOLTIP),
    COMBO_CAPITALIZE(IntegerUserPreference.CAPITALIZER, TextLabel.CAPITALIZER_TITLE, TextLabel.CAPITALIZER_TITLE_TOOLTIP, Capitalize.getOptions()),
    FIELDS_CAPITALIZER(TextUserPreference.FIELDS_CAPITALIZER, TextLabel.CAPITALIZER_FIELDS, TextLabel.CAPITALIZER_FIELDS_TOOLTIP),
    /**
     * Boolean switch for the CAPITALIZER_LOWERCASE list below, whose tooltip it reuses. The
     * uppercase and keep-case pairs follow the same pattern.
     */
    IS_CAPITALIZER_LOWERCASE(BooleanUserPreference.IS_MAKE_LOWERCASE, TextLabel.CAPITALIZER_ENABLE_LOWERCASE, TextLabel.CAPITALIZER_LOWERCASE_LIST_TOOLTIP),
    CAPITALIZER_LOWERCASE(TextUserPreference.CAPITALIZER_LOWERCASE_LIST, TextLabel.CAPITALIZER_LOWERCASE_LIST, TextLabel.CAPITALIZER_LOWERCASE_LIST_TOOLTIP),
    IS_CAPITALIZER_UPPERCASE(BooleanUserPreference.IS_MAKE_UPPERCASE, TextLabel.CAPITALIZER_ENABLE_UPPERCASE, TextLabel.CAPITALIZER_UPPERCASE_LIST_TOOLTIP),
    CAPITALIZER_UPPERCASE(TextUserPreference.CAPITALIZER_UPPERCASE_LIST, TextLabel.CAPITALIZER_UPPERCASE_LIST, TextLabel.CAPITALIZER_UPPERCASE_LIST_TOOLTIP),
    IS_CAPITALIZER_KEEP(BooleanUserPreference.IS_MAKE_KEEP_AS_IS, TextLabel.CAPITALIZER_ENABLE_KEEP, TextLabel.CAPITALIZER_KEEPCASE_LIST_TOOLTIP),
    CAPITALIZER_KEEP(TextUserPreference.CAPITALIZER_KEEP_LIST, TextLabel.CAPITALIZER_KEEPCASE_LIST, TextLabel.CAPITALIZER_KEEPCASE_LIST_TOOLTIP),

    //TRIMMER                                                                                                               
    IS_TRIM(BooleanUserPreference.IS_TRIM, TextLabel.TRIM_ENABLE, TextLabel.TRIM_ENABLE_TOOLTIP),
    /**
     * IS_TRIM above is the general switch; this and the next two booleans each hold a separate
     * preference.
     */
    IS_TRIM_START(BooleanUserPreference.IS_TRIM_START, TextLabel.TRIM_START, TextLabel.TRIM_START_TOOLTIP),
    IS_TRIM_END(BooleanUserPreference.IS_TRIM_END, TextLabel.TRIM_END, TextLabel.TRIM_END_TOOLTIP),
    IS_TRIM_DOUBLE(BooleanUserPreference.IS_TRIM_DOUBLE, TextLabel.TRIM_DOUBLE, TextLabel.TRIM_DOUBLE_TOOLTIP),

    //SCRIPTS
    OVERALL_SCRIPT(TextUserPreference.OVERALL_SCRIPT, TextLabel.SCRIPTER_OVERALL_SCRIPT, TextLabel.SCRIPTER_SCRIPT_TOOLTIP),

    //ENCODING
    CHARSET(IntegerUserPreference.CHARSET, TextLabel.MENU_FIX_ENCODING_CHARSET, TextLabel.MENU_FIX_ENCODING_CHARSET_TOOLTIP, CharsetOption.getOptions()),
    /**
     * This and the ID3 flag below are separate BooleanUserPreference entries. CHARSET above holds
     * the chosen charset as an integer with CharsetOption choices.
     */
    IS_OVERRIDE_CHARSET_FOR_INFO(BooleanUserPreference.IS_OVERRIDE_CHARSET_FOR_INFO, TextLabel.MENU_FIX_ENCODING_OVERRIDE_INFO, TextLabel.MENU_FIX_ENCODING_OVERRIDE_INFO_TOOLTIP),
    IS_OVERRIDE_CHARSET_FOR_ID3(BooleanUserPreference.IS_OVERRIDE_CHARSET_FOR_ID3, TextLabel.MENU_FIX_ENCODING_OVERRIDE_ID3, TextLabel.MENU_FIX_ENCODING_OVERRIDE_ID3_TOOLTIP),
    /**
     * InfoMessage-described text list. getLabel and getTooltip return null for it.
     */
    FIELDS_FIX_CHARSET(TextUserPreference.FIELDS_FIX_CHARSET, InfoMessage.MSG_INCORRECT_ENCODING_FIELDS, InfoMessage.MSG_INCORRECT_ENCODING_FIELDS_TOOLTIP),

    //PREVIEW & SPEED
    MAX_NO_ALBUMS(TextUserPreference.MAX_NO_ALBUMS, InfoMessage.MSG_MAX_NO_OF_ALBUMS_TO_SEED, InfoMessage.MSG_MAX_NO_OF_ALBUMS_TO_SEED_TOOLTIP),
    /**
     * The lone semicolon ends the constant list. New constants go above it, and the fields and
     * constructors must stay below it.
     */
    ;

    /**
     * Null for plain-key constants. Otherwise its runtime type decides which value getter works,
     * since each getter either parses GeneralPreference text or casts to one specific preference
     * type.
     */
    private UserPreference userPref;
    //Preference name, or a plain key for options that are not backed by a user preference
    private String option;
    /**
     * Every shown constructor fills either label and tooltip or infoLabel and infoTooltip, never
     * both pairs. The message getters test the TextLabel pair first.
     */
    private TextLabel label;
    private TextLabel tooltip;
    /**
     * Set only by the InfoMessage constructors; null for constants described by TextLabel.
     */
    private InfoMessage infoLabel;
    private InfoMessage infoTooltip;

    /**
     * Choices available for this option when using combobox style display
     */
    private List<NameKey> options;

    /**
     * Set only by the range constructor or setMin and setMax, and null otherwise. It is a boxed
     * Integer, so unboxing a null value throws NullPointerException.
     */
    private Integer min;
    private Integer max;

    /**
     * Option stored under a plain key rather than a user preference
     *
     * @param option Text option key
     * @param label     label
     */
    UserOption(String option, TextLabel label) {
        // Leaves tooltip null, so getTooltipMsg returns null for the license entries built this
        // way.
        this.option = option;
        this.label = label;
    }

    /**
     * Option stored under a plain key rather than a user preference
     *
     * @param option Text option key
     * @param label     label
     * @param tooltip   tooltip
     */
    UserOption(String option, TextLabel label, TextLabel tooltip) {
        // No preference is attached, so userPref stays null for these plain-key entries.
        this.option = option;
        this.label = label;
        this.tooltip = tooltip;
    }

    /**
     * Option backed by a user preference
     */
    UserOption(UserPreference userPref, TextLabel label, TextLabel tooltip) {
        // Runs during enum class initialization. A null preference argument would throw
        // NullPointerException at the next line, and UserOption would fail to initialize.
        this.userPref = userPref;
        // The option key is copied from the preference here, so getOption always matches the
        // backing preference's name for these constants.
        this.option = userPref.getPreferencesName();
        this.label = label;
        this.tooltip = tooltip;
    }

    /**
     * Mirrors the TextLabel form but fills infoLabel and infoTooltip, leaving label and tooltip
     * null. getLabelMsg and getTooltipMsg then take their InfoMessage branches.
     */
    UserOption(UserPreference userPref, InfoMessage label, InfoMessage tooltip) {
        this.userPref = userPref;
        this.option = userPref.getPreferencesName();
        this.infoLabel = label;
        this.infoTooltip = tooltip;
    }

    /**
     * Combo variant of the InfoMessage form. The list is stored through setOptions, the same
     * public setter callers use later.
     */
    UserOption(UserPreference userPref, InfoMessage label, InfoMessage tooltip, List<NameKey> options) {
        this.userPref = userPref;
        this.option = userPref.getPreferencesName();
        this.infoLabel = label;
        this.infoTooltip = tooltip;
        setOptions(options);
    }

    /**
     * Used by every COMBO_ constant above. The list argument is the result of a getOptions() call
     * evaluated once when the enum is initialized.
     */
    UserOption(UserPreference userPref, TextLabel label, TextLabel tooltip, List<NameKey> options) {
        this.userPref = userPref;
        this.option = userPref.getPreferencesName();
        this.label = label;
        this.tooltip = tooltip;
        setOptions(options);
    }

    /**
     * Returns null for plain-key constants such as LICENSE_EMAIL and DELETE_CRITERIA.
     */
    public UserPreference getUserPref() {
        return this.userPref;
    }

    /**
     * Unchecked cast: it returns null for plain-key constants and throws ClassCastException when
     * userPref is not a BooleanUserPreference.
     */
    public BooleanUserPreference getBooleanUserPref() {
        return (BooleanUserPreference) userPref;
    }

    /**
     * Chooses between parsing and casting by the runtime type of userPref, so the same call works
     * for both GeneralPreference and BooleanUserPreference entries.
     */
    public boolean getBooleanValue() {
        if (userPref instanceof GeneralPreference) {
           // Boolean.parseBoolean gives true only for "true" in any letter case. "TRUE" gives
           // true, while "yes", "1" and null all give false.
           return Boolean.parseBoolean(((GeneralPreference) userPref).getStringValue());
        } else {
            // Throws ClassCastException when userPref is another preference kind, and
            // NullPointerException when userPref is null.
            return ((BooleanUserPreference) userPref).getValue();
        }
    }

    public int getIntValue() {
        // Same dispatch as getBooleanValue, with parsing for GeneralPreference and a cast
        // otherwise.
        if (userPref instanceof GeneralPreference) {
           // Integer.parseInt needs plain decimal digits with an optional sign. "42" gives 42,
           // while " 42", "" or null throw NumberFormatException.
           return Integer.parseInt(((GeneralPreference) userPref).getStringValue());
        } else {
            // The cast fails with ClassCastException for boolean or text preferences. Use this
            // getter only for IntegerUserPreference or numeric GeneralPreference entries.
            return ((IntegerUserPreference) userPref).getValue();
        }
    }

    /**
     * GeneralPreference text is returned unparsed. Any other preference must be a
     * TextUserPreference or the cast throws.
     */
    public String getTextValue() {
        if (userPref instanceof GeneralPreference) {
           return (((GeneralPreference) userPref).getStringValue());
        } else {
            return ((TextUserPreference) userPref).getValue();
        }
    }

    /**
     * Basic comboBox text setter
     *
     * @param option  Text option key
     * @param label   label
     * @param tooltip tooltip
     * @param options combobox choices
     */
    UserOption(String option, TextLabel label, TextLabel tooltip, List<NameKey> options) {
        // Plain-key combo form. userPref stays null, so only getOption identifies where the
        // selection lives.
        this.option = option;
        this.label = label;
        this.tooltip = tooltip;
        setOptions(options);
    }

    /**
     * Basic int spinner setter
     *
     * @param userPref preference
     * @param label    label
     * @param tooltip  tooltip
     * @param min      Min value for spinner
     * @param max      Max value for spinner
     */
    UserOption(UserPreference userPref, TextLabel label, TextLabel tooltip, Integer min, Integer max) {
        this.userPref = userPref;
        this.option = userPref.getPreferencesName();
        this.label = label;
        this.tooltip = tooltip;
        setOptions(options);
        // The bounds are stored as passed; for GENRE_MAX that means min 0 and max 9.
        setMin(min);
        setMax(max);
    }

    /**
     * Option stored under a plain key with InfoMessage label and tooltip
     *
     * @param option      Text option key
     * @param infoLabel   label
     * @param infoTooltip tooltip
     */
    UserOption(String option, InfoMessage infoLabel, InfoMessage infoTooltip) {
        // Plain-key form with InfoMessage text. Both TextLabel fields stay null.
        this.option = option;
        this.infoLabel = infoLabel;
        this.infoTooltip = infoTooltip;
    }

    /**
     * Combo entry stored under a plain key with InfoMessage label and tooltip
     *
     * @param option      Text option key
     * @param infoLabel   label
     * @param infoTooltip tooltip
     * @param options     combobox choices
     */
    UserOption(String option, InfoMessage infoLabel, InfoMessage infoTooltip, List<NameKey> options) {
        // Combo variant of the plain-key InfoMessage form. The list is stored through setOptions
        // like the other combo constructors.
        this.option = option;
        this.infoLabel = infoLabel;
        this.infoTooltip = infoTooltip;
        setOptions(options);
    }

    /**
     * Either the preferences name taken from userPref or the literal key given to a plain-key
     * constructor; for LICENSE_GUID1 it is "licenseKey1".
     */
    public String getOption() {
        return option;
    }

    public TextLabel getLabel() {
        return label;
    }

    public TextLabel getTooltip() {
        return tooltip;
    }

    public InfoMessage getInfoLabel() {
        return infoLabel;
    }

    public InfoMessage getInfoTooltip() {
        return infoTooltip;
    }

    /**
     * Returns the field's list reference directly. The constant is a single shared instance, so
     * any caller modifying a mutable list here changes it for all later callers.
     */
    public List<NameKey> getOptions() {
        return options;
    }

    /**
     * Prefers the TextLabel. It throws NullPointerException only when both label and infoLabel are
     * null.
     */
    public String getLabelMsg() {
        if(label!=null) {
            return label.getMsg();
        }
        else {
            return infoLabel.getMsg();
        }
    }

    /**
     * Replaces italic markup with quotes for plain-text display, so "use <i>Artist</i>" becomes
     * "use 'Artist'". It returns null when neither tooltip kind was set, as for LICENSE_EMAIL.
     */
    public String getTooltipMsg() {
        if(tooltip!=null) {
            return tooltip.getMsg().replace("<i>", "'").replace("</i>", "'");
        }
        else if(infoTooltip!=null) {
            // Same replacement applied to the InfoMessage tooltip, reached only when the TextLabel
            // tooltip is null.
            return infoTooltip.getMsg().replace("<i>", "'").replace("</i>", "'");
        }
        else {
            return null;
        }
    }

    /**
     * Public mutator on an enum constant, so a new list applies app-wide to every later getOptions
     * call on this constant.
     */
    public void setOptions(List<NameKey> options) {
        this.options = options;
    }

    public Integer getMin() {
        return min;
    }

    /**
     * Like setMax, it overwrites the single shared value for this constant, and a null argument
     * clears the bound.
     */
    public void setMin(Integer min) {
        this.min = min;
    }

    /**
     * Null unless the range constructor or setMax gave a value; for CHECK_FILES_DELAY it is 60.
     */
    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }
}
