/*
 * Field replace or append options. Each constant is tied to a TextLabel, whose message is its
 * public name.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.text.TextLabel;

/**
 * Specify when a field should be replaced or appended in preferences
 */
public enum ReplaceOrAddFieldOptions
{
    ALWAYS_REPLACE(TextLabel.MB_OVERWRITE_ALWAYSLABEL),
    ALWAYS_ADD(TextLabel.MB_APPEND_ALWAYSLABEL),
    IF_EMPTY(TextLabel.MB_OVERWRITE_IFEMPTYLABEL),
    NEVER(TextLabel.MB_OVERWRITE_NEVERLABEL);

    /**
     * Label
     */
    private TextLabel label;

    ReplaceOrAddFieldOptions(TextLabel label)
    {
        this.label = label;
    }


    public String getName()
    {
        return label.getMsg();
    }

    /**
     * Overridden so any string conversion yields the label message, for example when the option is
     * shown to the user.
     */
    public String toString()
    {
        return getName();
    }
}
