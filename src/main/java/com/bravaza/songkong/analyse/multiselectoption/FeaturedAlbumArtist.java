/*
 * Gives the two choices for featured album artists, each with a text label, and turns them into an
 * option list keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum FeaturedAlbumArtist {
    INCLUDE_IN_ALBUM_ARTIST(TextLabel.FEATURED_ALBUM_ARTISTS_OPTION0),
    DISCARD(TextLabel.FEATURED_ALBUM_ARTISTS_OPTION1)
    ;

    private TextLabel msg;


    FeaturedAlbumArtist(TextLabel msg) {
        this.msg = msg;
    }

    public TextLabel getLabel() {
        return msg;
    }
    public String getName()
    {
        return msg.getMsg();
    }

    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions() {
        List<NameKey> options = new ArrayList<NameKey>();
        for (FeaturedAlbumArtist next : FeaturedAlbumArtist.values()) {
            // The key is the ordinal, so INCLUDE_IN_ALBUM_ARTIST is 0 and DISCARD is 1. Reordering
            // the constants changes the meaning of stored keys.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
