/*
 * Holds the settings of the currently selected profile. The constructor fills a table of default
 * values, then loads the profile file into a properties object that is given that table as its
 * defaults. Typed getters and setters convert between the stored strings and booleans, ints, lists
 * and enum ordinals or names. Only one instance is current at a time: switchProfiles builds it and
 * getInstance returns it. Changes stay in memory until saveSettings writes them back to the
 * profile file. List-like settings are stored as numbered keys and are read from index 0 until the
 * first missing index.
 */
package com.bravaza.songkong.preferences;

import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.analyse.discogs.DiscogsGenreSourceOptions;
import com.bravaza.songkong.analyse.filename.DeletionCriteria;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.multiselectoption.ArtworkMaxFileSize;
import com.bravaza.songkong.analyse.multiselectoption.Capitalize;
import com.bravaza.songkong.analyse.multiselectoption.ClassicalMusicTrackArtist;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedAlbumArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedArtist;
import com.bravaza.songkong.analyse.multiselectoption.FindAndReplaceMatchAs;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.analyse.multiselectoption.MatchMediumTitle;
import com.bravaza.songkong.analyse.multiselectoption.MovementToTitle;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.PreferredArtworkFormat;
import com.bravaza.songkong.analyse.multiselectoption.PreferredReleaseDate;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveOperaFormat;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.multiselectoption.WorkToGroup;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songlayer.SongFieldKey;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import org.jaudiotagger.tag.reference.ISOCountry;

public class UserPreferences
{
      /**
     * Settings loaded from the profile file, falling back to the defaults
     */
    private  SongKongProperties settings;


    /**
     * Default values for settings that have no custom value
     */
    private  SongKongProperties settingDefaults = new SongKongProperties();

    /**
     * Profile whose file path is read by the constructor and overwritten by saveSettings, so both
     * always use the same file; getCurrentProfile returns it.
     */
    private Profile profile;

    /**
     * Property keys defined here rather than in the typed preference classes; they are combined
     * with other text or read directly by the methods below.
     */
    public static final String PROFILE_NAME                    = "profileName";

    public static final String BUILD                    = "build";

    public static final String DELETE_FILES           = "deleteFiles";

    /**
     * Base of an indexed key: appending an int gives keys such as preferredAudioFormat0 through
     * preferredAudioFormat12 for the defaults set below.
     */
    public static final String DELETE_PREFERRED_AUDIO_FORMAT = "preferredAudioFormat";

    /**
     * Base of an indexed key: appending an int gives keys such as preferredDeletionCriteria0,
     * whose values are DeletionCriteria constant names.
     */
    public static final String DELETE_PREFERRED_DELETION_CRITERIA = "preferredDeletionCriteria";
    
    /**
     * Base of the indexed filename mask keys; readers count them from index 0 and stop at the
     * first missing one, so the indexes must stay contiguous.
     */
    public static final String FILENAME_MASKS = "filenameMasks";

    /**
     * Read by isDefault and written by setDefault; it has no entry in the defaults table, so a
     * profile file without it reads as false.
     */
    public static final String IS_DEFAULT                    = "isDefault";

    /**
     * Base of the indexed javascript function keys, read, cleared and written by index in the same
     * contiguous way as the filename masks.
     */
    public static final String JAVASCRIPT_FUNCTIONS = "javascriptFunctions";
    public static final String LANGUAGE = "language";
    public static final String REPORT_STYLE_FOLDER = "style";
    public static final String WEBHELP_FOLDER = "webhelp";
    
    /**
     * Current instance, replaced by switchProfiles; it stays null until switchProfiles has been
     * called once, so getInstance returns null before then.
     */
    private static UserPreferences userPreferences;

    public static final String DEFAULT_FIXSONGS_PROPERTIES_FILE = "songkong_fixsongs.properties";

    /**
     * Builds the defaults first and loads the profile file last, because settings is created with
     * the finished defaults table and looks values up in it.
     */
    private UserPreferences(Profile profile)
    {
        this.profile = profile;

        // Boolean settings are stored as the strings true and false and read back with
        // Boolean.valueOf.
        settingDefaults.setProperty(BooleanUserPreference.IS_PREVIEW,"true");

        settingDefaults.setProperty(BooleanUserPreference.ACOUSTIC_FINGERPRINT, "false");

        // Many int settings store an enum ordinal as a string, so reordering or inserting
        // constants in those enums changes what existing saved values mean. For example,
        // REMATCH_IF_PARTIAL is stored as its position in ActionIfSongAlreadyMatched.
        settingDefaults.setProperty(IntegerUserPreference.ACTION_IF_SONG_ALREADY_MATCHED, String.valueOf(ActionIfSongAlreadyMatched.REMATCH_IF_PARTIAL.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE, "false");

        // Kept under a text key, but getArtworkCompletenessMinWidth parses it with
        // Integer.valueOf, so any value stored here must be a plain integer.
        settingDefaults.setProperty(TextUserPreference.ARTWORK_COMPLETENESS_MIN_WIDTH, "500");

        // An empty string means that no field is listed; the is...ModifyIfEmpty checks then find
        // no match.
        settingDefaults.setProperty(TextUserPreference.CLASSICAL_FIELDS_MODIFY_IF_EMPTY, "");

        settingDefaults.setProperty(TextUserPreference.CLASSICAL_FIELDS_NEVER_MODIFY, "");

        settingDefaults.setProperty(TextUserPreference.ADD_ROLES_WITH_OWN_FIELD_TO_INVOLVED_PEOPLE, "");

        settingDefaults.setProperty(IntegerUserPreference.CLASSICAL_TRACK_ARTIST, String.valueOf(ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR.ordinal()));

        // This value is used as a mask name: getCompilationMaskMask passes it to
        // RenameMaskPreferences to look up the actual mask.
        settingDefaults.setProperty(TextUserPreference.COMPILATION_MASK, "AlbumArtistorArtist/Album/DiscIfMultiDisc/Disc - Track - Title");

        // The index gives the order of preference. DELETE_PREFERRED_AUDIO_FORMAT + 0 concatenates
        // to the key preferredAudioFormat0 with value dsf, and the last default is index 12, wma.
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 0,"dsf");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 1,"aif");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 2,"aiff");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 3,"wav");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 4,"flac");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 5,"m4a");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 6,"mp4");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 7,"m4b");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 8,"m4p");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + 9,"aifc");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT +10,"ogg");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT +11,"mp3");
        settingDefaults.setProperty(DELETE_PREFERRED_AUDIO_FORMAT +12,"wma");


        // Unlike the ordinal settings, deletion criteria are stored by constant name, so their
        // order depends only on the index in the key and not on the order of the enum.
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 0,DeletionCriteria.BIT_DEPTH.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 1,DeletionCriteria.AUDIOFORMAT.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 2,DeletionCriteria.RELEASE_WITH_MOST_TRACKS.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 3,DeletionCriteria.MOST_SONGS_IN_SAME_FOLDER.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 4,DeletionCriteria.PARENT_FILE_CREATION_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 5,DeletionCriteria.FILE_CREATION_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 6,DeletionCriteria.PARENT_FILE_MODIFIED_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 7,DeletionCriteria.FILE_MODIFIED_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 8,DeletionCriteria.FILENAME.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + 9,DeletionCriteria.BITRATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA +10,DeletionCriteria.COMPILATION_ALBUM.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA +11,DeletionCriteria.TRACKLENGTH.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA +12,DeletionCriteria.PARENT_FILE_LATEST_CREATION_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA +13,DeletionCriteria.FILE_LATEST_CREATION_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA +14,DeletionCriteria.PARENT_FILE_LATEST_MODIFIED_DATE.name());
        settingDefaults.setProperty(DELETE_PREFERRED_DELETION_CRITERIA +15,DeletionCriteria.FILE_LATEST_MODIFIED_DATE.name());

        settingDefaults.setProperty(IntegerUserPreference.DISCOGS_GENRE_FROM_OPTION, String.valueOf(DiscogsGenreSourceOptions.STYLE.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.DISCOGS_GENRE_GROUPING_FROM_OPTION, String.valueOf(DiscogsGenreSourceOptions.STYLE.ordinal()));

        // A plain count of 1, not an enum ordinal, unlike the overwrite option set just below it.
        settingDefaults.setProperty(IntegerUserPreference.DISCOGS_GENRE_GROUPING_MAX_FIELDS_OPTION, String.valueOf(1));

        settingDefaults.setProperty(IntegerUserPreference.DISCOGS_GENRE_GROUPING_OVERWRITE_OPTION, String.valueOf(ReplaceAppendOrAddFieldOptions.NEVER.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.DISCOGS_GENRE_MAX_FIELDS_OPTION, String.valueOf(1));

        settingDefaults.setProperty(IntegerUserPreference.DISCOGS_GENRE_OVERWRITE_OPTION, String.valueOf(ReplaceAppendOrAddFieldOptions.IF_EMPTY.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.DISC_SUB_TITLE_IN_TITLE, String.valueOf(MatchMediumTitle.ALWAYS_ADD_DISC_INFO.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.DUPLICATE_ACTION, String.valueOf(DuplicateAction.DUPLICATE_DELETE.ordinal()));

        settingDefaults.setProperty(TextUserPreference.DUPLICATE_FOLDER, "");

        settingDefaults.setProperty(IntegerUserPreference.DUPLICATE_IF, String.valueOf(Duplicateif.DUPLICATE_ARTIST_ALBUM_TITLE_AND_ACOUSTID.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.EMBED_ARTWORK, String.valueOf(ReplaceCoverArtFieldOptions.IF_EMPTY.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.FEATURED_ALBUM_ARTISTS, String.valueOf(FeaturedAlbumArtist.INCLUDE_IN_ALBUM_ARTIST.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.FEATURED_ARTISTS, String.valueOf(FeaturedArtist.INCLUDE_IN_ARTIST.ordinal()));

        // Comma-separated SongFieldName values with a trailing comma; isFieldCompleteness parses
        // this list through SongFieldName.convertUserPreferenceToList.
        settingDefaults.setProperty(TextUserPreference.FIELDS_COMPLETENESS, "ALBUM,"+
                                                                            "ALBUM_ARTIST_SORT,"+
                                                                            "ALBUM_ARTIST,"+
                                                                            "ARTIST,"+
                                                                            "ARTIST_SORT,"+
                                                                            "CATALOG_NO,"+
                                                                            "DISC_NO,"+
                 
                                                                            "DISC_TOTAL,"+
                                                                            "ORIGINAL_YEAR,"+
                                                                            "RECORD_LABEL,"+
                                                                            "TITLE,"+
                                                                            "TRACK,"+
                                                                            "TRACK_TOTAL,"+
                                                                            "YEAR,");

        // Built from SongFieldKey constant names, giving the stored text BPM,MOOD,KEY without a
        // trailing comma.
        settingDefaults.setProperty(TextUserPreference.FIELDS_MODIFY_IF_EMPTY, SongFieldKey.BPM.name()+","+SongFieldKey.MOOD.name()+","+SongFieldKey.KEY.name());

        settingDefaults.setProperty(TextUserPreference.FIELDS_NEVER_MODIFY, "");

        settingDefaults.setProperty(IntegerUserPreference.FS_ARTWORK,String.valueOf(SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.IDENTIFY_CLASSICAL,String.valueOf(IdentifyClassicalOptions.APPLY_ALGORITHM.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.IGNORE_FILE_METADATA_WHEN_SONG_MATCHING,"false");

        settingDefaults.setProperty(TextUserPreference.INCLUDE_RELATIONS_WITH_ATTR, "ASSOCIATE,CO,EXECUTIVE,");

        settingDefaults.setProperty(BooleanUserPreference.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_ADD_COMPOSER_TO_ALBUM_TITLE, "true");

        settingDefaults.setProperty(BooleanUserPreference.IS_ADD_COMPOSER_TO_MINIM_GROUP, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_ADD_COMPOSER_TO_MINIM_WORK, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_ADD_HD_TO_RELEASE_TITLE, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_APPLY_CLASSICAL,"true");

        settingDefaults.setProperty(BooleanUserPreference.IS_CLASSICAL_ALBUM_ARTIST, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_FIND_DUPLICATES_WITHIN_AUDIO_FORMAT, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_FIND_DUPLICATES_WITHIN_FOLDER, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_IGNORE_PREVIOUSLY_CHECKED_FILES, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_IGNORE_MATCHED_MUSICBRAINZ_OR_DISCOGS, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_SET_MAX_FILEPATH, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_USE_WINDOWS_COMPATIBLE_NAMES, "true");

        // Stores the language code of Locale.ENGLISH, which is en, under the plain LANGUAGE key.
        settingDefaults.setProperty(LANGUAGE,  Locale.ENGLISH.getLanguage());

        settingDefaults.setProperty(BooleanUserPreference.MATCH_ALL_SONGS_ON_RELEASE_ONLY, "false");

        settingDefaults.setProperty(BooleanUserPreference.MATCH_BY_FOLDER_ONLY, "true");

        settingDefaults.setProperty(IntegerUserPreference.MATCH_DISCOGS_RELEASE_TO_MUSICBRAINZ_RELEASE, "true");

        // Stored as text; getMaxFilePath returns it without parsing it.
        settingDefaults.setProperty(IntegerUserPreference.MAX_FILEPATH, "259");

        settingDefaults.setProperty(IntegerUserPreference.MAX_IMAGE_SIZE, "1200");

        settingDefaults.setProperty(IntegerUserPreference.MIN_IMAGE_SIZE, "200");

        settingDefaults.setProperty(BooleanUserPreference.MODIFY_ACOUSTIC_ANALYSIS, "false");

        settingDefaults.setProperty(BooleanUserPreference.MODIFY_ARTWORK, "true");

        settingDefaults.setProperty(BooleanUserPreference.MODIFY_GENRES, "false");

        settingDefaults.setProperty(IntegerUserPreference.MOVEMENT_TO_TITLE, String.valueOf(MovementToTitle.NO.ordinal()));

        settingDefaults.setProperty(TextUserPreference.MOVE_FOLDER, "");

        settingDefaults.setProperty(IntegerUserPreference.MOVE_FOLDER_CONTENTS, String.valueOf(MoveFolderContentsOptions.EVERYTHING.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.MOVE_MATCHED_FILES_TO_FOLDER, "false");

        settingDefaults.setProperty(BooleanUserPreference.MOVE_UNMATCHED_FILES_TO_FOLDER, "false");

        settingDefaults.setProperty(BooleanUserPreference.MOVE_UNMATCHED_FILES_TO_FOLDER, "false");

        settingDefaults.setProperty(TextUserPreference.MOVE_UNMATCHED_FOLDER, "");

        settingDefaults.setProperty(BooleanUserPreference.NO_RANDOM_FOLDERS, "false");

        settingDefaults.setProperty(IntegerUserPreference.NUMBER_PADDING, String.valueOf(NumberPaddingAction.PAD_ONE_ZERO.ordinal()));

        settingDefaults.setProperty(TextUserPreference.PREFERRED_COUNTRIES, "");

        // A raw 0 rather than an enum ordinal; getDefaultPreferredMedia parses this default
        // directly.
        settingDefaults.setProperty(IntegerUserPreference.PREFERRED_MEDIA, String.valueOf(0));

        settingDefaults.setProperty(IntegerUserPreference.PREFERRED_RELEASE_DATE_TYPE,String.valueOf(PreferredReleaseDate.PREFER_EARLIEST_RELEASE_DATE.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR, "false");

        settingDefaults.setProperty(IntegerUserPreference.RENAME_FILE, String.valueOf(RenameFileOptions.NO.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.RENAME_FILE_ONLY, "false");

        settingDefaults.setProperty(TextUserPreference.RENAME_MASK, "AlbumArtistorArtist/Album/DiscIfMultiDisc/Disc - Track - Title");

        settingDefaults.setProperty(BooleanUserPreference.REPLACE_ASCII_CHARS, "true");

        settingDefaults.setProperty(TextUserPreference.SAVE_ARTWORK_FILENAME, "folder");

        settingDefaults.setProperty(BooleanUserPreference.SAVE_ITUNES, "false");

        settingDefaults.setProperty(IntegerUserPreference.SAVE_OPERA_FORMAT, String.valueOf(SaveOperaFormat.WORK_OVERALLWORK.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.SEARCH_DISCOGS, "true");

        settingDefaults.setProperty(BooleanUserPreference.SEARCH_MUSICBRAINZ, "true");

        settingDefaults.setProperty(BooleanUserPreference.STORE_YEAR_ONLY_IN_DATE_FIELDS, "false");

        settingDefaults.setProperty(BooleanUserPreference.TRANSLATE_FOREIGN_ARTISTS, "true");

        settingDefaults.setProperty(IntegerUserPreference.UNDO_LOCATION, String.valueOf(Duplicateif.DUPLICATE_MUSICBRAINZ_TRACK_AND_ACOUSTID.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.USE_ARTIST_NAME, "true");

        settingDefaults.setProperty(BooleanUserPreference.USE_DISCOGS, "true");

        settingDefaults.setProperty(BooleanUserPreference.USE_RECORDING_ARTIST_NAME, "false");

        settingDefaults.setProperty(BooleanUserPreference.USE_RECORDING_TITLE, "false");

        settingDefaults.setProperty(BooleanUserPreference.USE_RELEASE_GROUP_TITLE, "true");

        settingDefaults.setProperty(IntegerUserPreference.WINDOWS_LIMIT_PATH, String.valueOf(WindowsLimitPathLength.YES_FOR_LOCAL_WINDOWS_FORMATTED_DRIVE.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.WORK_TO_GROUP, String.valueOf(WorkToGroup.ID3_ITUNES_COMPATABILITY.ordinal()));

        // Built from ArtistArtworkField names with a trailing comma, giving
        // ALBUM_ARTIST,ARTIST,COMPOSER, which isArtistArtworkField parses.
        settingDefaults.setProperty(TextUserPreference.ARTIST_ARTWORK, ArtistArtworkField.ALBUM_ARTIST.name()+","+ArtistArtworkField.ARTIST.name()+","+ArtistArtworkField.COMPOSER.name()+",");

        settingDefaults.setProperty(BooleanUserPreference.IS_ADD_ARTIST_ARTWORK,"false");

        settingDefaults.setProperty(IntegerUserPreference.FS_ARTIST_ARTWORK,String.valueOf(SaveArtworkToFilesystemOptions.NO.ordinal()));

        settingDefaults.setProperty(TextUserPreference.ALL_ARTIST_ARTWORK_FOLDER,"");

        settingDefaults.setProperty(IntegerUserPreference.MAX_ARTIST_IMAGE_SIZE, "800");

        settingDefaults.setProperty(IntegerUserPreference.MIN_ARTIST_IMAGE_SIZE, "200");

        settingDefaults.setProperty(BooleanUserPreference.IS_FIND_FRONT_COVERART,"true");

        settingDefaults.setProperty(BooleanUserPreference.IS_FIND_BACK_COVER,"false");

        settingDefaults.setProperty(BooleanUserPreference.IS_FIND_BOOKLET,"false");

        settingDefaults.setProperty(TextUserPreference.SAVE_BACK_COVER_FILENAME, "back");

        settingDefaults.setProperty(IntegerUserPreference.EMBED_BACK_COVER,String.valueOf(ReplaceCoverArtFieldOptions.IF_EMPTY.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.FS_BACK_COVER,String.valueOf(SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.IS_DUPLICATES_DELETE_FOLDERS, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_SAVE_GENRES_AS_TEXT, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_RESCAN_MINIMSERVER, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_FIND_AND_REPLACE, "false");

        settingDefaults.setProperty(TextUserPreference.FIND, "");

        settingDefaults.setProperty(IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS, String.valueOf(FindAndReplaceMatchAs.CONTAINS.ordinal()));

        settingDefaults.setProperty(TextUserPreference.REPLACE, "");

        settingDefaults.setProperty(BooleanUserPreference.IS_MATCH_CASE, "false");

        settingDefaults.setProperty(BooleanUserPreference.IS_CAPITALIZER,"false");

        settingDefaults.setProperty(IntegerUserPreference.CAPITALIZER,String.valueOf(Capitalize.TITLE_CASE.ordinal()));

        settingDefaults.setProperty(TextUserPreference.FIELDS_FIND_AND_REPLACE,"");

        settingDefaults.setProperty(TextUserPreference.FIELDS_CAPITALIZER,"");

        settingDefaults.setProperty(TextUserPreference.CAPITALIZER_LOWERCASE_LIST,"");

        settingDefaults.setProperty(TextUserPreference.CAPITALIZER_UPPERCASE_LIST,"");

        settingDefaults.setProperty(TextUserPreference.CAPITALIZER_KEEP_LIST,"");

        settingDefaults.setProperty(TextUserPreference.FIELDS_DELETE,"");

        settingDefaults.setProperty(TextUserPreference.FIELDS_ARTWORK_DELETE,"");

        settingDefaults.setProperty(TextUserPreference.FIELDS_TRIM,"");

        settingDefaults.setProperty(IntegerUserPreference.MAX_ALBUM_ARTISTS,"50");

        settingDefaults.setProperty(IntegerUserPreference.CHECK_FILES_DELAY,"5");

        settingDefaults.setProperty(IntegerUserPreference.CHARSET,"0");

        settingDefaults.setProperty(BooleanUserPreference.IS_OVERRIDE_CHARSET_FOR_INFO,"true");

        settingDefaults.setProperty(BooleanUserPreference.IS_OVERRIDE_CHARSET_FOR_ID3,"false");
        
        settingDefaults.setProperty(TextUserPreference.MAX_NO_ALBUMS, "10");

        settingDefaults.setProperty(TextUserPreference.SAVE_ALBUMARTIST_ARTWORK_FILENAME, "folder");

        settingDefaults.setProperty(BooleanUserPreference.IS_UNDO_RENAME,"true");

        settingDefaults.setProperty(BooleanUserPreference.IS_UNDO_SOME_FIELDS,"false");

        settingDefaults.setProperty(TextUserPreference.UNDO_FIELDS, "");

        settingDefaults.setProperty(BooleanUserPreference.IS_UNDO_ARTWORK,"false");

        settingDefaults.setProperty(IntegerUserPreference.ARTWORK_IMAGE_FORMAT,String.valueOf(PreferredArtworkFormat.KEEP_ORIGINAL.ordinal()));

        settingDefaults.setProperty(IntegerUserPreference.ARTWORK_MAX_FILE_SIZE,String.valueOf(ArtworkMaxFileSize.NO_LIMIT.ordinal()));

        settingDefaults.setProperty(BooleanUserPreference.IS_USE_GREYLIST,"true");

        settingDefaults.setProperty(BooleanUserPreference.COMPLETE_ARTIST_METADATA,"true");

        // The license type chooses between two opposite default pairs for these two booleans; a
        // value saved in the profile file still overrides either pair.
        if(LicenseType.isMelco())
        {
            settingDefaults.setProperty(BooleanUserPreference.IS_MODIFY_METADATA_IF_SONG_ONLY, "false");
            settingDefaults.setProperty(BooleanUserPreference.IS_ALWAYS_USE_ARTIST_TYPE, "true");
        }
        else
        {
            settingDefaults.setProperty(BooleanUserPreference.IS_MODIFY_METADATA_IF_SONG_ONLY, "true");
            settingDefaults.setProperty(BooleanUserPreference.IS_ALWAYS_USE_ARTIST_TYPE, "false");
        }


        // The defaults table is complete at this point and is handed to the settings object, so
        // any key missing from the profile file falls back to the value set above.
        settings     = new SortedProperties(settingDefaults);


        // Reads the profile file as UTF-8 through a Reader; the try-with-resources block closes
        // the stream whether loading succeeds or throws.
        try (InputStreamReader ir = new InputStreamReader(new FileInputStream(profile.getPath().toFile()), "UTF8"))
        {
            settings.load(ir);
        }
        catch (FileNotFoundException fnfe)
        {
            // FileNotFoundException has to be caught before IOException because it is a subclass
            // of it. Both are rethrown unchecked with the file path, so a missing or unreadable
            // profile makes construction fail.
            throw new RuntimeException("Missing file:"+profile.getPath().toFile());
        }
        catch(IOException fnfe)
        {
            throw new RuntimeException("Error accessing file:"+profile.getPath().toFile());
        }
    }
    
    /**
     * The new instance is assigned only after its constructor returns. If loading throws, the
     * previous current instance stays in place.
     */
    public static  void switchProfiles(Profile profile)
    {
        userPreferences = new UserPreferences(profile);
    }
    
    public static UserPreferences getInstance()
    {
        return userPreferences;
    }
    
    /**
     * Returns the live settings object, so changes made through it are kept and are written by the
     * next saveSettings.
     */
    public Properties getSettings()
    {
        return settings;
    }

    /**
     * Returns the live defaults table; changes made to it affect every later lookup that falls
     * back to defaults.
     */
    public Properties getSettingDefault()
    {
        return settingDefaults;
    }

    /**
     * Returns the profile value, or else the default value; it returns null if neither holds the
     * key.
     */
    public  String getValue(String propertyName)
    {
        return settings.getProperty(propertyName);
    }


    /**
     * Save settings to file, logging any error instead of throwing it
     */
    public void saveSettingsAndIgnoreException()
    {
        // Wraps saveSettings for callers that cannot handle IOException: the failure is printed
        // and logged at SEVERE, and the method returns normally.
        try
        {
            saveSettings();
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Save custom settings to file
     *
     * @throws IOException
     */
    public void saveSettings() throws IOException
    {
        OutputStreamWriter osw;
        // Opening a FileOutputStream on the profile path truncates the existing file before
        // anything is written.
        osw = new OutputStreamWriter(new FileOutputStream(profile.getPath().toFile()), "UTF8");
        try
        {
            // A null comment means Properties.store writes only its timestamp comment line before
            // the entries.
            settings.store(osw, null);
        }
        finally
        {
            // Closing in finally flushes the writer's buffered output to the file, and releases
            // the file even if store throws.
            osw.close();
        }
    }

    /**
     * @param i
     * @return  Filename mask at index i, or null if there is none
     */
    public String getFilenameMasks(int i)
    {
        // The index is appended to the base key, so i = 2 reads filenameMasks2; an index with no
        // entry gives null.
        String mask = settings.getProperty(FILENAME_MASKS + i);
        return mask;
    }

    public String getRenameMaskMask()
    {
        // The settings hold only the selected mask's name; RenameMaskPreferences maps that name to
        // the mask text.
        return RenameMaskPreferences.getInstance().getFilenameMaskByName(getRenameMaskName());
    }

    public String getCompilationMaskMask()
    {
        return RenameMaskPreferences.getInstance().getFilenameMaskByName(getCompilationMaskName());
    }


    /**
     * @return Number of custom filename masks the user has created
     */
    public int getFileNameMaskCount()
    {
        // Counts masks from index 0 until the first null. With masks at indexes 0, 1 and 3, the
        // count is 2, and the mask at index 3 is not counted.
        int count = 0;
        while (true)
        {
            // Reads through the current singleton rather than this object, so the count comes from
            // whichever profile getInstance holds.
            String mask = getInstance().getFilenameMasks(count);
            if (mask == null)
                break;
            count++;
        }
        return count;
    }

    public void setFilenameMasks(int i, String mask)
    {
        // Writing an index beyond the current count leaves a gap, and getFileNameMaskCount then
        // stops before the new entry.
        settings.setProperty(FILENAME_MASKS + i, mask);
    }


    public String getRenameMaskName()
    {
        return settings.getProperty(TextUserPreference.RENAME_MASK);
    }

    public String getDefaultRenameMaskName()
    {
        return settingDefaults.getProperty(TextUserPreference.RENAME_MASK);
    }

    public void setRenameMaskName(String name)
    {
        settings.setProperty(TextUserPreference.RENAME_MASK, name);
    }

    //Compilation Mask

    public String getCompilationMaskName()
    {
        return settings.getProperty(TextUserPreference.COMPILATION_MASK);
    }

    public String getDefaultCompilationMaskName()
    {
        return settingDefaults.getProperty(TextUserPreference.COMPILATION_MASK);
    }

    public void setCompilationMaskName(String name)
    {
        settings.setProperty(TextUserPreference.COMPILATION_MASK, name);
    }



    public int getNumberPadding()
    {
        // The stored string is parsed as an int; a non-numeric value in the profile file makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.NUMBER_PADDING));
    }

    public void setSaveItunes(boolean saveItunes)
    {
        settings.setProperty(BooleanUserPreference.SAVE_ITUNES,String.valueOf(saveItunes));
    }

    public void setTranslateForeignArtists(boolean translateForeignArtists)
    {
        settings.setProperty(BooleanUserPreference.TRANSLATE_FOREIGN_ARTISTS,String.valueOf(translateForeignArtists));
    }

    public int getPreferredReleaseDateType()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.PREFERRED_RELEASE_DATE_TYPE));
    }

    public List<String> getPreferredCountries()
    {
        // Returns a new list on each call, so changing it does not change the settings; use
        // setPreferredCountries to store a change.
        List<String> countryAsList = new ArrayList<String>();

        String countries = settings.getProperty(TextUserPreference.PREFERRED_COUNTRIES);
        // The defaults give an empty string, so the value is not null unless the key has been
        // removed from both tables; an empty value gives an empty list.
        if (countries.equals(""))
            return countryAsList;

        // String.split drops trailing empty strings, so the stored form GB,US, yields the two
        // codes GB and US.
        String[] countryAsArray = countries.split(",");
        Collections.addAll(countryAsList, countryAsArray);

        return countryAsList;
    }

    public String getPreferredCountriesAsDisplayValue()
    {
        // Builds an HTML-style display string of country descriptions, separated by commas and
        // wrapped with <br> so that no line reaches 180 characters.
        final int MAX_LINE_LENGTH = 180;
        String countries = settings.getProperty(TextUserPreference.PREFERRED_COUNTRIES);
        if (countries.equals(""))
            return "";

        String[] countryAsArray = countries.split(",");
        List<String> countryAsList = new ArrayList<String>();
        for(String next : countryAsArray)
        {
            // Codes that ISOCountry does not recognise return null and are left out of the
            // display.
            ISOCountry.Country country = ISOCountry.getCountryByCode(next);
            if(country!=null)
            {
                countryAsList.add(country.getDescription());
            }
        }

        StringBuilder sb                        = new StringBuilder();
        if(countryAsList.size()>0)
        {
            StringBuilder nextline = new StringBuilder();
            for (String next : countryAsList) {
                // A name goes on the current line only if the line length plus the name length
                // plus 1 stays under 180. For example, a 170-character line followed by a
                // 10-character name gives 181, so the line is flushed first.
                if ((nextline.length()+next.length()+1) < MAX_LINE_LENGTH)
                    nextline.append(next + ", ");
                else {
                    // The flushed line keeps its trailing comma and space before the <br>.
                    sb.append(nextline + "<br>");
                    nextline = new StringBuilder();
                    nextline.append(next + ", ");
                }
            }
            if (nextline.length() > 0)
            {
                sb.append(nextline);
            }
            // Removes the final comma and space from the last line; this runs only when at least
            // one country was recognised, so the text always ends with those two characters.
            sb.setLength(sb.length()-2);
        }
        return sb.toString();
    }

    public void setPreferredCountries(List<String> preferredCountries)
    {
        // Writes each code followed by a comma, so GB and US become GB,US, and an empty list
        // becomes an empty string, which the readers treat as no countries.
        StringBuilder sb = new StringBuilder();
        for (String next : preferredCountries)
        {
            sb.append(next).append(",");
        }
        settings.setProperty(TextUserPreference.PREFERRED_COUNTRIES, sb.toString());
    }

    public List<String> getGenres()
    {
        List<String> genresAsList = new ArrayList<String>();

        // GENRES has no entry in the defaults table, so the value can be null as well as empty;
        // both give an empty list.
        String genres = settings.getProperty(TextUserPreference.GENRES);
        if (genres == null || genres.equals(""))
            return genresAsList;

        String[] genresAsArray = genres.split(",");
        Collections.addAll(genresAsList, genresAsArray);

        return genresAsList;
    }

    public void setGenres(List<String> preferredGenres)
    {
        StringBuilder sb = new StringBuilder();
        for (String next : preferredGenres)
        {
            sb.append(next).append(",");
        }
        settings.setProperty(TextUserPreference.GENRES, sb.toString());
    }


    public int getDiscSubTitleInTitle()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.DISC_SUB_TITLE_IN_TITLE));
    }

    public int getPreferredMedia()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.PREFERRED_MEDIA));
    }

    public int getDefaultPreferredMedia()
    {
        // Reads the defaults table only, ignoring any value saved in the profile.
        return Integer.valueOf(settingDefaults.getProperty(IntegerUserPreference.PREFERRED_MEDIA));
    }

    public void setPreferredMedia(int mediaType)
    {
        settings.setProperty(IntegerUserPreference.PREFERRED_MEDIA, String.valueOf(mediaType));
    }

    public int getMoveFolderContents()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.MOVE_FOLDER_CONTENTS));
    }

    public int getActionIfSongAlreadyMatched()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.ACTION_IF_SONG_ALREADY_MATCHED));
    }

    public String getDuplicatesFolder()
    {
        return settings.getProperty(TextUserPreference.DUPLICATE_FOLDER);
    }

    public void setDuplicatesFolder(String filename)
    {
        settings.setProperty(TextUserPreference.DUPLICATE_FOLDER, filename);
    }

    public String getSaveArtworkFilename()
    {
        return settings.getProperty(TextUserPreference.SAVE_ARTWORK_FILENAME);
    }
    
    public String getMoveFolder()
    {
        return settings.getProperty(TextUserPreference.MOVE_FOLDER);
    }
       public String getMoveUnmatchedFolder()
    {
        return settings.getProperty(TextUserPreference.MOVE_UNMATCHED_FOLDER);
    }

    public String getJavascriptFunctions(int i)
    {
        String mask = settings.getProperty(JAVASCRIPT_FUNCTIONS + i);
        return mask;
    }

    public List<JavascriptFunction> getJavascriptFunctions()
    {
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        // Reads function strings from index 0 and stops at the first missing index, building a
        // JavascriptFunction from each string in index order.
        int                     count = 0;
        while (true)
        {
            // Goes through getInstance(), as the mask count does, so it reads the current
            // profile's settings.
            String mask = getInstance().getJavascriptFunctions(count);
            if (mask == null)
                break;
            else
            {
                JavascriptFunction function = new JavascriptFunction(mask);
                functions.add(function);
            }
            count++;
        }
        return functions;

    }

    public void clearJavascriptFunctions()
    {
        // Removes indexed entries from 0 up to the first gap; any entries after a gap are left in
        // place.
        int count = 0;
        while (true)
        {
            String mask = getInstance().getJavascriptFunctions(count);
            if (mask == null)
                break;
            else
            {
                // Removing from settings is enough, because the defaults table has no javascript
                // function keys that could show through.
                settings.remove(JAVASCRIPT_FUNCTIONS + count);
            }
            count++;
        }
    }


    /**
     * After clearJavascriptFunctions, write functions from index 0 upward with no gaps so that
     * getJavascriptFunctions reads all of them.
     */
    public void setJavascriptFunctions(int i, String function)
    {
        settings.setProperty(JAVASCRIPT_FUNCTIONS + i, function);
    }

    public boolean isPreview()
    {
        // Boolean.valueOf returns true only for the text true, ignoring case; any other value,
        // including null, gives false.
        return Boolean.valueOf(settings.getProperty(BooleanUserPreference.IS_PREVIEW));
    }

    public void setPreview(boolean isPreview)
    {
        settings.setProperty(BooleanUserPreference.IS_PREVIEW, String.valueOf(isPreview));
    }

    public String getBuild()
    {
        // BUILD has no default, so an empty string is returned when the profile file does not set
        // it.
        return settings.getProperty(UserPreferences.BUILD, "");
    }

    public String getDeletePreferredAudioFormat(int i)
    {
        // Same index scheme as the defaults: getDeletePreferredAudioFormat(3) reads
        // preferredAudioFormat3, which is wav unless the profile overrides it.
        return settings.getProperty(DELETE_PREFERRED_AUDIO_FORMAT + i);
    }

    public String getDefaultDeletePreferredAudioFormat(int i)
    {
        // Reads the defaults table only; for an index past 12 there is no default and the result
        // is null.
        return settingDefaults.getProperty(DELETE_PREFERRED_AUDIO_FORMAT + i);
    }

    public void setDeletePreferredAudioFormat(int i, String audioFormat)
    {
        settings.setProperty(DELETE_PREFERRED_AUDIO_FORMAT + i, audioFormat);
    }

    public String getPreferredDeletionCriteria(int i)
    {
        // Returns a DeletionCriteria constant name for the index, or null past the last saved or
        // default index.
        return settings.getProperty(DELETE_PREFERRED_DELETION_CRITERIA + i);
    }

    public String getDefaultPreferredDeletionCriteria(int i)
    {
        return settingDefaults.getProperty(DELETE_PREFERRED_DELETION_CRITERIA + i);
    }

    public void setPreferredDeletionCriteria(int i, String deletionCriteria)
    {
        settings.setProperty(DELETE_PREFERRED_DELETION_CRITERIA + i, deletionCriteria);
    }

    public int getUndoLocation()
    {
        // Parsed as an int in the same way as the other ordinal settings; a non-numeric value
        // throws NumberFormatException.
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.UNDO_LOCATION));
    }

    public int getFeaturedArtists()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.FEATURED_ARTISTS));
    }

    public int getFeaturedAlbumArtists()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.FEATURED_ALBUM_ARTISTS));
    }

    public boolean isRenameFileOnly()
    {
        return Boolean.valueOf(settings.getProperty(BooleanUserPreference.RENAME_FILE_ONLY));
    }

    public int getEmbedArtwork()
    {
        // Returns the stored ReplaceCoverArtFieldOptions ordinal; setEmbedArtwork expects the same
        // kind of value.
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.EMBED_ARTWORK));
    }

    public void setEmbedArtwork(int overwriteOption)
    {
        settings.setProperty(IntegerUserPreference.EMBED_ARTWORK, String.valueOf(overwriteOption));
    }

    public int getFsArtwork()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.FS_ARTWORK));
    }

    public String getMaxFilePath()
    {
        // Returned as text even though it is kept under an int key; callers must parse it
        // themselves.
        return settings.getProperty(IntegerUserPreference.MAX_FILEPATH);
    }

    public int getClassicalTrackArtist()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.CLASSICAL_TRACK_ARTIST));
    }


    public String getFieldsNeverModify()
    {
        return settings.getProperty(TextUserPreference.FIELDS_NEVER_MODIFY);
    }

    public boolean isFieldNeverModify(SongFieldName value)
    {
        // Parses the comma-separated setting again on every call, so a change to the setting takes
        // effect on the next check.
        List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(getFieldsNeverModify());
        if(fields.contains(value))
        {
            return true;
        }
        return false;
    }

    public String getArtistArtworkField()
    {
        return settings.getProperty(TextUserPreference.ARTIST_ARTWORK);
    }

    public boolean isArtistArtworkField(ArtistArtworkField value)
    {
        // Uses ArtistArtworkField's own parser on the same comma-separated format, with the
        // trailing comma from the default.
        List<ArtistArtworkField> fields = ArtistArtworkField.convertUserPreferenceToList(getArtistArtworkField());
        if(fields.contains(value))
        {
            return true;
        }
        return false;
    }

    public String getClassicalFieldsNeverModify()
    {
        return settings.getProperty(TextUserPreference.CLASSICAL_FIELDS_NEVER_MODIFY);
    }

    public String getAddRolesToInvolvedPeople()
    {
        return settings.getProperty(TextUserPreference.ADD_ROLES_WITH_OWN_FIELD_TO_INVOLVED_PEOPLE);
    }

    public String getFieldsDelete()
    {
        return settings.getProperty(TextUserPreference.FIELDS_DELETE);
    }

    public String getFieldsAsMultiValue()
    {
        return settings.getProperty(TextUserPreference.FIELDS_AS_MULTIVALUE);
    }

    public boolean isClassicalFieldNeverModify(SongFieldName value)
    {
        // Checks the separate classical never-modify list, which defaults to empty, so no field
        // matches by default.
        List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(getClassicalFieldsNeverModify());
        if(fields.contains(value))
        {
            return true;
        }
        return false;
    }
    
    public String getFieldsModifyIfEmpty()
    {
        return settings.getProperty(TextUserPreference.FIELDS_MODIFY_IF_EMPTY);
    }

    public boolean isFieldModifyIfEmpty(SongFieldName value)
    {
        // With the default list BPM,MOOD,KEY, this is true only for the SongFieldName values that
        // the parser produces from those names.
        List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(getFieldsModifyIfEmpty());
        if(fields.contains(value))
        {
            return true;
        }
        return false;
    }

    public String getClassicalFieldsModifyIfEmpty()
    {
        return settings.getProperty(TextUserPreference.CLASSICAL_FIELDS_MODIFY_IF_EMPTY);
    }

    public boolean isClassicalFieldModifyIfEmpty(SongFieldName value)
    {
        List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(getClassicalFieldsModifyIfEmpty());
        if(fields.contains(value))
        {
            return true;
        }
        return false;
    }

    public int getRenameFile()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.RENAME_FILE));
    }
    public int getIdentifyClassical()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.IDENTIFY_CLASSICAL));
    }

    public int getWindowsPathLimit()
    {
        return Integer.valueOf(settings.getProperty(IntegerUserPreference.WINDOWS_LIMIT_PATH));
    }

    public String getFieldsCompleteness()
    {
        return settings.getProperty(TextUserPreference.FIELDS_COMPLETENESS);
    }

    public boolean isFieldCompleteness(SongFieldName value)
    {
        // Parses the completeness list on each call and reports whether the given field is in it.
        List<SongFieldName> fields = SongFieldName.convertUserPreferenceToList(getFieldsCompleteness());
        if(fields.contains(value))
        {
            return true;
        }
        return false;
    }

    public int getArtworkCompletenessMinWidth()
    {
        // Parses a text preference as an int; a value edited to non-numeric text throws
        // NumberFormatException here.
        return Integer.valueOf(settings.getProperty(TextUserPreference.ARTWORK_COMPLETENESS_MIN_WIDTH));
    }

    public Profile getCurrentProfile()
    {
        return profile;
    }

    public boolean isDefault()
    {
        // With no default for IS_DEFAULT, a profile file without the key gives null and so false.
        return Boolean.valueOf(settings.getProperty(UserPreferences.IS_DEFAULT));
    }

    public void setDefault(Boolean isDefault)
    {
         // String.valueOf turns a null Boolean into the text null, which isDefault reads as false.
         settings.setProperty(UserPreferences.IS_DEFAULT,String.valueOf(isDefault));
    }

    public String getAllArtistArtworkFolder()
    {
        // Returns the text as stored; the default is an empty string.
        return settings.getProperty(TextUserPreference.ALL_ARTIST_ARTWORK_FOLDER);
    }
}
