package com.bravaza.songkong.util;

/**
 * An int that a called method can change for its caller
 */
public class MutableInteger
{
    private int value;

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public void addValue(int amount)
    {
        value += amount;
    }

    public void inc()
    {
        value++;
    }
}
