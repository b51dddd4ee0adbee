/*
 * Lists the artist-artwork choices a report filter offers, each pairing a localized label with a
 * fixed index from "1" to "3".
 */
package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.text.TextLabel;

public enum ArtistArtworkFilter
{
    NO_FILTER(TextLabel.FILTER_ARTISTARTWORK_OPTION1,"1"),
    WITHOUT_ARTIST_ARTWORK(TextLabel.FILTER_ARTISTARTWORK_OPTION2,"2"),
    WITH_ARTWORK_ARTIST(TextLabel.FILTER_ARTISTARTWORK_OPTION3,"3");

    private TextLabel label;
    private String index;

    private ArtistArtworkFilter(TextLabel label,String index)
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
     * Returns the localized text rather than the constant name, so printing a constant shows its
     * label.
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
