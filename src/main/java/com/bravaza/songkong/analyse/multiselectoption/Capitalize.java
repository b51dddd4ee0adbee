/*
 * Lists the capitalization styles offered. Each style is bound to a TextLabel whose message serves
 * as both its name and its toString.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum Capitalize
{

    TITLE_CASE(TextLabel.CAPITALIZER_TITLE_CASE),
    CAPITALIZE_EACH_WORD(TextLabel.CAPITALIZER_EACH_WORD),
    SENTENCE_CASE(TextLabel.CAPITALIZER_SENTENCE_CASE),
    LOWERCASE(TextLabel.CAPITALIZER_LOWERCASE),
    UPPERCASE(TextLabel.CAPITALIZER_UPPERCASE);


    private TextLabel label;

    Capitalize(final TextLabel label)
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

    public String toString()
    {
        return getName();
    }

    /**
     * Builds one NameKey per constant, keyed by ordinal, so TITLE_CASE is 0 and UPPERCASE is 4;
     * adding or reordering constants shifts the keys.
     */
    public static List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        for (Capitalize next : values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }
}
