package com.bravaza.songkong.text;

/**
 * Each constant wraps one fixed string key. The constant name and its key are set independently,
 * so renaming a constant leaves its key unchanged, and a search by key must use the quoted string.
 * The class is final, so no subclass can add further labels.
 */
public final class TextLabel
{
    public static final TextLabel ID3TAGNAME_SORT_ALBUM_ARTIST = new TextLabel("id3tagname.c090");
    /**
     * This composer-sort label uses an "id3tagname" key, although its name carries the
     * AUDIOTAGNAME prefix. It is numbered c091, next to the album-artist sort key c090.
     */
    public static final TextLabel AUDIOTAGNAME_COMPOSER_SORT = new TextLabel("id3tagname.c091");

    public static final TextLabel ID3TAGNAME_C92 = new TextLabel("id3tagname.c092");;

    public static final TextLabel ID3TAGNAME_C93 = new TextLabel("id3tagname.c093");

    //All plural nouns used for display
    public static final TextLabel ID3TAGNAME_PLURAL_C0 = new TextLabel("id3tagname.plural.c000");
    public static final TextLabel ID3TAGNAME_PLURAL_C1 = new TextLabel("id3tagname.plural.c001");
    public static final TextLabel ID3TAGNAME_PLURAL_C2 = new TextLabel("id3tagname.plural.c002");
    public static final TextLabel ID3TAGNAME_PLURAL_C3 = new TextLabel("id3tagname.plural.c003");
    public static final TextLabel ID3TAGNAME_PLURAL_C4 = new TextLabel("id3tagname.plural.c004");
    public static final TextLabel ID3TAGNAME_PLURAL_C5 = new TextLabel("id3tagname.plural.c005");
    public static final TextLabel ID3TAGNAME_PLURAL_C6 = new TextLabel("id3tagname.plural.c006");
    public static final TextLabel ID3TAGNAME_PLURAL_C7 = new TextLabel("id3tagname.plural.c007");
    public static final TextLabel ID3TAGNAME_PLURAL_C8 = new TextLabel("id3tagname.plural.c008");
    public static final TextLabel ID3TAGNAME_PLURAL_C9 = new TextLabel("id3tagname.plural.c009");
    /**
     * GENRES is keyed as plural c010 and is part of the plural sequence above. A search for the
     * ID3TAGNAME_PLURAL prefix will not find it.
     */
    public static final TextLabel GENRES = new TextLabel("id3tagname.plural.c010");
    /**
     * Numbering jumps from c010 to c014. Keys c011 to c013 have no constant in this class.
     */
    public static final TextLabel ID3TAGNAME_PLURAL_C14 = new TextLabel("id3tagname.plural.c014");


    //Other fields where the id's are numbered sequentially
    public static final TextLabel MPEGTAGNAME_C0 = new TextLabel("mpegtagname.c0");
    public static final TextLabel MPEGTAGNAME_C1 = new TextLabel("mpegtagname.c1");
    public static final TextLabel MPEGTAGNAME_C2 = new TextLabel("mpegtagname.c2");
    public static final TextLabel MPEGTAGNAME_C3 = new TextLabel("mpegtagname.c3");
    public static final TextLabel MPEGTAGNAME_C4 = new TextLabel("mpegtagname.c4");
    public static final TextLabel MPEGTAGNAME_C5 = new TextLabel("mpegtagname.c5");
    public static final TextLabel MPEGTAGNAME_C6 = new TextLabel("mpegtagname.c6");
    public static final TextLabel MPEGTAGNAME_C7 = new TextLabel("mpegtagname.c7");
    public static final TextLabel MPEGTAGNAME_C8 = new TextLabel("mpegtagname.c8");
    public static final TextLabel MPEGTAGNAME_C9 = new TextLabel("mpegtagname.c9");
    public static final TextLabel MPEGTAGNAME_C10 = new TextLabel("mpegtagname.c10");
    public static final TextLabel MPEGTAGNAME_C11 = new TextLabel("mpegtagname.c11");
    public static final TextLabel MPEGTAGNAME_C12 = new TextLabel("mpegtagname.c12");
    public static final TextLabel MPEGTAGNAME_C13 = new TextLabel("mpegtagname.c13");


    // Audio Field
    public static final TextLabel AUDIOTAGNAME_FIELDNAME = new TextLabel("audiotagname.fieldname");
    public static final TextLabel AUDIOTAGNAME_TRACK_LENGTH = new TextLabel("audiotagname.track_length");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_TITLE = new TextLabel("audiotagname.musicbrainz_recording_title");
    public static final TextLabel AUDIOTAGNAME_MB_RELEASE_GROUP = new TextLabel("audiotagname.musicbrainz_release_group");
    public static final TextLabel AUDIOTAGNAME_MB_PRIMARY_TYPE = new TextLabel("audiotagname.musicbrainz_primary_type");
    public static final TextLabel AUDIOTAGNAME_MB_SECONDARY_TYPE = new TextLabel("audiotagname.musicbrainz_secondary_type");

    /**
     * Plural (ARTISTS) and singular (ARTIST) forms are separate keys. Each artist group (album,
     * track, recording) has both a standardized pair and a credited pair, and the latin-name pairs
     * are split the same way.
     */
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTISTS_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_album_artists_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTIST_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_album_artist_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTISTS_CREDITED = new TextLabel("audiotagname.musicbrainz_album_artists_credited");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTIST_CREDITED = new TextLabel("audiotagname.musicbrainz_album_artist_credited");

    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTISTS_SORTNAME = new TextLabel("audiotagname.musicbrainz_album_artists_sortname");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTISTS_JOIN_PHRASE = new TextLabel("audiotagname.musicbrainz_album_artists_join_phrase");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTISTS_LATIN_NAME = new TextLabel("audiotagname.musicbrainz_album_artists_latin_name");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTIST_LATIN_NAME = new TextLabel("audiotagname.musicbrainz_album_artist_latin_name");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_ARTISTS_ID = new TextLabel("audiotagname.musicbrainz_album_artists_id");

    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTISTS_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_track_artists_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTIST_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_track_artist_standardized");
    /**
     * Here the singular credited key comes before the plural one, the reverse of the album and
     * recording groups. Declaration order has no effect on the keys.
     */
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTIST_CREDITED = new TextLabel("audiotagname.musicbrainz_track_artist_credited");
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTISTS_CREDITED = new TextLabel("audiotagname.musicbrainz_track_artists_credited");

    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTISTS_SORTNAME = new TextLabel("audiotagname.musicbrainz_track_artists_sortname");
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTISTS_JOIN_PHRASE = new TextLabel("audiotagname.musicbrainz_track_artists_join_phrase");
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTIST_LATIN_NAME = new TextLabel("audiotagname.musicbrainz_track_artist_latin_name");
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTISTS_LATIN_NAME = new TextLabel("audiotagname.musicbrainz_track_artists_latin_name");
    public static final TextLabel AUDIOTAGNAME_MB_TRACK_ARTISTS_ID = new TextLabel("audiotagname.musicbrainz_track_artists_id");


    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTISTS_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_recording_artists_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTIST_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_recording_artist_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTISTS_CREDITED = new TextLabel("audiotagname.musicbrainz_recording_artists_credited");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTIST_CREDITED = new TextLabel("audiotagname.musicbrainz_recording_artist_credited");

    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTISTS_SORTNAME = new TextLabel("audiotagname.musicbrainz_recording_artists_sortname");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTISTS_JOIN_PHRASE = new TextLabel("audiotagname.musicbrainz_recording_artists_join_phrase");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTISTS_LATIN_NAME = new TextLabel("audiotagname.musicbrainz_recording_artists_latin_name");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTIST_LATIN_NAME = new TextLabel("audiotagname.musicbrainz_recording_artist_latin_name");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_ARTISTS_ID = new TextLabel("audiotagname.musicbrainz_recording_artists_id");

    /**
     * The constant names say ARTISTS, but these relation keys use the singular "artist_id" and
     * "artist_standardized". Match on the quoted key, not the name.
     */
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_RELATIONS_ARTISTS_ID = new TextLabel("audiotagname.musicbrainz_album_relations_artist_id");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_RELATIONS_ARTISTS_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_album_relations_artist_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_RELATIONS_TYPE = new TextLabel("audiotagname.musicbrainz_album_relations_type");
    public static final TextLabel AUDIOTAGNAME_MB_ALBUM_RELATIONS_ATTRIBUTE = new TextLabel("audiotagname.musicbrainz_album_relations_attribute");

    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_RELATIONS_ARTISTS_ID = new TextLabel("audiotagname.musicbrainz_recording_relations_artist_id");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_RELATIONS_ARTISTS_STANDARDIZED = new TextLabel("audiotagname.musicbrainz_recording_relations_artist_standardized");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_RELATIONS_TYPE = new TextLabel("audiotagname.musicbrainz_recording_relations_type");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_RELATIONS_ATTRIBUTE = new TextLabel("audiotagname.musicbrainz_recording_relations_attribute");


    //Menu fields
    public static final TextLabel MENU_ADVANCED = new TextLabel("menusettings.advanced");
    public static final TextLabel MENU_ARTWORK = new TextLabel("menusettings.artwork");
    public static final TextLabel MENU_OTHER_ARTWORK = new TextLabel("menusettings.other_artwork");
    public static final TextLabel MENU_BASIC = new TextLabel("menusettings.basic");
    public static final TextLabel MENU_EXIT = new TextLabel("menusettings.exit");
    public static final TextLabel MENU_DEFAULT_ACTION = new TextLabel("menusettings.default_action");
    public static final TextLabel MENU_FILE = new TextLabel("menusettings.file");
    public static final TextLabel MENU_FILE_MOVING = new TextLabel("menusettings.file_moving");
    public static final TextLabel MENU_SAVE_ARTWORK_TO_FILE = new TextLabel("menusettings.save_artwork_to_file");
    public static final TextLabel MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP = new TextLabel("menusettings.save_artwork_to_file.tooltip");
    public static final TextLabel MENU_SAVE_BACK_ARTWORK_TO_FILE = new TextLabel("menusettings.save_back_artwork_to_file");
    /**
     * The constant says ARTIST, while the key says "albumartist".
     */
    public static final TextLabel MENU_SAVE_ARTIST_ARTWORK_TO_FILE = new TextLabel("menusettings.save_albumartist_artwork_to_file");
    public static final TextLabel MENU_SAVE_ARTIST_ARTWORK_TO_FILE_TOOLTIP = new TextLabel("menusettings.save_albumartist_artwork_to_file.tooltip");
    public static final TextLabel MENU_EXIT_OSX = new TextLabel("menusettings.exit_osx");
    public static final TextLabel MENU_ACTION = new TextLabel("menusettings.action");
    public static final TextLabel MENU_OPENDIRECTORY = new TextLabel("menusettings.opendirectory");
    /**
     * This tooltip key has no separator ("opendirectorytooltip"). Most tooltip keys in this class
     * end in ".tooltip".
     */
    public static final TextLabel MENU_OPENDIRECTORYTOOLTIP = new TextLabel("menusettings.opendirectorytooltip");

    public static final TextLabel MENU_FORMAT = new TextLabel("menusettings.format");
    public static final TextLabel MENU_FORMAT_ARTIST = new TextLabel("menusettings.format_artist");
    public static final TextLabel MENU_FORMAT_ALBUM = new TextLabel("menusettings.format_album");

    public static final TextLabel MENU_CLASSICAL = new TextLabel("menusettings.classical");
    public static final TextLabel MENU_CLASSICAL_ADVANCED = new TextLabel("menusettings.classical_advanced");

    /**
     * This menu label takes its key from the "musicbrainz" namespace rather than "menusettings".
     */
    public static final TextLabel MENU_MATCH = new TextLabel("musicbrainz.tab0");

    public static final TextLabel MENU_HELP = new TextLabel("menusettings.help");
    public static final TextLabel MENU_HELP_AS_PDF = new TextLabel("menusettings.help_as_pdf");
    public static final TextLabel MENU_HELPABOUT = new TextLabel("menusettings.helpabout");
    public static final TextLabel MENU_SETTINGS_DATABASE_LOCATION = new TextLabel("menusettings.database_location");
    public static final TextLabel MENU_SETTINGS_DATABASE_LOCATION_TOOLTIP = new TextLabel("menusettings.database_location.tooltip");
    public static final TextLabel MENU_SETTINGS_CACHE_LOCATION = new TextLabel("menusettings.cache_location");
    public static final TextLabel MENU_SETTINGS_CACHE_LOCATION_TOOLTIP = new TextLabel("menusettings.cache_location.tooltip");
    public static final TextLabel MENU_CHECK_VERSION = new TextLabel("menusettings.check_version");
    public static final TextLabel MENU_EMPTY_LOGS = new TextLabel("menusettings.empty_logs");
    public static final TextLabel MENU_DELETE_REPORTS = new TextLabel("menusettings.delete_reports");
    public static final TextLabel MENU_EMPTY_LOGS_TOOLTIP = new TextLabel("menusettings.empty_logs.tooltip");
    public static final TextLabel MENU_DELETE_REPORTS_TOOLTIP = new TextLabel("menusettings.delete_reports.tooltip");

    public static final TextLabel MENU_SYSTEM = new TextLabel("menusettings.system");
    public static final TextLabel MENU_MINIMIZE = new TextLabel("menusettings.minimize");
    public static final TextLabel MENU_EDIT = new TextLabel("menusettings.edit");
    public static final TextLabel MENU_INSTALLFULLLICENSE = new TextLabel("menusettings.installfulllicense");
    public static final TextLabel MENU_PDF = new TextLabel("menusettings.pdf");
    public static final TextLabel MENU_PREFERENCES = new TextLabel("menusettings.preferences");
    public static final TextLabel MENU_CREATE_SUPPORT_FILES = new TextLabel("menusettings.create_support_files");
    public static final TextLabel MENU_WATCH_FOLDER = new TextLabel("menusettings.watch_folder");
    public static final TextLabel MENU_WATCH_FOLDER_TOOLTIP = new TextLabel("menusettings.watch_folder.tooltip");

    public static final TextLabel MENU_REPORTS = new TextLabel("menusettings.reports");
    public static final TextLabel MENU_TASKS = new TextLabel("menusettings.tasks");


    public static final TextLabel MENU_OPEN_RECENT = new TextLabel("menusettings.openrecent");

    public static final TextLabel MENU_FIX_SONGS = new TextLabel("menusettings.fix_songs");
    public static final TextLabel MENU_RENAME_FILES = new TextLabel("menusettings.rename_files");
    /**
     * The key uses "naim_import_metadata", which is longer than the constant name suggests.
     */
    public static final TextLabel MENU_NAIM_IMPORT = new TextLabel("menusettings.naim_import_metadata");

    public static final TextLabel MENU_EMPTY_CACHE = new TextLabel("menusettings.empty_cache");
    public static final TextLabel MENU_EMPTY_DB = new TextLabel("menusettings.empty_database");

    public static final TextLabel MENU_UNDO_CHANGES = new TextLabel("menusettings.undo_changes");
    public static final TextLabel MENU_EDIT_SONGS = new TextLabel("menusettings.edit_songs");
    /**
     * This has no MENU_ prefix, but its key is still in the "menusettings" namespace like its
     * neighbours.
     */
    public static final TextLabel ALLOW_ROLE_ATTRIBUTES = new TextLabel("menusettings.allow_role_attributes");
    public static final TextLabel ALLOW_ROLE_ATTRIBUTES_TOOLTIP = new TextLabel("menusettings.allow_role_attributes.tooltip");

    public static final TextLabel MENU_FIX_ENCODING_CHARSET = new TextLabel("menusettings.charset");
    /**
     * The charset tooltips here use an "_tooltip" suffix rather than ".tooltip". Keep each key
     * exactly as written.
     */
    public static final TextLabel MENU_FIX_ENCODING_CHARSET_TOOLTIP = new TextLabel("menusettings.charset_tooltip");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_INFO = new TextLabel("menusettings.override_charset_info");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_INFO_TOOLTIP = new TextLabel("menusettings.override_charset_info_tooltip");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_ID3 = new TextLabel("menusettings.override_charset_id3");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_ID3_TOOLTIP = new TextLabel("menusettings.override_charset_id3_tooltip");
    public static final TextLabel MENU_MATCH_ALBUM = new TextLabel("menusettings.match_album");


    /**
     * This tooltip pairs with MENU_EDIT_SONGS, which is declared earlier in the class, not beside
     * it.
     */
    public static final TextLabel MENU_EDIT_SONGS_TOOLTIP = new TextLabel("menusettings.edit_songs.tooltip");
    public static final TextLabel MENU_DELETE_DUPLICATE_SONGS = new TextLabel("menusettings.delete_duplicate_songs");

    public static final TextLabel MENU_MODIFY_ARTWORK = new TextLabel("menusettings.modify_artwork");
    public static final TextLabel MENU_MODIFY_GENRES = new TextLabel("menusettings.modify_genres");
    public static final TextLabel MENU_MODIFY_ACOUSTIC_ATTRIBUTES = new TextLabel("menusettings.modify_acoustic_attributes");
    public static final TextLabel MENU_MODIFY_ACOUSTIC_ATTRIBUTES_TOOLTIP = new TextLabel("menusettings.modify_acoustic_attributes.tooltip");

    public static final TextLabel MENU_MODIFY_ARTWORK_TOOLTIP = new TextLabel("menusettings.modify_artwork.tooltip");
    public static final TextLabel MENU_MODIFY_GENRES_TOOLTIP = new TextLabel("menusettings.modify_genres.tooltip");
    /**
     * The constant omits ALL, but the key is "match_all_songs_in_folder".
     */
    public static final TextLabel MENU_MATCH_SONGS_IN_FOLDER = new TextLabel("menusettings.match_all_songs_in_folder");
    public static final TextLabel MENU_MATCH_SONGS_IN_FOLDER_TOOLTIP = new TextLabel("menusettings.match_all_songs_in_folder.tooltip");

    /**
     * The constant says TO_RELEASE, while the key says "in_release".
     */
    public static final TextLabel MENU_MATCH_ALL_SONGS_TO_RELEASE = new TextLabel("menusettings.match_all_songs_in_release");
    public static final TextLabel MENU_MATCH_ALL_SONGS_TO_RELEASE_TOOLTIP = new TextLabel("menusettings.match_all_songs_in_release.tooltip");

    /**
     * Only the tooltip key for "save_changes_itunes" has a constant in this class.
     */
    public static final TextLabel MENU_SAVES_ITUNES_TOOLTIP = new TextLabel("menusettings.save_changes_itunes.tooltip");



    public static final TextLabel MENU_STANDARD = new TextLabel("menusettings.standard");
    /**
     * This key "is_max_path_length" is separate from "max_path_length" further down. One constant
     * does not stand in for the other.
     */
    public static final TextLabel MENU_IS_MAX_PATH_LENGTH = new TextLabel("menusettings.is_max_path_length");
    public static final TextLabel MENU_IS_MAX_PATH_LENGTH_TOOLTIP = new TextLabel("menusettings.is_max_path_length.tooltip");
    public static final TextLabel MENU_IS_SAVE_GENRES_AS_TEXT = new TextLabel("menusettings.is_save_genres_as_text");
    public static final TextLabel MENU_IS_SAVE_GENRES_AS_TEXT_TOOLTIP = new TextLabel("menusettings.is_save_genres_as_text.tooltip");

    public static final TextLabel MENU_MINIMSERVER = new TextLabel("menusettings.minimserver");
    public static final TextLabel MENU_MINIMSERVER_TOOLTIP = new TextLabel("menusettings.minimserver.tooltip");
    public static final TextLabel MENU_IS_RESCAN_MINIMSERVER = new TextLabel("menusettings.is_rescan_minimserver");
    public static final TextLabel MENU_IS_RESCAN_MINIMSERVER_TOOLTIP = new TextLabel("menusettings.is_rescan_minimserver.tooltip");

    /**
     * The constant name includes IS_ONLY and SELECTED, but the key is simply "undo_fields". The
     * same short form applies to the artwork and rename undo keys below.
     */
    public static final TextLabel MENU_IS_ONLY_UNDO_SELECTED_FIELDS = new TextLabel("menusettings.undo_fields");
    public static final TextLabel MENU_IS_ONLY_UNDO_SELECTED_FIELDS_TOOLTIP = new TextLabel("menusettings.undo_fields.tooltip");
    /**
     * This is a separate key from "undo_fields" above, even though both concern which fields are
     * undone.
     */
    public static final TextLabel MENU_ONLY_UNDO_THESE_FIELDS = new TextLabel("menusettings.only_undo_these_fields");
    public static final TextLabel MENU_ONLY_UNDO_THESE_FIELDS_TOOLTIP = new TextLabel("menusettings.only_undo_these_fields.tooltip");
    public static final TextLabel MENU_IS_ONLY_UNDO_ARTWORK = new TextLabel("menusettings.undo_artwork");
    public static final TextLabel MENU_IS_ONLY_UNDO_ARTWORK_TOOLTIP = new TextLabel("menusettings.undo_artwork.tooltip");
    public static final TextLabel MENU_IS_ONLY_UNDO_RENAME = new TextLabel("menusettings.undo_rename");
    public static final TextLabel MENU_IS_ONLY_UNDO_RENAME_TOOLTIP = new TextLabel("menusettings.undo_rename.tooltip");
    public static final TextLabel MENU_IS_FORCE_SAVE = new TextLabel("menusettings.is_force_save");
    public static final TextLabel MENU_IS_FORCE_SAVE_TOOLTIP = new TextLabel("menusettings.is_force_save.tooltip");

    public static final TextLabel MENU_REPLACE_SLASH_WITH = new TextLabel("menusettings.replace_slash_with");
    public static final TextLabel MENU_REPLACE_SLASH_WITH_TOOLTIP = new TextLabel("menusettings.replace_slash_with.tooltip");

    public static final TextLabel MENU_OPTIONS = new TextLabel("menusettings.options");
    /**
     * Distinct from MENU_IS_MAX_PATH_LENGTH, which uses the "is_max_path_length" key.
     */
    public static final TextLabel MENU_MAX_PATH_LENGTH = new TextLabel("menusettings.max_path_length");


}
