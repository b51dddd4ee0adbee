/*
 * Lists the choices for which ID3 version to save tags in, each with a text label. It builds an
 * option list keyed by ordinal in declaration order.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Options used to define how to treat ID3 versions
 */
public enum ID3SaveVersionAction
{
    /**
     * Ordinals here run SAME_OR_V23 0, SAME_OR_V24 1, V23 2, V24 3. Those are the keys of the
     * option list, so the order must not change.
     */
    SAME_OR_V23(TextLabel.SAVE_VERSIONS_C1),
    SAME_OR_V24(TextLabel.SAVE_VERSIONS_C2),
    V23(TextLabel.SAVE_VERSIONS_C3),
    V24(TextLabel.SAVE_VERSIONS_C4);


    private TextLabel label;

    /**
     * Constructor
     *
     * @param label
     */
    ID3SaveVersionAction(TextLabel label)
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
        for (ID3SaveVersionAction next : ID3SaveVersionAction.values())
        {
            // The key is the ordinal and the value is the label, so the list follows declaration
            // order.
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
