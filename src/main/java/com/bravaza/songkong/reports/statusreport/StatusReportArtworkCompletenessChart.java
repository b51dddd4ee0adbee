/*
 * Builds artwork completeness chart data for the status report. For a picture type, it adds one
 * bar for the artwork count and one for the minimum-width count. The second bar's label shows the
 * minimum width set in user preferences.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkCompletenessChart;
import com.bravaza.songkong.text.InfoMessage;

public class StatusReportArtworkCompletenessChart extends ArtworkCompletenessChart
{

    public StatusReportArtworkCompletenessChart()
    {
        super(false);
    }

    /**
     * Add Artwork Bar and Chart Min Bar
     *
     * @param pictureTypeLabel
     */
    private void addArtworkBarChart(PictureTypeLabel pictureTypeLabel)
    {
        // Bars are added in pairs, the count first and then the minimum count, so each picture
        // type appears as two adjacent bars.
        addChartDataBar(Completeness.getArtworkCount(pictureTypeLabel.getType()).get(),
                            pictureTypeLabel.getMsg());
        addChartDataBar(Completeness.getArtworkMinCount(pictureTypeLabel.getType()).get(),
                InfoMessage.MSG_FIELDS_ARTWORK_MIN_WIDTH_DISPLAY.getMsg(UserPreferences.getInstance().getArtworkCompletenessMinWidth())
        );
    }
}
