/*
 * Holds string constants naming the two chart types used here: bar and stacked bar.
 */
package com.bravaza.songkong.reports.canvasjs;

public class ChartType {
    public static final String STACKED_BAR = "stackedBar";
    public static final String BAR = "bar";
}
