/*
 * Lists the two places an undo can restore files to, each with a text label whose message is its
 * display name; getOptions turns the constants into NameKey choices.
 */
package com.bravaza.songkong.analyse.undo;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Determine where to undo to, either the current location or the original location
 */
public enum UndoLocation {
    CURRENT_LOCATION(TextLabel.UNDO_LOCATION_CURRENT),
    ORIGINAL_LOCATION(TextLabel.UNDO_LOCATION_ORIGINAL);

    private TextLabel label;

    private UndoLocation(TextLabel label) {
        this.label = label;
    }

    public String getName() {
        return label.getMsg();
    }

    public TextLabel getLabel() {
        return label;
    }

    public static List<NameKey> getOptions() {
        List<NameKey> options = new ArrayList<>();
        for (UndoLocation next : UndoLocation.values()) {
            // The key is the ordinal, so reordering the constants changes which option a stored
            // key picks.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
