/*
 * Names four padding choices, from none to three zeros, each carrying a TextLabel for its display
 * text, and turns them into NameKey entries keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum NumberPaddingAction {

    NO_PADDING(TextLabel.COLUMN_PADDING_NONE),
    PAD_ONE_ZERO(TextLabel.COLUMN_PADDING_ONE),
    PAD_TWO_ZERO(TextLabel.COLUMN_PADDING_TWO),
    PAD_THREE_ZERO(TextLabel.COLUMN_PADDING_THREE);

    private TextLabel label;

    NumberPaddingAction(TextLabel label)
    {
        this.label = label;
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public String toString() { return getName();}

    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // values() follows declaration order, so NO_PADDING gets key 0 and PAD_THREE_ZERO gets key
        // 3.
        for(NumberPaddingAction next:values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
