/*
 * Lists the MusicBrainz fields that can be picked in preferences or used in scripts. Each field is
 * tied to a display label, a scripter variable name and a flag for values that may occur more than
 * once. A stored preference string of constant names is parsed into a list sorted by display name,
 * which can then be turned into a span of badges for an HTML report. Two static lookup maps, one
 * keyed by scripter variable and one by display name, start empty. They are filled only when
 * setScriptVarMap and setDisplayNameMap are called, so findByScriptVar returns null until the
 * first of these has run.
 */
package com.bravaza.songkong.text;

import com.google.common.base.Strings;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.ui.MainWindow;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public enum MusicBrainzFieldName implements FieldName, ScripterFieldName
{
    /**
     * Each constant passes its display label, the key scripts use, and whether that key may hold
     * several values; keys must stay unique, because setScriptVarMap keeps only the last constant
     * for a repeated key.
     */
    MUSICBRAINZ_RELEASE(TextLabel.AUDIOTAGNAME_ALBUM, "mb_release", false),
    MUSICBRAINZ_RELEASE_GROUP(TextLabel.AUDIOTAGNAME_MB_RELEASE_GROUP, "mb_release_group", false),
    MUSICBRAINZ_RELEASE_GROUP_PRIMARY_TYPE(TextLabel.AUDIOTAGNAME_MB_PRIMARY_TYPE, "mb_release_group_primary_type", false),
    MUSICBRAINZ_RELEASE_GROUP_SECONDARY_TYPE(TextLabel.AUDIOTAGNAME_MB_SECONDARY_TYPE, "mb_release_group_secondary_type", true),

    MUSICBRAINZ_ALBUM_ARTIST(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTIST_CREDITED, "mb_release_artist", false),
    MUSICBRAINZ_ALBUM_ARTIST_LATIN(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTIST_LATIN_NAME, "mb_release_artist_latin", false),
    MUSICBRAINZ_ALBUM_ARTIST_STANDARDIZED(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTIST_STANDARDIZED, "mb_release_artist_std", false),
    MUSICBRAINZ_ALBUM_ARTISTS(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTISTS_CREDITED, "mb_release_artists", true),
    MUSICBRAINZ_ALBUM_ARTISTS_LATIN(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTISTS_LATIN_NAME, "mb_release_artists_latin_name", true),
    MUSICBRAINZ_ALBUM_ARTISTS_STANDARDIZED(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTISTS_STANDARDIZED, "mb_release_artists_std", true),

    MUSICBRAINZ_ALBUM_ARTISTS_SORT(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTISTS_SORTNAME, "mb_release_artists_sort", true),
    MUSICBRAINZ_ALBUM_ARTISTS_JOIN_PHRASE(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTISTS_JOIN_PHRASE, "mb_release_artists_join_phrase", true),
    MUSICBRAINZ_ALBUM_ARTISTS_ID(TextLabel.AUDIOTAGNAME_MB_ALBUM_ARTISTS_ID, "mb_release_artists_id", true),

    MUSICBRAINZ_ALBUM_YEAR(TextLabel.AUDIOTAGNAME_ALBUM_YEAR, "mb_release_year", false),

    MUSICBRAINZ_RECORDING_ARTIST(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTIST_CREDITED, "mb_recording_artist", false),
    MUSICBRAINZ_RECORDING_ARTIST_LATIN(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTIST_LATIN_NAME, "mb_recording_artist_latin", false),
    MUSICBRAINZ_RECORDING_ARTIST_STANDARDIZED(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTIST_STANDARDIZED, "mb_recording_artist_std", false),
    MUSICBRAINZ_RECORDING_ARTISTS(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTISTS_CREDITED, "mb_recording_artists", true),
    MUSICBRAINZ_RECORDING_ARTISTS_LATIN(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTISTS_LATIN_NAME, "mb_recording_artists_latin_name", true),
    MUSICBRAINZ_RECORDING_ARTISTS_STANDARDIZED(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTISTS_STANDARDIZED, "mb_recording_artists_std", true),

    MUSICBRAINZ_RECORDING_ARTISTS_SORT(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTISTS_SORTNAME, "mb_recording_artists_sort", true),
    MUSICBRAINZ_RECORDING_ARTISTS_JOIN_PHRASE(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTISTS_JOIN_PHRASE, "mb_recording_artists_join_phrase", true),
    MUSICBRAINZ_RECORDING_ARTISTS_ID(TextLabel.AUDIOTAGNAME_MB_RECORDING_ARTISTS_ID, "mb_recording_artists_id", true),

    MUSICBRAINZ_TRACK_ARTIST(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTIST_CREDITED, "mb_track_artist", false),
    MUSICBRAINZ_TRACK_ARTIST_LATIN(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTIST_LATIN_NAME, "mb_track_artist_latin", false),
    MUSICBRAINZ_TRACK_ARTIST_STANDARDIZED(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTIST_STANDARDIZED, "mb_track_artist_std", false),
    MUSICBRAINZ_TRACK_ARTISTS(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTISTS_CREDITED, "mb_track_artists", true),
    MUSICBRAINZ_TRACK_ARTISTS_LATIN(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTISTS_LATIN_NAME, "mb_track_artists_latin_name", true),
    MUSICBRAINZ_TRACK_ARTISTS_STANDARDIZED(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTISTS_STANDARDIZED, "mb_track_artists_std", true),

    MUSICBRAINZ_TRACK_ARTISTS_SORT(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTISTS_SORTNAME, "mb_track_artists_sort", true),
    MUSICBRAINZ_TRACK_ARTISTS_JOIN_PHRASE(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTISTS_JOIN_PHRASE, "mb_track_artists_join_phrase", true),
    MUSICBRAINZ_TRACK_ARTISTS_ID(TextLabel.AUDIOTAGNAME_MB_TRACK_ARTISTS_ID, "mb_track_artists_id", true),

    MUSICBRAINZ_BARCODE(TextLabel.AUDIOTAGNAME_BARCODE,"mb_barcode", false),
    MUSICBRAINZ_CATNO(TextLabel.AUDIOTAGNAME_CATALOG_NO,"mb_catno", true),
    MUSICBRAINZ_LABEL(TextLabel.AUDIOTAGNAME_RECORD_LABEL,"mb_label", true),
    MUSICBRAINZ_FORMAT(TextLabel.ID3TAGNAME_MEDIA,"mb_media", false),
    MUSICBRAINZ_TRACK_LENGTH(TextLabel.AUDIOTAGNAME_TRACK_LENGTH,"mb_track_length", false),

    MUSICBRAINZ_DISC_NO(TextLabel.AUDIOTAGNAME_DISCNO, "mb_discno", false),
    MUSICBRAINZ_TRACK_NO(TextLabel.AUDIOTAGNAME_TRACK_NO, "mb_trackno", false),

    MUSICBRAINZ_TRACK_TITLE(TextLabel.AUDIOTAGNAME_TITLE, "mb_track_title", false),
    MUSICBRAINZ_RECORDING_TITLE(TextLabel.AUDIOTAGNAME_MB_RECORDING_TITLE, "mb_recording_title", false),


    MUSICBRAINZ_SCRIPT(TextLabel.AUDIOTAGNAME_SCRIPT, "mb_script", false),
    MUSICBRAINZ_STATUS(TextLabel.AUDIOTAGNAME_MUSICBRAINZ_RELEASE_STATUS, "mb_status", false),
    MUSICBRAINZ_COMMENT(TextLabel.AUDIOTAGNAME_COMMENT, "mb_comment", false),

    //Relationship fields
    MUSICBRAINZ_ALBUM_RELATIONS_ARTIST_ID(TextLabel.AUDIOTAGNAME_MB_ALBUM_RELATIONS_ARTISTS_ID, "mb_release_relations_artist_id", true),
    MUSICBRAINZ_ALBUM_RELATIONS_ARTIST_STD(TextLabel.AUDIOTAGNAME_MB_ALBUM_RELATIONS_ARTISTS_STANDARDIZED, "mb_release_relations_artist_std", true),
    MUSICBRAINZ_ALBUM_RELATIONS_TYPE(TextLabel.AUDIOTAGNAME_MB_ALBUM_RELATIONS_TYPE, "mb_release_relations_type", true),
    MUSICBRAINZ_ALBUM_RELATIONS_ATTRIBUTE(TextLabel.AUDIOTAGNAME_MB_ALBUM_RELATIONS_ATTRIBUTE, "mb_release_relations_attribute", true),

    MUSICBRAINZ_RECORDING_RELATIONS_ARTIST_ID(TextLabel.AUDIOTAGNAME_MB_RECORDING_RELATIONS_ARTISTS_ID, "mb_recording_relations_artist_id", true),
    MUSICBRAINZ_RECORDING_RELATIONS_ARTIST_STD(TextLabel.AUDIOTAGNAME_MB_RECORDING_RELATIONS_ARTISTS_STANDARDIZED, "mb_recording_relations_artist_std", true),
    MUSICBRAINZ_RECORDING_RELATIONS_TYPE(TextLabel.AUDIOTAGNAME_MB_RECORDING_RELATIONS_TYPE, "mb_recording_relations_type", true),
    MUSICBRAINZ_RECORDING_RELATIONS_ATTRIBUTE(TextLabel.AUDIOTAGNAME_MB_RECORDING_RELATIONS_ATTRIBUTE, "mb_recording_relations_attribute", true);

    /**
     * Label whose message text becomes the display name returned by getName and toString.
     */
    private TextLabel name;
    private String scriptVar;
    /**
     * True when the script variable can appear several times, as for the artist lists, catalog
     * numbers and labels.
     */
    private boolean isMulti;

    MusicBrainzFieldName(TextLabel name, String scriptVar, boolean isMulti)
    {
        this.name = name;
        this.scriptVar = scriptVar;
        this.isMulti = isMulti;
    }

    public boolean isMultiScriptVar()
    {
        return isMulti;
    }

    /**
     *
     * @return display name of the field
     */
    public String getName()
    {
        // The text is read from the label on each call rather than stored, so it follows whatever
        // the label returns at that moment.
        return name.getMsg();
    }

    /**
     *
     * @return equivalent scripter key
     */
    public String getScriptVar()
    {
        return scriptVar;
    }


    /**
     * Returning the display name gives readable text wherever a constant is turned into a string,
     * while name() still gives the constant name that valueOf and stored preferences use.
     */
    public String toString()
    {
        return getName();
    }


    /**
     * Convert a comma separated preference of enum names into a list of fields, sorted by display name
     *
     * @return fields in the preference
     */
    public static List<MusicBrainzFieldName> convertUserPreferenceToList(String fieldPreference)
    {
        // A null preference is treated as empty, so the method returns an empty list instead of
        // failing.
        fieldPreference = Strings.nullToEmpty(fieldPreference);

        List<MusicBrainzFieldName> fieldNames = new ArrayList<>();
        String[] fields = fieldPreference.split(",");
        // The length check is needed because splitting an empty string gives one empty element;
        // the array check covers input such as ",", whose split drops trailing empty strings and
        // gives a zero-length array.
        if (fieldPreference.length() == 0 || fields.length == 0)
            return fieldNames;

        for (String field : fields)
        {
            // An entry spelled null is skipped without logging, while any other entry that names
            // no constant reaches valueOf and is logged below.
            if (!field.equals("null"))
            {
                //To fix typo in previous version
                try
                {
                    // These two spellings are rewritten before lookup; the comparisons use the
                    // untrimmed entry, but the lookup trims it, so " MUSICBRAINZ_BARCODE" with a
                    // leading space still matches.
                    if(field.equals("URL_OFFICAL_ARTIST"))
                    {
                        field = "URL_OFFICIAL_ARTIST";
                    }
                    else if(field.equals("URL_OFFICAL_RELEASE"))
                    {
                        field = "URL_OFFICIAL_RELEASE";
                    }
                    MusicBrainzFieldName sfn = MusicBrainzFieldName.valueOf(field.trim());
                    if (sfn != null)
                    {
                        fieldNames.add(sfn);
                    }

                } catch (IllegalArgumentException iae)
                {
                    // An unknown name makes valueOf throw; the error is logged at SEVERE and only
                    // that entry is dropped, so one bad name does not lose the rest of the
                    // preference.
                    MainWindow.logger.log(Level.SEVERE, iae.getMessage(), iae);
                }
            }
        }
        // Sorting is by display name, not by declaration order; duplicates in the preference are
        // kept, so "MUSICBRAINZ_CATNO,MUSICBRAINZ_CATNO" yields two equal entries side by side.
        Collections.sort(fieldNames, new SongFieldNameComparator());
        return fieldNames;
    }


    /**
     * Take items in a list and construct a span of badges for use in html report
     *
     * @return the span ready for printing out in a report
     */
    public static ContainerTag convertUserPreferenceListToCommaSeperatedForHtmlReport(List<MusicBrainzFieldName> list)
    {
        // Each field becomes its own inner span with the BSBadge and BSMargin classes, added in
        // list order; an empty list gives an empty outer span.
        ContainerTag span = TagCreator.span();
        for (MusicBrainzFieldName next : list)
        {
            span.with(TagCreator.span(next.getName()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(), BSMargin.margin("e",1)));
        }
        return span;
    }

    /**
     * Convert preference to final html text
     */
    public static ContainerTag convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference)
    {
        // Parsing first means the badges come out sorted by display name, with null and unknown
        // entries already removed.
        List<MusicBrainzFieldName> list = convertUserPreferenceToList(fieldPreference);

        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);

    }

   /**
     * This class enables the items in the list to be sorted in alphabetical order of display name
     */
    public static class SongFieldNameComparator implements Comparator<MusicBrainzFieldName>
    {
        /**
         * Compares display names with String.compareTo, so ordering is case-sensitive and follows
         * the current label text.
         */
        public int compare(MusicBrainzFieldName s1, MusicBrainzFieldName s2)
        {
            return s1.getName().compareTo(s2.getName());
        }

        /**
         * Equality is by identity only, the same rule Object uses.
         */
        public boolean equals(Object sfnc)
        {
            return (this == sfnc);
        }
    }


    /**
     * Both maps are shared static state filled only by the set methods below; LinkedHashMap keeps
     * entries in declaration order.
     */
    static Map<String, MusicBrainzFieldName> byScriptVar = new LinkedHashMap<String, MusicBrainzFieldName>();
    static Map<String, MusicBrainzFieldName> byDisplayName = new LinkedHashMap<String, MusicBrainzFieldName>();

    public static void setScriptVarMap()
    {
        // Clearing first lets this be called again to rebuild the map without leaving stale keys.
        byScriptVar.clear();
        for (MusicBrainzFieldName next : MusicBrainzFieldName.values())
        {
            if (next.getScriptVar() != null)
            {
                byScriptVar.put(next.getScriptVar(), next);
            }
        }
    }

    /**
     * Find by scriptvar
     */
    public static MusicBrainzFieldName findByScriptVar(String scriptVar)
    {
        // Returns null for an unknown key, and for every key if setScriptVarMap has not been
        // called yet.
        return byScriptVar.get(scriptVar);
    }

    public static void setDisplayNameMap()
    {
        // Keys are the display names as getName returns them at this call, so the map must be
        // rebuilt if that text changes; two constants with the same display name leave only the
        // later one.
        byDisplayName.clear();
        for (MusicBrainzFieldName next : MusicBrainzFieldName.values())
        {
            byDisplayName.put(next.getName(), next);
        }
    }

}
