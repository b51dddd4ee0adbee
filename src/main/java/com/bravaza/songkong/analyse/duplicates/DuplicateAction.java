/*
 * Lists the actions available for a duplicate pair, each tied to a TextLabel whose message serves
 * as both its display name and its string form. getOptions turns the constants into option entries
 * for selection.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * What action will we perform if a duplicate pair is found
 */
public enum DuplicateAction
{

    DUPLICATE_DELETE(TextLabel.DELETE_DUP_ACTION_DELETE),
    DUPLICATE_MOVE(TextLabel.DELETE_DUP_ACTION_MOVE);

    /**
     * Public label for option
     */
    private TextLabel label;

    DuplicateAction(TextLabel type)
    {
        this.label = type;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * Used on UI
     */
    public String getName()
    {
        return label.getMsg();
    }

    @Override
    public String toString()
    {
        return label.getMsg();
    }


    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for(DuplicateAction next:DuplicateAction.values())
        {
            // Keys are ordinals, so reordering or inserting constants changes which action a
            // stored key refers to.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
