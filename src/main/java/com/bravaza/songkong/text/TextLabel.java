/*
 * Maps user-facing text to keys in a resource bundle and reads that text when asked. Each label is
 * a public static final instance built through the private constructor, which stores the key and
 * does nothing else, so the bundle is not touched until a getter runs. getMsg returns the stored
 * entry, getMsg(Object...) passes it through MessageFormat to fill numbered placeholders, and
 * getMsgForPlatform tries a key with a macOS or Unix suffix before falling back to the plain key.
 * Labels share no state apart from the bundle that getRb() hands back on each call.
 */
package com.bravaza.songkong.text;

import com.bravaza.songkong.util.Platform;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * Final and given only a private constructor, so the constants declared here are the only
 * instances created, and other code picks a piece of text by naming a constant rather than by
 * passing a key string. equals and hashCode are not overridden, so two labels are equal only when
 * they are the same constant, and a map keyed by labels works by identity.
 */
public final class TextLabel
{
    /**
     * Joined to the plain key with no separator on Linux/Unix, so a label keyed "button.ok" is
     * looked up as "button.ok_unix". The bundle needs such an entry only where the text must
     * differ on that platform; without it getMsgForPlatform falls back to the plain key.
     */
    private static final String LINUX_MESSAGE_VARIANT = "_unix";
    /**
     * The macOS counterpart: "menusettings.exit" becomes "menusettings.exit_osx", which is exactly
     * the key MENU_EXIT_OSX holds, so on macOS MENU_EXIT.getMsgForPlatform() and
     * MENU_EXIT_OSX.getMsg() read one and the same entry.
     */
    private static final String OSX_MESSAGE_VARIANT = "_osx";


    /**
     * The bundle key this label reads, set once by the constructor and not reassigned anywhere in
     * this class. Keys are dot-separated with the family first and any refinement after, as in
     * "menusettings.watch_folder" and its tooltip "menusettings.watch_folder.tooltip".
     */
    private String messageId;

    /**
     * Records the key without looking it up or checking it, so a key with no bundle entry compiles
     * and initializes without complaint and fails only when a getter first runs. Because nothing
     * here touches the bundle, initializing the class and its many constants does not need the
     * bundle to be loaded yet.
     */
    private TextLabel( String messageId)
    {
        this.messageId = messageId;
    }

    /**
     * Returns the text for the plain key exactly as stored: no platform suffix and no placeholder
     * substitution, so an entry such as "{0} files" comes back with the braces intact. The lookup
     * is not wrapped in a try, so the MissingResourceException that getMsgForPlatform catches for
     * variant keys reaches the caller from here.
     */
    public String getMsg()
    {
        // The bundle is fetched on every call instead of being kept in a field, so this class
        // caches no text; the result depends on whichever bundle getRb() returns at the moment of
        // the call.
        return SongKongResourceBundle.getRb().getString( messageId);
    }

    /**
     * Picks a platform-specific entry when one exists and the plain entry otherwise. On macOS the
     * key gets the "_osx" suffix, on Linux/Unix "_unix", and any other platform reads the plain
     * key directly; if the chosen lookup throws MissingResourceException the plain key is read
     * instead. No placeholder substitution is done here, so a variant entry holding {0} is
     * returned with the braces.
     */
    public String getMsgForPlatform()
    {
        // Not initialized here: the macOS, Unix and default branches and the catch block each
        // assign it before the return, which is what satisfies Java's definite-assignment check.
        String msg;
        // One try covers all three branches, so the catch also handles a failure in the default
        // branch; in that case it repeats the same plain-key lookup, which throws again and leaves
        // the method through that exception.
        try {
            // Only macOS and Linux/Unix have variant keys. Any other platform reads the base key
            // directly.
            switch (Platform.getPlatform()) {
            //macOS
            case Platform.OS_MACOS:
                // Worked case: MENU_EXIT on macOS asks for "menusettings.exit_osx". If the bundle
                // holds it, that text is the result; if not, the lookup throws, control jumps to
                // the catch, and the text for "menusettings.exit" is returned instead.
                msg = SongKongResourceBundle.getRb().getString(messageId + OSX_MESSAGE_VARIANT);
                // Without this break control would fall through into the Unix case and overwrite
                // msg with the "_unix" lookup, which would throw when that entry is absent and end
                // in the plain-key fallback even though the macOS text had been found.
                break;

            //Linux/Unix
            case Platform.OS_UNIX:
                // Same pattern with the "_unix" suffix; a label keyed "button.ok" is looked up
                // here as "button.ok_unix".
                msg = SongKongResourceBundle.getRb().getString(messageId + LINUX_MESSAGE_VARIANT);
                // Keeps the Unix text from being replaced by the plain-key lookup in the default
                // branch that follows.
                break;

            // Platforms that match neither case land here and get the same text getMsg() would
            // return; no variant key is tried for them.
            default:
                msg = SongKongResourceBundle.getRb().getString(messageId);
                break;
            }
        }
        //If variant does not exist use standard label
        catch(MissingResourceException mre)
        {
            // Reached when the variant key is absent or, from the default branch, when the plain
            // key itself is absent. This lookup sits outside any try, so if the plain key is
            // missing too the exception propagates to the caller; the method has no further
            // fallback and does not return null for a missing key.
            msg = SongKongResourceBundle.getRb().getString( messageId);
        }
        return msg;
    }

    /**
     * Fills numbered placeholders in the plain-key text using MessageFormat with the JVM's default
     * locale. If the entry reads "Deleted {0} of {1} files", getMsg(3, 12) returns "Deleted 3 of
     * 12 files", and a numeric argument of 1234 appears with locale grouping, as "1,234" in an
     * English locale. A placeholder with no matching argument stays as literal text, so getMsg(3)
     * yields "Deleted 3 of {1} files", and surplus arguments are ignored.
     */
    public String getMsg( Object... args )
    {
        // MessageFormat treats a single quote as the start of quoted text, so an entry read
        // through this method needs '' for each literal apostrophe, and the same entry read
        // through getMsg() shows both quote marks. A call with no arguments binds to the
        // no-argument getMsg() rather than to this varargs form, because Java prefers the
        // non-varargs overload, so formatting happens only when arguments are supplied.
        return MessageFormat.format( getMsg(), args);
    }

    /**
     * Each constant binds one bundle key. Only the key string decides which entry is read:
     * renaming a constant changes nothing at run time, while editing a key points the label at
     * another entry and fails at lookup if that entry does not exist. In this first run each
     * tooltip key is its label's key with ".tooltip" appended.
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

    /**
     * Preview keys under the match prefix: one label and three tooltips. Only
     * MATCH_IS_PREVIEW_TOOLTIP is the label key plus ".tooltip"; the other two have stems of their
     * own before ".tooltip", so a caller must choose the exact tooltip constant it wants.
     */
    public static final TextLabel MATCH_IS_PREVIEW= new TextLabel( "match.is_preview");
    public static final TextLabel MATCH_IS_PREVIEW_TOOLTIP= new TextLabel( "match.is_preview.tooltip");
    public static final TextLabel MATCH_IS_PREVIEW_REMOTE_TOOLTIP= new TextLabel( "match.is_preview_remote.tooltip");
    public static final TextLabel MATCH_IS_PREVIEW_REMOTE_MELCO_TOOLTIP= new TextLabel( "match.is_preview_remote_melco.tooltip");

    /**
     * The tooltip key is this key with ".tooltip" appended; the year-format option keys that
     * follow use option0 to option2 instead.
     */
    public static final TextLabel MATCH_PREFERRED_RELEASE_DATE= new TextLabel( "match.preferred_release_date");
    public static final TextLabel MATCH_PREFERRED_RELEASE_DATE_TOOLTIP= new TextLabel("match.preferred_release_date.tooltip");
    /**
     * Options keyed option0, option1 and option2, with the number in the key matching the one in
     * the constant name. Nothing in this class links that number to a position in any list; it
     * only selects the entry.
     */
    public static final TextLabel MATCH_FORMAT_YEAR_OPTION0= new TextLabel( "match.format_year_option0");
    public static final TextLabel MATCH_FORMAT_YEAR_OPTION1= new TextLabel( "match.format_year_option1");
    public static final TextLabel MATCH_FORMAT_YEAR_OPTION2= new TextLabel( "match.format_year_option2");

    /**
     * Title-related switches, each paired with a tooltip whose key adds ".tooltip" to the switch's
     * key, for example "match.add_hd_to_title" and "match.add_hd_to_title.tooltip".
     */
    public static final TextLabel MATCH_ADD_TYPES_TO_TITLE= new TextLabel( "match.add_non_album_release_types_to_title");
    public static final TextLabel MATCH_ADD_TYPES_TO_TITLE_TOOLTIP= new TextLabel( "match.add_non_album_release_types_to_title.tooltip");
    public static final TextLabel MATCH_ADD_AUDIOFORMAT_TO_TITLE= new TextLabel( "match.add_audioformat_to_title");
    public static final TextLabel MATCH_ADD_AUDIOFORMAT_TO_TITLE_TOOLTIP= new TextLabel( "match.add_audioformat_to_title.tooltip");
    public static final TextLabel MATCH_ADD_HD_TO_TITLE= new TextLabel( "match.add_hd_to_title");
    public static final TextLabel MATCH_ADD_HD_TO_TITLE_TOOLTIP= new TextLabel( "match.add_hd_to_title.tooltip");
    /**
     * MATCH_USE_ARTIST_NAME reads "match.use_artist", not a key containing "name"; its tooltip
     * constant is declared several lines further down.
     */
    public static final TextLabel MATCH_USE_ARTIST_NAME= new TextLabel( "match.use_artist");
    public static final TextLabel MATCH_USE_RECORDING_ARTIST = new TextLabel( "match.use_recording_artist");
    public static final TextLabel MATCH_COMPLETE_ARTIST_METADATA= new TextLabel( "match.complete_artist_metadata");
    public static final TextLabel MATCH_COMPLETE_ARTIST_METADATA_TOOLTIP = new TextLabel( "match.complete_artist_metadata.tooltip");
    public static final TextLabel MATCH_USE_RECORDING_ARTIST_TOOLTIP = new TextLabel( "match.use_recording_artist.tooltip");
    public static final TextLabel MATCH_USE_RECORDING_NAME = new TextLabel( "match.use_recording_title");
    public static final TextLabel MATCH_USE_RECORDING_NAME_TOOLTIP = new TextLabel( "match.use_recording_title.tooltip");
    public static final TextLabel MATCH_USE_RELEASE_NAME = new TextLabel( "match.use_release_title");
    public static final TextLabel MATCH_USE_RELEASE_NAME_TOOLTIP = new TextLabel( "match.use_release_title.tooltip");
    /**
     * Declared well away from MATCH_USE_ARTIST_NAME. Declaration order among these constants has
     * no effect, since the constructor only stores a string, so they can be regrouped without
     * changing any lookup.
     */
    public static final TextLabel MATCH_USE_ARTIST_NAME_TOOLTIP= new TextLabel( "match.use_artist.tooltip");
    public static final TextLabel MATCH_MEDIUM_IN_TITLE= new TextLabel( "match.medium_in_title");
    public static final TextLabel MATCH_MEDIUM_IN_TITLE_TOOLTIP= new TextLabel( "match.medium_in_title.tooltip");
    /**
     * These three reuse MATCH_MEDIUM_IN_TITLE's key with _0, _1 and _2 appended, although their
     * constant names carry no number; the key, not the name, is what ties them together.
     */
    public static final TextLabel NEVER_ADD_DISCNO = new TextLabel( "match.medium_in_title_0");
    public static final TextLabel ADD_IF_DISC_TITLE = new TextLabel( "match.medium_in_title_1");
    public static final TextLabel ALWAYS_ADD_DISC = new TextLabel( "match.medium_in_title_2");
    /**
     * Featured-artist labels follow a title, tooltip and numbered-options shape; the options run
     * option0 to option2 here and option0 to option1 in the album-artist set below. The title key
     * ends in ".title" while the tooltip key is "match.featured_artists.tooltip", not the title
     * key plus ".tooltip".
     */
    public static final TextLabel FEATURED_ARTISTS = new TextLabel( "match.featured_artists.title");
    public static final TextLabel FEATURED_ARTISTS_TOOLTIP = new TextLabel( "match.featured_artists.tooltip");
    public static final TextLabel FEATURED_ARTISTS_OPTION0 = new TextLabel( "match.featured_artists.option0");
    public static final TextLabel FEATURED_ARTISTS_OPTION1 = new TextLabel( "match.featured_artists.option1");
    public static final TextLabel FEATURED_ARTISTS_OPTION2 = new TextLabel( "match.featured_artists.option2");
    /**
     * Album-artist set keyed "match.featured_album_artists.title", with two options, option0 and
     * option1.
     */
    public static final TextLabel FEATURED_ALBUM_ARTISTS = new TextLabel( "match.featured_album_artists.title");
    public static final TextLabel FEATURED_ALBUM_ARTISTS_TOOLTIP = new TextLabel( "match.featured_album_artists.tooltip");
    public static final TextLabel FEATURED_ALBUM_ARTISTS_OPTION0 = new TextLabel( "match.featured_album_artists.option0");
    public static final TextLabel FEATURED_ALBUM_ARTISTS_OPTION1 = new TextLabel( "match.featured_album_artists.option1");

    /**
     * Key and tooltip share the stem ending in "_label", with ".tooltip" added for the second.
     */
    public static final TextLabel SEARCH_MUSICBRAINZ_EVEN_IF_HAVE_UNIQUE_LABEL = new TextLabel( "musicbrainz.search_if_have_unique_id_label");
    public static final TextLabel SEARCH_MUSICBRAINZ_EVEN_IF_HAVE_UNIQUE_LABEL_TOOLTIP = new TextLabel( "musicbrainz.search_if_have_unique_id_label.tooltip");

    /**
     * Four keys that differ only in a trailing .1 to .4. Each is an independent entry read on its
     * own; any joining of the pieces into one message is left to the code that reads them.
     */
    public static final TextLabel SONG_ALREADY_MATCHED_1 = new TextLabel( "musicbrainz.already_matched.1");
    public static final TextLabel SONG_ALREADY_MATCHED_2 = new TextLabel( "musicbrainz.already_matched.2");
    public static final TextLabel SONG_ALREADY_MATCHED_3 = new TextLabel( "musicbrainz.already_matched.3");
    public static final TextLabel SONG_ALREADY_MATCHED_4 = new TextLabel( "musicbrainz.already_matched.4");

    public static final TextLabel SEARCH_DISCOGS_RELEASES_LABEL = new TextLabel( "discogs.search_discogs_label");
    public static final TextLabel SEARCH_DISCOGS_RELEASES_LABEL_TOOLTIP = new TextLabel( "discogs.search_discogs_label.tooltip");

    /**
     * The amg prefix holds a label, a second label under its own key, a tooltip and a name;
     * PARSE_AMG_LABEL_TOOLTIP is built on PARSE_AMG_LABEL's key with ".tooltip" appended.
     */
    public static final TextLabel PARSE_AMG_LABEL = new TextLabel( "amg.parse_label");
    public static final TextLabel PARSE_AMG_LABEL_MELCOLITE = new TextLabel( "amg.parse_label_melcolite");
    public static final TextLabel PARSE_AMG_LABEL_TOOLTIP= new TextLabel( "amg.parse_label.tooltip");
    public static final TextLabel PARSE_AMG_NAME = new TextLabel( "amg.name");


    /**
     * Filter families share one shape: a ".title" key and options keyed ".1", ".2" and so on,
     * matching the OPTIONn suffix of the constant. Here options start at 1, whereas the
     * featured-artist options above start at 0.
     */
    public static final TextLabel FILTER_COVERART_TITLE = new TextLabel( "filter.coverart.title");
    public static final TextLabel FILTER_COVERART_OPTION1 = new TextLabel( "filter.coverart.1");
    public static final TextLabel FILTER_COVERART_OPTION2 = new TextLabel( "filter.coverart.2");
    public static final TextLabel FILTER_COVERART_OPTION3 = new TextLabel( "filter.coverart.3");

    /**
     * The largest filter family, with five options keyed ".1" to ".5"; the updated, artistartwork
     * and composerartwork families below have three each, like coverart.
     */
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

    /**
     * Sole constant under the renamedirectory prefix, with three dot-separated segments, which
     * shows keys may nest deeper than family plus name.
     */
    public static final TextLabel RENAME_FOLDER_FROM_TAGS_DIR_SEPERATOR= new TextLabel( "renamedirectory.renamemask.dirseperator" );


    /**
     * Belongs to the menusettings family although it sits just above the Admin marker; the marker
     * only groups declarations, and lookup goes by the key.
     */
    public static final TextLabel MENU_ADMIN= new TextLabel( "menusettings.admin");
    //Admin
    public static final TextLabel ADMIN_SELECT_TASK = new TextLabel( "admin.select_task");

    //Audio Tag ColumnLabels
    public static final TextLabel AUDIOTAGNAME_RECNO = new TextLabel( "audiotagname.recno");
    /**
     * The id3tagname keys use a three-digit, zero-padded number, running from c000 here to c093
     * further down without a gap. Constant names mix descriptive names and unpadded numbers, and a
     * name's prefix (AUDIOTAGNAME_, ID3TAGNAME_ or none) plays no part in the lookup; only the
     * padded number in the key does.
     */
    public static final TextLabel AUDIOTAGNAME_SONGNO = new TextLabel( "id3tagname.c000");
    public static final TextLabel AUDIOTAGNAME_STATUS = new TextLabel( "id3tagname.c001");
    public static final TextLabel AUDIOTAGNAME_VERSION = new TextLabel( "id3tagname.c002");
    /**
     * Reads c003 under this short name; BASEFOLDER_TOOLTIP lives in the filenameandfolder family,
     * so that tooltip key cannot be derived from this key by adding a suffix.
     * AUDIOTAGNAME_FILEPATH_BASEFOLDER further down reads a separate audiotagname key.
     */
    public static final TextLabel BASEFOLDER = new TextLabel( "id3tagname.c003");
    public static final TextLabel SUBFOLDER = new TextLabel( "id3tagname.c004");
    /**
     * Constants named by number alone map to the key by zero-padding: C5 becomes c005, C23 becomes
     * c023. Writing "id3tagname.c5" would name a different key.
     */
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
    /**
     * Two consecutive number-only constants reading c023 and c024; as with C5, the name carries
     * nothing beyond the key it reads.
     */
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
     * Five audiotagname keys placed between c045 and c046 without being part of that numbering;
     * the numbered run resumes with ID3TAGNAME_C46.
     */
    public static final TextLabel AUDIOTAGNAME_RECORDING_START_DATE = new TextLabel( "audiotagname.recording_start_date");
    public static final TextLabel AUDIOTAGNAME_RECORDING_END_DATE = new TextLabel( "audiotagname.recording_end_date");
    public static final TextLabel AUDIOTAGNAME_RECORDING_LOCATION = new TextLabel( "audiotagname.recording_location");
    public static final TextLabel AUDIOTAGNAME_ROON_ALBUM_TAG = new TextLabel( "audiotagname.roon_album_tag");
    public static final TextLabel AUDIOTAGNAME_ROON_TRACK_TAG = new TextLabel( "audiotagname.roon_track_tag");


    /**
     * The numbered run continues at c046 and, through c088 and the separate declarations after it,
     * reaches c093 with no number skipped.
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
     * c089 sits apart only by a blank line; it continues the same padded sequence.
     */
    public static final TextLabel AUDIOTAGNAME_IS_COMPILATION= new TextLabel( "id3tagname.c089");

    /**
     * Sort-name labels at c090 and c091, addressed purely by number in their keys like the rest of
     * this run.
     */
    public static final TextLabel ID3TAGNAME_SORT_ALBUM_ARTIST = new TextLabel("id3tagname.c090");
    public static final TextLabel AUDIOTAGNAME_COMPOSER_SORT = new TextLabel("id3tagname.c091");

    public static final TextLabel ID3TAGNAME_C92 = new TextLabel("id3tagname.c092");;

    public static final TextLabel ID3TAGNAME_C93 = new TextLabel("id3tagname.c093");

    //All plural nouns used for display
    public static final TextLabel ID3TAGNAME_PLURAL_C0 = new TextLabel("id3tagname.plural.c000");
    /**
     * Plural keys live under "id3tagname.plural." with the same three-digit padding.
     * ID3TAGNAME_PLURAL_C1 reads plural c001, which shares its number with the singular c001 that
     * AUDIOTAGNAME_STATUS reads, but the two are separate bundle entries.
     */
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
     * GENRES reads plural c010, the number AUDIOTAGNAME_GENRE uses in the singular family. The
     * plural numbers declared in this class are c000 through c010 and then c014.
     */
    public static final TextLabel GENRES = new TextLabel("id3tagname.plural.c010");
    public static final TextLabel ID3TAGNAME_PLURAL_C14 = new TextLabel("id3tagname.plural.c014");


    //Other fields where the id's are numbered sequentially
    public static final TextLabel MPEGTAGNAME_C0 = new TextLabel("mpegtagname.c0");
    /**
     * Unlike the id3tagname keys, mpegtagname numbers are not padded: MPEGTAGNAME_C1 reads
     * "mpegtagname.c1" and the run goes c0 to c13. Writing c01 or c001 would name a different key.
     */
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
    /**
     * Audio field labels in the audiotagname family, keyed by descriptive names rather than
     * numbers.
     */
    public static final TextLabel AUDIOTAGNAME_TRACK_LENGTH = new TextLabel("audiotagname.track_length");
    public static final TextLabel AUDIOTAGNAME_MB_RECORDING_TITLE = new TextLabel("audiotagname.musicbrainz_recording_title");
    public static final TextLabel AUDIOTAGNAME_MB_RELEASE_GROUP = new TextLabel("audiotagname.musicbrainz_release_group");
    public static final TextLabel AUDIOTAGNAME_MB_PRIMARY_TYPE = new TextLabel("audiotagname.musicbrainz_primary_type");
    public static final TextLabel AUDIOTAGNAME_MB_SECONDARY_TYPE = new TextLabel("audiotagname.musicbrainz_secondary_type");

    /**
     * Across the album, track and recording runs the word ARTIST or ARTISTS in a constant name
     * matches artist or artists in its key, and the singular and plural forms are separate keys,
     * so picking the wrong constant reads a different entry.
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
     * In the relations runs the names say ARTISTS while the keys use the singular form, for
     * instance relations_artist_id; bundle edits have to follow the key strings, not the names.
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
    /**
     * menusettings keys write tooltips three ways: ".tooltip" appended
     * (database_location.tooltip), "tooltip" joined with no separator (opendirectorytooltip) and
     * "_tooltip" after an underscore (charset_tooltip). Each tooltip constant therefore has to be
     * read for its exact key rather than derived from its label.
     */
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
    public static final TextLabel MENU_SAVE_ARTIST_ARTWORK_TO_FILE = new TextLabel("menusettings.save_albumartist_artwork_to_file");
    public static final TextLabel MENU_SAVE_ARTIST_ARTWORK_TO_FILE_TOOLTIP = new TextLabel("menusettings.save_albumartist_artwork_to_file.tooltip");
    /**
     * Its key equals MENU_EXIT's key plus the macOS suffix. On macOS,
     * MENU_EXIT.getMsgForPlatform() reads this same entry; on other platforms that call reads the
     * Unix variant or plain "menusettings.exit", while this constant's getMsg() still reads the
     * macOS text.
     */
    public static final TextLabel MENU_EXIT_OSX = new TextLabel("menusettings.exit_osx");
    public static final TextLabel MENU_ACTION = new TextLabel("menusettings.action");
    public static final TextLabel MENU_OPENDIRECTORY = new TextLabel("menusettings.opendirectory");
    /**
     * The tooltip key joins "tooltip" to the label's last segment with no separator,
     * "menusettings.opendirectorytooltip", so appending ".tooltip" to MENU_OPENDIRECTORY's key
     * would name a different entry.
     */
    public static final TextLabel MENU_OPENDIRECTORYTOOLTIP = new TextLabel("menusettings.opendirectorytooltip");

    public static final TextLabel MENU_FORMAT = new TextLabel("menusettings.format");
    public static final TextLabel MENU_FORMAT_ARTIST = new TextLabel("menusettings.format_artist");
    public static final TextLabel MENU_FORMAT_ALBUM = new TextLabel("menusettings.format_album");

    public static final TextLabel MENU_CLASSICAL = new TextLabel("menusettings.classical");
    public static final TextLabel MENU_CLASSICAL_ADVANCED = new TextLabel("menusettings.classical_advanced");

    /**
     * A menu constant whose key lies outside the menusettings family, a tab key ending in 0; the
     * MENU_ prefix of the name has no bearing on the lookup.
     */
    public static final TextLabel MENU_MATCH = new TextLabel("musicbrainz.tab0");

    public static final TextLabel MENU_HELP = new TextLabel("menusettings.help");
    public static final TextLabel MENU_HELP_AS_PDF = new TextLabel("menusettings.help_as_pdf");
    public static final TextLabel MENU_HELPABOUT = new TextLabel("menusettings.helpabout");
    /**
     * Database and cache location labels, each followed by a tooltip keyed with ".tooltip".
     */
    public static final TextLabel MENU_SETTINGS_DATABASE_LOCATION = new TextLabel("menusettings.database_location");
    public static final TextLabel MENU_SETTINGS_DATABASE_LOCATION_TOOLTIP = new TextLabel("menusettings.database_location.tooltip");
    public static final TextLabel MENU_SETTINGS_CACHE_LOCATION = new TextLabel("menusettings.cache_location");
    public static final TextLabel MENU_SETTINGS_CACHE_LOCATION_TOOLTIP = new TextLabel("menusettings.cache_location.tooltip");
    public static final TextLabel MENU_CHECK_VERSION = new TextLabel("menusettings.check_version");
    /**
     * Both labels come before both tooltips; since declaration order has no effect, pairing is by
     * key alone: empty_logs with empty_logs.tooltip, delete_reports with delete_reports.tooltip.
     */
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
    public static final TextLabel MENU_NAIM_IMPORT = new TextLabel("menusettings.naim_import_metadata");

    public static final TextLabel MENU_EMPTY_CACHE = new TextLabel("menusettings.empty_cache");
    public static final TextLabel MENU_EMPTY_DB = new TextLabel("menusettings.empty_database");

    public static final TextLabel MENU_UNDO_CHANGES = new TextLabel("menusettings.undo_changes");
    public static final TextLabel MENU_EDIT_SONGS = new TextLabel("menusettings.edit_songs");
    public static final TextLabel ALLOW_ROLE_ATTRIBUTES = new TextLabel("menusettings.allow_role_attributes");
    public static final TextLabel ALLOW_ROLE_ATTRIBUTES_TOOLTIP = new TextLabel("menusettings.allow_role_attributes.tooltip");

    /**
     * Charset keys use the "_tooltip" form: "menusettings.charset" pairs with
     * "menusettings.charset_tooltip", and the two override labels likewise add "_tooltip".
     */
    public static final TextLabel MENU_FIX_ENCODING_CHARSET = new TextLabel("menusettings.charset");
    public static final TextLabel MENU_FIX_ENCODING_CHARSET_TOOLTIP = new TextLabel("menusettings.charset_tooltip");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_INFO = new TextLabel("menusettings.override_charset_info");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_INFO_TOOLTIP = new TextLabel("menusettings.override_charset_info_tooltip");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_ID3 = new TextLabel("menusettings.override_charset_id3");
    public static final TextLabel MENU_FIX_ENCODING_OVERRIDE_ID3_TOOLTIP = new TextLabel("menusettings.override_charset_id3_tooltip");
    public static final TextLabel MENU_MATCH_ALBUM = new TextLabel("menusettings.match_album");


    /**
     * Tooltip for MENU_EDIT_SONGS declared apart from it, keyed with ".tooltip" on
     * "menusettings.edit_songs".
     */
    public static final TextLabel MENU_EDIT_SONGS_TOOLTIP = new TextLabel("menusettings.edit_songs.tooltip");
    public static final TextLabel MENU_DELETE_DUPLICATE_SONGS = new TextLabel("menusettings.delete_duplicate_songs");

    public static final TextLabel MENU_MODIFY_ARTWORK = new TextLabel("menusettings.modify_artwork");
    public static final TextLabel MENU_MODIFY_GENRES = new TextLabel("menusettings.modify_genres");
    public static final TextLabel MENU_MODIFY_ACOUSTIC_ATTRIBUTES = new TextLabel("menusettings.modify_acoustic_attributes");
    public static final TextLabel MENU_MODIFY_ACOUSTIC_ATTRIBUTES_TOOLTIP = new TextLabel("menusettings.modify_acoustic_attributes.tooltip");

    public static final TextLabel MENU_MODIFY_ARTWORK_TOOLTIP = new TextLabel("menusettings.modify_artwork.tooltip");
    public static final TextLabel MENU_MODIFY_GENRES_TOOLTIP = new TextLabel("menusettings.modify_genres.tooltip");
    public static final TextLabel MENU_MATCH_SONGS_IN_FOLDER = new TextLabel("menusettings.match_all_songs_in_folder");
    public static final TextLabel MENU_MATCH_SONGS_IN_FOLDER_TOOLTIP = new TextLabel("menusettings.match_all_songs_in_folder.tooltip");

    public static final TextLabel MENU_MATCH_ALL_SONGS_TO_RELEASE = new TextLabel("menusettings.match_all_songs_in_release");
    public static final TextLabel MENU_MATCH_ALL_SONGS_TO_RELEASE_TOOLTIP = new TextLabel("menusettings.match_all_songs_in_release.tooltip");

    public static final TextLabel MENU_SAVES_ITUNES_TOOLTIP = new TextLabel("menusettings.save_changes_itunes.tooltip");



    public static final TextLabel MENU_STANDARD = new TextLabel("menusettings.standard");
    /**
     * MENU_IS_MAX_PATH_LENGTH reads "menusettings.is_max_path_length", a key separate from
     * MENU_MAX_PATH_LENGTH's "menusettings.max_path_length" further down.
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
     * Undo-option keys do not repeat the constant names: MENU_IS_ONLY_UNDO_SELECTED_FIELDS reads
     * "menusettings.undo_fields", MENU_IS_ONLY_UNDO_ARTWORK reads "menusettings.undo_artwork".
     */
    public static final TextLabel MENU_IS_ONLY_UNDO_SELECTED_FIELDS = new TextLabel("menusettings.undo_fields");
    public static final TextLabel MENU_IS_ONLY_UNDO_SELECTED_FIELDS_TOOLTIP = new TextLabel("menusettings.undo_fields.tooltip");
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
    public static final TextLabel MENU_MAX_PATH_LENGTH = new TextLabel("menusettings.max_path_length");

    //DeleteDuplicates
    public static final TextLabel DELETE_DUP_ARTIST_TITLE = new TextLabel("deleteduplicates" + "." + "duplicate_artist_title");
    /**
     * Keys in this run are written as "deleteduplicates" + "." + suffix. Every piece is a string
     * literal, so Java folds the expression at compile time into one constant, such as
     * "deleteduplicates.duplicate_artist_title" for DELETE_DUP_ARTIST_TITLE, identical to spelling
     * it whole as the deleteduplicates constants further down do; both styles address the same
     * family.
     */
    public static final TextLabel DELETE_DUP_ARTIST_TITLE_ALBUM_ACOUSTID = new TextLabel("deleteduplicates" + "." + "duplicate_artist_title_album_acoustid");
    public static final TextLabel DELETE_DUP_ARTIST_TITLE_ACOUSTID = new TextLabel("deleteduplicates" + "." + "duplicate_artist_title_acoustid");
    public static final TextLabel DELETE_DUP_DISCOGS = new TextLabel("deleteduplicates" + "." + "duplicate_discogs");
    public static final TextLabel DELETE_DUP_DISCOGS_AND_ACOUSTID = new TextLabel("deleteduplicates" + "." + "duplicate_discogs_and_acid");    
    public static final TextLabel DELETE_DUP_KEY_HEADER = new TextLabel("deleteduplicates" + "." + "key_header");
    
    /**
     * The action label's key ends in ".label" and its tooltip's in ".tooltip", both under
     * "duplicate_action"; the three action choices below use "duplicate_action_" with an
     * underscore instead.
     */
    public static final TextLabel DELETE_DUP_ACTION = new TextLabel("deleteduplicates" + "." + "duplicate_action.label");
    public static final TextLabel DELETE_DUP_ACTION_TOOLTIP = new TextLabel("deleteduplicates" + "." + "duplicate_action.tooltip");
    /**
     * Choices delete, move and alias, keyed duplicate_action_delete, duplicate_action_move and
     * duplicate_action_alias.
     */
    public static final TextLabel DELETE_DUP_ACTION_DELETE = new TextLabel("deleteduplicates" + "." + "duplicate_action_delete");
    public static final TextLabel DELETE_DUP_ACTION_MOVE = new TextLabel("deleteduplicates" + "." + "duplicate_action_move");
    public static final TextLabel DELETE_DUP_ACTION_ALIAS = new TextLabel("deleteduplicates" + "." + "duplicate_action_alias");

    /**
     * Folder label and its ".tooltip" key, folded from literals like the rest of this run.
     */
    public static final TextLabel DELETE_DUP_ACTION_FOLDER = new TextLabel("deleteduplicates" + "." + "duplicate_folder");
    public static final TextLabel DELETE_DUP_ACTION_FOLDER_TOOLTIP = new TextLabel("deleteduplicates" + "." + "duplicate_folder.tooltip");

    public static final TextLabel DELETE_DUP_DELETE_ITUNES = new TextLabel("deleteduplicates" + "." + "delete_from_itunes");
    
    public static final TextLabel DELETE_DUPLICATES_PREVIEW_TOOLTIP = new TextLabel("deleteduplicates" + "." + "preview.tooltip");

    /**
     * Folder-deletion label and tooltip, again the label key plus ".tooltip".
     */
    public static final TextLabel DELETE_IS_DUPLICATES_DELETE_FOLDER = new TextLabel("deleteduplicates" + "." + "delete_folder");
    public static final TextLabel DELETE_IS_DUPLICATES_DELETE_FOLDER_TOOLTIP = new TextLabel("deleteduplicates" + "." + "delete_folder.tooltip");
    
    //RenameFilename
    public static final TextLabel RENAMEFILENAME_MASKLABEL = new TextLabel("renamefilename" + "." + "masklabel");
    /**
     * The renamefilename prefix is distinct from the renamefile prefix in the Filename run below;
     * the stems differ only by "name", so a key typed with the wrong one reads another family. The
     * mask tooltip key is "renamefilename.mask.tooltip", not the label key
     * "renamefilename.masklabel" plus ".tooltip".
     */
    public static final TextLabel RENAMEFILENAME_MASK_TOOLTIP = new TextLabel("renamefilename" + "." + "mask.tooltip");

    public static final TextLabel RENAMEFILENAME_COMPILATIONMASKLABEL = new TextLabel("renamefilename" + "." + "compilationmasklabel");
    public static final TextLabel RENAMEFILENAME_COMPILATIONMASK_TOOLTIP = new TextLabel("renamefilename" + "." + "compilationmask.tooltip");
    
    /**
     * Numbered c0 and c1 without padding, matching the constant names.
     */
    public static final TextLabel RENAMEFILENAME_RENAMEMASK_C0 = new TextLabel("renamefilename" + "." + "renamemask.c0");
    public static final TextLabel RENAMEFILENAME_RENAMEMASK_C1 = new TextLabel("renamefilename" + "." + "renamemask.c1");
    

    //Filename
    public static final TextLabel RENAME_FILENAME = new TextLabel("renamefile" + "." + "label");
    /**
     * Here the tooltip key is "renamefile.tooltip", the family plus ".tooltip", while the label
     * reads "renamefile.label"; the tooltip does not hang off the label key.
     */
    public static final TextLabel RENAME_FILENAME_TOOLTIP = new TextLabel("renamefile" + "." + "tooltip");
    public static final TextLabel RENAME_FILENAME_MASKFIELD = new TextLabel("renamefile" + "." + "maskfields");
    public static final TextLabel RENAME_FILENAME_EXAMPLE = new TextLabel("renamefile" + "." + "example");
    /**
     * Uses "_tooltip" after an underscore: "renamefile.example_tooltip".
     */
    public static final TextLabel RENAME_FILENAME_EXAMPLE_TOOLTIP = new TextLabel("renamefile" + "." + "example_tooltip");
    //Masks
    public static final TextLabel RENAME_FILENAME_SEPARATED = new TextLabel("renamefile" + "." + "separated");
    /**
     * Mask-part labels in the renamefile family; the constant names start with RENAME_FILENAME_
     * though the key family is renamefile.
     */
    public static final TextLabel RENAME_FILENAME_FIRST_VALUE = new TextLabel("renamefile" + "." + "first_value");
    public static final TextLabel RENAME_FILENAME_SECOND_VALUE = new TextLabel("renamefile" + "." + "second_value");
    public static final TextLabel RENAME_FILENAME_IF = new TextLabel("renamefile" + "." + "if");
    public static final TextLabel RENAME_FILENAME_SIMPLE = new TextLabel("renamefile" + "." + "simple");
    public static final TextLabel RENAME_FILENAME_FOLDER = new TextLabel("renamefile" + "." + "folder");
    /**
     * JAVASCRIPT_FUNCTION, ADD_JAVASCRIPT_FUNCTION and EDIT_JAVASCRIPT_FUNCTION read renamefile
     * keys even though their names carry no RENAME prefix.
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
     * The tooltip key is the label key plus ".tooltip": "language.languagelabel.tooltip".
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
     * Tab keys numbered tab0 to tab2, unpadded and starting at 0.
     */
    public static final TextLabel HELPABOUT_TAB0 = new TextLabel("helpabout" + "." + "tab0");
    public static final TextLabel HELPABOUT_TAB1 = new TextLabel("helpabout" + "." + "tab1");
    public static final TextLabel HELPABOUT_TAB2 = new TextLabel("helpabout" + "." + "tab2");
    
    //Populate TagsFromFilename label text
    public static final TextLabel TAGS_FROM_FILENAME_POPULATE_ONLY_IF_EMPTY_LABEL = new TextLabel("tags_from_filename" +"."+"populate_only_if_empty"+"."+"label");

    //About Panel
    public static final TextLabel ABOUT_LICENSED_TO = new TextLabel("about" + "." + "licensedto");
    /**
     * About-panel keys are single words under "about.", folded from literals; the constant names
     * add underscores the keys do not have, for example ABOUT_LICENSE_TYPE reads
     * "about.licensetype".
     */
    public static final TextLabel ABOUT_LICENSE_TYPE = new TextLabel("about" + "." + "licensetype");
    public static final TextLabel ABOUT_LICENSE_EXPIRES = new TextLabel("about" + "." + "licenseexpires");
    public static final TextLabel ABOUT_LICENSE_USES = new TextLabel("about" + "." + "licenseuses");

    public static final TextLabel ABOUT_BUILD_DATE = new TextLabel("about" + "." + "builddate");
    public static final TextLabel ABOUT_BUILD_VERSION = new TextLabel("about" + "." + "buildversion");
    public static final TextLabel ABOUT_PURCHASEDATE = new TextLabel("about" + "." + "purchasedate");
    public static final TextLabel ABOUT_VERSIONEXPIRY = new TextLabel("about" + "." + "free_version_updates");
    public static final TextLabel ABOUT_BUY_VERSION_UPGRADES = new TextLabel("about" + "." + "buy_version_ugrades");
    public static final TextLabel ABOUT_BUY_LICENSE = new TextLabel("about" + "." + "buy_license");
    public static final TextLabel ABOUT_VERSION = new TextLabel("about" + "." + "version");
    public static final TextLabel ABOUT_LICENSE = new TextLabel("about" + "." + "license");
    
    //Start Panel
    public static final TextLabel STARTUP_TITLE = new TextLabel("startup" + "." + "title");
    
    //Tag Names
    public static final TextLabel AUDIOTAGNAME_ALBUM_YEAR = new TextLabel("audiotagname" + "." + "album_year" );
    /**
     * The audiotagname prefix is shared with the single-literal constants further down; both
     * blocks address one namespace of keys, so two constants given the same key would read one
     * entry.
     */
    public static final TextLabel AUDIOTAGNAME_ALBUM_VERSION = new TextLabel("audiotagname" + "." + "album_version" );
    public static final TextLabel AUDIOTAGNAME_ORIGINAL_ALBUM_YEAR = new TextLabel("audiotagname" + "." + "original_album_year" );
    public static final TextLabel AUDIOTAGNAME_NO_TRACKS = new TextLabel("audiotagname" + "." + "no_tracks" );
    public static final TextLabel AUDIOTAGNAME_HAS_MUSICBRAINZ_ID = new TextLabel("audiotagname" + "." + "hasmusicbrainzid");
    public static final TextLabel AUDIOTAGNAME_HAS_ACOUSTID = new TextLabel("audiotagname" + "." + "hasacoustid");
    public static final TextLabel AUDIOTAGNAME_HAS_MUSICIP_ID = new TextLabel("audiotagname" + "." + "hasmusicip");
    public static final TextLabel AUDIOTAGNAME_HAS_DISCOGS_ID = new TextLabel("audiotagname" + "." + "hasdiscogsid");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_ARTISTID = new TextLabel("audiotagname" + "." + "musicbrainz_artistid");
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

    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_BANDCAMP = new TextLabel("audiotagname" + "." + "artist_url_bandcamp");
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_WIKIPEDIA = new TextLabel("audiotagname" + "." + "artist_url_wikipedia");
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_DISCOGS= new TextLabel("audiotagname" + "." + "artist_url_discogs");
    public static final TextLabel AUDIOTAGNAME_ARTIST_URL_OFFICIAL = new TextLabel("audiotagname" + "." + "artist_url_official");

    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_BANDCAMP = new TextLabel("audiotagname" + "." + "release_url_bandcamp");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_WIKIPEDIA = new TextLabel("audiotagname" + "." + "release_url_wikipedia");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_DISCOGS= new TextLabel("audiotagname" + "." + "release_url_discogs");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_OFFICIAL = new TextLabel("audiotagname" + "." + "release_url_official");
    public static final TextLabel AUDIOTAGNAME_RELEASE_URL_LYRICS = new TextLabel("audiotagname" + "." + "lyrics_url");
    
    /**
     * AUDIOTAGNAME_DISC reads "audiotagname.disc", an entry separate from the one
     * AUDIOTAGNAME_DISCNO reads, id3tagname.c043.
     */
    public static final TextLabel AUDIOTAGNAME_TRACK_TOTAL = new TextLabel("audiotagname" + "." + "track_total");
    public static final TextLabel AUDIOTAGNAME_DISC = new TextLabel("audiotagname" + "." + "disc");
    public static final TextLabel AUDIOTAGNAME_DISC_TOTAL = new TextLabel("audiotagname" + "." + "disc_total");
    public static final TextLabel AUDIOTAGNAME_CREDITS = new TextLabel("audiotagname" + "." + "credits");
    /**
     * Custom field labels numbered custom1 to custom5, starting at 1 and unpadded.
     */
    public static final TextLabel AUDIOTAGNAME_CUSTOM1 = new TextLabel("audiotagname" + "." + "custom1");
    public static final TextLabel AUDIOTAGNAME_CUSTOM2 = new TextLabel("audiotagname" + "." + "custom2");
    public static final TextLabel AUDIOTAGNAME_CUSTOM3 = new TextLabel("audiotagname" + "." + "custom3");
    public static final TextLabel AUDIOTAGNAME_CUSTOM4 = new TextLabel("audiotagname" + "." + "custom4");
    public static final TextLabel AUDIOTAGNAME_CUSTOM5 = new TextLabel("audiotagname" + "." + "custom5");
    public static final TextLabel AUDIOTAGNAME_FBPM = new TextLabel("audiotagname" + "." + "fbpm");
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
    
    /**
     * Sort keys in this run put sort_ in front, as in "audiotagname.sort_engineer", while the
     * later AUDIOTAGNAME_ARRANGER_SORT reads "audiotagname.arranger_sort" with the word after;
     * both orders exist, so a sort key has to be read from its constant.
     */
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
    
    /**
     * Mood labels keyed mood_ followed by the mood name, all under audiotagname.
     */
    public static final TextLabel AUDIOTAGNAME_MOOD_AGGRESSIVE = new TextLabel("audiotagname" + "." + "mood_aggressive");
    public static final TextLabel AUDIOTAGNAME_MOOD_RELAXED = new TextLabel("audiotagname" + "." + "mood_relaxed");
    public static final TextLabel AUDIOTAGNAME_MOOD_SAD = new TextLabel("audiotagname" + "." + "mood_sad");
    public static final TextLabel AUDIOTAGNAME_MOOD_HAPPY = new TextLabel("audiotagname" + "." + "mood_happy");

    public static final TextLabel AUDIOTAGNAME_MOOD_DANCEABILITY = new TextLabel("audiotagname" + "." + "mood_danceability");
    public static final TextLabel AUDIOTAGNAME_MOOD_PARTY= new TextLabel("audiotagname" + "." + "mood_party");
    public static final TextLabel AUDIOTAGNAME_MOOD_VALENCE = new TextLabel("audiotagname" + "." + "mood_valence");
    public static final TextLabel AUDIOTAGNAME_MOOD_AROUSAL = new TextLabel("audiotagname" + "." + "mood_arousal");

    /**
     * movement, movement_no, movement_total and movement_no_total are four separate entries, not a
     * pattern the code assembles.
     */
    public static final TextLabel AUDIOTAGNAME_MOVEMENT = new TextLabel("audiotagname" + "." + "movement");
    public static final TextLabel AUDIOTAGNAME_MOVEMENT_NO = new TextLabel("audiotagname" + "." + "movement_no");
    public static final TextLabel AUDIOTAGNAME_MOVEMENT_TOTAL = new TextLabel("audiotagname" + "." + "movement_total");
    public static final TextLabel AUDIOTAGNAME_MOVEMENT_NO_TOTAL = new TextLabel("audiotagname" + "." + "movement_no_total");
    public static final TextLabel AUDIOTAGNAME_ACOUSTIC = new TextLabel("audiotagname" + "." + "acoustic");


    public static final TextLabel AUDIOTAGNAME_GROUP= new TextLabel("audiotagname" + "." + "group");
    public static final TextLabel AUDIOTAGNAME_INSTRUMENT = new TextLabel("audiotagname" + "." + "instrument");
    public static final TextLabel AUDIOTAGNAME_INSTRUMENTAL = new TextLabel("audiotagname" + "." + "instrumental");
    public static final TextLabel AUDIOTAGNAME_INVOLVEDPEOPLE = new TextLabel("audiotagname" + "." + "involvedpeople");
    public static final TextLabel AUDIOTAGNAME_ELECTRONIC = new TextLabel("audiotagname" + "." + "electronic");
    
    public static final TextLabel AUDIOTAGNAME_TIMBRE = new TextLabel("audiotagname" + "." + "timbre");
    public static final TextLabel AUDIOTAGNAME_TONALITY = new TextLabel("audiotagname" + "." + "tonality");

    /**
     * Work keys work, work_type, work_composition and overall_work; the numbered work levels
     * further down use a different stem.
     */
    public static final TextLabel AUDIOTAGNAME_WORK = new TextLabel("audiotagname" + "." + "work");
    public static final TextLabel AUDIOTAGNAME_WORK_TYPE = new TextLabel("audiotagname" + "." + "work_type");
    public static final TextLabel AUDIOTAGNAME_WORK_COMPOSITION = new TextLabel("audiotagname" + "." + "work_composition");
    public static final TextLabel AUDIOTAGNAME_OVERALL_WORK  = new TextLabel("audiotagname" + "." + "overall_work");
    //Classical
    public static final TextLabel AUDIOTAGNAME_PART = new TextLabel("audiotagname" + "." + "part");
    /**
     * AUDIOTAGNAME_PART_NUMBER reads "audiotagname.partnumber" without an underscore, unlike
     * part_type beside it.
     */
    public static final TextLabel AUDIOTAGNAME_PART_TYPE = new TextLabel("audiotagname" + "." + "part_type");
    public static final TextLabel AUDIOTAGNAME_PART_NUMBER = new TextLabel("audiotagname" + "." + "partnumber");
    public static final TextLabel AUDIOTAGNAME_PERFORMER = new TextLabel("audiotagname" + "." + "performer");
    public static final TextLabel AUDIOTAGNAME_ORCHESTRA = new TextLabel("audiotagname" + "." + "orchestra");
    
    /**
     * File-property labels; AUDIOTAGNAME_FILENAME reads "audiotagname.filename" and
     * AUDIOTAGNAME_FILEPATH_FILENAME reads "audiotagname.filepath_filename", two different
     * entries.
     */
    public static final TextLabel AUDIOTAGNAME_BIT_RATE = new TextLabel("audiotagname" + "." + "bitrate");
    public static final TextLabel AUDIOTAGNAME_CHANNELS = new TextLabel("audiotagname" + "." + "channels");
    public static final TextLabel AUDIOTAGNAME_SAMPLE_RATE = new TextLabel("audiotagname" + "." + "samplerate");
    public static final TextLabel AUDIOTAGNAME_FILE_SIZE = new TextLabel("audiotagname" + "." + "filesize");
    public static final TextLabel AUDIOTAGNAME_FILE_SUFFIX = new TextLabel("audiotagname" + "." + "file_suffix");
    public static final TextLabel AUDIOTAGNAME_FILENAME = new TextLabel("audiotagname" + "." + "filename");
    public static final TextLabel AUDIOTAGNAME_FILEPATH = new TextLabel("audiotagname" + "." + "filepath");
    /**
     * Reads "audiotagname.filepath_basefolder", not the id3tagname.c003 key BASEFOLDER reads, so
     * changing one label's text leaves the other untouched.
     */
    public static final TextLabel AUDIOTAGNAME_FILEPATH_BASEFOLDER = new TextLabel("audiotagname" + "." + "filepath_basefolder");
    public static final TextLabel AUDIOTAGNAME_FILEPATH_SUBFOLDER = new TextLabel("audiotagname" + "." + "filepath_subfolder");
    public static final TextLabel AUDIOTAGNAME_FILEPATH_FILENAME = new TextLabel("audiotagname" + "." + "filepath_filename");

    /**
     * Labels of the buttons, charts, worksheets, options and command-line help that the screens,
     * pages and reports read. Keys follow the families above: family, then the option, then
     * ".tooltip" for the tooltip of a label.
     */

    public static final TextLabel ADDBUTTON = new TextLabel( "button.add");
    /**
     * Button keys are declared in alphabetical order of key, "button.add" first; constant names
     * vary in form (OKBUTTON, NO_BUTTON), so the key is the dependable way to find a button's
     * entry.
     */
    public static final TextLabel ADD_ALL_BUTTON = new TextLabel( "button.add_all");
    public static final TextLabel CANCELBUTTON = new TextLabel( "button.cancel");
    public static final TextLabel CANCEL_REPORT_BUTTON = new TextLabel( "button.cancel_report");
    public static final TextLabel CLEAR_COLUMN_BUTTON = new TextLabel( "button.clear_column");
    public static final TextLabel CLONEBUTTON = new TextLabel( "button.clone");
    public static final TextLabel CLOSEBUTTON = new TextLabel( "button.close");
    public static final TextLabel CONFIGUREBUTTON = new TextLabel( "button.configure");
    public static final TextLabel CONTINUEBUTTON = new TextLabel( "button.continue");
    public static final TextLabel COPYBUTTON = new TextLabel( "button.copy");
    public static final TextLabel CREATEBUTTON = new TextLabel( "button.create");
    public static final TextLabel CREATE_FORUM_TOPIC_BUTTON = new TextLabel( "button.create_forum_topic");
    public static final TextLabel CREATESUBFOLDERBUTTON = new TextLabel( "button.createsubfolder");
    public static final TextLabel DEFAULTSBUTTON = new TextLabel( "button.defaults");
    public static final TextLabel DELETEBUTTON = new TextLabel( "button.delete");
    public static final TextLabel DESELECTBUTTON = new TextLabel( "button.deselect");
    public static final TextLabel DIRECTORY_READBUTTON = new TextLabel( "button.directory_read");
    public static final TextLabel DOWNBUTTON = new TextLabel( "button.down");
    public static final TextLabel DOWNLOAD_SONGKONG_BUTTON = new TextLabel( "button.download_program");
    public static final TextLabel FROMBUTTON = new TextLabel( "button.from");
    public static final TextLabel HIDE_HELP_BUTTON = new TextLabel( "button.hide_help");
    public static final TextLabel INFOBUTTON = new TextLabel( "button.info");
    public static final TextLabel NEXTBUTTON = new TextLabel( "button.next");
    public static final TextLabel NO_BUTTON = new TextLabel( "button.no");
    public static final TextLabel OKBUTTON = new TextLabel( "button.ok");
    public static final TextLabel OPEN_SUPPORT_FILES_BUTTON = new TextLabel( "button.open_support_files");
    public static final TextLabel PASTEBUTTON = new TextLabel( "button.paste");
    public static final TextLabel PAUSEBUTTON = new TextLabel( "button.pause");
    public static final TextLabel PLAYBUTTON = new TextLabel( "button.play");
    public static final TextLabel PREVIOUSBUTTON = new TextLabel( "button.previous");
    public static final TextLabel REDO_BUTTON = new TextLabel( "button.redo");
    public static final TextLabel REMOVEBUTTON = new TextLabel( "button.remove");
    public static final TextLabel REMOVE_ALL_BUTTON = new TextLabel( "button.remove_all");
    public static final TextLabel REMOVE_ARTWORK_BUTTON = new TextLabel( "button.remove_artwork");
    public static final TextLabel RENAMEBUTTON = new TextLabel( "button.rename");
    public static final TextLabel RESETBUTTON = new TextLabel( "button.reset");
    public static final TextLabel REVERT_CHANGES_BUTTON = new TextLabel( "button.revert_changes");
    public static final TextLabel SAVEBUTTON = new TextLabel( "button.save");
    public static final TextLabel SEARCHBUTTON = new TextLabel( "button.search");
    public static final TextLabel SELECTBUTTON = new TextLabel( "button.select");
    public static final TextLabel SEND_LICENSE_BUTTON = new TextLabel( "button.send_license");
    public static final TextLabel SET_SEQUENCE_BUTTON = new TextLabel( "button.set_sequence");
    public static final TextLabel SHOW_ADVANCED_BUTTON = new TextLabel( "button.show_advanced");
    public static final TextLabel SHOW_HELP_BUTTON = new TextLabel( "button.show_help");
    public static final TextLabel STARTBUTTON = new TextLabel( "button.start");
    public static final TextLabel STOPBUTTON = new TextLabel( "button.stop");
    public static final TextLabel UNDO_BUTTON = new TextLabel( "button.undo");
    public static final TextLabel UPBUTTON = new TextLabel( "button.up");
    public static final TextLabel UPDATEBUTTON = new TextLabel( "button.update");
    public static final TextLabel UPLOAD_URL_BUTTON = new TextLabel( "button.upload_url");
    public static final TextLabel USEBUTTON = new TextLabel( "button.use");
    public static final TextLabel VERIFY_LICENSE_BUTTON = new TextLabel( "button.verify_license");
    public static final TextLabel VIEW_ALL_DOWNLOADS_BUTTON = new TextLabel( "button.view_all_downloads");
    public static final TextLabel VIEW_DETAILS_BUTTON = new TextLabel( "button.view_details");
    public static final TextLabel VIEW_RELEASE_BUTTON = new TextLabel( "button.view_release");
    public static final TextLabel VIEW_REPORT_BUTTON = new TextLabel( "button.view_report");
    public static final TextLabel WHATS_NEW_BUTTON = new TextLabel( "button.whats_new");
    public static final TextLabel YES_BUTTON = new TextLabel( "button.yes");

    /**
     * After the buttons, groups follow alphabetical order of key prefix, from this one down to
     * worksheet at the end; a new constant belongs in the group of its key's prefix.
     */
    public static final TextLabel ACOUSTID_CHECK_KEY_CHECK = new TextLabel( "acoustid.check_key_check");
    public static final TextLabel ACOUSTID_NO_USER_KEY = new TextLabel( "acoustid.no_user_key");
    public static final TextLabel ACOUSTID_USER_KEY_CHECK = new TextLabel( "acoustid.user_key_check");
    public static final TextLabel ACOUSTID_USER_KEY_GET = new TextLabel( "acoustid.user_key_get");
    public static final TextLabel ACOUSTID_USER_KEY_INVALID = new TextLabel( "acoustid.user_key_invalid");
    public static final TextLabel ACOUSTID_USER_KEY_LABEL = new TextLabel( "acoustid.user_key_label");
    public static final TextLabel ACOUSTID_USER_KEY_VALID = new TextLabel( "acoustid.user_key_valid");
    public static final TextLabel ACOUSTID_USER_KEY_TOOLTIP = new TextLabel( "acoustid.user_key.tooltip");

    /**
     * Artwork tooltips do not share one form: "artwork.all_artist_artwork_folder.tooltip" is the
     * label key plus ".tooltip", but ARTWORK_MAX_IMAGE_SIZE_LABEL reads
     * "artwork.max_image_size_label" while its tooltip reads "artwork.max_image_size.tooltip",
     * dropping the "_label".
     */
    public static final TextLabel ALL_ARTIST_ARTWORK_FOLDER = new TextLabel( "artwork.all_artist_artwork_folder");
    public static final TextLabel ALL_ARTIST_ARTWORK_FOLDER_TOOLTIP = new TextLabel( "artwork.all_artist_artwork_folder.tooltip");
    public static final TextLabel ARTIST_ARTWORK_ADD = new TextLabel( "artwork.artist_artwork_add");
    public static final TextLabel ARTIST_ARTWORK_ADD_TOOLTIP = new TextLabel( "artwork.artist_artwork_add.tooltip");
    public static final TextLabel DELETE_ARTWORK_TYPES = new TextLabel( "artwork.delete_artwork_types");
    public static final TextLabel DELETE_ARTWORK_TYPES_TOOLTIP = new TextLabel( "artwork.delete_artwork_types.tooltip");
    public static final TextLabel FIND_ARTIST_ARTWORK_TYPES = new TextLabel( "artwork.find_artist_artwork_types");
    public static final TextLabel FIND_ARTIST_ARTWORK_TYPES_TOOLTIP = new TextLabel( "artwork.find_artist_artwork_types.tooltip");
    public static final TextLabel ARTWORK_FIND_BACK_COVERART = new TextLabel( "artwork.find_back_coverart");
    public static final TextLabel ARTWORK_FIND_FRONT_COVERART = new TextLabel( "artwork.find_front_coverart");
    public static final TextLabel ARTWORK_MAX_IMAGE_SIZE_LABEL = new TextLabel( "artwork.max_image_size_label");
    public static final TextLabel ARTWORK_MAX_IMAGE_SIZE_TOOLTIP = new TextLabel( "artwork.max_image_size.tooltip");
    public static final TextLabel ARTWORK_MIN_IMAGE_SIZE_LABEL = new TextLabel( "artwork.min_image_size_label");
    public static final TextLabel ARTWORK_MIN_IMAGE_SIZE_TOOLTIP = new TextLabel( "artwork.min_image_size.tooltip");
    public static final TextLabel ARTWORK_SAVE_EMBEDDED = new TextLabel( "artwork.save_embedded");
    public static final TextLabel ARTWORK_SAVE_EMBEDDED_BACK = new TextLabel( "artwork.save_embedded_back");
    public static final TextLabel ARTWORK_SAVE_EMBEDDED_TOOLTIP = new TextLabel( "artwork.save_embedded.tooltip");
    /**
     * Two overwrite choices keyed save_fs_dont_overwrite_label and save_fs_yes_overwrite_label.
     */
    public static final TextLabel ARTWORK_SAVE_FS_DONT_OVERWRITE_LABEL = new TextLabel( "artwork.save_fs_dont_overwrite_label");
    public static final TextLabel ARTWORK_SAVE_FS_YES_OVERWRITE_LABEL = new TextLabel( "artwork.save_fs_yes_overwrite_label");

    /**
     * Second audiotagname run, written as single literals; these keys share one namespace with the
     * concatenated audiotagname keys above.
     */
    public static final TextLabel AUDIOTAGNAME_ALBUM_ARTISTS = new TextLabel( "audiotagname.album_artists");
    public static final TextLabel AUDIOTAGNAME_ALBUM_ARTISTS_SORT = new TextLabel( "audiotagname.album_artists_sort");
    public static final TextLabel AUDIOTAGNAME_ALBUM_COMPOSER = new TextLabel( "audiotagname.album_composer");
    public static final TextLabel AUDIOTAGNAME_ARRANGER_SORT = new TextLabel( "audiotagname.arranger_sort");
    public static final TextLabel AUDIOTAGNAME_AUDIO_BITS_PER_SAMPLE = new TextLabel( "audiotagname.audio_bits_per_sample");
    public static final TextLabel AUDIOTAGNAME_AUDIO_ENCODER = new TextLabel( "audiotagname.audio_encoder");
    public static final TextLabel AUDIOTAGNAME_AUDIO_FORMAT = new TextLabel( "audiotagname.audio_format");
    public static final TextLabel AUDIOTAGNAME_CHOIR = new TextLabel( "audiotagname.choir");
    public static final TextLabel AUDIOTAGNAME_CHOIR_SORT = new TextLabel( "audiotagname.choir_sort");
    public static final TextLabel AUDIOTAGNAME_CLASSICAL_CATALOG = new TextLabel( "audiotagname.classical_catalog");
    public static final TextLabel AUDIOTAGNAME_CLASSICAL_NICKNAME = new TextLabel( "audiotagname.classical_nickname");
    public static final TextLabel AUDIOTAGNAME_CONDUCTOR_SORT = new TextLabel( "audiotagname.conductor_sort");
    public static final TextLabel AUDIOTAGNAME_ENSEMBLE = new TextLabel( "audiotagname.ensemble");
    public static final TextLabel AUDIOTAGNAME_ENSEMBLE_SORT = new TextLabel( "audiotagname.ensemble_sort");
    public static final TextLabel AUDIOTAGNAME_IS_CLASSICAL = new TextLabel( "audiotagname.is_classical");
    public static final TextLabel AUDIOTAGNAME_IS_GREATEST_HITS = new TextLabel( "audiotagname.is_greatest_hits");
    public static final TextLabel AUDIOTAGNAME_IS_HD = new TextLabel( "audiotagname.is_hd");
    public static final TextLabel AUDIOTAGNAME_IS_LIVE = new TextLabel( "audiotagname.is_live");
    public static final TextLabel AUDIOTAGNAME_IS_SOUNDTRACK = new TextLabel( "audiotagname.is_soundtrack");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK = new TextLabel( "audiotagname.musicbrainz_work");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_COMPOSITION_ID = new TextLabel( "audiotagname.musicbrainz_work_composition_id");
    /**
     * Six work levels, numbered 1 to 6 in both name and key, each with three keys: the level
     * itself, an _id key and a _type key, such as level3, level3_id and level3_type.
     */
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL1 = new TextLabel( "audiotagname.musicbrainz_work_level1");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL1_ID = new TextLabel( "audiotagname.musicbrainz_work_level1_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL1_TYPE = new TextLabel( "audiotagname.musicbrainz_work_level1_type");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL2 = new TextLabel( "audiotagname.musicbrainz_work_level2");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL2_ID = new TextLabel( "audiotagname.musicbrainz_work_level2_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL2_TYPE = new TextLabel( "audiotagname.musicbrainz_work_level2_type");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL3 = new TextLabel( "audiotagname.musicbrainz_work_level3");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL3_ID = new TextLabel( "audiotagname.musicbrainz_work_level3_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL3_TYPE = new TextLabel( "audiotagname.musicbrainz_work_level3_type");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL4 = new TextLabel( "audiotagname.musicbrainz_work_level4");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL4_ID = new TextLabel( "audiotagname.musicbrainz_work_level4_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL4_TYPE = new TextLabel( "audiotagname.musicbrainz_work_level4_type");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL5 = new TextLabel( "audiotagname.musicbrainz_work_level5");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL5_ID = new TextLabel( "audiotagname.musicbrainz_work_level5_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL5_TYPE = new TextLabel( "audiotagname.musicbrainz_work_level5_type");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL6 = new TextLabel( "audiotagname.musicbrainz_work_level6");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL6_ID = new TextLabel( "audiotagname.musicbrainz_work_level6_id");
    public static final TextLabel AUDIOTAGNAME_MUSICBRAINZ_WORK_LEVEL6_TYPE = new TextLabel( "audiotagname.musicbrainz_work_level6_type");
    public static final TextLabel AUDIOTAGNAME_OPUS = new TextLabel( "audiotagname.opus");
    public static final TextLabel AUDIOTAGNAME_ORCHESTRA_SORT = new TextLabel( "audiotagname.orchestra_sort");
    public static final TextLabel AUDIOTAGNAME_PERFORMER_NAME = new TextLabel( "audiotagname.performer_name");
    public static final TextLabel AUDIOTAGNAME_PERFORMER_NAME_SORT = new TextLabel( "audiotagname.performer_name_sort");
    public static final TextLabel AUDIOTAGNAME_PERIOD = new TextLabel( "audiotagname.period");
    public static final TextLabel AUDIOTAGNAME_RANKING = new TextLabel( "audiotagname.ranking");
    public static final TextLabel AUDIOTAGNAME_SINGLEDISCTRACKNO = new TextLabel( "audiotagname.singledisctrackno");
    public static final TextLabel AUDIOTAGNAME_SONG = new TextLabel( "audiotagname.song");
    public static final TextLabel AUDIOTAGNAME_SONGKONG_ID = new TextLabel( "audiotagname.program_id");
    public static final TextLabel AUDIOTAGNAME_SONGS = new TextLabel( "audiotagname.songs");
    public static final TextLabel AUDIOTAGNAME_SORT_ARTISTS = new TextLabel( "audiotagname.sort_artists");

    public static final TextLabel BANDCAMP = new TextLabel( "bandcamp.title");

    /**
     * capitalizer keys: an enable switch with three enable_ choices (keep, lowercase, uppercase),
     * field and list settings, and case-style names; each tooltip adds ".tooltip" to its label's
     * key, such as "capitalizer.fields.tooltip".
     */
    public static final TextLabel CAPITALIZER_EACH_WORD = new TextLabel( "capitalizer.each_word");
    public static final TextLabel CAPITALIZER_ENABLE = new TextLabel( "capitalizer.enable");
    public static final TextLabel CAPITALIZER_ENABLE_KEEP = new TextLabel( "capitalizer.enable_keep");
    public static final TextLabel CAPITALIZER_ENABLE_LOWERCASE = new TextLabel( "capitalizer.enable_lowercase");
    public static final TextLabel CAPITALIZER_ENABLE_UPPERCASE = new TextLabel( "capitalizer.enable_uppercase");
    public static final TextLabel CAPITALIZER_ENABLE_TOOLTIP = new TextLabel( "capitalizer.enable.tooltip");
    public static final TextLabel CAPITALIZER_FIELDS = new TextLabel( "capitalizer.fields");
    public static final TextLabel CAPITALIZER_FIELDS_TOOLTIP = new TextLabel( "capitalizer.fields.tooltip");
    public static final TextLabel CAPITALIZER_KEEPCASE_LIST = new TextLabel( "capitalizer.keepcase_list");
    public static final TextLabel CAPITALIZER_KEEPCASE_LIST_TOOLTIP = new TextLabel( "capitalizer.keepcase_list.tooltip");
    public static final TextLabel CAPITALIZER_LOWERCASE = new TextLabel( "capitalizer.lowercase");
    public static final TextLabel CAPITALIZER_LOWERCASE_LIST = new TextLabel( "capitalizer.lowercase_list");
    public static final TextLabel CAPITALIZER_LOWERCASE_LIST_TOOLTIP = new TextLabel( "capitalizer.lowercase_list.tooltip");
    public static final TextLabel CAPITALIZER_SENTENCE_CASE = new TextLabel( "capitalizer.sentence_case");
    public static final TextLabel CAPITALIZER_TITLE = new TextLabel( "capitalizer.title");
    public static final TextLabel CAPITALIZER_TITLE_CASE = new TextLabel( "capitalizer.title_case");
    public static final TextLabel CAPITALIZER_TITLE_TOOLTIP = new TextLabel( "capitalizer.title.tooltip");
    public static final TextLabel CAPITALIZER_UPPERCASE = new TextLabel( "capitalizer.uppercase");
    public static final TextLabel CAPITALIZER_UPPERCASE_LIST = new TextLabel( "capitalizer.uppercase_list");
    public static final TextLabel CAPITALIZER_UPPERCASE_LIST_TOOLTIP = new TextLabel( "capitalizer.uppercase_list.tooltip");

    /**
     * Chart labels under "chart.", with no tooltips in this run; after the prefix each name
     * matches its key word for word.
     */
    public static final TextLabel CHART_ACOUSTICBRAINZ = new TextLabel( "chart.acousticbrainz");
    public static final TextLabel CHART_ACOUSTID_ALBUM = new TextLabel( "chart.acoustid_album");
    public static final TextLabel CHART_ACOUSTID_SONG = new TextLabel( "chart.acoustid_song");
    public static final TextLabel CHART_ARTWORK = new TextLabel( "chart.artwork");
    public static final TextLabel CHART_ARTWORK_COMPLETENESS_TITLE = new TextLabel( "chart.artwork_completeness_title");
    public static final TextLabel CHART_BANDCAMP = new TextLabel( "chart.bandcamp");
    public static final TextLabel CHART_COMPLETENESS_TITLE = new TextLabel( "chart.completeness_title");
    public static final TextLabel CHART_DELETED = new TextLabel( "chart.deleted");
    public static final TextLabel CHART_DISCOGS = new TextLabel( "chart.discogs");
    public static final TextLabel CHART_DONE = new TextLabel( "chart.done");
    public static final TextLabel CHART_DUPLICATES = new TextLabel( "chart.duplicates");
    public static final TextLabel CHART_END_DATE = new TextLabel( "chart.end_date");
    public static final TextLabel CHART_LOADED = new TextLabel( "chart.loaded");
    public static final TextLabel CHART_MUSICBRAINZ_RELEASE = new TextLabel( "chart.musicbrainz_release");
    public static final TextLabel CHART_MUSICBRAINZ_SONG = new TextLabel( "chart.musicbrainz_song");
    public static final TextLabel CHART_NAIM = new TextLabel( "chart.naim");
    public static final TextLabel CHART_RENAMED = new TextLabel( "chart.renamed");
    public static final TextLabel CHART_REPORT_NAME = new TextLabel( "chart.report_name");
    public static final TextLabel CHART_SAVED = new TextLabel( "chart.saved");
    public static final TextLabel CHART_START_DATE = new TextLabel( "chart.start_date");
    public static final TextLabel CHART_TITLE = new TextLabel( "chart.title");
    public static final TextLabel CHART_YAXIS_TITLE = new TextLabel( "chart.yaxis_title");

    /**
     * Constant names here use CLASSICAL_, MSG_, IDENTIFY_ and REMOVE_ prefixes, yet every key in
     * this run starts with "classical."; list settings use a _list key with ".tooltip" added for
     * the tooltip.
     */
    public static final TextLabel CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE = new TextLabel( "classical.add_composer_to_album_title");
    public static final TextLabel CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE_TOOLTIP = new TextLabel( "classical.add_composer_to_album_title.tooltip");
    public static final TextLabel CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_GROUP = new TextLabel( "classical.add_composer_to_minimserver_group");
    public static final TextLabel CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_GROUP_TOOLTIP = new TextLabel( "classical.add_composer_to_minimserver_group.tooltip");
    public static final TextLabel CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_WORK = new TextLabel( "classical.add_composer_to_minimserver_work");
    public static final TextLabel CLASSICAL_ADD_COMPOSER_TO_MINIMSERVER_WORK_TOOLTIP = new TextLabel( "classical.add_composer_to_minimserver_work.tooltip");
    public static final TextLabel MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST = new TextLabel( "classical.album_classical_use_initials_list");
    public static final TextLabel MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST_TOOLTIP = new TextLabel( "classical.album_classical_use_initials_list.tooltip");
    public static final TextLabel CLASSICAL_ALBUMARTIST_ADD_COMPOSERS = new TextLabel( "classical.albumartist_add_composers");
    public static final TextLabel CLASSICAL_ALBUMARTIST_AS_LISTED = new TextLabel( "classical.albumartist_as_listed");
    public static final TextLabel CLASSICAL_ALBUMARTIST_ONLY_COMPOSERS = new TextLabel( "classical.albumartist_only_composers");
    public static final TextLabel CLASSICAL_ALBUMARTIST_REMOVE_COMPOSERS = new TextLabel( "classical.albumartist_remove_composers");
    public static final TextLabel CLASSICAL_ALBUMARTIST_REMOVE_COMPOSERS_ONLY = new TextLabel( "classical.albumartist_remove_composers_only");
    public static final TextLabel CLASSICAL_ALWAYS_USE_ARTIST_TYPE = new TextLabel( "classical.always_use_artist_type");
    public static final TextLabel CLASSICAL_ALWAYS_USE_ARTIST_TYPE_TOOLTIP = new TextLabel( "classical.always_use_artist_type.tooltip");
    public static final TextLabel CLASSICAL_ARTIST = new TextLabel( "classical.artist");
    public static final TextLabel CLASSICAL_ARTIST_COMPOSER = new TextLabel( "classical.artist_composer");
    public static final TextLabel CLASSICAL_ARTIST_PERFORMER_AND_ORCHESTRA = new TextLabel( "classical.artist_performer_and_orchestra");
    public static final TextLabel CLASSICAL_ARTIST_PERFORMER_AND_ORCHESTRA_AND_CONDUCTOR = new TextLabel( "classical.artist_performer_and_orchestra_and_conductor");
    public static final TextLabel CLASSICAL_ARTIST_PERFORMER_AND_ORCHESTRA_AND_CONDUCTOR_AND_COMPOSER = new TextLabel( "classical.artist_performer_and_orchestra_and_conductor_and_composer");
    public static final TextLabel CLASSICAL_ARTIST_PERFORMER_OR_ORCHESTRA_OR_CONDUCTOR_OR_COMPOSER = new TextLabel( "classical.artist_performer_or_orchestra_or_conductor_or_composer");
    public static final TextLabel CLASSICAL_ARTIST_TOOLTIP = new TextLabel( "classical.artist.tooltip");
    public static final TextLabel MSG_CLASSICAL_COMPOSER_LIST = new TextLabel( "classical.classical_composer_list");
    public static final TextLabel MSG_CLASSICAL_COMPOSER_LIST_TOOLTIP = new TextLabel( "classical.classical_composer_list.tooltip");
    public static final TextLabel MSG_CLASSICAL_CONDUCTOR_LIST = new TextLabel( "classical.classical_conductor_list");
    public static final TextLabel MSG_CLASSICAL_CONDUCTOR_LIST_TOOLTIP = new TextLabel( "classical.classical_conductor_list.tooltip");
    public static final TextLabel MSG_CLASSICAL_LABEL_LIST = new TextLabel( "classical.classical_label_list");
    public static final TextLabel MSG_CLASSICAL_LABEL_LIST_TOOLTIP = new TextLabel( "classical.classical_label_list.tooltip");
    public static final TextLabel MSG_CLASSICAL_PEOPLE_LIST = new TextLabel( "classical.classical_people_list");
    public static final TextLabel MSG_CLASSICAL_PEOPLE_LIST_TOOLTIP = new TextLabel( "classical.classical_people_list.tooltip");
    public static final TextLabel CLASSICAL_IDENTIFY_CLASSICAL = new TextLabel( "classical.identify_classical");
    /**
     * IDENTIFY_CLASSICAL_ALGORITHM, _ALL and _NONE read keys built on
     * "classical.identify_classical" with _algorithm, _all and _none appended, while that
     * setting's tooltip adds ".tooltip".
     */
    public static final TextLabel IDENTIFY_CLASSICAL_ALGORITHM = new TextLabel( "classical.identify_classical_algorithm");
    public static final TextLabel IDENTIFY_CLASSICAL_ALL = new TextLabel( "classical.identify_classical_all");
    public static final TextLabel IDENTIFY_CLASSICAL_NONE = new TextLabel( "classical.identify_classical_none");
    public static final TextLabel CLASSICAL_IDENTIFY_CLASSICAL_TOOLTIP = new TextLabel( "classical.identify_classical.tooltip");
    public static final TextLabel CLASSICAL_IS_APPLY_CLASSICAL = new TextLabel( "classical.is_apply_classical");
    public static final TextLabel CLASSICAL_IS_APPLY_CLASSICAL_TOOLTIP = new TextLabel( "classical.is_apply_classical.tooltip");
    public static final TextLabel CLASSICAL_MOVEMENT_TO_TITLE = new TextLabel( "classical.movement_to_title");
    public static final TextLabel CLASSICAL_MOVEMENT_TO_TITLE_ALL_FORMATS_EXCEPT_ITUNES_SUPPORTED = new TextLabel( "classical.movement_to_title_all_formats_except_itunes_supported");
    public static final TextLabel CLASSICAL_MOVEMENT_TO_TITLE_TOOLTIP = new TextLabel( "classical.movement_to_title.tooltip");
    public static final TextLabel MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST = new TextLabel( "classical.not_classical_release_group_list");
    public static final TextLabel MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST_TOOLTIP = new TextLabel( "classical.not_classical_release_group_list.tooltip");
    public static final TextLabel MSG_NOT_CLASSICAL_RELEASE_LIST = new TextLabel( "classical.not_classical_release_list");
    public static final TextLabel MSG_NOT_CLASSICAL_RELEASE_LIST_TOOLTIP = new TextLabel( "classical.not_classical_release_list.tooltip");
    public static final TextLabel CLASSICAL_OPERA_FORMAT_LYRION = new TextLabel( "classical.opera_format_lyrion");
    public static final TextLabel CLASSICAL_OPERA_FORMAT_MINIMSERVER = new TextLabel( "classical.opera_format_minimserver");
    public static final TextLabel CLASSICAL_OPERA_FORMAT_ROON = new TextLabel( "classical.opera_format_roon");
    public static final TextLabel CLASSICAL_OPERA_FORMAT_TITLE = new TextLabel( "classical.opera_format_title");
    public static final TextLabel CLASSICAL_OPERA_FORMAT_TITLE_TOOLTIP = new TextLabel( "classical.opera_format_title.tooltip");
    public static final TextLabel REMOVE_CLASSICAL_COMPOSER = new TextLabel( "classical.remove_classical_composer");
    public static final TextLabel REMOVE_CLASSICAL_COMPOSER_TOOLTIP = new TextLabel( "classical.remove_classical_composer.tooltip");
    public static final TextLabel CLASSICAL_WORK_TO_GROUP = new TextLabel( "classical.work_to_group");
    public static final TextLabel CLASSICAL_WORK_TO_GROUP_ALL_FORMATS_EXCEPT_MP4 = new TextLabel( "classical.work_to_group_all_formats_except_mp4");
    public static final TextLabel CLASSICAL_WORK_TO_GROUP_MP3_AIFF = new TextLabel( "classical.work_to_group_mp3_aiff");
    public static final TextLabel CLASSICAL_WORK_TO_GROUP_TOOLTIP = new TextLabel( "classical.work_to_group.tooltip");

    /**
     * Command-line text entries under "cmdline.", read like any other label; none in this run has
     * a tooltip key.
     */
    public static final TextLabel CMDLINE_AUTO_EDIT = new TextLabel( "cmdline.auto_edit");
    public static final TextLabel CMDLINE_BANDCAMP = new TextLabel( "cmdline.bandcamp");
    public static final TextLabel CMDLINE_DELETE_DUPLCIATES = new TextLabel( "cmdline.delete_duplicates");
    public static final TextLabel CMDLINE_FILES = new TextLabel( "cmdline.files");
    public static final TextLabel CMDLINE_FIX_CHARSET = new TextLabel( "cmdline.fix_charset");
    public static final TextLabel CMDLINE_FIX_SONGS = new TextLabel( "cmdline.fix_songs");
    public static final TextLabel CMDLINE_MATCH_ONE_ALBUM = new TextLabel( "cmdline.match_one_album");
    public static final TextLabel CMDLINE_MATCH_ONE_ALBUM_URL_REQUIRED = new TextLabel( "cmdline.match_one_album_url_required");
    public static final TextLabel CMDLINE_METAGRATER = new TextLabel( "cmdline.metagrater");
    public static final TextLabel CMDLINE_NAIM_IMPORT = new TextLabel( "cmdline.naim_import");
    public static final TextLabel CMDLINE_OPTIONS = new TextLabel( "cmdline.options");
    public static final TextLabel CMDLINE_OVERRIDE = new TextLabel( "cmdline.override");
    public static final TextLabel CMDLINE_PROFILE = new TextLabel( "cmdline.profile");
    public static final TextLabel CMDLINE_REMOTE = new TextLabel( "cmdline.remote");
    public static final TextLabel CMDLINE_RENAME_OR_MOVE = new TextLabel( "cmdline.rename_or_move");
    public static final TextLabel CMDLINE_RUN_GUI = new TextLabel( "cmdline.run_gui");
    public static final TextLabel CMDLINE_SCRIPTER = new TextLabel( "cmdline.scripter");
    public static final TextLabel CMDLINE_SHOW_USAGE = new TextLabel( "cmdline.show_usage");
    public static final TextLabel CMDLINE_STATUS_REPORT = new TextLabel( "cmdline.status_report");
    public static final TextLabel CMDLINE_UNDO_CHANGES = new TextLabel( "cmdline.undo_changes");
    public static final TextLabel CMDLINE_USAGE = new TextLabel( "cmdline.usage");
    public static final TextLabel CMDLINE_WATCH_FOLDER = new TextLabel( "cmdline.watch_folder");

    /**
     * Padding choices declared in key order, so THREE comes before TWO; nothing here maps the
     * words none, one, two and three to numbers, they only select entries.
     */
    public static final TextLabel COLUMN_PADDING = new TextLabel( "column.padding");
    public static final TextLabel COLUMN_PADDING_NONE = new TextLabel( "column.padding_none");
    public static final TextLabel COLUMN_PADDING_ONE = new TextLabel( "column.padding_one");
    public static final TextLabel COLUMN_PADDING_THREE = new TextLabel( "column.padding_three");
    public static final TextLabel COLUMN_PADDING_TWO = new TextLabel( "column.padding_two");
    public static final TextLabel COLUMN_PADDING_TOOLTIP = new TextLabel( "column.padding.tooltip");

    public static final TextLabel DEBUG_IO_LOG_LEVEL = new TextLabel( "debug.io_log_level");
    /**
     * Tooltip constant names join TOOLTIP without an underscore, but the keys use ".tooltip", for
     * example "debug.log_level.tooltip".
     */
    public static final TextLabel DEBUG_IO_LOG_LEVELTOOLTIP = new TextLabel( "debug.io_log_level.tooltip");
    public static final TextLabel DEBUG_LOG_LEVEL = new TextLabel( "debug.log_level");
    public static final TextLabel DEBUG_LOG_LEVELTOOLTIP = new TextLabel( "debug.log_level.tooltip");

    /**
     * Second deleteduplicates run, spelled as whole literals; it shares the prefix with the
     * concatenated run above, so both runs address one set of keys.
     */
    public static final TextLabel DELETE_DUP_ACOUSTID = new TextLabel( "deleteduplicates.acoustid");
    public static final TextLabel DELETE_DUP_ARTIST_TITLE_ALBUM = new TextLabel( "deleteduplicates.artist_title_album");
    public static final TextLabel DELETE_DUP_IF = new TextLabel( "deleteduplicates.if");
    public static final TextLabel DELETE_DUP_IF_TOOLTIP = new TextLabel( "deleteduplicates.if.tooltip");
    /**
     * Three-part messages numbered 1 to 3 with no separator, must_use_metadata1 to
     * must_use_metadata3; the still_using_metadata run below numbers its parts the same way.
     */
    public static final TextLabel DELETE_DUPLICATES_MUST_USE_METADATA1 = new TextLabel( "deleteduplicates.must_use_metadata1");
    public static final TextLabel DELETE_DUPLICATES_MUST_USE_METADATA2 = new TextLabel( "deleteduplicates.must_use_metadata2");
    public static final TextLabel DELETE_DUPLICATES_MUST_USE_METADATA3 = new TextLabel( "deleteduplicates.must_use_metadata3");
    /**
     * The preferred-criteria label and tooltip, followed by choices keyed
     * "deleteduplicates.preferred_criteria_" plus a criterion name, each a separate entry.
     */
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA = new TextLabel( "deleteduplicates.preferred_criteria");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_ALBUM_WITH_MOST_TRACKS = new TextLabel( "deleteduplicates.preferred_criteria_album_with_most_tracks");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_AUDIOFORMAT = new TextLabel( "deleteduplicates.preferred_criteria_audioformat");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_BIT_DEPTH = new TextLabel( "deleteduplicates.preferred_criteria_bit_depth");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_BITRATE = new TextLabel( "deleteduplicates.preferred_criteria_bitrate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_COMPILATION_ALBUM = new TextLabel( "deleteduplicates.preferred_criteria_compilation_album");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_FILECREATIONDATE = new TextLabel( "deleteduplicates.preferred_criteria_filecreationdate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_FILEMODIFIEDDATE = new TextLabel( "deleteduplicates.preferred_criteria_filemodifieddate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_FILENAME = new TextLabel( "deleteduplicates.preferred_criteria_filename");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_LATEST_FILECREATIONDATE = new TextLabel( "deleteduplicates.preferred_criteria_latest_filecreationdate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_LATEST_FILEMODIFIEDDATE = new TextLabel( "deleteduplicates.preferred_criteria_latest_filemodifieddate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_MOST_SONGS_IN_SAME_FOLDER = new TextLabel( "deleteduplicates.preferred_criteria_most_songs_in_same_folder");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_NO_DIFFERENCE = new TextLabel( "deleteduplicates.preferred_criteria_no_difference");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_FILE_MODIFIED_DATE = new TextLabel( "deleteduplicates.preferred_criteria_parent_file_modified_date");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_FILECREATIONDATE = new TextLabel( "deleteduplicates.preferred_criteria_parent_filecreationdate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_LATEST_FILE_MODIFIED_DATE = new TextLabel( "deleteduplicates.preferred_criteria_parent_latest_file_modified_date");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_PARENT_LATEST_FILECREATIONDATE = new TextLabel( "deleteduplicates.preferred_criteria_parent_latest_filecreationdate");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_TRACKLENGTH = new TextLabel( "deleteduplicates.preferred_criteria_tracklength");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_CRITERIA_TOOLTIP = new TextLabel( "deleteduplicates.preferred_criteria.tooltip");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_FORMAT = new TextLabel( "deleteduplicates.preferred_format");
    public static final TextLabel DELETE_DUPLICATES_PREFERRED_FORMAT_TOOLTIP = new TextLabel( "deleteduplicates.preferred_format.tooltip");
    /**
     * processed and processed2 are separate keys; the second adds a bare 2 with no separator.
     */
    public static final TextLabel DELETE_DUPLICATES_PROCESSED = new TextLabel( "deleteduplicates.processed");
    public static final TextLabel DELETE_DUPLICATES_PROCESSED2 = new TextLabel( "deleteduplicates.processed2");
    public static final TextLabel DELETE_DUP_RECORDINGID = new TextLabel( "deleteduplicates.recordingid");
    public static final TextLabel DELETE_DUP_RECORDINGID_AND_ACOUSTID = new TextLabel( "deleteduplicates.recordingid_and_acoustid");
    public static final TextLabel DELETE_DUP_RECORDINGID_AND_RELEASEGROUPID = new TextLabel( "deleteduplicates.recordingid_and_releasegroupid");
    public static final TextLabel DELETE_DUP_RECORDINGID_RELEASEGROUPID_ACOUSTID = new TextLabel( "deleteduplicates.recordingid_releasegroupid_acoustid");
    public static final TextLabel DELETE_DUP_RECORDINGID_RELEASEGROUPID_TRACKTOTAL = new TextLabel( "deleteduplicates.recordingid_releasegroupid_tracktotal");
    public static final TextLabel DELETE_DUP_RECORDINGID_RELEASEGROUPID_TRACKTOTAL_ACOUSTID = new TextLabel( "deleteduplicates.recordingid_releasegroupid_tracktotal_acoustid");
    public static final TextLabel DELETE_DUPLICATES_RESULTS = new TextLabel( "deleteduplicates.results");
    public static final TextLabel DELETE_DUPLICATES_STILL_USING_METADATA1 = new TextLabel( "deleteduplicates.still_using_metadata1");
    public static final TextLabel DELETE_DUPLICATES_STILL_USING_METADATA2 = new TextLabel( "deleteduplicates.still_using_metadata2");
    public static final TextLabel DELETE_DUPLICATES_STILL_USING_METADATA3 = new TextLabel( "deleteduplicates.still_using_metadata3");
    public static final TextLabel DELETE_DUP_TRACKID = new TextLabel( "deleteduplicates.trackid");
    public static final TextLabel DELETE_DUP_TRACKID_AND_ACOUSTID = new TextLabel( "deleteduplicates.trackid_and_acoustid");
    public static final TextLabel DELETE_DUPLICATES_UNKNOWN_ALBUM = new TextLabel( "deleteduplicates.unknown_album");
    public static final TextLabel DELETE_DUPLICATES_UNKNOWN_ARTIST = new TextLabel( "deleteduplicates.unknown_artist");
    public static final TextLabel DELETE_DUPLICATES_WARNING = new TextLabel( "deleteduplicates.warning");
    public static final TextLabel DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY = new TextLabel( "deleteduplicates.within_audioformat_only");
    public static final TextLabel DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY_TOOLTIP = new TextLabel( "deleteduplicates.within_audioformat_only.tooltip");
    public static final TextLabel DELETE_DUPLICATES_WITHIN_FOLDER_ONLY = new TextLabel( "deleteduplicates.within_folder_only");
    public static final TextLabel DELETE_DUPLICATES_WITHIN_FOLDER_ONLY_TOOLTIP = new TextLabel( "deleteduplicates.within_folder_only.tooltip");

    public static final TextLabel DISCOGS_FROM_TOOLTIP = new TextLabel( "discogs.from.tooltip");
    public static final TextLabel DISCOGS_GENRE_LABEL = new TextLabel( "discogs.genre_label");
    public static final TextLabel DISCOGS_GENRE_TOOLTIP = new TextLabel( "discogs.genre.tooltip");
    public static final TextLabel DISCOGS_GROUPING_TOOLTIP = new TextLabel( "discogs.grouping.tooltip");
    public static final TextLabel DISCOGS_MAX_GENRES_LABEL = new TextLabel( "discogs.max_genres_label");
    public static final TextLabel DISCOGS_MAX_GENRES_TOOLTIP = new TextLabel( "discogs.max_genres.tooltip");
    public static final TextLabel DISCOGS_STYLE_GENRE_LABEL = new TextLabel( "discogs.style_genre_label");
    public static final TextLabel DISCOGS_STYLE_LABEL = new TextLabel( "discogs.style_label");
    public static final TextLabel DISCOGS = new TextLabel( "discogs.title");

    /**
     * DISK_SPACE_MINIMUM_TOOLTIP adds ".tooltip" to DISK_SPACE_MINIMUM's key; DISK_SPACE_CRITICAL
     * stands alone.
     */
    public static final TextLabel DISK_SPACE_CRITICAL = new TextLabel( "disk.space_critical");
    public static final TextLabel DISK_SPACE_MINIMUM = new TextLabel( "disk.space_minimum");
    public static final TextLabel DISK_SPACE_MINIMUM_TOOLTIP = new TextLabel( "disk.space_minimum.tooltip");

    /**
     * Constant names use both EDITSONG_ and EDIT_SONGS_ prefixes, but every key in this run begins
     * "editsongs."; tooltips add ".tooltip" to their label's key, as in
     * "editsongs.copyrow1.tooltip".
     */
    public static final TextLabel EDITSONG_BROWSE = new TextLabel( "editsongs.browse");
    public static final TextLabel EDIT_SONGS_BROWSE_HELP = new TextLabel( "editsongs.browse_help");
    public static final TextLabel EDITSONG_COPYFULLROW1 = new TextLabel( "editsongs.copyfullrow1");
    public static final TextLabel EDITSONG_COPYFULLROW1_TOOLTIP = new TextLabel( "editsongs.copyfullrow1.tooltip");
    public static final TextLabel EDITSONG_COPYROW1 = new TextLabel( "editsongs.copyrow1");
    public static final TextLabel EDITSONG_COPYROW1_TOOLTIP = new TextLabel( "editsongs.copyrow1.tooltip");
    public static final TextLabel EDITSONG_COVERART_SEARCH = new TextLabel( "editsongs.coverart_search");
    public static final TextLabel EDITSONG_EXISTING_ARTWORK = new TextLabel( "editsongs.existing_artwork");
    public static final TextLabel EDIT_SONGS_FIRST_NUMBER = new TextLabel( "editsongs.first_number");
    public static final TextLabel EDIT_SONGS_FRONT_COVERS = new TextLabel( "editsongs.front_covers");
    public static final TextLabel EDITSONG_HELP = new TextLabel( "editsongs.help");
    public static final TextLabel EDITSONG_MENU_ALBUM = new TextLabel( "editsongs.menu_album");
    public static final TextLabel EDITSONG_MENU_ALBUM_ADVANCED = new TextLabel( "editsongs.menu_album_advanced");
    public static final TextLabel EDITSONG_MENU_ARTWORK = new TextLabel( "editsongs.menu_artwork");
    public static final TextLabel EDITSONG_MENU_ARTWORK_HELP = new TextLabel( "editsongs.menu_artwork_help");
    public static final TextLabel EDITSONG_MENU_ARTWORK_HELP_DESKTOP = new TextLabel( "editsongs.menu_artwork_help_desktop");
    public static final TextLabel EDITSONG_MENU_AUDIO = new TextLabel( "editsongs.menu_audio");
    public static final TextLabel EDITSONG_MENU_AUDIO_HELP = new TextLabel( "editsongs.menu_audio_help");
    public static final TextLabel EDITSONG_MENU_CLASSICAL = new TextLabel( "editsongs.menu_classical");
    public static final TextLabel EDITSONG_MENU_CLASSICAL_ADVANCED = new TextLabel( "editsongs.menu_classical_advanced");
    public static final TextLabel EDITSONG_MENU_FILENAME = new TextLabel( "editsongs.menu_filename");
    public static final TextLabel EDITSONG_MENU_FILENAME_HELP = new TextLabel( "editsongs.menu_filename_help");
    public static final TextLabel EDITSONG_MENU_MUSICBRAINZ = new TextLabel( "editsongs.menu_musicbrainz");
    public static final TextLabel EDITSONG_MENU_OTHER = new TextLabel( "editsongs.menu_other");
    public static final TextLabel EDITSONG_MENU_PEOPLE = new TextLabel( "editsongs.menu_people");
    public static final TextLabel EDITSONG_MENU_PEOPLE_ADVANCED = new TextLabel( "editsongs.menu_people_advanced");
    public static final TextLabel EDITSONG_MENU_PERFORMANCE = new TextLabel( "editsongs.menu_performance");
    public static final TextLabel EDITSONG_MENU_TRACKS = new TextLabel( "editsongs.menu_tracks");
    public static final TextLabel EDITSONG_NEW_ARTWORK = new TextLabel( "editsongs.new_artwork");
    public static final TextLabel EDITSONG_REPLACE = new TextLabel( "editsongs.replace");
    public static final TextLabel EDITSONG_REPLACE_COVERART = new TextLabel( "editsongs.replace_coverart");
    public static final TextLabel EDIT_SONGS_SEARCH_HELP = new TextLabel( "editsongs.search_help");
    public static final TextLabel EDITSONG_SELECT_ALL = new TextLabel( "editsongs.select_all");
    public static final TextLabel EDITSONG_UNSELECT_ALL = new TextLabel( "editsongs.unselect_all");
    public static final TextLabel EDIT_SONGS_UPLOADURL_HELP = new TextLabel( "editsongs.uploadurl_help");

    public static final TextLabel FIELDS_AS_MULTIVALUE = new TextLabel( "fields.as_multivalue");
    public static final TextLabel FIELDS_AS_MULTIVALUE_TOOLTIP = new TextLabel( "fields.as_multivalue.tooltip");
    public static final TextLabel FIELDS_DELETE = new TextLabel( "fields.delete");
    public static final TextLabel FIELDS_DELETE_TOOLTIP = new TextLabel( "fields.delete.tooltip");

    public static final TextLabel DOCKER_ONLY_SHOW_MUSIC_FOLDER = new TextLabel( "fileloader.docker_only_show_music_folder");
    /**
     * Label and tooltip under the fileloader prefix, the tooltip keyed with ".tooltip".
     */
    public static final TextLabel IS_IGNORE_EXCLUDED_FOLDERS = new TextLabel( "fileloader.is_ignore_excluded_folders");
    public static final TextLabel IS_IGNORE_EXCLUDED_FOLDERS_TOOLTIP = new TextLabel( "fileloader.is_ignore_excluded_folders.tooltip");

    /**
     * BASEFOLDER_TOOLTIP and SUBFOLDER_TOOLTIP read filenameandfolder keys although BASEFOLDER and
     * SUBFOLDER read id3tagname numbers, and FILES_AND_FOLDERS reads "filenameandfolder.title".
     */
    public static final TextLabel BASEFOLDER_TOOLTIP = new TextLabel( "filenameandfolder.basefolder.tooltip");
    public static final TextLabel FILENAME_AND_FOLDER_CORRECT_TAB0 = new TextLabel( "filenameandfolder.correct_tab0");
    public static final TextLabel FILENAME_AND_FOLDER_MASKS = new TextLabel( "filenameandfolder.masks");
    public static final TextLabel FILENAME_AND_FOLDER_MASKS_TOOLTIP = new TextLabel( "filenameandfolder.masks.tooltip");
    public static final TextLabel FILENAME_AND_FOLDER_MOVE_FILES = new TextLabel( "filenameandfolder.move_files");
    public static final TextLabel FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY = new TextLabel( "filenameandfolder.rename_filename_only");
    public static final TextLabel FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY_TOOLTIP = new TextLabel( "filenameandfolder.rename_filename_only.tooltip");
    public static final TextLabel FILENAME_AND_FOLDER_REPLACE_ASCII = new TextLabel( "filenameandfolder.replace_ascii");
    public static final TextLabel FILENAME_AND_FOLDER_REPLACE_ASCII_TOOLTIP = new TextLabel( "filenameandfolder.replace_ascii.tooltip");
    public static final TextLabel SUBFOLDER_TOOLTIP = new TextLabel( "filenameandfolder.subfolder.tooltip");
    public static final TextLabel FILES_AND_FOLDERS = new TextLabel( "filenameandfolder.title");
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_COMPATIBLE_FILENAME = new TextLabel( "filenameandfolder.windows_compatible_filename");
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_COMPATIBLE_FILENAME_TOOLTIP = new TextLabel( "filenameandfolder.windows_compatible_filename.tooltip");
    /**
     * Path-length choices keyed windows_length with _all, _local and _local_windows appended, plus
     * a ".tooltip" key on the plain stem.
     */
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_LENGTH = new TextLabel( "filenameandfolder.windows_length");
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_LENGTH_ALL = new TextLabel( "filenameandfolder.windows_length_all");
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_LENGTH_LOCAL = new TextLabel( "filenameandfolder.windows_length_local");
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_LENGTH_LOCAL_WINDOWS = new TextLabel( "filenameandfolder.windows_length_local_windows");
    public static final TextLabel FILENAME_AND_FOLDER_WINDOWS_LENGTH_TOOLTIP = new TextLabel( "filenameandfolder.windows_length.tooltip");

    public static final TextLabel FILE_PERMISSIONS_ALLOW = new TextLabel( "filepermissions.allow");
    public static final TextLabel FILE_PERMISSIONS_APPEND = new TextLabel( "filepermissions.append");
    public static final TextLabel FILE_PERMISSIONS_DELETE = new TextLabel( "filepermissions.delete");
    public static final TextLabel FILE_PERMISSIONS_DENY = new TextLabel( "filepermissions.deny");
    public static final TextLabel FILE_PERMISSIONS_GROUP = new TextLabel( "filepermissions.group");
    public static final TextLabel FILE_PERMISSIONS_OWNER = new TextLabel( "filepermissions.owner");
    public static final TextLabel FILE_PERMISSIONS_READ = new TextLabel( "filepermissions.read");
    public static final TextLabel FILE_PERMISSIONS_USER_OR_GROUP = new TextLabel( "filepermissions.user_or_group");
    public static final TextLabel FILE_PERMISSIONS_WRITE = new TextLabel( "filepermissions.write");

    /**
     * Find-and-replace keys; each tooltip adds ".tooltip" to its label's key, such as
     * "findandreplace.find.tooltip".
     */
    public static final TextLabel FIND_AND_REPLACE_ENABLE = new TextLabel( "findandreplace.enable");
    public static final TextLabel FIND_AND_REPLACE_ENABLE_TOOLTIP = new TextLabel( "findandreplace.enable.tooltip");
    public static final TextLabel FIND_AND_REPLACE_FIELDS = new TextLabel( "findandreplace.fields");
    public static final TextLabel FIND_AND_REPLACE_FIELDS_TOOLTIP = new TextLabel( "findandreplace.fields.tooltip");
    public static final TextLabel FIND_AND_REPLACE_FIND = new TextLabel( "findandreplace.find");
    public static final TextLabel FIND_AND_REPLACE_FIND_TOOLTIP = new TextLabel( "findandreplace.find.tooltip");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS = new TextLabel( "findandreplace.match_as");
    /**
     * Six match-mode choices keyed match_as_ plus contains, ends_with, first, regex, starts_with
     * or word; FIND_AND_REPLACE_MATCH_AS_TOOLTIP is keyed on the plain match_as stem.
     */
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_CONTAINS = new TextLabel( "findandreplace.match_as_contains");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_ENDS_WITH = new TextLabel( "findandreplace.match_as_ends_with");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_FIRST = new TextLabel( "findandreplace.match_as_first");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_REGEX = new TextLabel( "findandreplace.match_as_regex");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_STARTS_WITH = new TextLabel( "findandreplace.match_as_starts_with");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_WORD = new TextLabel( "findandreplace.match_as_word");
    public static final TextLabel FIND_AND_REPLACE_MATCH_AS_TOOLTIP = new TextLabel( "findandreplace.match_as.tooltip");
    public static final TextLabel FIND_AND_REPLACE_MATCH_CASE = new TextLabel( "findandreplace.match_case");
    public static final TextLabel FIND_AND_REPLACE_MATCH_CASE_TOOLTIP = new TextLabel( "findandreplace.match_case.tooltip");
    public static final TextLabel FIND_AND_REPLACE_REPLACE = new TextLabel( "findandreplace.replace");
    public static final TextLabel FIND_AND_REPLACE_REPLACE_TOOLTIP = new TextLabel( "findandreplace.replace.tooltip");
    public static final TextLabel FIND_AND_REPLACE_TITLE = new TextLabel( "findandreplace.title");

    /**
     * Fingerprint switch and its ".tooltip" key.
     */
    public static final TextLabel DO_FINGERPRINT_LABEL = new TextLabel( "fingerprint.do_fingerprint_label");
    public static final TextLabel DO_FINGERPRINT_LABEL_TOOLTIP = new TextLabel( "fingerprint.do_fingerprint_label.tooltip");

    /**
     * Two format switches, each with a tooltip that adds ".tooltip" to its key.
     */
    public static final TextLabel FORMAT_MODIFY_IF_SONG_ONLY_MATCH = new TextLabel( "format.modify_if_song_only_match");
    public static final TextLabel FORMAT_MODIFY_IF_SONG_ONLY_MATCH_TOOLTIP = new TextLabel( "format.modify_if_song_only_match.tooltip");
    public static final TextLabel FORMAT_STORE_YEAR_ONLY = new TextLabel( "format.store_year_only");
    public static final TextLabel FORMAT_STORE_YEAR_ONLY_TOOLTIP = new TextLabel( "format.store_year_only.tooltip");

    /**
     * GENRE_GREYLIST_TITLE reads "genre.greylist_title", but the tooltip key is
     * "genre.greylist.tooltip", built on "genre.greylist" rather than on the title key.
     */
    public static final TextLabel GENRE_GREYLIST_TITLE = new TextLabel( "genre.greylist_title");
    public static final TextLabel GENRE_GREYLIST_TOOLTIP = new TextLabel( "genre.greylist.tooltip");
    public static final TextLabel GENRE_USE_GREYLIST = new TextLabel( "genre.use_greylist");
    public static final TextLabel GENRE_USE_GREYLIST_TOOLTIP = new TextLabel( "genre.use_greylist.tooltip");

    /**
     * Four-part run numbered _1 to _4 with an underscore, unlike SONG_ALREADY_MATCHED_1 to _4,
     * whose keys end in .1 to .4; the separator is part of the key.
     */
    public static final TextLabel ITUNES_ALREADY_ADDED_1 = new TextLabel( "itunes.already_added_1");
    public static final TextLabel ITUNES_ALREADY_ADDED_2 = new TextLabel( "itunes.already_added_2");
    public static final TextLabel ITUNES_ALREADY_ADDED_3 = new TextLabel( "itunes.already_added_3");
    public static final TextLabel ITUNES_ALREADY_ADDED_4 = new TextLabel( "itunes.already_added_4");
    public static final TextLabel ITUNES_COPY_TO_FOLDER = new TextLabel( "itunes.copy_to_folder");
    public static final TextLabel ITUNES_MEDIA_FOLDER = new TextLabel( "itunes.media_folder");
    public static final TextLabel ITUNES_NEWLY_ADDED_SONGS = new TextLabel( "itunes.newly_added_songs");
    public static final TextLabel ITUNES_SUMMARY = new TextLabel( "itunes.summary");
    public static final TextLabel ITUNES_UPDATED_SONGS = new TextLabel( "itunes.updated_songs");

    public static final TextLabel LICENSE_EMAIL = new TextLabel( "license.email");
    public static final TextLabel LICENSE_KEY1 = new TextLabel( "license.key1");
    public static final TextLabel LICENSE_KEY2 = new TextLabel( "license.key2");

    /**
     * Second match run; ADD_ROLE_INVOLVED_PEOPLE and MATCH_ALBUM_ARTISTS each pair with a
     * ".tooltip" key.
     */
    public static final TextLabel ADD_ROLE_INVOLVED_PEOPLE = new TextLabel( "match.add_role_involved_people");
    public static final TextLabel ADD_ROLE_INVOLVED_PEOPLE_TOOLTIP = new TextLabel( "match.add_role_involved_people.tooltip");
    public static final TextLabel MATCH_ALBUM_ARTISTS = new TextLabel( "match.album_artists");
    public static final TextLabel MATCH_ALBUM_ARTISTS_TOOLTIP = new TextLabel( "match.album_artists.tooltip");
    /**
     * Overwrite choices with the suffixes append_alwayslabel, overwrite_alwayslabel,
     * overwrite_ifemptylabel and overwrite_neverlabel; MB_APPEND_ALWAYSLABEL and its neighbours
     * further down use the same suffixes under another prefix, so the two sets are separate
     * entries.
     */
    public static final TextLabel MATCH_APPEND_ALWAYSLABEL = new TextLabel( "match.append_alwayslabel");
    public static final TextLabel MATCH_BETTER_QUALITY_LABEL = new TextLabel( "match.better_quality_label");
    public static final TextLabel MATCH_MULTIPLE_ALBUMS = new TextLabel( "match.multiple_albums");
    public static final TextLabel MATCH_OVERWRITE_ALWAYSLABEL = new TextLabel( "match.overwrite_alwayslabel");
    public static final TextLabel MATCH_OVERWRITE_IFEMPTYLABEL = new TextLabel( "match.overwrite_ifemptylabel");
    public static final TextLabel MATCH_OVERWRITE_NEVERLABEL = new TextLabel( "match.overwrite_neverlabel");

    /**
     * Second menusettings run, spelled as whole literals; its keys share the namespace of the
     * menusettings constants in the menu section above.
     */
    public static final TextLabel MENU_ADD_BOXSET_ROONALBUMTAG = new TextLabel( "menusettings.add_boxset_roonalbumtag");
    public static final TextLabel MENU_ADD_BOXSET_ROONALBUMTAG_PREFIX = new TextLabel( "menusettings.add_boxset_roonalbumtag_prefix");
    public static final TextLabel MENU_ADD_BOXSET_ROONALBUMTAG_TOOLTIP = new TextLabel( "menusettings.add_boxset_roonalbumtag.tooltip");
    public static final TextLabel MENU_ADD_TO_MUSICBRAINZ = new TextLabel( "menusettings.add_to_musicbrainz");
    public static final TextLabel MENU_APPEARANCE = new TextLabel( "menusettings.appearance");
    public static final TextLabel MENU_APPEARANCE_TOOLTIP = new TextLabel( "menusettings.appearance.tooltip");
    public static final TextLabel MENU_APPLY_PREVIEW = new TextLabel( "menusettings.apply_preview");
    public static final TextLabel MENU_AUTO_EDIT = new TextLabel( "menusettings.auto_edit");
    public static final TextLabel MENU_BANDCAMP = new TextLabel( "menusettings.bandcamp");
    /**
     * Disk-space choices declared in key order, so 10gb precedes 1gb and 250mb; the size in each
     * key is text and this class does not turn it into a number.
     */
    public static final TextLabel MENU_DISK_SPACE_MINIMUM_10GB = new TextLabel( "menusettings.disk_space_minimum_10gb");
    public static final TextLabel MENU_DISK_SPACE_MINIMUM_1GB = new TextLabel( "menusettings.disk_space_minimum_1gb");
    public static final TextLabel MENU_DISK_SPACE_MINIMUM_250MB = new TextLabel( "menusettings.disk_space_minimum_250mb");
    public static final TextLabel MENU_DISK_SPACE_MINIMUM_2GB = new TextLabel( "menusettings.disk_space_minimum_2gb");
    public static final TextLabel MENU_DISK_SPACE_MINIMUM_500MB = new TextLabel( "menusettings.disk_space_minimum_500mb");
    public static final TextLabel MENU_DISK_SPACE_MINIMUM_5GB = new TextLabel( "menusettings.disk_space_minimum_5gb");
    public static final TextLabel MENU_INCORRECT_ENCODING = new TextLabel( "menusettings.incorrect_encoding");
    public static final TextLabel MENU_IS_USE_ID3_APPLE_GROUPING = new TextLabel( "menusettings.is_use_id3_apple_grouping");
    public static final TextLabel MENU_IS_USE_ID3_APPLE_GROUPING_TOOLTIP = new TextLabel( "menusettings.is_use_id3_apple_grouping.tooltip");
    /**
     * Artwork size choices, again in key order: 1mb, 256kb, 2mb, 512kb, 5mb, then no_limit. The
     * label key is "menusettings.max_artwork_file_size" and its tooltip adds ".tooltip".
     */
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE = new TextLabel( "menusettings.max_artwork_file_size");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_1MB = new TextLabel( "menusettings.max_artwork_file_size_1mb");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_256KB = new TextLabel( "menusettings.max_artwork_file_size_256kb");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_2MB = new TextLabel( "menusettings.max_artwork_file_size_2mb");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_512KB = new TextLabel( "menusettings.max_artwork_file_size_512kb");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_5MB = new TextLabel( "menusettings.max_artwork_file_size_5mb");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_NO_LIMIT = new TextLabel( "menusettings.max_artwork_file_size_no_limit");
    public static final TextLabel MENU_MAX_ARTWORK_FILE_SIZE_TOOLTIP = new TextLabel( "menusettings.max_artwork_file_size.tooltip");
    public static final TextLabel MENU_META_GRATER = new TextLabel( "menusettings.meta_grater");
    /**
     * Format choices jpg, keep and png appended with an underscore to
     * "menusettings.preferred_artwork_format".
     */
    public static final TextLabel MENU_PREFERRED_ARTWORK_FORMAT = new TextLabel( "menusettings.preferred_artwork_format");
    public static final TextLabel MENU_PREFERRED_ARTWORK_FORMAT_JPG = new TextLabel( "menusettings.preferred_artwork_format_jpg");
    public static final TextLabel MENU_PREFERRED_ARTWORK_FORMAT_KEEP = new TextLabel( "menusettings.preferred_artwork_format_keep");
    public static final TextLabel MENU_PREFERRED_ARTWORK_FORMAT_PNG = new TextLabel( "menusettings.preferred_artwork_format_png");
    public static final TextLabel MENU_PREFERRED_ARTWORK_FORMAT_TOOLTIP = new TextLabel( "menusettings.preferred_artwork_format.tooltip");
    public static final TextLabel MENU_SHUTDOWN_NOW = new TextLabel( "menusettings.shutdown_now");
    public static final TextLabel MENU_SHUTDOWN_NOW_TOOLTIP = new TextLabel( "menusettings.shutdown_now.tooltip");
    public static final TextLabel MENU_STATUS_REPORT = new TextLabel( "menusettings.status_report");
    public static final TextLabel MENU_SUPPORT = new TextLabel( "menusettings.support");

    public static final TextLabel MUSICAPP_COPY_TO_FOLDER = new TextLabel( "musicapp.copy_to_folder");
    public static final TextLabel MUSICAPP_MEDIA_FOLDER = new TextLabel( "musicapp.media_folder");
    public static final TextLabel MUSICAPP_NEWLY_ADDED_SONGS = new TextLabel( "musicapp.newly_added_songs");
    public static final TextLabel MUSICAPP_SUMMARY = new TextLabel( "musicapp.summary");
    public static final TextLabel MUSICAPP_UPDATED_SONGS = new TextLabel( "musicapp.updated_songs");

    public static final TextLabel MB_APPEND_ALWAYSLABEL = new TextLabel( "musicbrainz.append_alwayslabel");
    public static final TextLabel MB_OVERWRITE_ALWAYSLABEL = new TextLabel( "musicbrainz.overwrite_alwayslabel");
    public static final TextLabel MB_OVERWRITE_IFEMPTYLABEL = new TextLabel( "musicbrainz.overwrite_ifemptylabel");
    public static final TextLabel MB_OVERWRITE_NEVERLABEL = new TextLabel( "musicbrainz.overwrite_neverlabel");
    public static final TextLabel MUSICBRAINZ_SHORTNAME = new TextLabel( "musicbrainz.shortname");
    public static final TextLabel MUSICBRAINZ = new TextLabel( "musicbrainz.title");

    /**
     * PROFILE_CLONE and PROFILE_RENAME each have a _label and a _remote variant under keys of
     * their own.
     */
    public static final TextLabel PROFILE_CLONE = new TextLabel( "profile.clone");
    public static final TextLabel PROFILE_CLONE_LABEL = new TextLabel( "profile.clone_label");
    public static final TextLabel PROFILE_CLONE_REMOTE = new TextLabel( "profile.clone_remote");
    public static final TextLabel PROFILE_CURRENT = new TextLabel( "profile.current");
    public static final TextLabel PROFILE_DEFAULT = new TextLabel( "profile.default");
    public static final TextLabel PROFILE_LABEL = new TextLabel( "profile.label");
    public static final TextLabel PROFILE_RENAME = new TextLabel( "profile.rename");
    public static final TextLabel PROFILE_RENAME_LABEL = new TextLabel( "profile.rename_label");
    public static final TextLabel PROFILE_RENAME_REMOTE = new TextLabel( "profile.rename_remote");
    /**
     * Keyed "profile.title.tooltip", built on a title stem, while PROFILE_LABEL reads
     * "profile.label".
     */
    public static final TextLabel PROFILE_TOOLTIP = new TextLabel( "profile.title.tooltip");

    /**
     * Start and stop labels, each with a ".tooltip" key.
     */
    public static final TextLabel REMOTE_START = new TextLabel( "remote.start");
    public static final TextLabel REMOTE_START_TOOLTIP = new TextLabel( "remote.start.tooltip");
    public static final TextLabel REMOTE_STOP = new TextLabel( "remote.stop");
    public static final TextLabel REMOTE_STOP_TOOLTIP = new TextLabel( "remote.stop.tooltip");

    /**
     * Eight rename choices: option_no, option_yes and six option_yes_if_ conditions, each a
     * separate entry in the same renamefile family as the Filename section above.
     */
    public static final TextLabel RENAME_FILE_OPTION_NO = new TextLabel( "renamefile.option_no");
    public static final TextLabel RENAME_FILE_OPTION_YES = new TextLabel( "renamefile.option_yes");
    public static final TextLabel RENAME_FILE_OPTION_YES_IF_BANDCAMP_RELEASE_MATCH = new TextLabel( "renamefile.option_yes_if_bandcamp_release_match");
    public static final TextLabel RENAME_FILE_OPTION_YES_IF_DISCOGS_RELEASE_MATCH = new TextLabel( "renamefile.option_yes_if_discogs_release_match");
    public static final TextLabel RENAME_FILE_OPTION_YES_IF_HAS_METADATA = new TextLabel( "renamefile.option_yes_if_has_metadata");
    public static final TextLabel RENAME_FILE_OPTION_YES_IF_MB_RELEASE_MATCH = new TextLabel( "renamefile.option_yes_if_mb_release_match");
    public static final TextLabel RENAME_FILE_OPTION_YES_IF_RELEASE_MATCH = new TextLabel( "renamefile.option_yes_if_release_match");
    public static final TextLabel RENAME_FILE_OPTION_YES_IF_RELEASE_OR_SONG_MATCH = new TextLabel( "renamefile.option_yes_if_release_or_song_match");

    /**
     * Report keys: always_open, maybe_open and never_open choices, before_task and after_task keys
     * with _artwork and _artwork_minwidth variants, and value labels.
     */
    public static final TextLabel REPORT_AFTER_TASK = new TextLabel( "report.after_task");
    public static final TextLabel REPORT_AFTER_TASK_ARTWORK = new TextLabel( "report.after_task_artwork");
    public static final TextLabel REPORT_AFTER_TASK_ARTWORK_MINWIDTH = new TextLabel( "report.after_task_artwork_minwidth");
    public static final TextLabel REPORT_ALWAYS_OPEN = new TextLabel( "report.always_open");
    public static final TextLabel REPORT_BEFORE_TASK = new TextLabel( "report.before_task");
    public static final TextLabel REPORT_BEFORE_TASK_ARTWORK = new TextLabel( "report.before_task_artwork");
    public static final TextLabel REPORT_BEFORE_TASK_ARTWORK_MINWIDTH = new TextLabel( "report.before_task_artwork_minwidth");
    public static final TextLabel REPORT_DELETED = new TextLabel( "report.deleted");
    public static final TextLabel REPORT_DISOCGS_RELEASEID = new TextLabel( "report.discogs_releaseid");
    public static final TextLabel REPORT_LIST_ALL = new TextLabel( "report.list_all");
    public static final TextLabel REPORT_MAYBE_OPEN = new TextLabel( "report.maybe_open");
    public static final TextLabel REPORT_NEVER_OPEN = new TextLabel( "report.never_open");
    public static final TextLabel REPORT_NEW = new TextLabel( "report.new");
    public static final TextLabel REPORT_NEW_VALUE = new TextLabel( "report.new_value");
    public static final TextLabel REPORT_ORIGINAL_VALUE = new TextLabel( "report.original_value");
    /**
     * Retention choices declared in key order: never, one_month, one_week, one_year, six_months,
     * three_months. The period in each key is text that this class does not interpret, and
     * REPORT_RETENTION_TOOLTIP adds ".tooltip" to the plain retention key.
     */
    public static final TextLabel REPORT_RETENTION = new TextLabel( "report.retention");
    public static final TextLabel REPORT_RETENTION_NEVER = new TextLabel( "report.retention_never");
    public static final TextLabel REPORT_RETENTION_ONE_MONTH = new TextLabel( "report.retention_one_month");
    public static final TextLabel REPORT_RETENTION_ONE_WEEK = new TextLabel( "report.retention_one_week");
    public static final TextLabel REPORT_RETENTION_ONE_YEAR = new TextLabel( "report.retention_one_year");
    public static final TextLabel REPORT_RETENTION_SIX_MONTHS = new TextLabel( "report.retention_six_months");
    public static final TextLabel REPORT_RETENTION_THREE_MONTHS = new TextLabel( "report.retention_three_months");
    public static final TextLabel REPORT_RETENTION_TOOLTIP = new TextLabel( "report.retention.tooltip");
    public static final TextLabel REPORT_SONGS_MATCHED = new TextLabel( "report.songs_matched");
    public static final TextLabel REPORT_SONGS_MATCHED_LABEL = new TextLabel( "report.songs_matched_label");
    public static final TextLabel REPORT_UNCHANGED = new TextLabel( "report.unchanged");
    public static final TextLabel REPORT_UPDATED = new TextLabel( "report.updated");
    public static final TextLabel REPORT_VALUE = new TextLabel( "report.value");

    /**
     * Folder labels here end in _label while their tooltips drop it, as in
     * "save.move_folder_label" and "save.move_folder.tooltip".
     */
    public static final TextLabel SAVE_ARTWORK = new TextLabel( "save.artwork");
    public static final TextLabel SAVE_EVERYTHING = new TextLabel( "save.everything");
    public static final TextLabel SAVE_ITUNES = new TextLabel( "save.itunes");
    public static final TextLabel SAVE_ITUNES_PLAYLIST_FOLDER = new TextLabel( "save.itunes_playlist_folder");
    public static final TextLabel SAVE_ITUNES_TOOLTIP = new TextLabel( "save.itunes.tooltip");
    public static final TextLabel SAVE_MACOS_MUSICAPP = new TextLabel( "save.macos_musicapp");
    public static final TextLabel SAVE_MACOS_MUSICAPP_TOOLTIP = new TextLabel( "save.macos_musicapp.tooltip");
    public static final TextLabel SAVE_MOVE_CONTENTS = new TextLabel( "save.move_contents");
    public static final TextLabel SAVE_MOVE_CONTENTS_TOOLTIP = new TextLabel( "save.move_contents.tooltip");
    public static final TextLabel SAVE_MOVE_FOLDER_LABEL = new TextLabel( "save.move_folder_label");
    public static final TextLabel SAVE_MOVE_FOLDER_TOOLTIP = new TextLabel( "save.move_folder.tooltip");
    public static final TextLabel SAVE_MOVE_UNMATCHED_FOLDER_LABEL = new TextLabel( "save.move_unmatched_folder_label");
    public static final TextLabel SAVE_MOVE_UNMATCHED_FOLDER_TOOLTIP = new TextLabel( "save.move_unmatched_folder.tooltip");
    public static final TextLabel SAVE_MUSIC_ONLY = new TextLabel( "save.music_only");
    public static final TextLabel SAVE_SAME_BASE_NAME = new TextLabel( "save.same_base_name");
    public static final TextLabel MSG_SAVE_TO_ITUNES = new TextLabel( "save.to_itunes");
    public static final TextLabel SAVE_V2TAG_TAGVERSION = new TextLabel( "save.v2tag_tagversion");
    public static final TextLabel SAVE_V2TAG_TAGVERSION_TOOLTIP = new TextLabel( "save.v2tag_tagversion.tooltip");
    /**
     * versions_c1 to versions_c4, numbered from 1 and unpadded, matching SAVE_VERSIONS_C1 to C4.
     */
    public static final TextLabel SAVE_VERSIONS_C1 = new TextLabel( "save.versions_c1");
    public static final TextLabel SAVE_VERSIONS_C2 = new TextLabel( "save.versions_c2");
    public static final TextLabel SAVE_VERSIONS_C3 = new TextLabel( "save.versions_c3");
    public static final TextLabel SAVE_VERSIONS_C4 = new TextLabel( "save.versions_c4");
    public static final TextLabel SAVE_VORBIS_ALBUMARTIST = new TextLabel( "save.vorbis_albumartist");
    public static final TextLabel SAVE_VORBIS_ALBUMARTIST_ALBUMARTIST = new TextLabel( "save.vorbis_albumartist_albumartist");
    public static final TextLabel SAVE_VORBIS_ALBUMARTIST_BOTH = new TextLabel( "save.vorbis_albumartist_both");
    public static final TextLabel SAVE_VORBIS_ALBUMARTIST_JRIVERALBUMARTIST = new TextLabel( "save.vorbis_albumartist_jriveralbumartist");
    public static final TextLabel SAVE_VORBIS_ALBUMARTIST_TOOLTIP = new TextLabel( "save.vorbis_albumartist.tooltip");

    /**
     * SCRIPTER reads "scripter.title", and SCRIPTER_SCRIPT_TOOLTIP_PREFERENCES reads
     * "scripter.script_tooltip_preferences", an ordinary key that contains "tooltip" without the
     * ".tooltip" suffix.
     */
    public static final TextLabel SCRIPTER_ADD_SCRIPT = new TextLabel( "scripter.add_script");
    public static final TextLabel SCRIPTER_ADD_TO_OVERALL_SCRIPT = new TextLabel( "scripter.add_to_overall_script");
    public static final TextLabel SCRIPTER_CLONE_SCRIPT = new TextLabel( "scripter.clone_script");
    public static final TextLabel SCRIPTER_DISCOGS_SCRIPT_FIELDS = new TextLabel( "scripter.discogs_script_fields");
    public static final TextLabel SCRIPTER_EDIT_SCRIPT = new TextLabel( "scripter.edit_script");
    public static final TextLabel SCRIPTER_EXAMPLE = new TextLabel( "scripter.example");
    public static final TextLabel SCRIPTER_EXAMPLES_TOOLTIP = new TextLabel( "scripter.examples.tooltip");
    public static final TextLabel SCRIPTER_MUSICBRAINZ_SCRIPT_FIELDS = new TextLabel( "scripter.musicbrainz_script_fields");
    public static final TextLabel SCRIPTER_OVERALL_SCRIPT = new TextLabel( "scripter.overall_script");
    public static final TextLabel SCRIPTER_SCRIPT = new TextLabel( "scripter.script");
    public static final TextLabel SCRIPTER_SCRIPT_ERROR = new TextLabel( "scripter.script_error");
    public static final TextLabel SCRIPTER_SCRIPT_FIELD = new TextLabel( "scripter.script_field");
    public static final TextLabel SCRIPTER_SCRIPT_FIELDS = new TextLabel( "scripter.script_fields");
    public static final TextLabel SCRIPTER_SCRIPT_TOOLTIP_PREFERENCES = new TextLabel( "scripter.script_tooltip_preferences");
    public static final TextLabel SCRIPTER_SCRIPTS = new TextLabel( "scripter.scripts");
    public static final TextLabel SCRIPTER_SCRIPT_TOOLTIP = new TextLabel( "scripter.script.tooltip");
    public static final TextLabel SCRIPTER_TABLE_EXAMPLES_TOOLTIP = new TextLabel( "scripter.table_examples.tooltip");
    public static final TextLabel SCRIPTER = new TextLabel( "scripter.title");
    public static final TextLabel SCRIPTER_VALIDATE_OVERALL_SCRIPT = new TextLabel( "scripter.validate_overall_script");
    public static final TextLabel SCRIPTER_VALIDATE_SCRIPT = new TextLabel( "scripter.validate_script");

    /**
     * The first search tooltip drops "_label" from its label's key, while
     * SEARCH_IGNORE_PREVIOUSLY_CHECKED_LABEL_TOOLTIP keeps it:
     * "search.ignore_previously_checked_label.tooltip".
     */
    public static final TextLabel SEARCH_IGNORE_ALREADY_MATCHED_TO_MUSICBRAINZ_OR_DISCOGS_LABEL = new TextLabel( "search.ignore_already_matched_to_musicbrainz_or_discogs_label");
    public static final TextLabel SEARCH_IGNORE_ALREADY_MATCHED_TO_MUSICBRAINZ_OR_DISCOGS_TOOLTIP = new TextLabel( "search.ignore_already_matched_to_musicbrainz_or_discogs.tooltip");
    public static final TextLabel SEARCH_IGNORE_PREVIOUSLY_CHECKED_LABEL = new TextLabel( "search.ignore_previously_checked_label");
    public static final TextLabel SEARCH_IGNORE_PREVIOUSLY_CHECKED_LABEL_TOOLTIP = new TextLabel( "search.ignore_previously_checked_label.tooltip");

    public static final TextLabel SELECTED_FILE = new TextLabel( "selected.file");
    public static final TextLabel SELECTED_FOLDER = new TextLabel( "selected.folder");

    public static final TextLabel STATUS_REPORT_HELP = new TextLabel( "statusreport.help");

    public static final TextLabel CREATE_SUPPORT_FILES_DESCRIPTION = new TextLabel( "support.create_support_files_description");
    public static final TextLabel CREATE_SUPPORT_FILES_EMAIL_TOOLTIP = new TextLabel( "support.create_support_files_email.tooltip");

    /**
     * double, enable, end, fields and start each pair with a ".tooltip" key; TRIM_TITLE stands
     * alone.
     */
    public static final TextLabel TRIM_DOUBLE = new TextLabel( "trim.double");
    public static final TextLabel TRIM_DOUBLE_TOOLTIP = new TextLabel( "trim.double.tooltip");
    public static final TextLabel TRIM_ENABLE = new TextLabel( "trim.enable");
    public static final TextLabel TRIM_ENABLE_TOOLTIP = new TextLabel( "trim.enable.tooltip");
    public static final TextLabel TRIM_END = new TextLabel( "trim.end");
    public static final TextLabel TRIM_END_TOOLTIP = new TextLabel( "trim.end.tooltip");
    public static final TextLabel TRIM_FIELDS = new TextLabel( "trim.fields");
    public static final TextLabel TRIM_FIELDS_TOOLTIP = new TextLabel( "trim.fields.tooltip");
    public static final TextLabel TRIM_START = new TextLabel( "trim.start");
    public static final TextLabel TRIM_START_TOOLTIP = new TextLabel( "trim.start.tooltip");
    public static final TextLabel TRIM_TITLE = new TextLabel( "trim.title");

    /**
     * Location choices current and original beside a location_label key and a location.tooltip key
     * built on the plain location stem.
     */
    public static final TextLabel UNDO_HELP = new TextLabel( "undo.help");
    public static final TextLabel UNDO_LOCATION_CURRENT = new TextLabel( "undo.location_current");
    public static final TextLabel UNDO_LOCATION_LABEL = new TextLabel( "undo.location_label");
    public static final TextLabel UNDO_LOCATION_ORIGINAL = new TextLabel( "undo.location_original");
    public static final TextLabel UNDO_LOCATION_TOOLTIP = new TextLabel( "undo.location.tooltip");

    /**
     * These constant names carry no WATCHFOLDER prefix, but the keys sit under "watchfolder.".
     */
    public static final TextLabel CHECK_FILES_DELAY = new TextLabel( "watchfolder.check_files_delay");
    public static final TextLabel CHECK_FILES_DELAY_TOOLTIP = new TextLabel( "watchfolder.check_files_delay.tooltip");

    public static final TextLabel WIZARD_APPLEMUSIC_QUESTION = new TextLabel( "wizard.applemusic_question");
    public static final TextLabel WIZARD_ITUNES_MOVE1 = new TextLabel( "wizard.itunes_move1");
    public static final TextLabel WIZARD_ITUNES_MOVE2 = new TextLabel( "wizard.itunes_move2");
    public static final TextLabel WIZARD_ITUNES_QUESTION = new TextLabel( "wizard.itunes_question");
    public static final TextLabel WIZARD_TITLE = new TextLabel( "wizard.title");

    /**
     * Worksheet keys pair a name with a _description key in several places, as in
     * "worksheet.basic" and "worksheet.basic_description"; the suffix is "_description" with an
     * underscore, not a dot.
     */
    public static final TextLabel WORKSHEET_ACOUSTICBRAINZ = new TextLabel( "worksheet.acousticbrainz");
    public static final TextLabel WORKSHEET_ACOUSTICBRAINZ_DESCRIPTION = new TextLabel( "worksheet.acousticbrainz_description");
    public static final TextLabel WORKSHEET_ALTERNATE = new TextLabel( "worksheet.alternate");
    public static final TextLabel WORKSHEET_ALTERNATE_TITLE = new TextLabel( "worksheet.alternate_title");
    public static final TextLabel WORKSHEET_ARTWORK = new TextLabel( "worksheet.artwork");
    public static final TextLabel WORKSHEET_ARTWORK_DESCRIPTION = new TextLabel( "worksheet.artwork_description");
    public static final TextLabel WORKSHEET_BASIC = new TextLabel( "worksheet.basic");
    public static final TextLabel WORKSHEET_BASIC_DESCRIPTION = new TextLabel( "worksheet.basic_description");
    public static final TextLabel WORKSHEET_CHANGES = new TextLabel( "worksheet.changes");
    public static final TextLabel WORKSHEET_CHANGES_DESCRIPTION = new TextLabel( "worksheet.changes_description");
    public static final TextLabel WORKSHEET_CLASSICAL = new TextLabel( "worksheet.classical");
    public static final TextLabel WORKSHEET_CLASSICAL_DESCRIPTION = new TextLabel( "worksheet.classical_description");
    public static final TextLabel WORKSHEET_COLOUR_LEGEND = new TextLabel( "worksheet.colour_legend");
    public static final TextLabel WORKSHEET_COLOUR_TITLE = new TextLabel( "worksheet.colour_title");
    public static final TextLabel WORKSHEET_DELETED = new TextLabel( "worksheet.deleted");
    public static final TextLabel WORKSHEET_LEGEND_DESCRIPTION = new TextLabel( "worksheet.legend_description");
    public static final TextLabel WORKSHEET_LEGEND_TITLE = new TextLabel( "worksheet.legend_title");
    public static final TextLabel WORKSHEET_MEANING_TITLE = new TextLabel( "worksheet.meaning_title");
    public static final TextLabel WORKSHEET_MUSICBRAINZ = new TextLabel( "worksheet.musicbrainz");
    public static final TextLabel WORKSHEET_MUSICBRAINZ_DESCRIPTION = new TextLabel( "worksheet.musicbrainz_description");
    public static final TextLabel WORKSHEET_NEW = new TextLabel( "worksheet.new");
    public static final TextLabel WORKSHEET_PEOPLE = new TextLabel( "worksheet.people");
    public static final TextLabel WORKSHEET_PEOPLE_DESCRIPTION = new TextLabel( "worksheet.people_description");
    public static final TextLabel WORKSHEET_PERFORMANCE_DESCRIPTION = new TextLabel( "worksheet.performance_description");
    public static final TextLabel WORKSHEET_RELEASE = new TextLabel( "worksheet.release");
    public static final TextLabel WORKSHEET_RELEASE_DESCRIPTION = new TextLabel( "worksheet.release_description");
    public static final TextLabel WORKSHEET_REPORT_TITLE = new TextLabel( "worksheet.report_title");
    public static final TextLabel WORKSHEET_SORT = new TextLabel( "worksheet.sort");
    public static final TextLabel WORKSHEET_SORT_DESCRIPTION = new TextLabel( "worksheet.sort_description");
    /**
     * spreadsheet_tabs and tabs are two separate keys.
     */
    public static final TextLabel WORKSHEET_SPREADSHEET_TABS = new TextLabel( "worksheet.spreadsheet_tabs");
    public static final TextLabel WORKSHEET_TABS = new TextLabel( "worksheet.tabs");
    public static final TextLabel WORKSHEET_UPDATE = new TextLabel( "worksheet.update");
    public static final TextLabel WORKSHEET_URLS = new TextLabel( "worksheet.urls");
    public static final TextLabel WORKSHEET_URLS_DESCRIPTION = new TextLabel( "worksheet.urls_description");
    public static final TextLabel WORKSHEET_WORK = new TextLabel( "worksheet.work");
    /**
     * Last constant; the class offers no list of its labels, so each one is reached by naming its
     * constant.
     */
    public static final TextLabel WORKSHEET_WORK_DESCRIPTION = new TextLabel( "worksheet.work_description");
}
