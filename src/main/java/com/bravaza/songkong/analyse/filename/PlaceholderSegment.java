/*
 * Holds one placeholder, the value it stands for and its start and end positions; toString formats
 * all four into one line.
 */
package com.bravaza.songkong.analyse.filename;

public class PlaceholderSegment
{
    String placeholder;
    String value;
    int start;
    int end;

    PlaceholderSegment(String placeholder,String value,int start,int end)
    {
        this.placeholder = placeholder;
        this.value = value;
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString()
    {
        return String.format("Placeholder %s:Value %s:Start %d:End %d",placeholder,value,start,end);
    }
}
