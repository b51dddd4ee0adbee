package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The option selected when delete duplicates task found
 * some duplicates
 */
public enum DuplicateAction {

    /**
     * Each constant shows its TextLabel's message text, through both getName and toString.
     */
    DUPLICATE_DELETE(TextLabel.DELETE_DUP_ACTION_DELETE),
    DUPLICATE_MOVE(TextLabel.DELETE_DUP_ACTION_MOVE);

    private TextLabel label;

    /**
     * Constructor
     *
     * @param label
     */
    DuplicateAction(TextLabel label) {
        this.label = label;
    }

    /**
     * @return label
     */
    public TextLabel getLabel() {
        return label;
    }

    /**
     * @return label text
     */
    public String getName() {
        return label.getMsg();
    }

    /**
     * @return display name
     */
    public String toString() {
        return label.getMsg();
    }


    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions() {
        // The key is the constant's ordinal, so inserting or reordering constants changes the key
        // of every later choice.
        List<NameKey> options = new ArrayList<NameKey>();
        for (DuplicateAction next : DuplicateAction.values()) {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
