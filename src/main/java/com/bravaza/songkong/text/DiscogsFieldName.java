/*
 * Lists sixteen Discogs fields, each pairing a localized TextLabel display name with a script
 * variable name and a flag that marks three of them (album artists, artists, catalog number) as
 * multi-value. Static helpers turn a comma-separated preference string of constant names into a
 * list sorted by display name. They then render that list as wrapped HTML text or as badge spans.
 * Two static lookup maps, one by script variable and one by display name, start empty and return
 * null until setScriptVarMap and setDisplayNameMap fill them.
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

public enum DiscogsFieldName implements FieldName,ScripterFieldName{
    DISCOGS_ALBUM(TextLabel.AUDIOTAGNAME_ALBUM, "discogs_album", false),
    DISCOGS_ALBUM_ARTIST(TextLabel.ID3TAGNAME_ALBUM_ARTIST, "discogs_albumartist", false),
    DISCOGS_ALBUM_ARTISTS(TextLabel.AUDIOTAGNAME_ALBUM_ARTISTS, "discogs_albumartists", true),
    DISCOGS_ALBUM_YEAR(TextLabel.AUDIOTAGNAME_ALBUM_YEAR, "discogs_album_year", false),
    DISCOGS_ARTIST(TextLabel.AUDIOTAGNAME_ARTIST, "discogs_artist", false),
    DISCOGS_ARTISTS(TextLabel.AUDIOTAGNAME_ARTISTS, "discogs_artists", true),
    DISCOGS_BARCODE(TextLabel.AUDIOTAGNAME_BARCODE,"discogs_barcode", false),
    DISCOGS_LABEL(TextLabel.AUDIOTAGNAME_RECORD_LABEL,"discogs_label", false),
    DISCOGS_SCRIPT(TextLabel.AUDIOTAGNAME_SCRIPT,"discogs_script", false),
    DISCOGS_STATUS(TextLabel.AUDIOTAGNAME_STATUS,"discogs_status", false),
    DISCOGS_DISC_NO(TextLabel.AUDIOTAGNAME_DISCNO, "discogs_discno", false),
    DISCOGS_TRACK_NO(TextLabel.AUDIOTAGNAME_TRACK_NO, "discogs_trackno", false),
    DISCOGS_TRACK_LENGTH(TextLabel.AUDIOTAGNAME_TRACK_LENGTH, "discogs_track_length", false),
    DISCOGS_FORMAT(TextLabel.ID3TAGNAME_MEDIA,"discogs_media", false),
    DISCOGS_CATNO(TextLabel.AUDIOTAGNAME_CATALOG_NO, "discogs_catno", true),
    DISCOGS_TITLE(TextLabel.AUDIOTAGNAME_TITLE,"discogs_title", false)
    ;


    DiscogsFieldName(TextLabel name, String scriptVar, boolean isMulti)
    {
        this.name = name;
        this.scriptVar = scriptVar;
        this.isMulti = isMulti;
    }

    public boolean isMultiScriptVar()
    {
        return isMulti;
    }

    @Override
    public String getName()
    {
        // The name is resolved through getMsg on each call, so it follows whatever text TextLabel
        // returns at that moment.
        return name.getMsg();
    }

    public String getScriptVar()
    {
        return scriptVar;
    }

    public String toString()
    {
        return getName();
    }

    private TextLabel name;
    private String scriptVar;
    private boolean isMulti;

    public static List<DiscogsFieldName> convertUserPreferenceToList(String fieldPreference)
    {
        // Null becomes empty text. Splitting empty text yields one empty entry, which the length
        // check catches, so a null or empty preference gives an empty list.
        fieldPreference = Strings.nullToEmpty(fieldPreference);
        List<DiscogsFieldName> fieldNames = new ArrayList<>();
        String[] fields = fieldPreference.split(",");
        if(fieldPreference.length()==0 || fields.length == 0)
        {
            return fieldNames;
        }
        else
        {
            for(String field : fields)
            {
                if(field.equals("null"))
                {
                    continue;
                }
                // An entry that valueOf rejects, such as an unknown name, is logged at SEVERE and
                // dropped while the rest are kept. Duplicate entries are kept too.
                try
                {
                    if(field.equals("URL_OFFICAL_ARTIST"))
                    {
                        field = "URL_OFFICIAL_ARTIST";
                    }
                    else if (field.equals("URL_OFFICAL_RELEASE"))
                    {
                        field = "URL_OFFICIAL_RELEASE";
                    }
                    // Only the trimmed text is looked up, so "DISCOGS_ALBUM, DISCOGS_TITLE" yields
                    // both constants despite the space.
                    DiscogsFieldName sfn = DiscogsFieldName.valueOf(field.trim());
                    if (sfn != null)
                    {
                        fieldNames.add(sfn);
                    }
                }
                catch (IllegalArgumentException iae)
                {
                    MainWindow.logger.log(Level.SEVERE, iae.getMessage(), iae);
                }
            }
            // The list is sorted by display name, so the input order is lost.
            Collections.sort(fieldNames, new SongFieldNameComparator());
            return fieldNames;
        }
    }

    /**
     * Convert comma seperated string present in JavaPrefs to comma seperated html string with wrap as may be quite long
     */
    public static String convertUserPreferenceToCommaSeperatedWrappedHtml(String fieldPreference)
    {
        return "<html>"+convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(fieldPreference)+"</html>";
    }

    public static String convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(String fieldPreference)
    {
        // Packs names into lines under 180 characters. A name joins the current line while line
        // length plus name length plus one stays below 180; otherwise the line is flushed with
        // <br> and a new line begins. An empty list returns "".
        int MAX_LINE_LENGTH = 180;
        List<DiscogsFieldName> list = convertUserPreferenceToList(fieldPreference);
        StringBuilder sb = new StringBuilder();
        if (list.size() > 0)
        {
            StringBuilder nextline = new StringBuilder();
            for(DiscogsFieldName next:list)
            {
                if((nextline.length()+next.getName().length()+1)<MAX_LINE_LENGTH)
                {
                    nextline.append(next.getName()+", ");
                }
                else
                {
                    sb.append(nextline+"<br>");
                    nextline = new StringBuilder();
                    nextline.append(next.getName() + ", ");
                }
            }
            if(nextline.length()>0)
            {
                sb.append(nextline);
            }
            // Drops the final ", ", so display names Album and Title give "Album, Title". Lines
            // ended by <br> keep their trailing comma.
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    public static ContainerTag convertUserPreferenceListToCommaSeperatedForHtmlReport(List<DiscogsFieldName> list)
    {
        ContainerTag span = TagCreator.span();
        for(DiscogsFieldName next:list)
        {
            // Adds one warning-styled badge per field, with end margin 1, in list order. An empty
            // list gives an empty span.
            span.with(TagCreator.span(next.getName()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(), BSMargin.margin("e", 1)));
        }
        return span;
    }

    public static ContainerTag convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference)
    {
        List<DiscogsFieldName> list = convertUserPreferenceToList(fieldPreference);
        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);
    }

    public static class SongFieldNameComparator implements Comparator<DiscogsFieldName> {

        public int compare(DiscogsFieldName s1, DiscogsFieldName s2)
        {
            // Plain String.compareTo on display names, so ordering is case-sensitive and uppercase
            // letters sort before lowercase.
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object sfnc)
        {
            return (this == sfnc);
        }
    }

    /**
     * Filled only by setScriptVarMap; lookups made before that return null.
     */
    static Map<String, DiscogsFieldName> byScriptVar = new LinkedHashMap<>();

    static {
        byScriptVar = new LinkedHashMap<>();
    }

    public static void setScriptVarMap()
    {
        // The map is cleared first, so repeated calls rebuild it rather than add to it. Null
        // script variables are skipped, though every constant here sets one.
        byScriptVar.clear();
        for(DiscogsFieldName next:DiscogsFieldName.values())
        {
            if(next.getScriptVar() != null)
            {
                byScriptVar.put(next.getScriptVar(), next);
            }
        }
    }

    public static DiscogsFieldName findByScriptVar(String scriptVar)
    {
        return byScriptVar.get(scriptVar);
    }

    /**
     * Keys are the display names as they were when setDisplayNameMap last ran.
     */
    static Map<String, DiscogsFieldName> byDisplayName = new LinkedHashMap<>();

    static {
        byDisplayName = new LinkedHashMap<>();
    }

    public static void setDisplayNameMap()
    {
        byDisplayName.clear();
        for(DiscogsFieldName next:DiscogsFieldName.values())
        {
            // If two constants resolve to the same display name, the later one in declaration
            // order replaces the earlier.
            byDisplayName.put(next.getName(), next);
        }
    }

    public static DiscogsFieldName findByDisplayName(String displayName)
    {
        // Exact, case-sensitive match that returns null for unknown names or before the map is
        // built.
        return byDisplayName.get(displayName);
    }

}
