package com.bravaza.songkong.ui.guielement;

import com.google.common.base.Strings;

/**
 * Swing shows a tooltip on one line however long it is, so long texts are broken into html lines
 */
public class MultiLineTooltips
{
    /** Line length used when the caller gives none */
    public static final int DEFAULT_LINE_LENGTH = 75;

    private MultiLineTooltips()
    {
    }

    /**
     * @param tip text of the tooltip
     * @return the text as html broken into lines of at most 75 characters
     */
    public static String splitToolTip(String tip)
    {
        return splitToolTip(tip, DEFAULT_LINE_LENGTH);
    }

    /**
     * Break text at spaces into html lines, existing line breaks are kept and a word longer than a
     * line gets a line of its own. Text that is already html is returned unchanged.
     *
     * @param tip        text of the tooltip
     * @param lineLength maximum characters on a line
     * @return html text
     */
    public static String splitToolTip(String tip, int lineLength)
    {
        if (Strings.isNullOrEmpty(tip) || tip.regionMatches(true, 0, "<html>", 0, 6))
        {
            return tip;
        }
        StringBuilder sb = new StringBuilder("<html>");
        String[] paragraphs = tip.split("\n");
        for (int i = 0; i < paragraphs.length; i++)
        {
            if (i > 0)
            {
                sb.append("<br>");
            }
            int lineStart = sb.length();
            for (String word : paragraphs[i].split(" "))
            {
                if (sb.length() > lineStart && sb.length() - lineStart + word.length() + 1 > lineLength)
                {
                    sb.append("<br>");
                    lineStart = sb.length();
                }
                else if (sb.length() > lineStart)
                {
                    sb.append(' ');
                }
                sb.append(word);
            }
        }
        return sb.append("</html>").toString();
    }
}
