package com.bravaza.songkong.reports.canvasjs;

/**
 * One bar of a series, x is the bar index and y its value
 */
public class DataPoints
{
    private final int x;
    private final int y;
    private final String label;

    public DataPoints(int x, int y, String label)
    {
        this.x = x;
        this.y = y;
        this.label = label;
    }
}
