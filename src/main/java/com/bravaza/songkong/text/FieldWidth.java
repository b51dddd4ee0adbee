/*
 * Width presets, each holding an int set by its constructor. Each constant is one shared instance,
 * so the setter changes that width everywhere it is read.
 */
package com.bravaza.songkong.text;

/**
 * Width of a field
 */
public enum FieldWidth
{
    LARGE(30),
    MEDIUM(20),
    SMALL(10),
    VERY_SMALL(3),
    VERY_LARGE(60);

    private int fieldWidth;

    FieldWidth(int fieldWidth)
    {
        setFieldWidth(fieldWidth);
    }


    public int getFieldWidth()
    {
        return fieldWidth;
    }

    public void setFieldWidth(int fieldWidth)
    {
        this.fieldWidth = fieldWidth;
    }
}
