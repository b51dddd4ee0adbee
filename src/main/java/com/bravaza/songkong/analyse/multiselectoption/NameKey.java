package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

/**
 * One choice of a multi-choice option: the id stored in the preferences and the name shown to the user. A name
 * given as a {@link TextLabel} is looked up each time, so it follows the current language.
 */
public class NameKey
{
    private final int id;
    private final String name;
    private final TextLabel label;

    public NameKey(int id, String name)
    {
        this.id = id;
        this.name = name;
        this.label = null;
    }

    public NameKey(int id, TextLabel label)
    {
        this.id = id;
        this.name = null;
        this.label = label;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return label != null ? label.getMsg() : name;
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
