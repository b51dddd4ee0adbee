/*
 * Enumerates the text-valued settings, each bound to a key in the shared UserPreferences settings,
 * with values stored and returned as raw strings. Besides plain get and set, it splits a
 * comma-separated value into exact entries and entries ending in '*', or rejoins it with ', ' for
 * reports. A static map built when the enum loads resolves keys back to constants, as the integer
 * preferences do.
 */
package com.bravaza.songkong.preferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import spark.Request;

public enum TextUserPreference implements UserPreference
{
    FIELDS_DELETE("fieldsDelete"),
    FIELDS_ARTWORK_DELETE("fieldsArtworkDelete"),
    FIND("find"),
    REPLACE("replace"),
    FIELDS_FIND_AND_REPLACE("fieldsFindAndReplace"),
    FIELDS_COMPLETENESS("fieldsCompleteness"),
    UNDO_FIELDS("undoFields"),
    FIELDS_CAPITALIZER("fieldsCapitalizer"),
    FIELDS_TRIM("fieldsTrim"),
    CAPITALIZER_LOWERCASE_LIST("capitalizerLowercase"),
    CAPITALIZER_UPPERCASE_LIST("capitalizerUppercase"),
    CAPITALIZER_KEEP_LIST("capitalizerKeep"),
    CLASSICAL_FIELDS_MODIFY_IF_EMPTY("classicalFieldsModifyIfEmpty"),
    CLASSICAL_FIELDS_NEVER_MODIFY("classicalFieldsNeverModify"),
    FIELDS_MODIFY_IF_EMPTY("fieldsModifyIfEmpty"),
    FIELDS_NEVER_MODIFY("fieldsNeverModify"),
    SAVE_ARTWORK_FILENAME("saveArtworkFilename"),
    SAVE_BACK_COVER_FILENAME("saveBackCoverFilename"),
    SAVE_BOOKLET_FILENAME("saveBookletFilename"),
    SAVE_ALBUMARTIST_ARTWORK_FILENAME("saveAlbumArtistArtworkFilename"),
    PREFERRED_COUNTRIES("preferredCountries"),
    MOVE_FOLDER("moveFolder"),
    MOVE_UNMATCHED_FOLDER("moveUnmatchedFolder"),
    RENAME_MASK("renameMask"),
    COMPILATION_MASK("compilationMask"),
    ADD_ROLES_WITH_OWN_FIELD_TO_INVOLVED_PEOPLE("addRolesToInvolvedPeople"),
    INCLUDE_RELATIONS_WITH_ATTR("includeRelationsWithAttr"),
    FIELDS_AS_MULTIVALUE("fieldsAsMultiValue"),
    DUPLICATE_FOLDER("duplicateFolder"),
    ARTIST_ARTWORK("artistArtwork"),
    GENRES("genres"),
    ARTWORK_COMPLETENESS_MIN_WIDTH("artworkCompletenessMinWidth"),
    ALL_ARTIST_ARTWORK_FOLDER("allArtistArtworkFolder"),
    MUSICBRAINZ_OR_DISCOGS_ID("musicbrainzOrDiscogsId"),
    FIELDS_FIX_CHARSET("fieldsFixCharset"),
    OVERALL_SCRIPT("overallScript"),
    MAX_NO_ALBUMS("maxNoAlbums");


    private String preferencesName;

    private TextUserPreference(String preferencesName)
    {
        this.preferencesName = preferencesName;
    }

    public String getPreferencesName()
    {
        return preferencesName;
    }

    public String getValue()
    {
        return UserPreferences.getInstance().getSettings().getProperty(getPreferencesName());
    }

    public String getDefaultValue()
    {
        return UserPreferences.getInstance().getSettingDefault().getProperty(getPreferencesName());
    }

    public void setValue(Object value)
    {
        // The cast throws ClassCastException for a non-String value, and a null value reaches
        // Properties.setProperty, which as a Hashtable rejects null with NullPointerException.
        UserPreferences.getInstance().getSettings().setProperty(getPreferencesName(), (String) value);
    }

    public void setValue(Request request)
    {
        // A missing query parameter yields null, which then fails inside setValue as described
        // there.
        setValue(request.queryParams(getPreferencesName()));
    }

    /**
     * As a list of strings with no wild card characters
     */
    public Set<String> getAsSet()
    {
        // Entries are not trimmed, so a value of 'a, b*' splits into 'a' and ' b*'; 'a' lands here
        // and ' b*' only in the wildcard set. A null value throws NullPointerException.
        String[] list = getValue().split(",");
        Set<String> set = new HashSet<String>();
        for (String next : list)
        {
            // Only the last character decides, so 'a*b' counts as an exact entry and not a
            // wildcard.
            if (!next.endsWith("*"))
            {
                set.add(next);
            }

        }
        return set;
    }

    /**
     * As a list of strings with wild card characters
     */
    public Set<String> getAsWildCardMatchSet()
    {
        String[] list = getValue().split(",");
        Set<String> set = new HashSet<String>();
        for (String next : list)
        {
            if (next.endsWith("*"))
            {
                set.add(next);
            }
        }
        return set;
    }

    /**
     * @return preference as readable list
     */
    public String getAsDisplayListForReport()
    {
        String[] list = getValue().toString().split(",");
        StringBuilder sb = new StringBuilder();
        for (String next : list)
        {
            sb.append(next + ", ");
        }
        //remove trailing comma
        if (sb.length() >= 2)
        {
            // For 'a,b,c' the loop builds 'a, b, c, ' and this cuts the last two characters to
            // give 'a, b, c'. The length check stops setLength from going negative when split
            // yields no entries, as it does for a value made only of commas.
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }



    //Map of full list of text based Preference
    private static final Map<String, UserPreference> prefs;

    static
    {
        prefs = new HashMap<String, UserPreference>();
        for (TextUserPreference option : TextUserPreference.values())
        {
            // Constants are inserted in declaration order, so a repeated key would map to the
            // later constant.
            prefs.put(option.getPreferencesName(), option);
        }
    }

    public static UserPreference getPreference(String preferenceName)
    {
        // Returns null for a key that no constant of this enum uses.
        return prefs.get(preferenceName);
    }

    public static boolean isPreference(String preferenceName)
    {
        return prefs.get(preferenceName)!=null;
    }

}
