package com.bravaza.songkong.reports.canvasjs;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a CanvasJS bar chart, Gson turns them into the JSON passed to new CanvasJS.Chart()
 */
public class BarChart
{
    private final AxisX axisX = new AxisX();
    private final AxisY axisY = new AxisY();
    private final Legend legend = new Legend();
    /** One entry per series, for a stacked bar each series is one segment */
    private final List<Data> data = new ArrayList<>();

    public AxisX getAxisX()
    {
        return axisX;
    }

    public AxisY getAxisY()
    {
        return axisY;
    }

    public Legend getLegend()
    {
        return legend;
    }

    public List<Data> getData()
    {
        return data;
    }
}
