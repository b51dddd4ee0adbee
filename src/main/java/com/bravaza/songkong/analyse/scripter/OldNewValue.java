package com.bravaza.songkong.analyse.scripter;

/**
 * The value of a song field before a script ran and the value the script left it with.
 */
public class OldNewValue
{
    private String oldValue;
    private String newValue;

    public String getOldValue()
    {
        return oldValue;
    }

    public void setOldValue(String oldValue)
    {
        this.oldValue = oldValue;
    }

    public String getNewValue()
    {
        return newValue;
    }

    public void setNewValue(String newValue)
    {
        this.newValue = newValue;
    }
}
