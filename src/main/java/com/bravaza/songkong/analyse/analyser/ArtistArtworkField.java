/*
 * Lists the artist-type tag fields. Each constant is tied to a TextLabel, and that label's message
 * is its display name. A comma-separated preference string of constant names is parsed into
 * constants and turned back into display text. convertUserPreferenceToList is the single parser:
 * the panel and wrapped-HTML formatters call it directly, and the report formatter either calls it
 * or takes its list. All of them join display names with ", ".
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.util.ArrayList;
import java.util.List;

public enum ArtistArtworkField 
{
    ALBUM_ARTIST(TextLabel.ID3TAGNAME_ALBUM_ARTIST),
    ARTIST(TextLabel.AUDIOTAGNAME_ARTIST),
    COMPOSER(TextLabel.AUDIOTAGNAME_COMPOSER),
    CONDUCTOR(TextLabel.AUDIOTAGNAME_CONDUCTOR),
    ORCHESTRA(TextLabel.AUDIOTAGNAME_ORCHESTRA),
    LYRICIST(TextLabel.AUDIOTAGNAME_LYRICIST),
    PERFORMER(TextLabel.AUDIOTAGNAME_PERFORMER),
    LABEL(TextLabel.AUDIOTAGNAME_RECORD_LABEL)
    ;

    private TextLabel name;

    private ArtistArtworkField(TextLabel name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name.getMsg();
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Convert user preferences into list of fields
     *
     * @param fieldPreference
     * @return
     */
    public static List<ArtistArtworkField> convertUserPreferenceToList(final String fieldPreference)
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
                // valueOf needs the exact, case-sensitive constant name, so "ARTIST, COMPOSER"
                // works only because of the trim. An unknown name is logged and skipped, and
                // duplicates are kept.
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

    public static String convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(final String fieldPreference)
    {
        int MAX_LINE_LENGTH = 180;
        List<ArtistArtworkField> list = convertUserPreferenceToList(fieldPreference);
        StringBuilder sb = new StringBuilder();
        // The empty-list guard matters because setLength(-2) on an empty builder would throw.
        if (list.size() > 0)
        {
            StringBuilder nextline = new StringBuilder();
            for (ArtistArtworkField next : list)
            {
                // The line is wrapped before it reaches 180 characters. For example, with 175
                // characters already on the line and an 8-character name, 175+8+1=184 is not below
                // 180, so the line is flushed with <br>. Flushed lines keep their trailing ", ".
                if ((nextline.length() + next.getName().length() + 1) < MAX_LINE_LENGTH)
                {
                    nextline.append(next.getName() + ", ");
                }
                else
                {
                    //Add a line
                    sb.append(nextline + "<br>");
                    nextline = new StringBuilder();
                    nextline.append(next.getName() + ", ");
                }
            }
            // The last line always ends in ", ", which is what the setLength below trims.
            if (nextline.length() > 0)
            {
                sb.append(nextline);
            }
            //Remove ending comma
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    public static String convertUserPreferenceToCommaSeperatedWrappedHtml(final String fieldPreference)
    {
        // The text is wrapped in <html> so that Swing labels render the <br> breaks.
        return "<html>"+convertUserPreferenceToCommaSeperatedForJavaPrefsPanels(fieldPreference)+"</html>";
    }

    public static String convertUserPreferenceListToCommaSeperatedForHtmlReport(List<ArtistArtworkField> list)
    {
        StringBuilder sb = new StringBuilder();
        if (list.size() > 0)
        {
            StringBuilder nextline = new StringBuilder();
            for (ArtistArtworkField next : list)
            {
                // Report text is never wrapped; all names go on one line.
                nextline.append(next.getName()+", ");
            }
            if (nextline.length() > 0)
            {
                sb.append(nextline);
            }
            //Remove ending comma
            sb.setLength(sb.length() - 2);
        }
        return sb.toString();
    }

    public static String convertUserPreferenceToCommaSeperatedForHtmlReport(String fieldPreference)
    {
        List<ArtistArtworkField> list = convertUserPreferenceToList(fieldPreference);
        return convertUserPreferenceListToCommaSeperatedForHtmlReport(list);
    }
}
