package com.bravaza.songkong.text;

/**
 * Holds one shared TextLabel for each piece of UI text. Each one is built from a section prefix
 * and a name joined by a dot: "deleteduplicates" + "." + "key_header" gives
 * "deleteduplicates.key_header". Every operand is a string literal, so each argument is a
 * compile-time constant folded into a single literal, and no concatenation runs when the class
 * initializes. All instances are created once, in declaration order, when the class is first
 * initialized. Renaming a field does not change the string it carries. The class is final, so no
 * subclass can add to the set.
 */
public final class TextLabel
{
    //DeleteDuplicates
    public static final TextLabel DELETE_DUP_ARTIST_TITLE = new TextLabel("deleteduplicates" + "." + "duplicate_artist_title");
    public static final TextLabel DELETE_DUP_ARTIST_TITLE_ALBUM_ACOUSTID = new TextLabel("deleteduplicates" + "." + "duplicate_artist_title_album_acoustid");
    public static final TextLabel DELETE_DUP_ARTIST_TITLE_ACOUSTID = new TextLabel("deleteduplicates" + "." + "duplicate_artist_title_acoustid");
    public static final TextLabel DELETE_DUP_DISCOGS = new TextLabel("deleteduplicates" + "." + "duplicate_discogs");
    /**
     * The string ends in "acid", not "acoustid" as in the field name, so searching by the field's
     * wording will not find it.
     */
    public static final TextLabel DELETE_DUP_DISCOGS_AND_ACOUSTID = new TextLabel("deleteduplicates" + "." + "duplicate_discogs_and_acid");    
    public static final TextLabel DELETE_DUP_KEY_HEADER = new TextLabel("deleteduplicates" + "." + "key_header");
    
    /**
     * These two put ".label" and ".tooltip" after a dot. The action choices below join with
     * underscores instead, so "deleteduplicates.duplicate_action.label" sits beside
     * "deleteduplicates.duplicate_action_delete".
     */
    public static final TextLabel DELETE_DUP_ACTION = new TextLabel("deleteduplicates" + "." + "duplicate_action.label");
    public static final TextLabel DELETE_DUP_ACTION_TOOLTIP = new TextLabel("deleteduplicates" + "." + "duplicate_action.tooltip");
    public static final TextLabel DELETE_DUP_ACTION_DELETE = new TextLabel("deleteduplicates" + "." + "duplicate_action_delete");
    public static final TextLabel DELETE_DUP_ACTION_MOVE = new TextLabel("deleteduplicates" + "." + "duplicate_action_move");
    public static final TextLabel DELETE_DUP_ACTION_ALIAS = new TextLabel("deleteduplicates" + "." + "duplicate_action_alias");

    public static final TextLabel DELETE_DUP_ACTION_FOLDER = new TextLabel("deleteduplicates" + "." + "duplicate_folder");
    public static final TextLabel DELETE_DUP_ACTION_FOLDER_TOOLTIP = new TextLabel("deleteduplicates" + "." + "duplicate_folder.tooltip");

    public static final TextLabel DELETE_DUP_DELETE_ITUNES = new TextLabel("deleteduplicates" + "." + "delete_from_itunes");
    
    public static final TextLabel DELETE_DUPLICATES_PREVIEW_TOOLTIP = new TextLabel("deleteduplicates" + "." + "preview.tooltip");

    /**
     * The field prefix DELETE_IS_ does not appear in the string, which is simply
     * "deleteduplicates.delete_folder".
     */
    public static final TextLabel DELETE_IS_DUPLICATES_DELETE_FOLDER = new TextLabel("deleteduplicates" + "." + "delete_folder");
    public static final TextLabel DELETE_IS_DUPLICATES_DELETE_FOLDER_TOOLTIP = new TextLabel("deleteduplicates" + "." + "delete_folder.tooltip");
    
    //RenameFilename
    public static final TextLabel RENAMEFILENAME_MASKLABEL = new TextLabel("renamefilename" + "." + "masklabel");
    /**
     * The field says MASK_TOOLTIP while its sibling says MASKLABEL. The strings are
     * "renamefilename.mask.tooltip" and "renamefilename.masklabel", so only the tooltip has a dot
     * inside the name.
     */
    public static final TextLabel RENAMEFILENAME_MASK_TOOLTIP = new TextLabel("renamefilename" + "." + "mask.tooltip");

    public static final TextLabel RENAMEFILENAME_COMPILATIONMASKLABEL = new TextLabel("renamefilename" + "." + "compilationmasklabel");
    public static final TextLabel RENAMEFILENAME_COMPILATIONMASK_TOOLTIP = new TextLabel("renamefilename" + "." + "compilationmask.tooltip");
    
    /**
     * The trailing c0 and c1 are part of the string and count from zero, as tab0 to tab2 do in the
     * help section.
     */
    public static final TextLabel RENAMEFILENAME_RENAMEMASK_C0 = new TextLabel("renamefilename" + "." + "renamemask.c0");
    public static final TextLabel RENAMEFILENAME_RENAMEMASK_C1 = new TextLabel("renamefilename" + "." + "renamemask.c1");
    

    //Filename
    public static final TextLabel RENAME_FILENAME = new TextLabel("renamefile" + "." + "label");
    /**
     * From here down to RENAME_FILENAME_JAVASCRIPT the prefix is "renamefile". The RENAMEFILENAME_
     * fields above use "renamefilename". The field names look alike, but the strings they produce
     * differ.
     */
    public static final TextLabel RENAME_FILENAME_TOOLTIP = new TextLabel("renamefile" + "." + "tooltip");
    public static final TextLabel RENAME_FILENAME_MASKFIELD = new TextLabel("renamefile" + "." + "maskfields");
    public static final TextLabel RENAME_FILENAME_EXAMPLE = new TextLabel("renamefile" + "." + "example");
    /**
     * This uses "_tooltip" with an underscore rather than the ".tooltip" found elsewhere in this
     * class, giving "renamefile.example_tooltip".
     */
    public static final TextLabel RENAME_FILENAME_EXAMPLE_TOOLTIP = new TextLabel("renamefile" + "." + "example_tooltip");
    //Masks
    public static final TextLabel RENAME_FILENAME_SEPARATED = new TextLabel("renamefile" + "." + "separated");
    public static final TextLabel RENAME_FILENAME_FIRST_VALUE = new TextLabel("renamefile" + "." + "first_value");
    public static final TextLabel RENAME_FILENAME_SECOND_VALUE = new TextLabel("renamefile" + "." + "second_value");
    public static final TextLabel RENAME_FILENAME_IF = new TextLabel("renamefile" + "." + "if");
    public static final TextLabel RENAME_FILENAME_SIMPLE = new TextLabel("renamefile" + "." + "simple");
    public static final TextLabel RENAME_FILENAME_FOLDER = new TextLabel("renamefile" + "." + "folder");
    /**
     * These three lack the RENAME_FILENAME_ field prefix but still share the "renamefile" section,
     * giving strings such as "renamefile.function" and "renamefile.add_javascript_function".
     */
    public static final TextLabel JAVASCRIPT_FUNCTION = new TextLabel("renamefile" + "." + "function");
    public static final TextLabel ADD_JAVASCRIPT_FUNCTION = new TextLabel("renamefile" + "." + "add_javascript_function");
    public static final TextLabel EDIT_JAVASCRIPT_FUNCTION= new TextLabel("renamefile" + "." + "edit_javascript_function");
    public static final TextLabel RENAME_FILENAME_ADD_MASK = new TextLabel("renamefile" + "." + "add_mask");
    public static final TextLabel RENAME_FILENAME_EDIT_MASK = new TextLabel("renamefile" + "." + "edit_mask");
    public static final TextLabel RENAME_FILENAME_CLONE_MASK = new TextLabel("renamefile" + "." + "clone_mask");
    public static final TextLabel RENAME_FILENAME_CLONE_JAVASCRIPT = new TextLabel("renamefile" + "." + "clone_javascript_function");
    public static final TextLabel RENAME_FILENAME_JAVASCRIPT = new TextLabel("renamefile" + "." + "javascript_label");

    //Language
    public static final TextLabel LANGUAGE_LANGUAGELABEL = new TextLabel("language" + "." + "languagelabel");
    /**
     * The tooltip string extends the label's string with ".tooltip", giving
     * "language.languagelabel.tooltip".
     */
    public static final TextLabel LANGUAGE_LANGUAGELABEL_TOOLTIP = new TextLabel("language" + "." + "languagelabel.tooltip");

    //Save
    public static final TextLabel SAVE_RATINGSLABEL = new TextLabel("save" + "." + "rating_compatability");

    //TagBrowser
    public static final TextLabel TAGBROWSER_ALLCOLUMNS = new TextLabel("tagbrowser" + "." + "allcolumns" + "." + "label");

    //FileFilter
    public static final TextLabel FILE_FILTER = new TextLabel("filefilter" + "." + "filter");

    //HelpAbout
    public static final TextLabel HELPABOUT_TITLE = new TextLabel("helpabout" + "." + "title");

    /**
     * Tabs are numbered from zero in the strings, so HELPABOUT_TAB0 carries "helpabout.tab0" and
     * HELPABOUT_TAB2 carries "helpabout.tab2".
     */
    public static final TextLabel HELPABOUT_TAB0 = new TextLabel("helpabout" + "." + "tab0");
    public static final TextLabel HELPABOUT_TAB1 = new TextLabel("helpabout" + "." + "tab1");
    public static final TextLabel HELPABOUT_TAB2 = new TextLabel("helpabout" + "." + "tab2");
    
    //Populate TagsFromFilename label text
    public static final TextLabel TAGS_FROM_FILENAME_POPULATE_ONLY_IF_EMPTY_LABEL = new TextLabel("tags_from_filename" +"."+"populate_only_if_empty"+"."+"label");

    //About Panel
    public static final TextLabel ABOUT_LICENSED_TO = new TextLabel("about" + "." + "licensedto");
    public static final TextLabel ABOUT_LICENSE_TYPE = new TextLabel("about" + "." + "licensetype");
    public static final TextLabel ABOUT_LICENSE_EXPIRES = new TextLabel("about" + "." + "licenseexpires");
    public static final TextLabel ABOUT_LICENSE_USES = new TextLabel("about" + "." + "licenseuses");

    public static final TextLabel ABOUT_BUILD_DATE = new TextLabel("about" + "." + "builddate");
    public static final TextLabel ABOUT_BUILD_VERSION = new TextLabel("about" + "." + "buildversion");
    public static final TextLabel ABOUT_PURCHASEDATE = new TextLabel("about" + "." + "purchasedate");
    /**
     * The field name says version expiry, but the string is "about.free_version_updates". Only
     * this line links the two.
     */
    public static final TextLabel ABOUT_VERSIONEXPIRY = new TextLabel("about" + "." + "free_version_updates");
    public static final TextLabel ABOUT_BUY_VERSION_UPGRADES = new TextLabel("about" + "." + "buy_version_ugrades");
    public static final TextLabel ABOUT_BUY_LICENSE = new TextLabel("about" + "." + "buy_license");
    public static final TextLabel ABOUT_VERSION = new TextLabel("about" + "." + "version");
    public static final TextLabel ABOUT_LICENSE = new TextLabel("about" + "." + "license");
    
    //Start Panel
    public static final TextLabel STARTUP_TITLE = new TextLabel("startup" + "." + "title");
    
    //Tag Names
    public static final TextLabel AUDIOTAGNAME_ALBUM_YEAR = new TextLabel("audiotagname" + "." + "album_year" );
    public static final TextLabel AUDIOTAGNAME_ALBUM_VERSION = new TextLabel("audiotagname" + "." + "album_version" );
    public static final TextLabel AUDIOTAGNAME_ORIGINAL_ALBUM_YEAR = new TextLabel("audiotagname" + "." + "original_album_year" );
    public static final TextLabel AUDIOTAGNAME_NO_TRACKS = new TextLabel("audiotagname" + "." + "no_tracks" );
    public static final TextLabel AUDIOTAGNAME_HAS_MUSICBRAINZ_ID = new TextLabel("audiotagname" + "." + "hasmusicbrainzid");
    public static final TextLabel AUDIOTAGNAME_HAS_ACOUSTID = new TextLabel("audiotagname" + "." + "hasacoustid");
    /**
     * The string has no id suffix ("audiotagname.hasmusicip"), unlike "hasmusicbrainzid" and
     * "hasdiscogsid" next to it.
     */
    public static final TextLabel AUDIOTAGNAME_HAS_MUSICIP_ID = new TextLabel("audiotagname" + "." + "hasmusicip");
    public static final TextLabel AUDIOTAGNAME_HAS_DISCOGS_ID = new TextLabel("audiotagname" + "." + "hasdiscogsid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_ARTISTID = new TextLabel("audiotagname" + "." + "musicbrainz_artistid");
    /**
     * The word order differs from the field name: the string is
     * "audiotagname.original_musicbrainz_releaseid".
     */
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_ORIGINAL_RELEASEID = new TextLabel("audiotagname" + "." + "original_musicbrainz_releaseid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_RELEASEID = new TextLabel("audiotagname" + "." + "musicbrainz_releaseid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_RELEASEARTISTID = new TextLabel("audiotagname" + "." + "musicbrainz_releaseartistid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_TRACK_ID = new TextLabel("audiotagname" + "." + "musicbrainz_trackid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_RELEASE_TRACK_ID = new TextLabel("audiotagname" + "." + "musicbrainz_releasetrackid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_DISC_ID = new TextLabel("audiotagname" + "." + "musicbrainz_discid");
    public static final TextLabel AUDIOTAGNAME_MUSICIP_ID = new TextLabel("audiotagname" + "." + "musicip_id");
    public static final TextLabel AUDIOTAGNAME_AMAZON_ID = new TextLabel("audiotagname" + "." + "amazon_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_RELEASE_STATUS = new TextLabel("audiotagname" + "." + "musicbrainz_release_status");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_RELEASE_TYPE = new TextLabel("audiotagname" + "." + "musicbrainz_release_type");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_RELEASE_COUNTRY = new TextLabel("audiotagname" + "." + "musicbrainz_release_country");
    
    public static final TextLabel AUDIOTAGNAME_ENCODER = new TextLabel("audiotagname" + "." + "encoder");
    public static final TextLabel AUDIOTAGNAME_BARCODE = new TextLabel("audiotagname" + "." + "barcode");

    public static final TextLabel AUDIOTAGNAME_CATALOG_NO = new TextLabel("audiotagname" + "." + "catalog_no");

    /**
     * The artist and release URL groups below use the same four site suffixes under different
     * leading words, e.g. "artist_url_discogs" and "release_url_discogs".
     */
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_BANDCAMP = new TextLabel("audiotagname" + "." + "artist_url_bandcamp");
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_WIKIPEDIA = new TextLabel("audiotagname" + "." + "artist_url_wikipedia");
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_DISCOGS= new TextLabel("audiotagname" + "." + "artist_url_discogs");
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_OFFICIAL = new TextLabel("audiotagname" + "." + "artist_url_official");

    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_BANDCAMP = new TextLabel("audiotagname" + "." + "release_url_bandcamp");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_WIKIPEDIA = new TextLabel("audiotagname" + "." + "release_url_wikipedia");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_DISCOGS= new TextLabel("audiotagname" + "." + "release_url_discogs");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_OFFICIAL = new TextLabel("audiotagname" + "." + "release_url_official");
    /**
     * This sits with the release URLs, but its string is "audiotagname.lyrics_url" and does not
     * follow its neighbours' release_url_ pattern.
     */
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_LYRICS = new TextLabel("audiotagname" + "." + "lyrics_url");
    
    public static final TextLabel AUDIOTAGNAME_TRACK_TOTAL = new TextLabel("audiotagname" + "." + "track_total");
    public static final TextLabel AUDIOTAGNAME_DISC = new TextLabel("audiotagname" + "." + "disc");
    public static final TextLabel AUDIOTAGNAME_DISC_TOTAL = new TextLabel("audiotagname" + "." + "disc_total");
    public static final TextLabel AUDIOTAGNAME_CREDITS = new TextLabel("audiotagname" + "." + "credits");
    public static final TextLabel AUDIOTAGNAME_CUSTOM1 = new TextLabel("audiotagname" + "." + "custom1");
    public static final TextLabel AUDIOTAGNAME_CUSTOM2 = new TextLabel("audiotagname" + "." + "custom2");
    public static final TextLabel AUDIOTAGNAME_CUSTOM3 = new TextLabel("audiotagname" + "." + "custom3");
    public static final TextLabel AUDIOTAGNAME_CUSTOM4 = new TextLabel("audiotagname" + "." + "custom4");
    public static final TextLabel AUDIOTAGNAME_CUSTOM5 = new TextLabel("audiotagname" + "." + "custom5");
    public static final TextLabel AUDIOTAGNAME_FBPM = new TextLabel("audiotagname" + "." + "fbpm");
    /**
     * MB in the field names here corresponds to musicbrainz in the strings, e.g.
     * "audiotagname.musicbrainz_releasegroupid" and "audiotagname.musicbrainz_workid".
     */
    public static final TextLabel AUDIOTAGNAME_MB_RELEASE_GROUPID = new TextLabel("audiotagname" + "." + "musicbrainz_releasegroupid");
    public static final TextLabel AUDIOTAGNAME_MB_WORKID = new TextLabel("audiotagname" + "." + "musicbrainz_workid");
    public static final TextLabel AUDIOTAGNAME_OCCASION = new TextLabel("audiotagname" + "." + "occasion");
    public static final TextLabel AUDIOTAGNAME_QUALITY = new TextLabel("audiotagname" + "." + "quality");
    public static final TextLabel AUDIOTAGNAME_SCRIPT = new TextLabel("audiotagname" + "." + "script");
    public static final TextLabel AUDIOTAGNAME_SECTION = new TextLabel("audiotagname" + "." + "section");
    public static final TextLabel AUDIOTAGNAME_TAGS = new TextLabel("audiotagname" + "." + "tags");
    public static final TextLabel AUDIOTAGNAME_TEMPO = new TextLabel("audiotagname" + "." + "tempo");
    public static final TextLabel AUDIOTAGNAME_RATING = new TextLabel("audiotagname" + "." + "rating");
    public static final TextLabel AUDIOTAGNAME_PRODUCER = new TextLabel("audiotagname" + "." + "producer");
    public static final TextLabel AUDIOTAGNAME_SORT_LYRICIST = new TextLabel("audiotagname" + "." + "sort_lyricist");
    public static final TextLabel AUDIOTAGNAME_MIXER = new TextLabel("audiotagname" + "." + "mixer");
    public static final TextLabel AUDIOTAGNAME_DJMIXER = new TextLabel("audiotagname" + "." + "djmixer");
    public static final TextLabel AUDIOTAGNAME_SORT_MIXER = new TextLabel("audiotagname" + "." + "sort_mixer");
    public static final TextLabel AUDIOTAGNAME_SORT_DJMIXER = new TextLabel("audiotagname" + "." + "sort_djmixer");
    
    public static final TextLabel AUDIOTAGNAME_ARRANGER = new TextLabel("audiotagname" + "." + "arranger");
    public static final TextLabel AUDIOTAGNAME_ENGINEER = new TextLabel("audiotagname" + "." + "engineer");
    public static final TextLabel AUDIOTAGNAME_SORT_ENGINEER = new TextLabel("audiotagname" + "." + "sort_engineer");
    public static final TextLabel AUDIOTAGNAME_AUDIO_ENGINEER = new TextLabel("audiotagname" + "." + "audio_engineer");
    public static final TextLabel AUDIOTAGNAME_SOUND_ENGINEER = new TextLabel("audiotagname" + "." + "sound_engineer");
    public static final TextLabel AUDIOTAGNAME_RECORDING_ENGINEER = new TextLabel("audiotagname" + "." + "recording_engineer");
    public static final TextLabel AUDIOTAGNAME_BALANCE_ENGINEER = new TextLabel("audiotagname" + "." + "balance_engineer");
    public static final TextLabel AUDIOTAGNAME_MASTERING = new TextLabel("audiotagname" + "." + "mastering");
    public static final TextLabel AUDIOTAGNAME_SORT_AUDIO_ENGINEER = new TextLabel("audiotagname" + "." + "sort_audio_engineer");
    public static final TextLabel AUDIOTAGNAME_SORT_SOUND_ENGINEER = new TextLabel("audiotagname" + "." + "sort_sound_engineer");
    public static final TextLabel AUDIOTAGNAME_SORT_RECORDING_ENGINEER = new TextLabel("audiotagname" + "." + "sort_recording_engineer");
    public static final TextLabel AUDIOTAGNAME_SORT_BALANCE_ENGINEER = new TextLabel("audiotagname" + "." + "sort_balance_engineer");
    public static final TextLabel AUDIOTAGNAME_SORT_MASTERING = new TextLabel("audiotagname" + "." + "sort_mastering");
    public static final TextLabel AUDIOTAGNAME_SORT_PRODUCER = new TextLabel("audiotagname" + "." + "sort_producer");
    public static final TextLabel AUDIOTAGNAME_ARTISTS = new TextLabel("audiotagname" + "." + "artists");
    public static final TextLabel AUDIOTAGNAME_ACOUSTID_FINGERPRINT = new TextLabel("audiotagname" + "." + "acoustid_fingerprint");
    public static final TextLabel AUDIOTAGNAME_ACOUSTID_ID = new TextLabel("audiotagname" + "." + "acoustid_id");
    public static final TextLabel AUDIOTAGNAME_COUNTRY = new TextLabel("audiotagname" + "." + "country");
    public static final TextLabel AUDIOTAGNAME_DURATION = new TextLabel("audiotagname" + "." + "duration");
    public static final TextLabel AUDIOTAGNAME_MOOD = new TextLabel("audiotagname" + "." + "mood");
    
    public static final TextLabel AUDIOTAGNAME_MOOD_AGGRESSIVE = new TextLabel("audiotagname" + "." + "mood_aggressive");
    public static final TextLabel AUDIOTAGNAME_MOOD_RELAXED = new TextLabel("audiotagname" + "." + "mood_relaxed");
    public static final TextLabel AUDIOTAGNAME_MOOD_SAD = new TextLabel("audiotagname" + "." + "mood_sad");
    public static final TextLabel AUDIOTAGNAME_MOOD_HAPPY = new TextLabel("audiotagname" + "." + "mood_happy");

    public static final TextLabel AUDIOTAGNAME_MOOD_DANCEABILITY = new TextLabel("audiotagname" + "." + "mood_danceability");
    public static final TextLabel AUDIOTAGNAME_MOOD_PARTY= new TextLabel("audiotagname" + "." + "mood_party");
    public static final TextLabel AUDIOTAGNAME_MOOD_VALENCE = new TextLabel("audiotagname" + "." + "mood_valence");
    public static final TextLabel AUDIOTAGNAME_MOOD_AROUSAL = new TextLabel("audiotagname" + "." + "mood_arousal");

    public static final TextLabel AUDIOTAGNAME_MOVEMENT = new TextLabel("audiotagname" + "." + "movement");
    public static final TextLabel AUDIOTAGNAME_MOVEMENT_NO = new TextLabel("audiotagname" + "." + "movement_no");
    public static final TextLabel AUDIOTAGNAME_MOVEMENT_TOTAL = new TextLabel("audiotagname" + "." + "movement_total");
    /**
     * This is a label of its own, not built from MOVEMENT_NO and MOVEMENT_TOTAL above. Its string
     * is "audiotagname.movement_no_total".
     */
    public static final TextLabel AUDIOTAGNAME_MOVEMENT_NO_TOTAL = new TextLabel("audiotagname" + "." + "movement_no_total");
    public static final TextLabel AUDIOTAGNAME_ACOUSTIC = new TextLabel("audiotagname" + "." + "acoustic");


    public static final TextLabel AUDIOTAGNAME_GROUP= new TextLabel("audiotagname" + "." + "group");
    public static final TextLabel AUDIOTAGNAME_INSTRUMENT = new TextLabel("audiotagname" + "." + "instrument");
    public static final TextLabel AUDIOTAGNAME_INSTRUMENTAL = new TextLabel("audiotagname" + "." + "instrumental");
    public static final TextLabel AUDIOTAGNAME_INVOLVEDPEOPLE = new TextLabel("audiotagname" + "." + "involvedpeople");
    public static final TextLabel AUDIOTAGNAME_ELECTRONIC = new TextLabel("audiotagname" + "." + "electronic");
    
    public static final TextLabel AUDIOTAGNAME_TIMBRE = new TextLabel("audiotagname" + "." + "timbre");
    public static final TextLabel AUDIOTAGNAME_TONALITY = new TextLabel("audiotagname" + "." + "tonality");

    public static final TextLabel AUDIOTAGNAME_WORK = new TextLabel("audiotagname" + "." + "work");
    public static final TextLabel AUDIOTAGNAME_WORK_TYPE = new TextLabel("audiotagname" + "." + "work_type");
    public static final TextLabel AUDIOTAGNAME_WORK_COMPOSITION = new TextLabel("audiotagname" + "." + "work_composition");
    public static final TextLabel AUDIOTAGNAME_OVERALL_WORK  = new TextLabel("audiotagname" + "." + "overall_work");
    //Classical
    public static final TextLabel AUDIOTAGNAME_PART = new TextLabel("audiotagname" + "." + "part");
    public static final TextLabel AUDIOTAGNAME_PART_TYPE = new TextLabel("audiotagname" + "." + "part_type");
    /**
     * The string is "audiotagname.partnumber" with no underscore, unlike "part_type" just above.
     */
    public static final TextLabel AUDIOTAGNAME_PART_NUMBER = new TextLabel("audiotagname" + "." + "partnumber");
    public static final TextLabel AUDIOTAGNAME_PERFORMER = new TextLabel("audiotagname" + "." + "performer");
    public static final TextLabel AUDIOTAGNAME_ORCHESTRA = new TextLabel("audiotagname" + "." + "orchestra");
    
    /**
     * These strings run words together ("bitrate", "samplerate", "filesize") even where the field
     * names split them. "file_suffix" below keeps its underscore.
     */
    public static final TextLabel AUDIOTAGNAME_BIT_RATE = new TextLabel("audiotagname" + "." + "bitrate");
    public static final TextLabel AUDIOTAGNAME_CHANNELS = new TextLabel("audiotagname" + "." + "channels");
    public static final TextLabel AUDIOTAGNAME_SAMPLE_RATE = new TextLabel("audiotagname" + "." + "samplerate");
    public static final TextLabel AUDIOTAGNAME_FILE_SIZE = new TextLabel("audiotagname" + "." + "filesize");
    public static final TextLabel AUDIOTAGNAME_FILE_SUFFIX = new TextLabel("audiotagname" + "." + "file_suffix");
    public static final TextLabel AUDIOTAGNAME_FILENAME = new TextLabel("audiotagname" + "." + "filename");
    public static final TextLabel AUDIOTAGNAME_FILEPATH = new TextLabel("audiotagname" + "." + "filepath");
    /**
     * The three filepath_ labels are separate from the plain filepath and filename labels above.
     * For example, "audiotagname.filepath_filename" and "audiotagname.filename" are different
     * strings.
     */
    public static final TextLabel AUDIOTAGNAME_FILEPATH_BASEFOLDER = new TextLabel("audiotagname" + "." + "filepath_basefolder");
    public static final TextLabel AUDIOTAGNAME_FILEPATH_SUBFOLDER = new TextLabel("audiotagname" + "." + "filepath_subfolder");
    public static final TextLabel AUDIOTAGNAME_FILEPATH_FILENAME = new TextLabel("audiotagname" + "." + "filepath_filename");
}
