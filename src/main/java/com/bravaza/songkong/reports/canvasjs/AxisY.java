/*
 * Holds the vertical axis settings for a chart as a mutable bean with one getter and setter per
 * field. It has the same label options as the x axis, plus a viewport minimum and maximum and a
 * title font size and colour. Gson serializes it, and the label formatter goes through a custom
 * adapter.
 */
package com.bravaza.songkong.reports.canvasjs;

import com.google.gson.annotations.JsonAdapter;

public class AxisY {
    private boolean reversed;
    private int labelMaxWidth;
    private boolean labelWrap;
    private String title;
    /**
     * An explicit 0, the same value an int field gets by default, so the viewport lower bound
     * starts at 0 until it is set.
     */
    private int viewportMinimum=0;
    /**
     * Stays 0 until set, like every other int field here.
     */
    private int viewportMaximum;
    private int interval;
    private int titleFontSize;
    private int labelFontSize;
    private String labelFontColor;
    private String titleFontColor;
    /**
     * Gson writes this field through JavascriptAdapter instead of its default string
     * serialization.
     */
    @JsonAdapter(JavascriptAdapter.class)
    private String labelFormatter;


    /**
     * Sets nothing, so every field other than viewportMinimum keeps its Java default.
     */
    public AxisY() {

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

    public int getViewportMinimum() {
        return viewportMinimum;
    }

    public void setViewportMinimum(int viewportMinimum) {
        this.viewportMinimum = viewportMinimum;
    }

    public int getViewportMaximum() {
        return viewportMaximum;
    }

    public void setViewportMaximum(int viewportMaximum) {
        this.viewportMaximum = viewportMaximum;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Returns the stored String through an Object return type. The setter below still accepts only
     * a String.
     */
    public Object getLabelFormatter() {
        return labelFormatter;
    }

    public void setLabelFormatter(String labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public int getTitleFontSize() {
        return titleFontSize;
    }

    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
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

    public String getTitleFontColor() {
        return titleFontColor;
    }

    public void setTitleFontColor(String titleFontColor) {
        this.titleFontColor = titleFontColor;
    }
}
