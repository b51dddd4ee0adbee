/*
 * Three cover art policies: always replace, replace when better quality, or only fill an empty
 * field. Each has a TextLabel and is listed as a NameKey entry keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum ReplaceCoverArtFieldOptions {

    ALWAYS_REPLACE(TextLabel.MATCH_OVERWRITE_ALWAYSLABEL),
    REPLACE_IF_BETTER(TextLabel.MATCH_BETTER_QUALITY_LABEL),
    IF_EMPTY(TextLabel.MATCH_OVERWRITE_IFEMPTYLABEL);

    private TextLabel  label;

    ReplaceCoverArtFieldOptions(TextLabel label)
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
     * @return Cover art replace options
     */
    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        // Keys are ALWAYS_REPLACE 0, REPLACE_IF_BETTER 1 and IF_EMPTY 2; the same key 2 means
        // NEVER in ReplaceAddFieldOptions.
        for(ReplaceCoverArtFieldOptions next: values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
