/*
 * Lists the album-match choices a report filter offers, each pairing a localized label with a
 * fixed index from "1" to "3".
 */
package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.text.TextLabel;

public enum AlbumMatchFilter
{
    NO_FILTER(TextLabel.FILTER_ALBUMMATCH_OPTION1,"1"),
    WITHOUT_ALBUM_MATCH(TextLabel.FILTER_ALBUMMATCH_OPTION2,"2"),
    WITH_ALBUM_MATCH(TextLabel.FILTER_ALBUMMATCH_OPTION3,"3");

    private TextLabel label;
    private String index;

    private AlbumMatchFilter(TextLabel label,String index)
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
     * Returns the localized text, so a constant shows its label wherever it is printed.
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
