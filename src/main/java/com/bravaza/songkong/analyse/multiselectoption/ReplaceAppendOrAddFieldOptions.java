/*
 * Offers always replace, always add, only if empty or never, each with a TextLabel, listed as
 * NameKey entries keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ReplaceAppendOrAddFieldOptions {

    ALWAYS_REPLACE(TextLabel.MATCH_OVERWRITE_ALWAYSLABEL),
    ALWAYS_ADD(TextLabel.MATCH_APPEND_ALWAYSLABEL),
    IF_EMPTY(TextLabel.MATCH_OVERWRITE_IFEMPTYLABEL),
    NEVER(TextLabel.MATCH_OVERWRITE_NEVERLABEL);

    private TextLabel  label;

    ReplaceAppendOrAddFieldOptions(TextLabel label)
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
     * @return Replace or append options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // Because ALWAYS_ADD sits second, IF_EMPTY has key 2 and NEVER has key 3 here, not 1 and 2
        // as in ReplaceAddFieldOptions.
        for(ReplaceAppendOrAddFieldOptions next: values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
