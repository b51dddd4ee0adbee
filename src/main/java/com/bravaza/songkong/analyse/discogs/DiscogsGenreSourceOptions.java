/*
 * Three choices of which Discogs data feeds the genre, each shown as its localized label.
 */
package com.bravaza.songkong.analyse.discogs;

import com.bravaza.songkong.text.TextLabel;

public enum DiscogsGenreSourceOptions
{
    STYLE(TextLabel.DISCOGS_STYLE_LABEL),
    GENRE(TextLabel.DISCOGS_GENRE_LABEL),
    STYLE_GENRE(TextLabel.DISCOGS_STYLE_GENRE_LABEL);

    private TextLabel label;


    DiscogsGenreSourceOptions(TextLabel label)
    {
        this.label=label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    /**
     * Lets lists display the label.
     */
    @Override
    public String toString()
    {
        return getName();
    }
}
