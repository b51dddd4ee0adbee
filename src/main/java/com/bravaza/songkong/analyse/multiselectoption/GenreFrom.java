/*
 * Lists the sources the genre value can be taken from, each with a text label. It builds an option
 * list keyed by ordinal in declaration order.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum GenreFrom
{
    STYLE(TextLabel.DISCOGS_STYLE_LABEL),
    GENRE(TextLabel.DISCOGS_GENRE_LABEL),
    /**
     * Ordinals are STYLE 0, GENRE 1, STYLE_GENRE 2, and these are the keys getOptions hands out.
     */
    STYLE_GENRE(TextLabel.DISCOGS_STYLE_GENRE_LABEL);

    private TextLabel label;

    /**
     * Constructor
     *
     * @param label
     */
    GenreFrom(TextLabel label)
    {
        this.label = label;
    }

    /**
     * @return label text
     */
    public String getName()
    {
        return label.getMsg();
    }
    /**
     * @return label
     */
    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * @return display name
     */
    public String toString()
    {
        return getName();
    }


    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (GenreFrom next : GenreFrom.values())
        {
            // The pair uses the TextLabel itself rather than its resolved text, matching the other
            // option enums here except LogLevelOptions.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
