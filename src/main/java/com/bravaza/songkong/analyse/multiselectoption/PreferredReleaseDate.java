/*
 * Three release-date preferences (none, earliest, latest), each tied to a TextLabel for display,
 * are turned into NameKey entries keyed by ordinal for option widgets.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum PreferredReleaseDate {
    NO_PREFERENCE(TextLabel.MATCH_FORMAT_YEAR_OPTION0),
    PREFER_EARLIEST_RELEASE_DATE(TextLabel.MATCH_FORMAT_YEAR_OPTION1),
    PREFER_LATEST_RELEASE_DATE(TextLabel.MATCH_FORMAT_YEAR_OPTION2);

    private TextLabel textLabel;

    PreferredReleaseDate(TextLabel textLabel)
    {
        this.textLabel = textLabel;
    }

    public String getName()
    {
        return textLabel.getMsg();
    }

    public TextLabel getLabel()
    {
        return textLabel;
    }

    public String toString() { return getName();}

    /**
     * @return Release date options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // Declaration order sets the keys: NO_PREFERENCE 0, PREFER_EARLIEST_RELEASE_DATE 1,
        // PREFER_LATEST_RELEASE_DATE 2, so inserting a constant shifts the later ones.
        for(PreferredReleaseDate next:values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
