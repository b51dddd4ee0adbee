/*
 * Each constant wraps a TextLabel whose message serves as both getName and toString. getOptions
 * turns the constants into NameKey options keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies what information can be used to display track artist for classical music
 */
public enum ClassicalMusicTrackArtist
{
    PERFORMERS_AND_ORCHESTRA(TextLabel.CLASSICAL_ARTIST_PERFORMER_AND_ORCHESTRA),
    PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR(TextLabel.CLASSICAL_ARTIST_PERFORMER_AND_ORCHESTRA_AND_CONDUCTOR),
    PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR_AND_COMPOSER(TextLabel.CLASSICAL_ARTIST_PERFORMER_AND_ORCHESTRA_AND_CONDUCTOR_AND_COMPOSER),
    PERFORMERS_OR_ORCHESTRA_OR_CONDUCTOR_OR_COMPOSER(TextLabel.CLASSICAL_ARTIST_PERFORMER_OR_ORCHESTRA_OR_CONDUCTOR_OR_COMPOSER),
    COMPOSER(TextLabel.CLASSICAL_ARTIST_COMPOSER);

    private TextLabel label;

    /**
     * Returns the label object itself, which getOptions passes to NameKey instead of a fixed
     * string.
     */
    public TextLabel getLabel()
    {
        return label;
    }

    ClassicalMusicTrackArtist(TextLabel label)
    {
        this.label = label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public String toString()
    {
        return getName();
    }

    /**
     * Keys are ordinals, so reordering constants changes which choice a stored key selects.
     */
    public static List<NameKey> getOptions()
    {
        // With the current order, PERFORMERS_AND_ORCHESTRA gets key 0 and COMPOSER gets key 4.
        List<NameKey> options = new ArrayList<>();
        for (ClassicalMusicTrackArtist next : values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
