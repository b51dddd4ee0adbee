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

}
