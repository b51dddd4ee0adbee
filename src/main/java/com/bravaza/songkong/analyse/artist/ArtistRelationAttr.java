/*
 * Lists the relationship attributes that may be included, each with a lowercase name, and turns a
 * comma-separated preference string of constant names into lists of them for preferences panels
 * and HTML reports. getAllowedAttr reads the INCLUDE_RELATIONS_WITH_ATTR user option and returns
 * the matching lowercase names rather than constants.
 */
package com.bravaza.songkong.analyse.artist;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.ui.MainWindow;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * All Relationships attributes that we are allowed to add to by SongKong
 */
public enum ArtistRelationAttr implements FieldName
{
    ADDITIONAL("additional"),
    ASSISTANT("assistant"),
    ASSOCIATE("associate"),
    CO("co"),
    EXECUTIVE("executive"),
    MEDIUM("medium"),
    PRE("pre"),
    RE("re");

    /**
     * Lowercase attribute text returned by getName and toString; it differs from the constant
     * name, which is what preferences store.
     */
    private String name;

    private ArtistRelationAttr(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return getName();
    }

    public static List<ArtistRelationAttr> convertUserPreferenceToList(String fieldPreference)
    {
        // Null becomes empty, which returns an empty list. Entries exactly equal to "null" before
        // trimming are skipped without logging; other unknown entries are logged with their stack
        // trace and skipped. For example, "CO, RE" gives [CO, RE].
        fieldPreference = Strings.nullToEmpty(fieldPreference);
        List<ArtistRelationAttr> fieldNames = new ArrayList<ArtistRelationAttr>();
        String[] fields = fieldPreference.split(",");
        if (fieldPreference.length() == 0 || fields.length == 0)
        {
            return fieldNames;
        }
        for (String field : fields)
        {
            if (!field.equals("null"))
            {
                try
                {
                    ArtistRelationAttr sfn = ArtistRelationAttr.valueOf(field.trim());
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
        }
        return fieldNames;
    }

    public static String convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(String fieldPreference)
    {
        final int MAX_LINE_LENGTH = 180;
        List<ArtistRelationAttr> list = convertUserPreferenceToList(fieldPreference);
        StringBuilder sb = new StringBuilder();
        if (list.size() > 0)
        {
            StringBuilder nextline = new StringBuilder();
            for (ArtistRelationAttr next : list)
            {
                // A name stays on the current line while line length plus name length plus one is
                // under 180; otherwise the line is flushed with "<br>". For [CO, RE] the text is
                // "co, re, ", trimmed below to "co, re".
                if (nextline.length() + next.getName().length() + 1 < MAX_LINE_LENGTH)
                {
                    nextline.append(next.getName() + ", ");
                }
                else
                {
                    sb.append(nextline + "<br>");
                    nextline = new StringBuilder();
                    nextline.append(next.getName() + ", ");
                }
            }
            if (nextline.length() > 0)
            {
                sb.append(nextline);
            }

            // The list is non-empty here, so the final ", " always exists to be cut.
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    public static ContainerTag convertUserPreferenceListToCommaSeperatedForHtmlReport(List<ArtistRelationAttr> list)
    {
        ContainerTag span = TagCreator.span();
        for (ArtistRelationAttr next : list)
        {
            // Each attribute becomes its own warning-style badge with an end margin inside one
            // outer span.
            span.with(TagCreator.span(next.getName()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(), BSMargin.margin("e",1)));
        }
        return span;
    }

    public static ContainerTag convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference)
    {
        List<ArtistRelationAttr> list = convertUserPreferenceToList(fieldPreference);
        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);
    }


    /**
     * Gets the allowed attributes from the user preference as a set of strings (lowercase)
     */
    public static Set<String> getAllowedAttr()
    {
        // Entries go to valueOf untrimmed, so only exact constant names count: "PRE,RE" gives
        // {"pre", "re"}, while "PRE, RE" silently drops RE. An empty option gives an empty set.
        String attrsAllowedRaw = UserOption.INCLUDE_RELATIONS_WITH_ATTR.getTextValue();
        String[] attrsAllowed = attrsAllowedRaw.split(",");
        Set<String> attrsAllowedSet = new HashSet<String>();
        if (attrsAllowedRaw.length() > 0 && attrsAllowedRaw != "null")
        {
            for (String next : attrsAllowed)
            {
                try
                {
                    ArtistRelationAttr attr = ArtistRelationAttr.valueOf(next);
                    attrsAllowedSet.add(attr.getName());
                }
                catch (IllegalArgumentException e)
                {
                }
            }
        }
        return attrsAllowedSet;
    }
}
