/*
 * Release-date preference options. Each constant holds a TextLabel whose message text becomes its
 * display name.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.text.TextLabel;

public enum PreferredReleaseDate
{
    NO_PREFERENCE(TextLabel.MATCH_FORMAT_YEAR_OPTION0),
    PREFER_EARLIEST_RELEASE_DATE(TextLabel.MATCH_FORMAT_YEAR_OPTION1),
    PREFER_LATEST_RELEASE_DATE(TextLabel.MATCH_FORMAT_YEAR_OPTION2);

    private TextLabel textLabel;
    
    PreferredReleaseDate(TextLabel textLabel)
    {
        this.textLabel =  textLabel;
    }

    /**
     * Return the name
     */
    String getName()
    {
        return textLabel.getMsg();
    }

    /**
     * Returns the label's message, so string conversion shows the text rather than the constant
     * name.
     */
    public String toString()
    {
        return getName();
    }
}
