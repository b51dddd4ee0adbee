/*
 * Gives the three choices for featured artists, each with a text label, and builds an option list
 * keyed by ordinal in declaration order.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum FeaturedArtist {
    INCLUDE_IN_ARTIST(TextLabel.FEATURED_ARTISTS_OPTION0),
    DISCARD(TextLabel.FEATURED_ARTISTS_OPTION1),
    ADD_TO_TITLE(TextLabel.FEATURED_ARTISTS_OPTION2)
    ;

    private TextLabel label;


    FeaturedArtist(TextLabel msg) {
        this.label = msg;
    }

    public TextLabel getLabel() {
        return label;
    }
    public String getName()
    {
        return label.getMsg();
    }

    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions() {
        List<NameKey> options = new ArrayList<NameKey>();
        for (FeaturedArtist next : FeaturedArtist.values()) {
            // Keys come from ordinals: INCLUDE_IN_ARTIST 0, DISCARD 1, ADD_TO_TITLE 2. Inserting a
            // constant earlier shifts later keys.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
