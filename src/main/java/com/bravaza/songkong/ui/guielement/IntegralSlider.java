/*
 * Swing slider built from a range, a start value and a major tick spacing, with ticks and labels
 * painted and snapping to ticks chosen by the caller.
 */
package com.bravaza.songkong.ui.guielement;

import javax.swing.JSlider;

public class IntegralSlider extends JSlider
{

    public IntegralSlider(int min, int max, int value, int spacing, boolean snapToGrid)
    {
        super(min,max,value);
        setMajorTickSpacing(spacing);
        setMinorTickSpacing(1);
        setPaintTicks(true);
        setPaintLabels(true);
        setMaximum(max);
        setSnapToTicks(snapToGrid);
    }

    /**
     * Same setup, but with the caller's minor tick spacing instead of 1.
     */
    public IntegralSlider(int min, int max, int value, int spacing, int minorSpacing,boolean snapToGrid)
    {
        super(min,max,value);
        setMajorTickSpacing(spacing);
        setMinorTickSpacing(minorSpacing);
        setPaintTicks(true);
        setPaintLabels(true);
        setMaximum(max);
        setSnapToTicks(snapToGrid);
    }

}
