package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Choices for how we choose to populate the genre field
 */
public enum GenreReplaceAddField
{
    /**
     * Keys are ordinals, from ALWAYS_REPLACE 0 through NEVER 3; inserting or reordering constants
     * shifts the key of every later choice.
     */
    ALWAYS_REPLACE(TextLabel.MATCH_OVERWRITE_ALWAYSLABEL),
    ALWAYS_ADD(TextLabel.MATCH_APPEND_ALWAYSLABEL),
    IF_EMPTY(TextLabel.MATCH_OVERWRITE_IFEMPTYLABEL),
    NEVER(TextLabel.MATCH_OVERWRITE_NEVERLABEL);

    private TextLabel label;

    /**
     * Constructor
     *
     * @param label
     */
    GenreReplaceAddField(TextLabel label)
    {
        this.label = label;
    }

    /**
     * @return label text
     */
    public String getName()
    {
        return label.getMsg();
    }
    /**
     * @return label
     */
    public TextLabel getLabel()
    {
        return label;
    }

    /**
     * @return display name
     */
    public String toString()
    {
        // Delegates to getName so list renderers that call toString show the label text rather
        // than the constant name.
        return getName();
    }


    /**
     * @return options as NameKey list
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<NameKey>();
        for (GenreReplaceAddField next : GenreReplaceAddField.values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
