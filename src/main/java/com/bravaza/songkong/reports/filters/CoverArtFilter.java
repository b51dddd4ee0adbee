/*
 * Lists the three cover-art filter choices, each pairing a display label with an index from "1" to
 * "3". It renders no HTML and does not implement DataSourceFilter, so callers read getLabel() and
 * getIndex() directly.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.text.TextLabel;

public enum CoverArtFilter
{
    NO_FILTER (TextLabel.FILTER_COVERART_OPTION1,"1"),
    WITHOUT_COVERART (TextLabel.FILTER_COVERART_OPTION2,"2"),
    WITH_COVERART (TextLabel.FILTER_COVERART_OPTION3, "3");
    private TextLabel label;
    private String index;

    CoverArtFilter(TextLabel label, String index)
    {
        this.label = label;
        this.index = index;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public String toString()
    {
        return getName();
    }

    public String getIndex()
    {
        return index;
    }
}
