/*
 * Lists the cover-art choices a report filter offers, each pairing a localized label with a fixed
 * index from "1" to "3".
 */
package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.text.TextLabel;

public enum CoverArtFilter
{
    NO_FILTER(TextLabel.FILTER_COVERART_OPTION1,"1"),
    WITHOUT_COVERART(TextLabel.FILTER_COVERART_OPTION2,"2"),
    WITH_COVERART(TextLabel.FILTER_COVERART_OPTION3,"3");

    private TextLabel label;
    private String index;

    private CoverArtFilter(TextLabel label,String index)
    {
        this.label=label;
        this.index=index;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    /**
     * Returns the localized text, so printing a constant shows its label.
     */
    public String toString()
    {
        return getName();
    }

    public String getIndex()
    {
        return index;
    }
}
