/*
 * Lists the three artist-artwork filter choices, each pairing a display label with an index from
 * "1" to "3". It renders no HTML and does not implement DataSourceFilter, so callers read
 * getLabel() and getIndex() directly.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.text.TextLabel;

public enum ArtistArtworkFilter
{
    NO_FILTER (TextLabel.FILTER_ARTISTARTWORK_OPTION1,"1"),
    WITHOUT_ARTIST_ARTWORK (TextLabel.FILTER_ARTISTARTWORK_OPTION2,"2"),
    WITH_ARTWORK_ARTIST (TextLabel.FILTER_ARTISTARTWORK_OPTION3, "3");
    private TextLabel label;
    private String index;

    ArtistArtworkFilter(TextLabel label, String index)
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
