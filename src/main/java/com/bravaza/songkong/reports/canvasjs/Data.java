/*
 * Holds one chart series whose fields Gson writes by name as CanvasJS series options. Setters fill
 * the scalar options, and callers append points to the live list returned by getDataPoints.
 */
package com.bravaza.songkong.reports.canvasjs;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of a CanvasJS chart
 */
public class Data
{
    /** Chart type name, see ChartType */
    private String type;
    private String color;
    private String name;
    private String legendText;
    private boolean showInLegend;
    private final List<DataPoints> dataPoints = new ArrayList<>();

    public void setType(String type)
    {
        this.type = type;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setLegendText(String legendText)
    {
        this.legendText = legendText;
    }

    /**
     * The field defaults to false, so the series stays out of the legend unless this is set.
     */
    public void setShowInLegend(boolean showInLegend)
    {
        this.showInLegend = showInLegend;
    }

    public List<DataPoints> getDataPoints()
    {
        return dataPoints;
    }
}
