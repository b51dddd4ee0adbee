/*
 * Charts per-field counts from Completeness, either as a before/after pair of bar series or as one
 * stacked series of current counts. constructBarChart creates the series and must run before
 * addBarsToChart, because the inherited addChartDataBars and addChartDataBar write to series 0 and
 * 1 by index. outputChartData then writes the JavaScript drawing function. Only fields accepted by
 * SongFieldName.isDefaultCompleteness become bars, each taking the next x index from the counter
 * in Chart.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravaza.songkong.analyse.analyser.monitoring.Completeness;
import com.bravaza.songkong.reports.canvasjs.BarChart;
import com.bravaza.songkong.reports.canvasjs.Data;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Canvas Chart that presents info on difference values before and after a task
 */
public class CompletenessChart extends Chart
{
    //Whether to show values before and after the task
    protected final boolean isShowBeforeAndAfter;

    /**
     * Used for the function name completenessChart(), the canvas id completeness_chart and the tab
     * id completeness_tab.
     */
    public static final String COMPLETENESS = "completeness";

    @Override
    public String getChartName()
    {
        return COMPLETENESS;
    }

    /**
     * This sets the chart data for those lists of identifiers
     *
     * @param sb
     */
    @Override
    public void outputChartData(StringBuilder sb)
    {
        // Fixes both the function name and the canvas id to COMPLETENESS, which is why
        // ArtworkCompletenessChart overrides this again with its own id.
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        outputChartStart(sb, COMPLETENESS);
        sb.append(gson.toJson(xLabelMap).replaceAll("  ", "    "));
        outputChartStart2(sb, COMPLETENESS + CHART_ID_SUFFIX);
        sb.append(gson.toJson(barChart).replaceAll("  ", "    "));
        outputChartEnd(sb);
    }

    /**
     * Final, and read by both constructBarChart and addBarsToChart, so the number of series
     * created and the number written always match.
     */
    public CompletenessChart(boolean isShowBeforeAndAfter)
    {
        this.isShowBeforeAndAfter = isShowBeforeAndAfter;
    }

    public ContainerTag outputTitle()
    {
        return TagCreator.h4(TextLabel.CHART_COMPLETENESS_TITLE.getMsg());
    }


    @Override
    public void addBarsToChart()
    {
        if(isShowBeforeAndAfter)
        {
            // The key set of the initial counts drives the loop. addChartDataBars puts the current
            // (after) count in series 0 and the initial count in series 1, matching the add order
            // below.
            for (SongFieldName itemFieldName: Completeness.getInitialCounts().keySet())
            {
                //Only want fields which have an available completeness count bar
                if(SongFieldName.isDefaultCompleteness(itemFieldName))
                {
                    addChartDataBars(Completeness.getInitialCount(itemFieldName), Completeness.getCount(itemFieldName), itemFieldName.getName());
                }
            }
        }
        else
        {
            // One bar per accepted field, written into the single series 0.
            for (Map.Entry<SongFieldName, AtomicInteger> completenessCount : Completeness.getCounts().entrySet())
            {
                //Only want fields which have an available completeness count bar
                if(SongFieldName.isDefaultCompleteness(completenessCount.getKey()))
                {
                    addChartDataBar(completenessCount.getValue().get(), completenessCount.getKey().getName());
                }
            }
        }
    }

    /**
     * Construct BarChart for those in SongKong
     *
     * This shows the completeness, before and after a task has been performed if required
     *
     * @return
     */
    @Override
    public BarChart constructBarChart()
    {
        final int songsLoaded = Counters.getFileLoaded().getCount();
        barChart.getAxisX().setReversed(true);
        barChart.getAxisX().setLabelWrap(true);
        barChart.getAxisX().setLabelFormatter(FUNCTION_E_RETURN_X_LABEL_MAP_E_VALUE_E_VALUE);
        barChart.getAxisX().setInterval(1);
        barChart.getAxisX().setLabelMaxWidth(CHART_LABEL_MAX_WIDTH);
        barChart.getAxisX().setLabelFontSize(CHART_FONT_SIZE);
        barChart.getAxisY().setTitle(TextLabel.CHART_YAXIS_TITLE.getMsg());
        barChart.getAxisY().setLabelWrap(true);
        barChart.getAxisY().setLabelMaxWidth(CHART_LABEL_MAX_WIDTH);
        barChart.getAxisY().setViewportMaximum(songsLoaded);
        // For example, 300 loaded songs gives a tick every 30, which is every 10%.
        barChart.getAxisY().setInterval(songsLoaded /10);
        barChart.getAxisY().setTitleFontSize(CHART_FONT_SIZE);
        barChart.getAxisY().setLabelFontSize(CHART_FONT_SIZE);

        if(songsLoaded == 0)
        {
            barChart.getAxisY().setLabelFormatter(FUNCTION_Y_AXIS_EMPTY);
        }
        else
        {
            barChart.getAxisY().setLabelFormatter(String.format(FUNCTION_Y_AXIS, songsLoaded));
        }

        if(isShowBeforeAndAfter)
        {
            final Data beforeData = new Data();
            beforeData.setType("bar");
            beforeData.setColor(CHART_BEFORE_COLOUR);
            beforeData.setName(TextLabel.REPORT_BEFORE_TASK.getMsg());
            beforeData.setShowInLegend(true);

            final Data afterData = new Data();
            afterData.setType("bar");
            afterData.setColor(CHART_BLUE_COLOUR);
            afterData.setName(TextLabel.REPORT_AFTER_TASK.getMsg());
            afterData.setShowInLegend(true);

            // After is added first so it is index 0 and before is index 1, as addChartDataBars
            // expects; the legend is reversed to list them in the other order.
            barChart.getData().add(afterData);
            barChart.getData().add(beforeData);
            barChart.getLegend().setReversed(true);
        }
        else
        {
            // A single unnamed stackedBar series with no legend entry, the one addChartDataBar
            // fills.
            final Data data = new Data();
            data.setType("stackedBar");
            data.setColor(CHART_BLUE_COLOUR);
            barChart.getData().add(data);
        }
        return  barChart;
    }
}
