/*
 * Holds the legend settings, whether entries are reversed and their font colour, as a mutable bean
 * with getters and setters.
 */
package com.bravaza.songkong.reports.canvasjs;

public class Legend {
    /**
     * Starts false, so the legend keeps its normal order unless setReversed(true) is called.
     */
    private boolean reversed = false;
    private String fontColor;

    public Legend() {

    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

}
