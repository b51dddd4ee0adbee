package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ClassicalAlbumArtistOptions {
    /**
     * Use the exact value supplied on release
     */
    AS_LISTED_ON_RELEASE (TextLabel.CLASSICAL_ALBUMARTIST_AS_LISTED),

    /**
     * Set Albumartist = Artist and remove all composers from Artist Field (composers are not removed if also the artist)
     */
    REMOVE_COMPOSERS (TextLabel.CLASSICAL_ALBUMARTIST_REMOVE_COMPOSERS),
    
    /**
     * Only remove true composers from artist field (composers not true artist) are not removed
     */
    REMOVE_COMPOSERS_ONLY (TextLabel.CLASSICAL_ALBUMARTIST_REMOVE_COMPOSERS_ONLY),

    /*
     * Set Albumartist = Artist (including composers if they were contributors)
     */
    ADD_COMPOSERS (TextLabel.CLASSICAL_ALBUMARTIST_ADD_COMPOSERS),

    /**
     * Set Albumartist to all composers of the album
     */
    ONLY_COMPOSERS (TextLabel.CLASSICAL_ALBUMARTIST_ONLY_COMPOSERS);

    private TextLabel label;

    ClassicalAlbumArtistOptions(TextLabel label) {
        this.label = label;
    }


    public String getName() {
        return label.getMsg();
    }

    public TextLabel getLabel() {
        return label;
    }

    /**
     * Gives the label's message, not the constant name; use name() where the identifier is needed.
     */
    public String toString() {
        return getName();
    }



    /**
     * Each key is the option's ordinal, its position in this declaration, so reordering or
     * inserting constants changes the key of every later option; add new options at the end.
     */
    public static List<NameKey> getOptions() {
        List<NameKey> list = new ArrayList<>();
        for (ClassicalAlbumArtistOptions next : ClassicalAlbumArtistOptions.values()) {
            list.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return list;
    }
}
