package com.bravaza.songkong.text;

import com.bravaza.songkong.util.Platform;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Typed handle on one resource bundle key. The constructor is private, so the constants below are
 * the only instances. Each instance holds nothing but the key, and the text is read from the
 * bundle on every call. Creating the constants therefore never touches the bundle, and a key that
 * is missing from the bundle only fails when its text is first requested.
 */
public final class TextLabel
{
    /**
     * Appended to the whole key, suffixes included. For example "match.is_preview.tooltip" becomes
     * "match.is_preview.tooltip_unix" on the case 3 branch below.
     */
    private static final String LINUX_MESSAGE_VARIANT = "_unix";
    /**
     * Appended the same way on the case 2 branch, so "match.is_preview" becomes
     * "match.is_preview_osx".
     */
    private static final String OSX_MESSAGE_VARIANT = "_osx";


    /**
     * Assigned only in the constructor. It is used unchanged as the bundle key by every lookup in
     * this class.
     */
    private String messageId;

    private TextLabel( String messageId)
    {
        this.messageId = messageId;
    }

    /**
     * Returns the raw bundle text with no MessageFormat processing and no platform variant. A
     * doubled quote ('') or a {0} placeholder in the text is shown literally. Throws
     * MissingResourceException if the key is absent.
     */
    public String getMsg()
    {
        return SongKongResourceBundle.getRb().getString( messageId);
    }

    /**
     * Looks up the platform-specific variant of the key first, then falls back to the plain key. A
     * bundle only needs a variant entry where the text really differs by platform; every other
     * label is served by its base entry.
     */
    public String getMsgForPlatform()
    {
        String msg;
        try {
            // Only the values 2 and 3 have variant keys. Any other value reads the base key
            // directly.
            switch (Platform.getPlatform()) {
            //macOS
            case 2:
                msg = SongKongResourceBundle.getRb().getString(messageId + OSX_MESSAGE_VARIANT);
                break;

            //Linux/Unix
            case 3:
                msg = SongKongResourceBundle.getRb().getString(messageId + LINUX_MESSAGE_VARIANT);
                break;

            // If the base key is missing here, the catch below retries the same key. That retry
            // throws again, so the exception reaches the caller.
            default:
                msg = SongKongResourceBundle.getRb().getString(messageId);
                break;
            }
        }
        //If variant does not exist use standard label
        catch(MissingResourceException mre)
        {
            // Reached when the variant key is missing, or when the base key is missing on the
            // default branch. This lookup sits outside the try, so a missing base key propagates
            // MissingResourceException to the caller. Neither the variant nor this path applies
            // MessageFormat.
            msg = SongKongResourceBundle.getRb().getString( messageId);
        }
        return msg;
    }

    /**
     * Fills {0}, {1}, ... placeholders in the base text through MessageFormat. This always uses
     * the plain key, never a platform variant. A call with no arguments resolves to getMsg()
     * above, not to this overload, so that text is never formatted. MessageFormat treats a single
     * quote as a quoting character, so bundle text used here needs '' to show one quote. A
     * placeholder with no matching argument is left in the output as "{n}", and surplus arguments
     * are ignored.
     */
    public String getMsg( Object... args )
    {
        return MessageFormat.format( getMsg(), args);
    }

    /**
     * Each key string must match a bundle entry exactly; only the field name is visible to
     * callers. Renaming a field needs no bundle change, but editing a key string does. Labels with
     * a tooltip use the same key plus ".tooltip".
     */
    public static final TextLabel MB_PREFERRED_COUNTRY = new TextLabel( "musicbrainz.preferred_country");
    public static final TextLabel MB_PREFERRED_COUNTRY_TOOLTIP = new TextLabel( "musicbrainz.preferred_country.tooltip");
    public static final TextLabel MB_MEDIA_FORMAT = new TextLabel( "musicbrainz.preferred_media_format");
    public static final TextLabel MB_MEDIA_FORMAT_TOOLTIP = new TextLabel( "musicbrainz.preferred_media_format.tooltip");
    public static final TextLabel MB_PUT_ORIGINAL_YEAR = new TextLabel( "musicbrainz.put_original_year_into_year");
    public static final TextLabel MB_PUT_ORIGINAL_YEAR_TOOLTIP = new TextLabel( "musicbrainz.put_original_year_into_year.tooltip");
    public static final TextLabel MB_MANUAL_SELECT_LABEL = new TextLabel( "musicbrainz.manual.selectlabel");
    public static final TextLabel MB_TRANSLATE_ARTIST_NAME_LABEL = new TextLabel( "musicbrainz.translate_foreign_artist_names.label");
    public static final TextLabel MB_TRANSLATE_ARTIST_NAME_LABEL_TOOLTIP = new TextLabel( "musicbrainz.translate_foreign_artist_names.label.tooltip");
    public static final TextLabel MB_SEARCH_LABEL = new TextLabel( "musicbrainz.search_musicbrainz_label");
    public static final TextLabel MB_SEARCH_LABEL_TOOLTIP= new TextLabel( "musicbrainz.search_musicbrainz_label.tooltip");

    public static final TextLabel MATCH_IS_PREVIEW= new TextLabel( "match.is_preview");
    public static final TextLabel MATCH_IS_PREVIEW_TOOLTIP= new TextLabel( "match.is_preview.tooltip");
    public static final TextLabel MATCH_IS_PREVIEW_REMOTE_TOOLTIP= new TextLabel( "match.is_preview_remote.tooltip");
    public static final TextLabel MATCH_IS_PREVIEW_REMOTE_MELCO_TOOLTIP= new TextLabel( "match.is_preview_remote_melco.tooltip");

    public static final TextLabel MATCH_PREFERRED_RELEASE_DATE= new TextLabel( "match.preferred_release_date");
    public static final TextLabel MATCH_PREFERRED_RELEASE_DATE_TOOLTIP= new TextLabel("match.preferred_release_date.tooltip");
    /**
     * The option keys here and below are numbered from 0 or 1 within their group. Each group's
     * entries are separate keys with nothing in this class linking them. Adding an option means
     * adding both the constant and its bundle entry.
     */
    public static final TextLabel MATCH_FORMAT_YEAR_OPTION0= new TextLabel( "match.format_year_option0");
    public static final TextLabel MATCH_FORMAT_YEAR_OPTION1= new TextLabel( "match.format_year_option1");
    public static final TextLabel MATCH_FORMAT_YEAR_OPTION2= new TextLabel( "match.format_year_option2");

    public static final TextLabel MATCH_ADD_TYPES_TO_TITLE= new TextLabel( "match.add_non_album_release_types_to_title");
    public static final TextLabel MATCH_ADD_TYPES_TO_TITLE_TOOLTIP= new TextLabel( "match.add_non_album_release_types_to_title.tooltip");
    public static final TextLabel MATCH_ADD_AUDIOFORMAT_TO_TITLE= new TextLabel( "match.add_audioformat_to_title");
    public static final TextLabel MATCH_ADD_AUDIOFORMAT_TO_TITLE_TOOLTIP= new TextLabel( "match.add_audioformat_to_title.tooltip");
    public static final TextLabel MATCH_ADD_HD_TO_TITLE= new TextLabel( "match.add_hd_to_title");
    public static final TextLabel MATCH_ADD_HD_TO_TITLE_TOOLTIP= new TextLabel( "match.add_hd_to_title.tooltip");
    public static final TextLabel MATCH_USE_ARTIST_NAME= new TextLabel( "match.use_artist");
    public static final TextLabel MATCH_USE_RECORDING_ARTIST = new TextLabel( "match.use_recording_artist");
    public static final TextLabel MATCH_COMPLETE_ARTIST_METADATA= new TextLabel( "match.complete_artist_metadata");
    public static final TextLabel MATCH_COMPLETE_ARTIST_METADATA_TOOLTIP = new TextLabel( "match.complete_artist_metadata.tooltip");
    public static final TextLabel MATCH_USE_RECORDING_ARTIST_TOOLTIP = new TextLabel( "match.use_recording_artist.tooltip");
    public static final TextLabel MATCH_USE_RECORDING_NAME = new TextLabel( "match.use_recording_title");
    public static final TextLabel MATCH_USE_RECORDING_NAME_TOOLTIP = new TextLabel( "match.use_recording_title.tooltip");
    public static final TextLabel MATCH_USE_RELEASE_NAME = new TextLabel( "match.use_release_title");
    public static final TextLabel MATCH_USE_RELEASE_NAME_TOOLTIP = new TextLabel( "match.use_release_title.tooltip");
    public static final TextLabel MATCH_USE_ARTIST_NAME_TOOLTIP= new TextLabel( "match.use_artist.tooltip");
    public static final TextLabel MATCH_MEDIUM_IN_TITLE= new TextLabel( "match.medium_in_title");
    public static final TextLabel MATCH_MEDIUM_IN_TITLE_TOOLTIP= new TextLabel( "match.medium_in_title.tooltip");
    /**
     * These three constants share the "match.medium_in_title" key family with
     * MATCH_MEDIUM_IN_TITLE. They differ only in the trailing _0, _1 and _2.
     */
    public static final TextLabel NEVER_ADD_DISCNO = new TextLabel( "match.medium_in_title_0");
    public static final TextLabel ADD_IF_DISC_TITLE = new TextLabel( "match.medium_in_title_1");
    public static final TextLabel ALWAYS_ADD_DISC = new TextLabel( "match.medium_in_title_2");
    public static final TextLabel FEATURED_ARTISTS = new TextLabel( "match.featured_artists.title");
    public static final TextLabel FEATURED_ARTISTS_TOOLTIP = new TextLabel( "match.featured_artists.tooltip");
    public static final TextLabel FEATURED_ARTISTS_OPTION0 = new TextLabel( "match.featured_artists.option0");
    public static final TextLabel FEATURED_ARTISTS_OPTION1 = new TextLabel( "match.featured_artists.option1");
    public static final TextLabel FEATURED_ARTISTS_OPTION2 = new TextLabel( "match.featured_artists.option2");
    public static final TextLabel FEATURED_ALBUM_ARTISTS = new TextLabel( "match.featured_album_artists.title");
    public static final TextLabel FEATURED_ALBUM_ARTISTS_TOOLTIP = new TextLabel( "match.featured_album_artists.tooltip");
    public static final TextLabel FEATURED_ALBUM_ARTISTS_OPTION0 = new TextLabel( "match.featured_album_artists.option0");
    public static final TextLabel FEATURED_ALBUM_ARTISTS_OPTION1 = new TextLabel( "match.featured_album_artists.option1");

    public static final TextLabel SEARCH_MUSICBRAINZ_EVEN_IF_HAVE_UNIQUE_LABEL = new TextLabel( "musicbrainz.search_if_have_unique_id_label");
    public static final TextLabel SEARCH_MUSICBRAINZ_EVEN_IF_HAVE_UNIQUE_LABEL_TOOLTIP = new TextLabel( "musicbrainz.search_if_have_unique_id_label.tooltip");

    /**
     * Four separate keys, one per numbered part. Callers fetch each part on its own.
     */
    public static final TextLabel SONG_ALREADY_MATCHED_1 = new TextLabel( "musicbrainz.already_matched.1");
    public static final TextLabel SONG_ALREADY_MATCHED_2 = new TextLabel( "musicbrainz.already_matched.2");
    public static final TextLabel SONG_ALREADY_MATCHED_3 = new TextLabel( "musicbrainz.already_matched.3");
    public static final TextLabel SONG_ALREADY_MATCHED_4 = new TextLabel( "musicbrainz.already_matched.4");

    public static final TextLabel SEARCH_DISCOGS_RELEASES_LABEL = new TextLabel( "discogs.search_discogs_label");
    public static final TextLabel SEARCH_DISCOGS_RELEASES_LABEL_TOOLTIP = new TextLabel( "discogs.search_discogs_label.tooltip");

    public static final TextLabel PARSE_AMG_LABEL = new TextLabel( "amg.parse_label");
    public static final TextLabel PARSE_AMG_LABEL_MELCOLITE = new TextLabel( "amg.parse_label_melcolite");
    public static final TextLabel PARSE_AMG_LABEL_TOOLTIP= new TextLabel( "amg.parse_label.tooltip");
    public static final TextLabel PARSE_AMG_NAME = new TextLabel( "amg.name");


    public static final TextLabel FILTER_COVERART_TITLE = new TextLabel( "filter.coverart.title");
    public static final TextLabel FILTER_COVERART_OPTION1 = new TextLabel( "filter.coverart.1");
    public static final TextLabel FILTER_COVERART_OPTION2 = new TextLabel( "filter.coverart.2");
    public static final TextLabel FILTER_COVERART_OPTION3 = new TextLabel( "filter.coverart.3");

    public static final TextLabel FILTER_ALBUMMATCH_TITLE = new TextLabel( "filter.albummatch.title");
    public static final TextLabel FILTER_ALBUMMATCH_OPTION1 = new TextLabel( "filter.albummatch.1");
    public static final TextLabel FILTER_ALBUMMATCH_OPTION2 = new TextLabel( "filter.albummatch.2");
    public static final TextLabel FILTER_ALBUMMATCH_OPTION3 = new TextLabel( "filter.albummatch.3");
    public static final TextLabel FILTER_ALBUMMATCH_OPTION4 = new TextLabel( "filter.albummatch.4");
    public static final TextLabel FILTER_ALBUMMATCH_OPTION5 = new TextLabel( "filter.albummatch.5");

    public static final TextLabel FILTER_UPDATED_TITLE = new TextLabel( "filter.updated.title");
    public static final TextLabel FILTER_UPDATED_OPTION1 = new TextLabel( "filter.updated.1");
    public static final TextLabel FILTER_UPDATED_OPTION2 = new TextLabel( "filter.updated.2");
    public static final TextLabel FILTER_UPDATED_OPTION3 = new TextLabel( "filter.updated.3");

    public static final TextLabel FILTER_ARTISTARTWORK_TITLE = new TextLabel( "filter.artistartwork.title");
    public static final TextLabel FILTER_ARTISTARTWORK_OPTION1 = new TextLabel( "filter.artistartwork.1");
    public static final TextLabel FILTER_ARTISTARTWORK_OPTION2 = new TextLabel( "filter.artistartwork.2");
    public static final TextLabel FILTER_ARTISTARTWORK_OPTION3 = new TextLabel( "filter.artistartwork.3");

    public static final TextLabel FILTER_COMPOSERARTWORK_TITLE = new TextLabel( "filter.composerartwork.title");
    public static final TextLabel FILTER_COMPOSERARTWORK_OPTION1 = new TextLabel( "filter.composerartwork.1");
    public static final TextLabel FILTER_COMPOSERARTWORK_OPTION2 = new TextLabel( "filter.composerartwork.2");
    public static final TextLabel FILTER_COMPOSERARTWORK_OPTION3 = new TextLabel( "filter.composerartwork.3");

    public static final TextLabel DISCOGS_USE_LINK_LABEL = new TextLabel( "discogs.use_link_label");
    public static final TextLabel DISCOGS_USE_LINK_LABEL_TOOLTIP= new TextLabel( "discogs.use_link_label.tooltip");
    public static final TextLabel DISCOGS_AUTHORIZATION_LABEL= new TextLabel( "discogs.authorization_key_label");

    public static final TextLabel RENAME_FOLDER_FROM_TAGS_DIR_SEPERATOR= new TextLabel( "renamedirectory.renamemask.dirseperator" );


    public static final TextLabel MENU_ADMIN= new TextLabel( "menusettings.admin");
    //Admin
    public static final TextLabel ADMIN_SELECT_TASK = new TextLabel( "admin.select_task");

    //Audio Tag ColumnLabels
    public static final TextLabel AUDIOTAGNAME_RECNO = new TextLabel( "audiotagname.recno");
    /**
     * Column header keys use a three-digit, zero-padded number from c000 through c089. The field
     * name does not always carry that number: AUDIOTAGNAME_SONGNO is c000 and ID3TAGNAME_C5 is
     * c005. Look up the key string, not the field name, when matching a constant to its bundle
     * entry.
     */
    public static final TextLabel AUDIOTAGNAME_SONGNO = new TextLabel( "id3tagname.c000");
    public static final TextLabel AUDIOTAGNAME_STATUS = new TextLabel( "id3tagname.c001");
    public static final TextLabel AUDIOTAGNAME_VERSION = new TextLabel( "id3tagname.c002");
    public static final TextLabel BASEFOLDER = new TextLabel( "id3tagname.c003");
    public static final TextLabel SUBFOLDER = new TextLabel( "id3tagname.c004");
    public static final TextLabel ID3TAGNAME_C5 = new TextLabel( "id3tagname.c005");
    public static final TextLabel AUDIOTAGNAME_ARTIST = new TextLabel( "id3tagname.c006");
    public static final TextLabel AUDIOTAGNAME_ALBUM = new TextLabel( "id3tagname.c007");
    public static final TextLabel AUDIOTAGNAME_TITLE = new TextLabel( "id3tagname.c008");
    public static final TextLabel AUDIOTAGNAME_TRACK_NO = new TextLabel( "id3tagname.c009");
    public static final TextLabel AUDIOTAGNAME_GENRE = new TextLabel( "id3tagname.c010");
    public static final TextLabel AUDIOTAGNAME_YEAR = new TextLabel( "id3tagname.c011");
    public static final TextLabel AUDIOTAGNAME_COMMENT = new TextLabel( "id3tagname.c012");
    public static final TextLabel AUDIOTAGNAME_USER_DEFINED_URL = new TextLabel( "id3tagname.c013");
    public static final TextLabel AUDIOTAGNAME_COMPOSER = new TextLabel( "id3tagname.c014");
    public static final TextLabel AUDIOTAGNAME_COPYRIGHT = new TextLabel( "id3tagname.c015");
    public static final TextLabel AUDIOTAGNAME_ENCODEBY = new TextLabel( "id3tagname.c016");
    public static final TextLabel AUDIOTAGNAME_ORIGINAL_ARTIST = new TextLabel( "id3tagname.c017");
    public static final TextLabel AUDIOTAGNAME_UNIQUE_FILE_ID = new TextLabel( "id3tagname.c018");
    public static final TextLabel AUDIOTAGNAME_BPM = new TextLabel( "id3tagname.c019");
    public static final TextLabel AUDIOTAGNAME_ENCODE_YEAR = new TextLabel( "id3tagname.c020");
    public static final TextLabel AUDIOTAGNAME_PLAYLIST_DELAY = new TextLabel( "id3tagname.c021");
    public static final TextLabel AUDIOTAGNAME_ORIGINAL_YEAR = new TextLabel( "id3tagname.c022");
    public static final TextLabel ID3TAGNAME_C23 = new TextLabel( "id3tagname.c023");
    public static final TextLabel ID3TAGNAME_C24 = new TextLabel( "id3tagname.c024");
    public static final TextLabel AUDIOTAGNAME_LYRICIST = new TextLabel( "id3tagname.c025");
    public static final TextLabel ID3TAGNAME_C26 = new TextLabel( "id3tagname.c026");
    public static final TextLabel ID3TAGNAME_C27 = new TextLabel( "id3tagname.c027");
    public static final TextLabel AUDIOTAGNAME_GROUPING = new TextLabel( "id3tagname.c028");
    public static final TextLabel AUDIOTAGNAME_SUBTITLE = new TextLabel( "id3tagname.c029");
    public static final TextLabel AUDIOTAGNAME_KEY = new TextLabel( "id3tagname.c030");
    public static final TextLabel AUDIOTAGNAME_LANGUAGE = new TextLabel( "id3tagname.c031");
    public static final TextLabel ID3TAGNAME_C32 = new TextLabel( "id3tagname.c032");
    public static final TextLabel ID3TAGNAME_C33 = new TextLabel( "id3tagname.c033");
    public static final TextLabel ID3TAGNAME_MEDIA = new TextLabel( "id3tagname.c034");
    public static final TextLabel AUDIOTAGNAME_AMBIENCE = new TextLabel( "id3tagname.c035");
    public static final TextLabel AUDIOTAGNAME_ORIGINAL_ALBUM = new TextLabel( "id3tagname.c036");
    public static final TextLabel ID3TAGNAME_ORIGINAL_FILENAME = new TextLabel( "id3tagname.c037");
    public static final TextLabel AUDIOTAGNAME_ORIGINAL_LYRICST = new TextLabel( "id3tagname.c038");
    public static final TextLabel ID3TAGNAME_C39 = new TextLabel( "id3tagname.c039");
    public static final TextLabel ID3TAGNAME_ALBUM_ARTIST = new TextLabel( "id3tagname.c040");
    public static final TextLabel AUDIOTAGNAME_CONDUCTOR = new TextLabel( "id3tagname.c041");
    public static final TextLabel AUDIOTAGNAME_REMIXER = new TextLabel( "id3tagname.c042");
    public static final TextLabel AUDIOTAGNAME_DISCNO = new TextLabel( "id3tagname.c043");
    public static final TextLabel ID3TAGNAME_C44 = new TextLabel( "id3tagname.c044");
    public static final TextLabel AUDIOTAGNAME_RECORD_LABEL = new TextLabel( "id3tagname.c045");

    /**
     * These headers use the "audiotagname." prefix rather than a numbered key. Adding one needs no
     * number to be reserved in the c0xx sequence.
     */
    public static final TextLabel AUDIOTAGNAME_RECORDING_START_DATE = new TextLabel( "audiotagname.recording_start_date");
    public static final TextLabel AUDIOTAGNAME_RECORDING_END_DATE = new TextLabel( "audiotagname.recording_end_date");
    public static final TextLabel AUDIOTAGNAME_RECORDING_LOCATION = new TextLabel( "audiotagname.recording_location");
    public static final TextLabel AUDIOTAGNAME_ROON_ALBUM_TAG = new TextLabel( "audiotagname.roon_album_tag");
    public static final TextLabel AUDIOTAGNAME_ROON_TRACK_TAG = new TextLabel( "audiotagname.roon_track_tag");


    /**
     * The numbered sequence resumes at c046 after the named entries above.
     */
    public static final TextLabel ID3TAGNAME_C46 = new TextLabel( "id3tagname.c046");
    public static final TextLabel ID3TAGNAME_C47 = new TextLabel( "id3tagname.c047");
    public static final TextLabel AUDIOTAGNAME_SORT_ALBUM = new TextLabel( "id3tagname.c048");
    public static final TextLabel AUDIOTAGNAME_SORT_ARTIST = new TextLabel( "id3tagname.c049");
    public static final TextLabel ID3TAGNAME_TITLE_SORT = new TextLabel( "id3tagname.c050");
    public static final TextLabel AUDIOTAGNAME_ISRC = new TextLabel( "id3tagname.c051");
    public static final TextLabel ID3TAGNAME_C52 = new TextLabel( "id3tagname.c052");
    public static final TextLabel AUDIOTAGNAME_DISC_SUBTITLE = new TextLabel("id3tagname.c053");
    public static final TextLabel ID3TAGNAME_C54 = new TextLabel( "id3tagname.c054");
    public static final TextLabel ID3TAGNAME_C55 = new TextLabel( "id3tagname.c055");
    public static final TextLabel AUDIOTACNAME_COVERART = new TextLabel( "id3tagname.c056");
    public static final TextLabel ID3TAGNAME_C57 = new TextLabel( "id3tagname.c057");
    public static final TextLabel ID3TAGNAME_C58 = new TextLabel( "id3tagname.c058");
    public static final TextLabel ID3TAGNAME_C59 = new TextLabel( "id3tagname.c059");
    public static final TextLabel ID3TAGNAME_C60 = new TextLabel( "id3tagname.c060");
    public static final TextLabel ID3TAGNAME_C61 = new TextLabel( "id3tagname.c061");
    public static final TextLabel ID3TAGNAME_C62 = new TextLabel( "id3tagname.c062");
    public static final TextLabel ID3TAGNAME_C63 = new TextLabel( "id3tagname.c063");
    public static final TextLabel ID3TAGNAME_C64 = new TextLabel( "id3tagname.c064");
    public static final TextLabel ID3TAGNAME_C65 = new TextLabel( "id3tagname.c065");
    public static final TextLabel ID3TAGNAME_C66 = new TextLabel( "id3tagname.c066");
    public static final TextLabel ID3TAGNAME_C67 = new TextLabel( "id3tagname.c067");
    public static final TextLabel ID3TAGNAME_C68 = new TextLabel( "id3tagname.c068");
    public static final TextLabel ID3TAGNAME_C69 = new TextLabel( "id3tagname.c069");
    public static final TextLabel ID3TAGNAME_C70 = new TextLabel( "id3tagname.c070");
    public static final TextLabel ID3TAGNAME_C71 = new TextLabel( "id3tagname.c071");
    public static final TextLabel ID3TAGNAME_C72 = new TextLabel( "id3tagname.c072");
    public static final TextLabel ID3TAGNAME_C73 = new TextLabel( "id3tagname.c073");
    public static final TextLabel ID3TAGNAME_C74 = new TextLabel( "id3tagname.c074");
    public static final TextLabel ID3TAGNAME_C75 = new TextLabel( "id3tagname.c075");
    public static final TextLabel ID3TAGNAME_C76 = new TextLabel( "id3tagname.c076");
    public static final TextLabel ID3TAGNAME_C77 = new TextLabel( "id3tagname.c077");
    public static final TextLabel ID3TAGNAME_C78 = new TextLabel( "id3tagname.c078");
    public static final TextLabel ID3TAGNAME_C79 = new TextLabel( "id3tagname.c079");
    public static final TextLabel AUDIOTAGNAME_LYRICS = new TextLabel( "id3tagname.c080");
    public static final TextLabel ID3TAGNAME_C81 = new TextLabel( "id3tagname.c081");
    public static final TextLabel ID3TAGNAME_C82 = new TextLabel( "id3tagname.c082");
    public static final TextLabel ID3TAGNAME_C83 = new TextLabel( "id3tagname.c083");
    public static final TextLabel ID3TAGNAME_C84 = new TextLabel( "id3tagname.c084");
    public static final TextLabel ID3TAGNAME_C85 = new TextLabel( "id3tagname.c085");
    public static final TextLabel ID3TAGNAME_C86 = new TextLabel( "id3tagname.c086");
    public static final TextLabel ID3TAGNAME_C87 = new TextLabel( "id3tagname.c087");
    public static final TextLabel ID3TAGNAME_C88 = new TextLabel( "id3tagname.c088");

    /**
     * The last numbered key. A new numbered header would take the next unused number and a
     * matching bundle entry.
     */
    public static final TextLabel AUDIOTAGNAME_IS_COMPILATION= new TextLabel( "id3tagname.c089");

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
