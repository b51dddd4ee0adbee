/*
 * Fills the field completeness chart for the status report. It adds one bar per field counted in
 * Completeness, keeping only the fields that user preferences select for completeness.
 */
package com.bravaza.songkong.reports.statusreport;

import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.CompletenessChart;
import com.bravaza.songkong.text.SongFieldName;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StatusReportCompletenessChart extends CompletenessChart
{
    public StatusReportCompletenessChart()
    {
        super(false);
    }

    /**
     * Add Bars to Chart
     */
    @Override
    public void addBarsToChart()
    {
        // Bars follow the iteration order of the map from Completeness.getCounts(). A field
        // excluded by preferences gets no bar, and an empty map yields no bars.
        for (Map.Entry<SongFieldName, AtomicInteger> entry : Completeness.getCounts().entrySet())
        {
            if(UserPreferences.getInstance().isFieldCompleteness(entry.getKey()))
            {
                addChartDataBar(entry.getValue().get(), entry.getKey().getName());
            }
        }
    }
}
