/*
 * Lists the ways a find-and-replace search text can be matched, each with a text label. It builds
 * a declaration-order option list keyed by ordinal, and toString returns the label text so the
 * constants display readably.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum FindAndReplaceMatchAs
{
    /**
     * Declaration order sets both the order of the option list and each key, from CONTAINS at 0 to
     * MATCHES_REGEX at 5.
     */
    CONTAINS(TextLabel.FIND_AND_REPLACE_MATCH_AS_CONTAINS),
    FIRST(TextLabel.FIND_AND_REPLACE_MATCH_AS_FIRST),
    STARTS_WITH(TextLabel.FIND_AND_REPLACE_MATCH_AS_STARTS_WITH),
    ENDS_WITH(TextLabel.FIND_AND_REPLACE_MATCH_AS_ENDS_WITH),
    MATCHES_WORD(TextLabel.FIND_AND_REPLACE_MATCH_AS_WORD),
    MATCHES_REGEX(TextLabel.FIND_AND_REPLACE_MATCH_AS_REGEX)
    ;

    private TextLabel label;

    /**
     * Constructor
     *
     * @param label
     */
    FindAndReplaceMatchAs(TextLabel label)
    {
        this.label = label;
    }

    /**
     * @return label
     */
    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * @return label text
     */
    public String getName()
    {
        return label.getMsg();
    }

    /**
     * @return display name
     */
    public String toString()
    {
        // Goes through getName, so a constant shown directly in a list or box displays its label
        // text.
        return getName();
    }

    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (FindAndReplaceMatchAs next : FindAndReplaceMatchAs.values())
        {
            // Each key is the ordinal, so stored keys stay valid only while the constant order is
            // kept.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
