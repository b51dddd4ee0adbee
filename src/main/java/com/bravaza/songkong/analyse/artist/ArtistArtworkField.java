/*
 * Maps each song field that artist artwork can be generated for to a localized display label, and
 * turns a comma-separated preference string of constant names into a list of these values. Every
 * string-taking converter goes through convertUserPreferenceToList. The result is then rendered in
 * one of three ways: as plain text wrapped for a preferences panel, as that same text inside an
 * html element, or as a row of badge spans for an HTML report.
 */
package com.bravaza.songkong.analyse.artist;

import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields of Song that we can generate artist artwork for
 */
public enum ArtistArtworkField implements FieldName
{
    ALBUM_ARTIST(TextLabel.ID3TAGNAME_ALBUM_ARTIST),
    ARTIST(TextLabel.AUDIOTAGNAME_ARTIST),
    COMPOSER(TextLabel.AUDIOTAGNAME_COMPOSER),
    CONDUCTOR(TextLabel.AUDIOTAGNAME_CONDUCTOR),
    ORCHESTRA(TextLabel.AUDIOTAGNAME_ORCHESTRA),
    LYRICIST(TextLabel.AUDIOTAGNAME_LYRICIST),
    PERFORMER(TextLabel.AUDIOTAGNAME_PERFORMER),
    LABEL(TextLabel.AUDIOTAGNAME_RECORD_LABEL);

    /**
     * Display label; getName resolves it through getMsg on every call rather than caching the
     * text.
     */
    private TextLabel name;

    private ArtistArtworkField(TextLabel name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name.getMsg();
    }

    /**
     * Returns the label, not the constant name, so valueOf(toString()) does not round-trip; stored
     * preferences must hold constant names such as ALBUM_ARTIST.
     */
    public String toString()
    {
        return getName();
    }

    /**
     * The input must be non-null, since split runs before any check. An empty string splits to one
     * empty element, which the length test catches. Each entry is trimmed and looked up by
     * constant name, so "ARTIST, COMPOSER" gives [ARTIST, COMPOSER]. An unknown entry is logged
     * and skipped, duplicates are kept, and order follows the input.
     */
    public static List<ArtistArtworkField> convertUserPreferenceToList(String fieldPreference)
    {
        List<ArtistArtworkField> aa = new ArrayList<ArtistArtworkField>();
        String[] fields = fieldPreference.split(",");
        if (fieldPreference.length() == 0 || fields.length == 0)
        {
            return aa;
        }
        for (String field : fields)
        {
            try
            {
                ArtistArtworkField sfn = ArtistArtworkField.valueOf(field.trim());
                if (sfn != null)
                {
                    aa.add(sfn);
                }
            }
            catch (IllegalArgumentException iae)
            {
                MainWindow.logger.severe(iae.getMessage());
            }
        }
        return aa;
    }

    public static String convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(String fieldPreference)
    {
        final int MAX_LINE_LENGTH = 180;
        List<ArtistArtworkField> list = convertUserPreferenceToList(fieldPreference);
        StringBuilder sb = new StringBuilder();
        if(list.size()> 0)
        {
            StringBuilder nextline = new StringBuilder();
            for (ArtistArtworkField next : list)
            {
                // A name stays on the current line while line length plus name length plus one is
                // under 180; otherwise the line is flushed with "<br>" and a new one started. With
                // labels "Artist" and "Composer": 0+6+1 and 8+8+1 both pass, giving "Artist,
                // Composer, ".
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
            // Cuts the trailing ", " of the last line only; flushed lines keep theirs before
            // "<br>". The list is non-empty here, so there is always a ", " to remove.
            sb.setLength(sb.length()-2);
        }
        return sb.toString();
    }

    public static ContainerTag convertUserPreferenceListToCommaSeperatedForHtmlReport(List<ArtistArtworkField> list)
    {
        ContainerTag span = TagCreator.span();
        for (ArtistArtworkField next : list)
        {
            // Each value becomes its own warning-style badge with an end margin, nested in one
            // outer span; an empty list yields an empty span.
            span.with(TagCreator.span(next.getName()).withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(), BSMargin.margin("e",1)));
        }
        return span;
    }

    public static ContainerTag convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference)
    {
        List<ArtistArtworkField> list = convertUserPreferenceToList(fieldPreference);
        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);
    }

    public static String convertUserPreferenceToCommaSeperatedWrappedHtml(String fieldPreference)
    {
        // Wrapping in html tags lets a component that renders HTML show the "<br>" breaks as line
        // breaks.
        return "<html>" + convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(fieldPreference)+"</html>";
    }


}
