/*
 * Holds the horizontal axis settings for a chart (reversal, label width and wrapping, title,
 * interval, label font size and colour, label formatter) as a mutable bean with one getter and
 * setter per field. The Gson annotation on the formatter shows that instances are serialized to
 * JSON by Gson.
 */
package com.bravaza.songkong.reports.canvasjs;

import com.google.gson.annotations.JsonAdapter;

public class AxisX {
    private boolean reversed;
    private int labelMaxWidth;
    private boolean labelWrap;
    private String title;
    private int interval;
    private int labelFontSize;
    private String labelFontColor;
    /**
     * Gson writes this field through JavascriptAdapter instead of its default string
     * serialization.
     */
    @JsonAdapter(JavascriptAdapter.class)
    private String labelFormatter;

    /**
     * Sets no fields, so every field keeps its Java default: false, 0 or null.
     */
    public AxisX() {

    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public int getLabelMaxWidth() {
        return labelMaxWidth;
    }

    public void setLabelMaxWidth(int labelMaxWidth) {
        this.labelMaxWidth = labelMaxWidth;
    }
    public boolean isLabelWrap() {
        return labelWrap;
    }

    public void setLabelWrap(boolean labelWrap) {
        this.labelWrap = labelWrap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabelFormatter() {
        return labelFormatter;
    }

    public void setLabelFormatter(String labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(int labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public String getLabelFontColor() {
        return labelFontColor;
    }

    public void setLabelFontColor(String labelFontColor) {
        this.labelFontColor = labelFontColor;
    }
}
