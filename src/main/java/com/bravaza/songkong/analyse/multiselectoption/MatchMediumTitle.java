/*
 * Lists three choices for whether disc information is added, each with a text label. It builds a
 * declaration-order option list keyed by ordinal, and toString returns the label text.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * MatchMediumTitle options
 */
public enum MatchMediumTitle
{
    NEVER_ADD_DISC_INFO(TextLabel.NEVER_ADD_DISCNO),
    ADD_IF_HAS_TITLE(TextLabel.ADD_IF_DISC_TITLE),
    ALWAYS_ADD_DISC_INFO(TextLabel.ALWAYS_ADD_DISC);

    private TextLabel label;

    /**
     * Constructor
     *
     * @param label
     */
    MatchMediumTitle(TextLabel label)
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
        return getName();
    }

    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (MatchMediumTitle next : MatchMediumTitle.values())
        {
            // The keys are NEVER_ADD_DISC_INFO 0, ADD_IF_HAS_TITLE 1 and ALWAYS_ADD_DISC_INFO 2,
            // so keeping this order keeps stored choices valid.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
