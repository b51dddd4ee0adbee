/*
 * Three policies for writing a field value: always replace, only if empty, or never. Each has a
 * TextLabel for display and is offered as a NameKey entry keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ReplaceAddFieldOptions {

    ALWAYS_REPLACE(TextLabel.MATCH_OVERWRITE_ALWAYSLABEL),
    IF_EMPTY(TextLabel.MATCH_OVERWRITE_IFEMPTYLABEL),
    NEVER(TextLabel.MATCH_OVERWRITE_NEVERLABEL);

    private TextLabel  label;

    ReplaceAddFieldOptions(TextLabel label)
    {
        this.label = label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String toString() { return getName();}

    /**
     * @return Replace options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // ALWAYS_REPLACE becomes key 0, IF_EMPTY 1 and NEVER 2; the order of the constants fixes
        // those keys.
        for(ReplaceAddFieldOptions next: values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
